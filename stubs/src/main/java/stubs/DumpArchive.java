/*
 * Stand-in support: the archive file (--archive=FILE) of the mongodump and mongorestore stand-ins
 * (MongoDump, MongoRestore). It is a format of this stand-in pair only, not mongodump's archive
 * format: a plain sequence of BSON documents, the whole file gzipped when --gzip is given:
 *
 *   {format: "stubs.MongoDump archive", version: 1,
 *    collections: [{db: D, collection: C, metadata: {options: {...}, indexes: [...]}, count: N}, ...]}
 *   then the documents of each collection, in the order of the list (N of them for each).
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.RawBsonDocument;
import org.bson.codecs.BsonDocumentCodec;

/**
 * Writes and reads the stand-ins' archive file.
 */
final class DumpArchive {

	private static final String FORMAT = "stubs.MongoDump archive";

	private DumpArchive() {
	}

	/**
	 * Collects the dumped collections (their documents in a temporary file until the list of
	 * collections is complete) and then writes the archive.
	 */
	static final class Writer implements Closeable {
		private final Path body = Files.createTempFile("mongodump", ".bson");
		private final OutputStream bodyOut = new BufferedOutputStream(Files.newOutputStream(body));
		private final BsonArray collections = new BsonArray();

		Writer() throws IOException {
		}

		/** Adds one collection with its metadata and documents; gives the number of documents. */
		long add(String db, String collection, BsonDocument metadata, Iterable<RawBsonDocument> documents)
				throws IOException {
			long count = 0;
			for (RawBsonDocument document : documents) {
				bodyOut.write(bytes(document));
				count++;
			}
			collections.add(new BsonDocument("db", new BsonString(db)).append("collection", new BsonString(collection))
					.append("metadata", metadata).append("count", new BsonInt64(count)));
			return count;
		}

		/** Writes the archive file: the header with the list of collections, then the documents. */
		void write(Path file, boolean gzip) throws IOException {
			bodyOut.close();
			try (OutputStream os = gzip ? new GZIPOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))
					: new BufferedOutputStream(Files.newOutputStream(file))) {
				os.write(bytes(new BsonDocument("format", new BsonString(FORMAT)).append("version", new BsonInt32(1))
						.append("collections", collections)));
				Files.copy(body, os);
			}
		}

		@Override
		public void close() throws IOException {
			bodyOut.close();
			Files.deleteIfExists(body);
		}
	}

	/** The bytes of one BSON document. */
	static byte[] bytes(BsonDocument document) {
		RawBsonDocument raw = document instanceof RawBsonDocument ? (RawBsonDocument) document
				: new RawBsonDocument(document, new BsonDocumentCodec());
		ByteBuffer buffer = raw.getByteBuffer().asNIO();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	/**
	 * Opens the archive file and reads its header; the stream is then at the first document of
	 * the first collection.
	 *
	 * @param collections receives the collections of the archive (db, collection, metadata, count)
	 * @throws IOException if the file is not an archive of this stand-in
	 */
	static DataInputStream open(Path file, boolean gzip, List<BsonDocument> collections) throws IOException {
		InputStream in = new BufferedInputStream(Files.newInputStream(file));
		DataInputStream data = new DataInputStream(gzip ? new GZIPInputStream(in) : in);
		List<BsonDocument> list = new ArrayList<>();
		try {
			RawBsonDocument header = MongoRestore.readDocument(data);
			if (header != null && FORMAT.equals(header.getString("format").getValue()))
				for (BsonValue collection : header.getArray("collections"))
					list.add(collection.asDocument());
			else
				list = null;
		} catch (IOException | RuntimeException e) {
			list = null;
		}
		if (list == null) {
			data.close();
			throw new IOException(file + " is not an archive written by this mongodump" + (gzip ? " with --gzip" : ""));
		}
		collections.addAll(list);
		return data;
	}
}

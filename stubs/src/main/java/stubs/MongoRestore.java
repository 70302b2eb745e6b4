/*
 * Stand-in: mongorestore (the MongoDB Database Tools are not available here). Restores a
 * mongodump directory (<dir>/<db>/<collection>.bson, optionally gzipped, with its
 * <collection>.metadata.json), or with --archive=FILE an archive the MongoDump stand-in wrote (see
 * DumpArchive), through the MongoDB Java driver, recreating the indexes, and prints progress lines
 * in mongorestore's format.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.RawBsonDocument;
import org.bson.codecs.BsonDocumentCodec;

import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;

/**
 * {@code mongorestore [--uri=URI | --host=H --port=P] [--db=D [--collection=C]] [--drop] [--gzip]
 * [--stopOnError] [--noIndexRestore] [--maintainInsertionOrder] [--objcheck] [--oplogReplay]
 * [--dir=DIR | DIR | --archive=FILE]}, and {@code --help}, {@code --version}. DIR is a dump
 * directory, a database directory (with --db) or a .bson file (with --db and --collection). The
 * documents are always inserted one by one in their order; --oplogReplay fails, as the MongoDump
 * stand-in writes no oplog.
 */
public final class MongoRestore {

	private static final List<String> VALUED = List.of("uri", "host", "port", "db", "collection", "dir", "archive",
			"username", "password", "authenticationDatabase");

	private long restored;
	private long failed;

	private MongoRestore() {
	}

	public static void main(String[] args) {
		ToolArgs options = new ToolArgs(args, VALUED);
		if (options.has("help")) {
			printHelp();
			return;
		}
		if (options.has("version")) {
			System.out.println("mongorestore version: " + MongoDump.VERSION);
			return;
		}
		try {
			System.exit(new MongoRestore().restore(options));
		} catch (RuntimeException | IOException e) {
			ToolArgs.log("Failed: " + e.getMessage());
			System.exit(1);
		}
	}

	int restore(ToolArgs options) throws IOException {
		String dirOption = options.has("dir") ? options.get("dir")
				: options.positional().isEmpty() ? "dump" : options.positional().get(0);
		Path source = Paths.get(dirOption);
		boolean gzip = options.has("gzip");
		String suffix = gzip ? ".bson.gz" : ".bson";
		ToolArgs.log("preparing collections to restore from");
		if (options.has("oplogReplay"))
			throw new IOException("no oplog file to replay; make sure you run mongodump with --oplog");
		try (MongoClient client = MongoClients.create(options.connection())) {
			if (options.has("archive")) {
				restoreArchive(client, Paths.get(options.get("archive")), gzip, options);
			} else if (Files.isRegularFile(source)) {
				String coll = options.has("collection") ? options.get("collection") : baseName(source, suffix);
				restoreCollection(client.getDatabase(options.get("db")), coll, source, gzip, options);
			} else if (options.has("db")) {
				restoreDatabase(client.getDatabase(options.get("db")), source, suffix, gzip, options);
			} else {
				try (Stream<Path> dirs = Files.list(source)) {
					for (Path dbDir : dirs.filter(Files::isDirectory).sorted().toList())
						restoreDatabase(client.getDatabase(dbDir.getFileName().toString()), dbDir, suffix, gzip, options);
				}
			}
		}
		ToolArgs.log(restored + " document(s) restored successfully. " + failed + " document(s) failed to restore.");
		return failed > 0 && options.has("stopOnError") ? 1 : 0;
	}

	private void restoreDatabase(MongoDatabase db, Path dir, String suffix, boolean gzip, ToolArgs options)
			throws IOException {
		List<Path> files;
		try (Stream<Path> list = Files.list(dir)) {
			files = list.filter(p -> p.getFileName().toString().endsWith(suffix)).sorted().toList();
		}
		for (Path file : files) {
			String coll = baseName(file, suffix);
			if (!options.has("collection") || options.get("collection").equals(coll))
				restoreCollection(db, coll, file, gzip, options);
		}
	}

	private void restoreCollection(MongoDatabase db, String collName, Path file, boolean gzip, ToolArgs options)
			throws IOException {
		ToolArgs.log("restoring " + db.getName() + "." + collName + " from " + file);
		try (DataInputStream in = new DataInputStream(open(file, gzip))) {
			ToolArgs.log(insertDocuments(db, collName, in, -1, options));
		}
		if (!options.has("noIndexRestore"))
			restoreIndexes(db, collName, file, gzip);
	}

	/**
	 * Restores the collections of an archive the MongoDump stand-in wrote: names them all first,
	 * then restores each one's documents and the indexes of its metadata before it reports the
	 * collection finished.
	 */
	private void restoreArchive(MongoClient client, Path file, boolean gzip, ToolArgs options) throws IOException {
		List<BsonDocument> collections = new ArrayList<>();
		try (DataInputStream in = DumpArchive.open(file, gzip, collections)) {
			for (BsonDocument collection : collections)
				ToolArgs.log("restoring " + collection.getString("db").getValue() + "."
						+ collection.getString("collection").getValue() + " from archive '" + file + "'");
			for (BsonDocument collection : collections) {
				MongoDatabase db = client.getDatabase(collection.getString("db").getValue());
				String collName = collection.getString("collection").getValue();
				String finished = insertDocuments(db, collName, in, collection.getInt64("count").getValue(), options);
				if (!options.has("noIndexRestore"))
					restoreIndexes(db, collName, collection.getDocument("metadata").getArray("indexes", new BsonArray()));
				ToolArgs.log(finished);
			}
		}
	}

	/**
	 * Inserts the next count documents of the stream (all of them for a negative count) into the
	 * collection, dropping it first with --drop; with --stopOnError the first failure ends the
	 * restore as failed.
	 *
	 * @return the line that reports the collection finished
	 */
	private String insertDocuments(MongoDatabase db, String collName, DataInputStream in, long count, ToolArgs options)
			throws IOException {
		MongoCollection<RawBsonDocument> coll = db.getCollection(collName, RawBsonDocument.class);
		if (options.has("drop"))
			coll.drop();
		long done = 0;
		long failures = 0;
		long read = 0;
		RawBsonDocument doc;
		while ((count < 0 || read < count) && (doc = readDocument(in)) != null) {
			read++;
			if (options.has("objcheck"))
				doc.decode(new BsonDocumentCodec());
			try {
				coll.insertOne(doc);
				done++;
			} catch (MongoException e) {
				failures++;
				ToolArgs.log("error: " + e.getMessage());
				if (options.has("stopOnError"))
					throw e;
			}
		}
		for (; read < count; read++)
			readDocument(in);
		restored += done;
		failed += failures;
		return "finished restoring " + db.getName() + "." + collName + " (" + done + " documents, " + failures
				+ " failures)";
	}

	/**
	 * Recreates the indexes listed in the collection's metadata file, if there is one.
	 */
	private static void restoreIndexes(MongoDatabase db, String collName, Path bsonFile, boolean gzip)
			throws IOException {
		String name = bsonFile.getFileName().toString();
		String base = name.substring(0, name.lastIndexOf(".bson"));
		Path metadata = bsonFile.resolveSibling(base + ".metadata.json" + (gzip ? ".gz" : ""));
		if (!Files.exists(metadata))
			return;
		String json;
		try (InputStream in = open(metadata, gzip)) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		restoreIndexes(db, collName, BsonDocument.parse(json).getArray("indexes", new BsonArray()));
	}

	/**
	 * Creates the indexes (index documents as listIndexes gives them) other than _id's.
	 */
	private static void restoreIndexes(MongoDatabase db, String collName, BsonArray indexes) {
		List<BsonDocument> toCreate = new ArrayList<>();
		for (BsonValue value : indexes) {
			BsonDocument index = value.asDocument();
			if (!"_id_".equals(index.getString("name").getValue()))
				toCreate.add(index);
		}
		if (toCreate.isEmpty()) {
			ToolArgs.log("no indexes to restore for collection " + db.getName() + "." + collName);
			return;
		}
		ToolArgs.log("restoring indexes for collection " + db.getName() + "." + collName + " from metadata");
		for (BsonDocument index : toCreate) {
			IndexOptions indexOptions = new IndexOptions().name(index.getString("name").getValue())
					.unique(index.getBoolean("unique", org.bson.BsonBoolean.FALSE).getValue())
					.sparse(index.getBoolean("sparse", org.bson.BsonBoolean.FALSE).getValue());
			db.getCollection(collName).createIndex(index.getDocument("key"), indexOptions);
		}
	}

	/**
	 * Reads the next BSON document: a little-endian int32 length followed by the rest of the
	 * document.
	 *
	 * @return the document, or null at the end of the stream
	 */
	static RawBsonDocument readDocument(DataInputStream in) throws IOException {
		byte[] lengthBytes = new byte[4];
		int first = in.read(lengthBytes, 0, 1);
		if (first < 0)
			return null;
		in.readFully(lengthBytes, 1, 3);
		int length = (lengthBytes[0] & 0xff) | (lengthBytes[1] & 0xff) << 8 | (lengthBytes[2] & 0xff) << 16
				| (lengthBytes[3] & 0xff) << 24;
		if (length < 5)
			throw new EOFException("Invalid BSON document length " + length);
		byte[] bytes = new byte[length];
		System.arraycopy(lengthBytes, 0, bytes, 0, 4);
		in.readFully(bytes, 4, length - 4);
		return new RawBsonDocument(bytes);
	}

	private static InputStream open(Path file, boolean gzip) throws IOException {
		InputStream in = new BufferedInputStream(Files.newInputStream(file));
		return gzip ? new GZIPInputStream(in) : in;
	}

	private static String baseName(Path file, String suffix) {
		String name = file.getFileName().toString();
		return name.endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : name;
	}

	private static void printHelp() {
		System.out.println("Usage:");
		System.out.println("  mongorestore <options> <connection-string> <directory or file to restore>");
		System.out.println();
		System.out.println("      --help                        print usage");
		System.out.println("      --version                     print the tool version and exit");
		System.out.println("      --uri=<uri>                   mongodb uri connection string");
		System.out.println("  -h, --host=<hostname>             mongodb host to connect to");
		System.out.println("      --port=<port>                 server port");
		System.out.println("  -u, --username=<username>         username for authentication");
		System.out.println("  -p, --password=<password>         password for authentication");
		System.out.println("      --authenticationDatabase=<db> database that holds the user's credentials");
		System.out.println("  -d, --db=<database-name>          database to use when restoring from a BSON file");
		System.out.println("  -c, --collection=<name>           collection to use when restoring from a BSON file");
		System.out.println("      --dir=<directory-name>        input directory");
		System.out.println("      --archive=<filename>          restore dump from the specified archive file");
		System.out.println("      --drop                        drop each collection before import");
		System.out.println("      --gzip                        decompress gzipped input");
		System.out.println("      --stopOnError                 halt after encountering any error during insertion");
		System.out.println("      --noIndexRestore              don't restore indexes");
		System.out.println("      --maintainInsertionOrder      restore the documents in the order of the input source");
		System.out.println("      --objcheck                    validate all objects before inserting");
		System.out.println("      --oplogReplay                 replay oplog for point-in-time restore");
	}
}

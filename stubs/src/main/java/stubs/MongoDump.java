/*
 * Stand-in: mongodump (the MongoDB Database Tools are not available here). Dumps databases and
 * collections through the MongoDB Java driver into the directory layout mongodump writes:
 * <out>/<db>/<collection>.bson (concatenated BSON documents, gzipped with --gzip) and
 * <collection>.metadata.json (the collection's indexes), or with --archive=FILE into one archive
 * file of this stand-in pair's own format (see DumpArchive), printing progress lines in
 * mongodump's format.
 */
package stubs;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.RawBsonDocument;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

/**
 * {@code mongodump [--uri=URI | --host=H --port=P] [--db=D [--collection=C]] [--query=JSON]
 * [--out=DIR | --archive=FILE] [--gzip]}, and {@code --help}, {@code --version}.
 */
public final class MongoDump {

	static final String VERSION = "100.9.4";
	private static final List<String> VALUED = List.of("uri", "host", "port", "db", "collection", "out", "archive",
			"query", "username", "password", "authenticationDatabase");
	private static final List<String> SYSTEM_DATABASES = List.of("admin", "local", "config");

	private MongoDump() {
	}

	public static void main(String[] args) {
		ToolArgs options = new ToolArgs(args, VALUED);
		if (options.has("help")) {
			printHelp();
			return;
		}
		if (options.has("version")) {
			System.out.println("mongodump version: " + VERSION);
			return;
		}
		try {
			System.exit(dump(options));
		} catch (RuntimeException | IOException e) {
			ToolArgs.log("Failed: " + e.getMessage());
			System.exit(1);
		}
	}

	static int dump(ToolArgs options) throws IOException {
		Path out = Paths.get(options.has("out") ? options.get("out") : "dump");
		boolean gzip = options.has("gzip");
		// The query filters every dumped collection here, even without --collection; mongodump
		// refuses --query unless a collection is named.
		BsonDocument query = options.has("query") ? BsonDocument.parse(options.get("query")) : new BsonDocument();
		Path archiveFile = options.has("archive") ? Paths.get(options.get("archive")) : null;
		List<MongoNamespace> archived = new ArrayList<>();
		try (MongoClient client = MongoClients.create(options.connection())) {
			List<String> databases = new ArrayList<>();
			if (options.has("db")) {
				databases.add(options.get("db"));
			} else {
				for (String name : client.listDatabaseNames())
					if (!SYSTEM_DATABASES.contains(name))
						databases.add(name);
			}
			for (String dbName : databases) {
				MongoDatabase db = client.getDatabase(dbName);
				List<String> collections = new ArrayList<>();
				// With --collection but no --db, this stub dumps that collection from each listed
				// non-system database; mongodump refuses a collection without a database.
				if (options.has("collection")) {
					collections.add(options.get("collection"));
				} else {
					for (String name : db.listCollectionNames())
						if (!name.startsWith("system."))
							collections.add(name);
				}
				if (archiveFile != null) {
					for (String collName : collections) {
						ToolArgs.log("writing " + dbName + "." + collName + " to archive '" + archiveFile + "'");
						archived.add(new MongoNamespace(dbName, collName));
					}
					continue;
				}
				Path dir = out.resolve(dbName);
				Files.createDirectories(dir);
				for (String collName : collections)
					dumpCollection(db, collName, dir, query, gzip);
			}
			if (archiveFile != null)
				dumpArchive(client, archived, archiveFile, query, gzip);
		}
		return 0;
	}

	private static void dumpCollection(MongoDatabase db, String collName, Path dir, BsonDocument query, boolean gzip)
			throws IOException {
		String ns = db.getName() + "." + collName;
		MongoCollection<RawBsonDocument> coll = db.getCollection(collName, RawBsonDocument.class);

		Path metadata = dir.resolve(collName + ".metadata.json" + (gzip ? ".gz" : ""));
		ToolArgs.log("writing " + ns + " metadata to " + metadata);
		StringBuilder indexes = new StringBuilder();
		for (BsonDocument index : db.getCollection(collName).listIndexes(BsonDocument.class)) {
			if (indexes.length() > 0)
				indexes.append(',');
			indexes.append(index.toJson(JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build()));
		}
		// The options are always written as an empty document and no uuid is recorded, unlike
		// mongodump, which writes each collection's actual options (such as capped) into its
		// metadata file.
		String json = "{\"options\":{},\"indexes\":[" + indexes + "],\"collectionName\":\"" + collName + "\"}";
		try (OutputStream os = open(metadata, gzip)) {
			os.write(json.getBytes(StandardCharsets.UTF_8));
		}

		Path bson = dir.resolve(collName + ".bson" + (gzip ? ".gz" : ""));
		ToolArgs.log("writing " + ns + " to " + bson);
		long count = 0;
		try (OutputStream os = open(bson, gzip)) {
			for (RawBsonDocument doc : coll.find(query)) {
				ByteBuffer buffer = doc.getByteBuffer().asNIO();
				byte[] bytes = new byte[buffer.remaining()];
				buffer.get(bytes);
				os.write(bytes);
				count++;
			}
		}
		ToolArgs.log("done dumping " + ns + " (" + count + " documents)");
	}

	/**
	 * Writes the collections, with their indexes, into the archive file, and only then reports
	 * them done.
	 */
	private static void dumpArchive(MongoClient client, List<MongoNamespace> namespaces, Path file, BsonDocument query,
			boolean gzip) throws IOException {
		List<String> done = new ArrayList<>();
		try (DumpArchive.Writer archive = new DumpArchive.Writer()) {
			for (MongoNamespace namespace : namespaces) {
				MongoDatabase db = client.getDatabase(namespace.getDatabaseName());
				String collName = namespace.getCollectionName();
				BsonArray indexes = new BsonArray();
				for (BsonDocument index : db.getCollection(collName).listIndexes(BsonDocument.class))
					indexes.add(index);
				long count = archive.add(db.getName(), collName,
						new BsonDocument("options", new BsonDocument()).append("indexes", indexes),
						db.getCollection(collName, RawBsonDocument.class).find(query));
				done.add("done dumping " + db.getName() + "." + collName + " (" + count + " documents)");
			}
			archive.write(file, gzip);
		}
		done.forEach(ToolArgs::log);
	}

	private static OutputStream open(Path file, boolean gzip) throws IOException {
		OutputStream os = new BufferedOutputStream(Files.newOutputStream(file));
		return gzip ? new GZIPOutputStream(os) : os;
	}

	private static void printHelp() {
		System.out.println("Usage:");
		System.out.println("  mongodump <options> <connection-string>");
		System.out.println();
		System.out.println("      --help                        print usage");
		System.out.println("      --version                     print the tool version and exit");
		System.out.println("      --uri=<uri>                   mongodb uri connection string");
		System.out.println("  -h, --host=<hostname>             mongodb host to connect to");
		System.out.println("      --port=<port>                 server port");
		System.out.println("  -u, --username=<username>         username for authentication");
		System.out.println("  -p, --password=<password>         password for authentication");
		System.out.println("      --authenticationDatabase=<db> database that holds the user's credentials");
		System.out.println("  -d, --db=<database-name>          database to use");
		System.out.println("  -c, --collection=<name>           collection to use");
		System.out.println("  -q, --query=<json>                query filter, as a JSON string");
		System.out.println("  -o, --out=<directory-path>        output directory (defaults to 'dump')");
		System.out.println("      --archive=<file-path>         dump as an archive to the specified path");
		System.out.println("      --gzip                        compress output files");
	}
}

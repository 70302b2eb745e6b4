package t3.utils.export;

import java.nio.file.Path;

import app.utils.FileLabels;

/**
 * A file of a mongodump folder: a collection's data ("name.bson") or its metadata
 * ("name.metadata.json"), each possibly gzip-compressed (".gz"). The primary name is the database
 * (the file's folder), the secondary name the collection.
 */
public class ExportFileBase extends ExportFile {

    private static final String GZIP_SUFFIX = ".gz";
    private static final String DATA_SUFFIX = ".bson";
    private static final String METADATA_SUFFIX = ".metadata.json";

    /** The scanned dump folder. */
    private final Path basePath;
    /** The text the folder view shows for the file. */
    private final String description;
    /** Set for a metadata file, which only pairs with the data file of the same collection. */
    final boolean oplogFlag;
    private final boolean compressed;

    protected ExportFileBase(final Path basePath, final String primaryName, final String secondaryName,
            final String description, final boolean compressed, final Path path) {
        this(basePath, primaryName, secondaryName, description, compressed, false, path);
    }

    private ExportFileBase(final Path basePath, final String primaryName, final String secondaryName,
            final String description, final boolean compressed, final boolean metadata, final Path path) {
        super(primaryName, secondaryName, path);
        this.basePath = basePath;
        this.description = description;
        this.compressed = compressed;
        this.oplogFlag = metadata;
    }

    /**
     * Reads a file inside a database folder of the dump. Names that are neither data nor metadata
     * files throw IllegalArgumentException.
     */
    public static ExportFileBase create(final Path file) {
        String fileName = file.getFileName().toString();
        boolean compressed = fileName.endsWith(GZIP_SUFFIX);
        if (compressed)
            fileName = fileName.substring(0, fileName.length() - GZIP_SUFFIX.length());

        boolean metadata;
        String collection;
        if (fileName.endsWith(METADATA_SUFFIX)) {
            metadata = true;
            collection = fileName.substring(0, fileName.length() - METADATA_SUFFIX.length());
        } else if (fileName.endsWith(DATA_SUFFIX)) {
            metadata = false;
            collection = fileName.substring(0, fileName.length() - DATA_SUFFIX.length());
        } else {
            throw new IllegalArgumentException("not a mongodump file: " + file);
        }
        if (collection.isEmpty())
            throw new IllegalArgumentException("no collection name: " + file);

        Path databaseFolder = file.getParent();
        return new ExportFileBase(databaseFolder.getParent(), databaseFolder.getFileName().toString(), collection,
                FileLabels.labelFor(file), compressed, metadata, file);
    }

    /**
     * The folder of the file's database.
     */
    public Path getDatabasePath() {
        return getPath().getParent();
    }

    /**
     * True for a gzip-compressed file.
     */
    @Override
    public boolean isFlagged() {
        return compressed;
    }
}

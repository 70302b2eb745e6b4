package app.utils;

/**
 * The kinds of file that a file dialog of the program opens, each with the file types it offers.
 */
public enum FileTypeGroup {
    /** A find query saved as a mongo shell script. */
    QUERY("Query", FileType.JAVASCRIPT_FILES, FileType.TEXT_FILES, FileType.ALL_FILES);

    private final String name;
    private final FileType[] fileTypes;

    FileTypeGroup(String name, FileType... fileTypes) {
        this.name = name;
        this.fileTypes = fileTypes;
    }

    public String getName() {
        return name;
    }

    public FileType[] getFileTypes() {
        return fileTypes;
    }
}

/*
 * Models a named file filter made of one or more glob patterns, with shared constants for the
 * formats the program reads and writes. The display and joined forms are built from the same
 * pattern array, and instances compare equal only when both the name and the ordered patterns
 * match.
 */
package app.utils;

import java.util.Arrays;
import java.util.Objects;

public class FileType {

    /**
     * The all-files pattern depends on Platform.isLinux(): "*" on Linux and "*.*" everywhere else.
     */
    public static final FileType ALL_FILES = new FileType("All Files", Platform.isLinux() ? "*" : "*.*");
    public static final FileType TEXT_FILES = new FileType("Text Files", "*.txt");
    public static final FileType JAVASCRIPT_FILES = new FileType("JavaScript Files", "*.js");
    public static final FileType XML_FILES = new FileType("XML Files", "*.xml");
    public static final FileType SQL_FILES = new FileType("SQL Files", "*.sql");
    public static final FileType CSV_FILES = new FileType("CSV Files", "*.csv");
    public static final FileType JSON_FILES = new FileType("JSON Text Files", "*.json");
    /**
     * "*.pem" appears here and in both certificate types, so one extension can belong to several
     * filters.
     */
    public static final FileType PRIVATE_KEY_FILES = new FileType("Private Key Files", "*.pem", "*.ppk");
    public static final FileType CERTIFICATE_FILES = new FileType("Certificate Files", "*.crt", "*.pem");
    public static final FileType PEM_CERTIFICATE_FILES = new FileType("PEM Certificate Files", "*.pem");
    public static final FileType SCHEMA_EXPLORER_RESULTS = new FileType("Schema Explorer Results", "*.3tse");
    public static final FileType JAR_FILES = new FileType("JAR Files", "*.jar");
    /**
     * Shares "*.xml" with XML_FILES but has a different name, so the two are not equal.
     */
    public static final FileType KEYMAP_FILES = new FileType("Querydeck Keymap Files", "*.xml");
    public static final FileType CONNECTION_URI_FILES = new FileType("Connection URI Files", "*.uri");
    public static final FileType GZIP_ARCHIVE_FILES = new FileType("GZipped Archive File", "*.agz");
    public static final FileType ARCHIVE_FILES = new FileType("Archive File", "*.archive");
    /**
     * Both migration mapping types have the same name and differ only in their pattern, so equals
     * tells them apart by extension alone.
     */
    public static final FileType MIGRATION_MAPPINGS_TMSM = new FileType("Migration Mappings File", "*.3tmsm");
    public static final FileType MIGRATION_MAPPINGS_TSMM = new FileType("Migration Mappings File", "*.3tsmm");
    public static final FileType LOG_FILES = new FileType("LOG Files", "*.log");

    private String name;
    private String[] extensions;

    public FileType(String name, String... extensions) {
        this.name = name;
        // The varargs array is stored by reference and getExtensions hands out that same array, so
        // changing its elements changes this instance's display string, equality and hash.
        this.extensions = extensions;
    }

    public String getName() {
        return name;
    }

    public String[] getExtensions() {
        return extensions;
    }

    public String getDisplayName() {
        // Example: PRIVATE_KEY_FILES gives "Private Key Files (*.pem, *.ppk)".
        return this.name + " (" + String.join(", ", this.extensions) + ")";
    }

    public String getJoinedExtensions() {
        // Example: PRIVATE_KEY_FILES gives "*.pem;*.ppk"; a single-pattern type gives just that
        // pattern.
        return String.join(";", this.extensions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileType)) {
            return false;
        }

        FileType fileType = (FileType) o;

        if (!Objects.equals(this.name, fileType.name)) {
            return false;
        }
        // Arrays.equals is order-sensitive, so ("*.pem", "*.ppk") and ("*.ppk", "*.pem") are not
        // equal.
        return Arrays.equals(this.extensions, fileType.extensions);
    }

    @Override
    public int hashCode() {
        int result = (name != null ? name.hashCode() : 0);
        // Combines the same two fields that equals compares, so equal instances always hash alike;
        // a null name contributes 0.
        result = 31 * result + Arrays.hashCode(extensions);
        return result;
    }
}

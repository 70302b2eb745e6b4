/*
 * Pairs an export format with an optional source collection. The static factories fix the format,
 * which cannot change later. Only forCollection sets a source; the others leave it null until
 * setSource is called.
 */
package t3.utils.export.incremental;

import t3.utils.export.ExportFormat;
import t3.utils.export.targets.TreeCollectionChoice;

public class ExportOption {
    private ExportFormat format;
    private TreeCollectionChoice source;

    public static ExportOption forCsv() {
        return new ExportOption(ExportFormat.CSV);
    }

    public static ExportOption forSql() {
        return new ExportOption(ExportFormat.SQL);
    }

    public static ExportOption forCollection(TreeCollectionChoice source) {
        return new ExportOption(ExportFormat.COLLECTION, source);
    }

    public static ExportOption forJson() {
        return new ExportOption(ExportFormat.JSON);
    }

    public static ExportOption forMongoDump() {
        return new ExportOption(ExportFormat.MONGODUMP);
    }

    private ExportOption(ExportFormat format) {
        this.format = format;
    }

    /**
     * Delegates to the one-argument constructor, so the format is assigned in a single place.
     */
    private ExportOption(ExportFormat format, TreeCollectionChoice source) {
        this(format);
        this.source = source;
    }

    public ExportFormat getFormat() {
        return format;
    }

    public TreeCollectionChoice getSource() {
        return source;
    }

    public void setSource(TreeCollectionChoice source) {
        this.source = source;
    }
}

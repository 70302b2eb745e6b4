/*
 * Carries the settings for an Excel export: cell alignment, header font, autosizing, output
 * format, sheet title, header inclusion and the field tree that picks columns. Only alignment,
 * header font and autosize are loaded from and saved to a PropertyStore section; the full set
 * travels through toMap and fromMap, where each enum is written as its string form and read back
 * by matching that form. The nested enums map those strings to constants and carry what an export
 * needs, such as the file extension or a POI horizontal alignment.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.HorizontalAlignment;

import app.utils.ScriptHost;
import t3.utils.preferences.PropertyStore;
import app.utils.TextUtils;
import t3.utils.export.columns.FieldTreeEntry;

public class ExcelOptions {
    private static final String SECTION_NAME = "ExcelOptions";
    private AlignmentStrategy alignmentStrategy = AlignmentStrategy.ALIGN_LEFT;
    private HeadersFont headersFont = HeadersFont.NONE;
    private boolean autosize = false;
    private FieldTreeEntry fields;
    /**
     * Only fromMap sets this; getActiveFields falls back to it when fields is null.
     */
    private FieldTreeEntry oldFields;
    private String sheetTitle;
    private ExcelFormat excelFormat = ExcelFormat.XLSX;
    private boolean includeHeaders = true;

    public ExcelOptions() {
    }

    /**
     * Each stored value is read with the current default as fallback, so a missing key keeps the
     * initial value; fields, sheet title, format and header inclusion are not read here and keep
     * their defaults.
     */
    public ExcelOptions(PropertyStore store) {
        PropertyStore myopts = store.getSection(SECTION_NAME);
        alignmentStrategy = AlignmentStrategy.fromString(myopts.getProperty("alignmentStrategy",
                alignmentStrategy.toString()));
        headersFont = HeadersFont.fromString(myopts.getProperty("headersFont",
                headersFont.toString()));
        autosize = myopts.getBoolean("autosize", autosize);
    }

    public AlignmentStrategy getAlignmentStrategy() {
        return alignmentStrategy;
    }

    public HeadersFont getHeadersFont() {
        return headersFont;
    }

    public boolean isAutosize() {
        return autosize;
    }

    public FieldTreeEntry getFields() {
        return fields;
    }

    public FieldTreeEntry getOldFields() {
        return oldFields;
    }

    public void setAlignmentStrategy(AlignmentStrategy alignmentStrategy) {
        this.alignmentStrategy = alignmentStrategy;
    }

    public void setHeadersFont(HeadersFont headersFont) {
        this.headersFont = headersFont;
    }

    public void setAutosize(boolean autosize) {
        this.autosize = autosize;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public ExcelOptions withFields(FieldTreeEntry fields) {
        this.fields = fields;
        return this;
    }

    public void setSheetTitle(String sheetTitle) {
        this.sheetTitle = sheetTitle;
    }

    public String getSheetTitle() {
        return sheetTitle;
    }

    public ExcelFormat getExcelFormat() {
        return excelFormat;
    }

    public void setExcelFormat(ExcelFormat excelFormat) {
        this.excelFormat = excelFormat;
    }

    public boolean isIncludeHeaders() {
        return includeHeaders;
    }

    public void setIncludeHeaders(boolean includeHeaders) {
        this.includeHeaders = includeHeaders;
    }

    /**
     * Uses fields if set, else oldFields, else an empty list; a non-null fields tree wins even
     * when it has no checked leaves.
     */
    public List getActiveFields() {
        List activeFields = new ArrayList();
        if(fields != null) {
            activeFields = fields.getCheckedLeaves();
        } else if (oldFields != null) {
            activeFields = oldFields.getCheckedLeaves();
        }
        return activeFields;
    }

    /**
     * Writes the same three keys the PropertyStore constructor reads, so the two round-trip.
     */
    public void saveTo(PropertyStore store) {
        PropertyStore myopts = store.getSection(SECTION_NAME);
        myopts.storeProperty("alignmentStrategy",alignmentStrategy.toString());
        myopts.storeProperty("headersFont", headersFont.toString());
        myopts.putBoolean("autosize", autosize);
    }

    public static ExcelOptions fromMap(Map data)
    {
        // Properties
        AlignmentStrategy alignmentStrategy = AlignmentStrategy.fromString((String) data.get("alignmentStrategy"));
        HeadersFont headersFont = HeadersFont.fromString((String) data.get("headersFont"));
        boolean autosize = (Boolean) data.get("autosize");
        String sheetTitle = TextUtils.asString(data.get("sheetTitle"));
        boolean includeHeaders = (Boolean) data.get("includeHeaders");

        ExcelOptions r = new ExcelOptions();
        r.alignmentStrategy = alignmentStrategy;
        r.headersFont = headersFont;
        r.autosize = autosize;
        r.sheetTitle = sheetTitle;
        r.includeHeaders = includeHeaders;

        if(data.containsKey("oldFields")) {
            r.oldFields = FieldTreeEntry.fromMap((Map) data.get("oldFields"));
        }

        if(data.containsKey("fields")) {
            r.fields = FieldTreeEntry.fromMap((Map) data.get("fields"));
        }

        // An absent excelFormat keeps the XLSX default.
        if(data.containsKey("excelFormat")) {
            r.excelFormat = ExcelFormat.fromString((String) data.get("excelFormat"));
        }

        return r;
    }

    public Map toMap() {
        Map data = new HashMap();

        data.put("alignmentStrategy", alignmentStrategy.toString());
        data.put("headersFont", headersFont.toString());
        data.put("autosize", autosize);
        // Formats are stored by extension, e.g. ".xlsx", which is the string
        // ExcelFormat.fromString matches when reading.
        data.put("excelFormat", excelFormat.toString());

        if(fields!=null) {
            data.put("fields", fields.toMap());
        }

        if(oldFields != null) {
            data.put("oldFields", oldFields.toMap());
        }

        // sheetTitle may be stored as null; includeHeaders and autosize are always stored, which
        // fromMap requires.
        data.put("sheetTitle", sheetTitle);
        data.put("includeHeaders", includeHeaders);
        return data;
    }

    public enum ExcelFormat implements ScriptHost {
        XLSX(".xlsx"),
        XLS(".xls");

        final String extension;
        ExcelFormat(String extension) {
            this.extension = extension;
        }

        /**
         * Matches on the extension including the dot, so ".xls" gives XLS while "xls" or null
         * throws NoSuchElementException.
         */
        public static ExcelFormat fromString(String address) {
            return EnumSet.allOf(ExcelFormat.class).stream()
                    .filter(a -> a.extension.equals(address))
                    .findAny().orElseThrow();
        }

        @Override
        public String toString() {
            return extension;
        }

        /**
         * Replaces a trailing .xls or .xlsx, case-sensitively: "report.xls" with XLSX becomes
         * "report.xlsx", while "report.XLS" or "report.csv" comes back unchanged.
         */
        public static String changePathExtension(String path, ExcelFormat excelFormat){
            return path.replaceAll("\\.xls[x]?$", excelFormat.extension);
        }
    }

    public enum AlignmentStrategy implements ScriptHost {
        ALIGN_LEFT("Left", HorizontalAlignment.LEFT),
        ALIGN_CENTER("Center",HorizontalAlignment.CENTER),
        ALIGN_RIGHT("Right", HorizontalAlignment.RIGHT);

        private final String description;
        private final HorizontalAlignment alignment;

        AlignmentStrategy(String text, HorizontalAlignment alignment) {
            this.description = text;
            this.alignment = alignment;

        }

        public String getDescription() {
            return description;
        }

        public HorizontalAlignment getAlignment() {
            return alignment;
        }

        /**
         * Matches the description "Left", "Center" or "Right" exactly, which is what toString
         * writes; constant names such as ALIGN_LEFT are not accepted.
         */
        public static ExcelOptions.AlignmentStrategy fromString(String address) {
            return EnumSet.allOf(AlignmentStrategy.class).stream()
                    .filter(a -> a.getDescription().equals(address))
                    .findAny().orElseThrow();
        }

        @Override
        public String toString() {
            return getDescription();
        }
    }

    public enum HeadersFont implements ScriptHost {
        NONE("none"), BOLD("bold"), ITALIC("italic"), BOLD_ITALIC("bold_italic");

        private final String description;

        HeadersFont(String text) {
            this.description = text;
        }

        public String getDescription() {
            return description;
        }

        /**
         * BOLD_ITALIC answers true here and in boldFont; NONE answers false in both.
         */
        public boolean italicFont(){
            return this == ITALIC || this == BOLD_ITALIC;
        }

        public boolean boldFont() {
            return this == BOLD || this == BOLD_ITALIC;
        }

        /**
         * Accepts only the lower-case descriptions, e.g. "bold_italic"; anything else throws
         * NoSuchElementException.
         */
        public static HeadersFont fromString(String address) {
            return EnumSet.allOf(HeadersFont.class).stream()
                    .filter(a -> a.getDescription().equals(address))
                    .findAny().orElseThrow();
        }

        @Override
        public String toString() {
            return getDescription();
        }
    }
}

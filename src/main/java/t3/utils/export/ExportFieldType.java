/*
 * Maps each field type offered for export to a document FieldType, a display name and a date
 * format hint. All date variants share FieldType.DATE and differ only in their hint; the other
 * constants carry NONE.
 */
package t3.utils.export;

import app.utils.document.FieldType;

public enum ExportFieldType {

    STRING(FieldType.STRING, "String"),
    INTEGER(FieldType.NUMBER_INT, "Integer"),
    LONG(FieldType.NUMBER_LONG, "Long"),
    DECIMAL128(FieldType.NUMBER_DECIMAL, "Decimal128"),
    DOUBLE(FieldType.NUMBER, "Double"),
    DATE_ISO(FieldType.DATE, "Date (ISO)",          DateFormatHint.DATE_ISO),
    DATE_LOCALE(FieldType.DATE, "Date (Locale)",    DateFormatHint.DATE_LOCALE),
    DATE_MDY(FieldType.DATE, "Date (MDY)",          DateFormatHint.DATE_MDY),
    DATE_DMY(FieldType.DATE, "Date (DMY)",          DateFormatHint.DATE_DMY),
    DATE_YMD(FieldType.DATE, "Date (YMD)",          DateFormatHint.DATE_YMD),
    DATE_MYD(FieldType.DATE, "Date (MYD)",          DateFormatHint.DATE_MYD),
    DATE_DYM(FieldType.DATE, "Date (DYM)",          DateFormatHint.DATE_DYM),
    DATE_YDM(FieldType.DATE, "Date (YDM)",          DateFormatHint.DATE_YDM),
    OBJECTID(FieldType.OBJECT_ID, "ObjectID"),
    BOOLEAN(FieldType.BOOLEAN, "Boolean"),
    ;

    public final FieldType type;
    public final String name;
    public final DateFormatHint hint;

    ExportFieldType(final FieldType type, final String name) {
        this(type, name, DateFormatHint.NONE);
    }

    ExportFieldType(final FieldType type, final String name, final DateFormatHint hint) {
        this.type = type;
        this.name = name;
        this.hint = hint;
    }

    /**
     * Searches linearly in declaration order and returns the first constant whose type matches, or
     * null if none does. For FieldType.DATE this is always DATE_ISO, because it is declared before
     * the other date constants.
     */
    public static ExportFieldType valueOf(FieldType fieldType) {
        for(ExportFieldType value : ExportFieldType.values()) {
            if(value.type.equals(fieldType)) {
                return value;
            }
        }
        return null;
    }
}

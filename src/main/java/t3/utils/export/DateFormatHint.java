/*
 * Date layout hints carried by field types; NONE means no date hint.
 */
package t3.utils.export;

public enum DateFormatHint {
    NONE,
    DATE_ISO,
    DATE_LOCALE,
    DATE_MDY,
    DATE_DMY,
    DATE_YMD,
    DATE_MYD,
    DATE_DYM,
    DATE_YDM,
    ;
}

package t3.utils.settings;

/**
 * How dates are shown in the result views: ISO 8601, or the format of the current locale.
 */
public enum DateFormat {
    ISO,
    CURRENT_LOCALE
}

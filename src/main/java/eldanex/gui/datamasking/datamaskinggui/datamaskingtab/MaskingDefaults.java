package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The values the options of the masking methods fall back to when their field is left blank.
 */
public final class MaskingDefaults
{
    /** How many leading characters "show only first characters" keeps. */
    public static final int DEFAULT_CHAR_COUNT = 3;
    /** The length of the strings "mask with random string" writes. */
    public static final int DEFAULT_NUMBER_OF_CHARACTERS = 8;
    /** The percentage a number is raised by. */
    public static final int DEFAULT_PERCENT = 10;
    /** The percentage a number is lowered by. */
    public static final int DEFAULT_PERCENTAGE = 10;
    /** The pattern whose matches are masked: every letter and digit. */
    public static final String DEFAULT_REGEX = "[A-Za-z0-9]";
    /** The value a fixed value mask writes. */
    public static final String DEFAULT_TEXT = "*****";

    private MaskingDefaults()
    {
    }
}

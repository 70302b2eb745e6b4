package app.utils;

import java.util.regex.Pattern;

/**
 * The options letters of a BSON regular expression as java.util.regex.Pattern flags.
 */
public final class RegexFlags {

    private RegexFlags() {
    }

    /**
     * @param options options such as "im"
     * @return the Pattern flags that the letters stand for
     * @throws IllegalArgumentException for a letter that has no flag
     */
    public static int toPatternFlags(String options) {
        int flags = 0;
        for (char c : options.toLowerCase().toCharArray()) {
            switch (c) {
                case 'c':
                    flags |= Pattern.CANON_EQ;
                    break;
                case 'd':
                    flags |= Pattern.UNIX_LINES;
                    break;
                case 'i':
                    flags |= Pattern.CASE_INSENSITIVE;
                    break;
                case 'm':
                    flags |= Pattern.MULTILINE;
                    break;
                case 's':
                    flags |= Pattern.DOTALL;
                    break;
                case 't':
                    flags |= Pattern.LITERAL;
                    break;
                case 'u':
                    flags |= Pattern.UNICODE_CASE;
                    break;
                case 'x':
                    flags |= Pattern.COMMENTS;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported regular expression option '" + c + "'");
            }
        }
        return flags;
    }
}

package t3.utils.sql.parser;

import java.util.regex.Pattern;

/**
 * Rules for names in SQL text.
 */
public final class SqlIdentifiers {

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    private SqlIdentifiers() {
    }

    /**
     * Whether the name can stand in SQL text as it is: letters, digits, "_" and "$", not starting
     * with a digit, with "." between the parts of a field path. Any other name must be quoted, as
     * in [my coll].
     */
    public static boolean isIdentifier(String name) {
        return name != null && IDENTIFIER.matcher(name).matches();
    }
}

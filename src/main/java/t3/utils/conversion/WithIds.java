package t3.utils.conversion;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the ObjectIds of JSON text in the shell's form, {@code ObjectId("...")}, so that they are
 * read back as ObjectIds and not as documents.
 */
public final class WithIds {

    private static final Pattern OID = Pattern.compile("\\{\\s*\"\\$oid\"\\s*:\\s*\"([0-9a-fA-F]{24})\"\\s*\\}");

    private WithIds() {
    }

    /**
     * @param json relaxed extended JSON, with ObjectIds as {"$oid": "..."}
     * @param ids  the hex strings of the ObjectIds to write as ObjectId("...")
     */
    public static String wrap(String json, Set<String> ids) {
        Matcher matcher = OID.matcher(json);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String hex = matcher.group(1);
            String replacement = ids.contains(hex) ? "ObjectId(\"" + hex + "\")" : matcher.group();
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}

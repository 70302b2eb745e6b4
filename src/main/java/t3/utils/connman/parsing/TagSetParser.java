package t3.utils.connman.parsing;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the options of a connection string into its "key=value" items, e.g.
 * "mongodb://h/?w=1&3t.x=2" gives "w=1" and "3t.x=2". Without "?" the whole text is read as
 * options.
 */
public class TagSetParser {

    private final List<String> tags = new ArrayList<>();

    public TagSetParser(String text) {
        String options = text;
        int query = text.indexOf('?');
        if (query >= 0) {
            options = text.substring(query + 1);
        }
        // "&amp;" is an "&" inside a value (the encoder's escape), not a separator
        for (String tag : options.split("&(?!amp;)")) {
            if (!tag.isEmpty()) {
                tags.add(tag);
            }
        }
    }

    public List<String> getTags() {
        return tags;
    }
}

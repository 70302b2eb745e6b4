/*
 * Pairs a field name with a MatchType and converts it to and from a small versioned HashMap, with
 * equality and hashing based on both parts. toMap stores the match type by its enum name and
 * fromMap turns it back with valueOf, so the two must stay in step. registerConverters gives two
 * fields short XStream aliases.
 */
package app.comparison;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * A field name to match on, together with the way it is matched
 */
public class FieldMatcher {

    // format version written by toMap
    public static final int jm = 1;

    public String fieldName = "";

    // how the field name is matched
    public MatchType jS = MatchType.ABSOLUTE_PATH;

    public FieldMatcher(String fieldName, MatchType matchType) {
        this.fieldName = fieldName;
        this.jS = matchType;
    }

    /**
     * Copy constructor; it takes over the other matcher's name and match type.
     */
    public FieldMatcher(FieldMatcher another) {
        this.fieldName = another.fieldName;
        this.jS = another.jS;
    }

    @Override
    public int hashCode() {

        // Hashes the match type through its toString rather than its own hash; fieldName must be
        // non-null here and in equals.
        return (31 * fieldName.hashCode() + jS.toString().hashCode());
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        // instanceof also accepts subclasses, unlike the getClass check in the config classes.
        if (! (obj instanceof FieldMatcher)) {
            return false;
        }

        FieldMatcher other = (FieldMatcher) obj;

        if (this.fieldName.equals(other.fieldName) && this.jS.equals(other.jS)) {
            return true;
        } else {
            return false;
        }
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("VERSION", jm);
        map.put("fieldName", fieldName);
        map.put("matchType", jS.name());

        return map;
    }

    public static FieldMatcher fromMap(Map map) {
        // Only version 1 is understood; any other Integer version returns null, and a non-Integer
        // value fails the cast.
        int version = (int) map.get("VERSION");

        if (version == 1) {

            String fieldName = (String) map.get("fieldName");
            // valueOf needs the exact constant name that toMap writes and throws
            // IllegalArgumentException for anything else.
            MatchType matchType = MatchType.valueOf((String) map.get("matchType"));

            return new FieldMatcher(fieldName, matchType);
        }

        return null;
    }

    public static void registerConverters(XStream xStream) {

        try {
            Class clazz = FieldMatcher.class;
            // Both lookups run in one try, so if the first field is missing the second alias is
            // not registered.
            xStream.aliasField("dM", FieldMatcher.class, clazz.getDeclaredField("jm").getName());
            xStream.aliasField("ex", FieldMatcher.class, clazz.getDeclaredField("jS").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}

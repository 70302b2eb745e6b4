package t3.utils.connman.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a MongoDB tool version.
 */
public class MongoToolVersion extends BaseVersion
{
// ---------------------------------------------------------- STATIC FIELD VARIABLES --------------------------------------------------------

    private static final Pattern looseVersionPattern = Pattern.compile("version:?\\s*[rv]?(?<major>[0-9]+)\\.(?<minor>[0-9]+)(\\.(?<revision>[0-9]+)(-(?<rc>rc[0-9]+))?)?",
                                                                      Pattern.CASE_INSENSITIVE);

    /**
     * The strict pattern must match the whole string and accepts an rc or dev suffix. The loose
     * pattern finds a "version" label anywhere, with an optional colon and an r or v prefix.
     * Example: "tool version: r4.4.6" gives 4.4.6.
     */
    private static final Pattern strictVersionPattern = Pattern.compile("^(?<major>[0-9]+)\\.(?<minor>[0-9]+)(\\.(?<revision>[0-9]+)(-(?<rcOrDev>(rc[0-9]+|dev\\.[0-9]+)))?)?$",
                                                                        Pattern.CASE_INSENSITIVE);

// ----------------------------------------------------------- STATIC METHODS -----------------------------------------------------------

    /**
     * Creates an instance specifying major, minor and implement version components.
     *
     * @param major The major component of the version
     * @param minor The minor component of the version
     * @param patch The implementation version component
     *
     * @return A new MongoToolVersion instance
     */
    public static MongoToolVersion of(int major, int minor, int patch)
    {
        return new MongoToolVersion(major, minor, patch);
    }

    /**
     * Creates a instance by finding a "version" entry anywhere in a tool version string.
     *
     * @param version the tool version string
     *
     * @return A new MongoToolVersion instance, or null if no version was found
     */
    public static MongoToolVersion parseLoose(String version)
    {
        // Only the first match is used. A null string throws NullPointerException.
        return fromMatcher(looseVersionPattern.matcher(version));
    }

    /**
     * Creates a instance by parsing a tool version string that consists of the version only.
     *
     * @param version the tool version string
     *
     * @return A new MongoToolVersion instance, or null if the string is not a version
     */
    public static MongoToolVersion parseStrict(String version)
    {
        return fromMatcher(strictVersionPattern.matcher(version));
    }

    private static MongoToolVersion fromMatcher(Matcher matcher)
    {
        if (matcher == null)
        {
            return null;
        }

        // The rc or dev suffix is matched but not kept, so 4.4.0-rc1 equals 4.4.0. A number too
        // large for an int throws NumberFormatException here, uncaught.
        if (matcher.find())
        {
            // A version without a revision, such as "4.4", gets patch 0.
            final var revStr = matcher.group("revision");

            return new MongoToolVersion(Integer.parseInt(matcher.group("major")),
                                        Integer.parseInt(matcher.group("minor")),
                                        Integer.parseInt(revStr == null ? "0" : revStr));
        }
        else
        {
            return null;
        }
    }

    // ------------------------------------------------------------ CONSTRUCTORS ------------------------------------------------------------
    private MongoToolVersion(int major, int minor, int patch)
    {
        super(major, minor, patch);
    }

    // ----------------------------------------------------------- UTILITY METHODS ----------------------------------------------------------

    @Override
    public String toString()
    {
        return String.format("MongoToolVersion(%s)", super.toString());
    }
}

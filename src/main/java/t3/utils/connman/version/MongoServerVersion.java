package t3.utils.connman.version;

import org.pmw.tinylog.Logger;

/**
 * Represents a MongoDB server version.
 */
public class MongoServerVersion extends BaseVersion
{
// ---------------------------------------------------------- STATIC FIELD VARIABLES --------------------------------------------------------

    public static final MongoServerVersion DEFAULT_VERSION = new MongoServerVersion(5, 0, 0);

// ----------------------------------------------------------- STATIC METHODS -----------------------------------------------------------

    /**
     * Creates an instance specifying major and minor version components.
     * <p>
     * The patch component defaults to zero.
     *
     * @param major The major component of the version
     * @param minor The minor component of the version
     *
     * @return A new MongoServerVersion instance
     */
    public static MongoServerVersion ofMajorMinor(int major, int minor)
    {
        // DEFAULT_VERSION, 5.0.0, is only a value offered for callers to pass as the fallback of
        // parseOrDefault. It is never applied here by itself.
        return new MongoServerVersion(major, minor, 0);
    }

    /**
     * Creates an instance specifying major, minor, and implementation version components.
     *
     * @param major The major component of the version
     * @param minor The minor component of the version
     * @param patch The implementation version component
     *
     * @return A new MongoServerVersion instance
     */
    public static MongoServerVersion of(int major, int minor, int patch)
    {
        return new MongoServerVersion(major, minor, patch);
    }

    /**
     * Parse a MongoDB server version string, returning the specified default if parsing fails.
     * <p>
     * The string is split on dots into major, minor and revision. Anything after a dash in the revision is ignored,
     * and a revision that can not be read counts as 0.
     * <p>
     * If the major or minor component can not be parsed, then the specified default will be returned.
     *
     * @param verStr The MongoDB server version string
     * @param defaultVersion The default mongo version to return
     *
     * @return A parsed MongoServerVersion or the default version
     */
    public static MongoServerVersion parseOrDefault(String verStr, final MongoServerVersion defaultVersion)
    {
        try
        {
            return parseParts(verStr);
        }
        catch (Exception ex)
        {
            // Any failure ends here: a null string, an unreadable major or minor, or an int
            // overflow. The given default, even null, is returned as is.
            Logger.warn("Unable to parse server version " + verStr + " fallback to " + defaultVersion);

            return defaultVersion;
        }
    }
    private static MongoServerVersion parseParts(String verStr)
    {
        // Example: "4.4.6-ent" splits into "4", "4", "6-ent" and gives 4.4.6. "5" alone gives
        // 5.0.0. An empty string fails on the major and falls back to the default.
        final var parts = verStr.split("\\.");
        final var major = Integer.parseInt(parts[0].trim());
        final var minor = parts.length >= 2 ? Integer.parseInt(parts[1].trim()) : 0;
        // Parts after the third are ignored. Each part is trimmed, so " 4. 4" still parses.
        final var patch = parts.length >= 3 ? parseRevision(parts[2].trim()) : 0;

        return new MongoServerVersion(major, minor, patch);
    }

    // ------------------------------------------------------------ CONSTRUCTORS ------------------------------------------------------------
    private MongoServerVersion(int major, int minor, int patch)
    {
        super(major, minor, patch);
    }

    // ----------------------------------------------------------- UTILITY METHODS ----------------------------------------------------------

    private static int parseRevision(String value)
    {
        // An unreadable revision only logs and counts as 0, so "4.4.x" gives 4.4.0. An unreadable
        // major or minor makes the whole parse fall back instead.
        var patch = 0;
        var suffix = value;

        if (value.contains("-"))
        {
            // Example: "6-rc0" becomes "6" before parsing.
            suffix = value.substring(0, value.indexOf("-"));
        }

        try
        {
            patch = Integer.parseInt(suffix.trim());
        }
        catch (NumberFormatException e)
        {
            Logger.warn(e, "Invalid revision: " + value);
        }

        return patch;
    }

    @Override
    public String toString()
    {
        return String.format("MongoServerVersion(%s)", super.toString());
    }
}

package t3.utils.connman.version;

import java.util.Comparator;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Simple implementation of a software versioning scheme.
 * <p>
 * The format of a version is:
 * <pre>
 * MAJOR.MINOR[.PATCH]
 *
 * e.g.
 *
 * 5.0
 * 5.0.1
 * </pre>
 * <p>
 * Pre-release and build information are not supported. Comparisons only consider the major and minor components.
 */
public final class SemanticVersion extends BaseVersion
{
// ---------------------------------------------------------- STATIC FIELD VARIABLES --------------------------------------------------------

    private static final Pattern versionPattern = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?$");

    /**
     * Only major and minor are compared, so 5.0.1 and 5.0.7 are equal here. The inherited
     * compareWith and equals still compare the patch.
     */
    public static final Comparator<SemanticVersion> versionComparator = Comparator.
                                                                              comparingInt(SemanticVersion::getMajor)
                                                                              .thenComparingInt(SemanticVersion::getMinor);

// ----------------------------------------------------------- STATIC METHODS -----------------------------------------------------------

    /**
     * Creates an instance specifying major and minor version components.
     * <p>
     * The patch component defaults to zero.
     *
     * @param major The major component of the version
     * @param minor The minor component of the version
     *
     * @return A new SemanticVersion instance
     */
    public static SemanticVersion ofMajorMinor(int major, int minor)
    {
        return new SemanticVersion(major, minor, 0);
    }

    /**
     * Creates a instance specifying major, minor and implement version components.
     *
     * @param major The major component of the version
     * @param minor The minor component of the version
     * @param patch The implementation version component
     *
     * @return A new SemanticVersion instance
     */
    public static SemanticVersion of(int major, int minor, int patch)
    {
        return new SemanticVersion(major, minor, patch);
    }

    // ------------------------------------------------------------ CONSTRUCTORS ------------------------------------------------------------
    private SemanticVersion(int major, int minor, int patch)
    {
        super(major, minor, patch);
    }

    // ----------------------------------------------------------- UTILITY METHODS ----------------------------------------------------------

    /**
     * Constructs a SemanticVersion from a version string.
     *
     * @param s The version string
     *
     * @return The parsed SemanticVersion wrapped in an Optional, or empty if the string is not a valid SemanticVersion string
     */
    public static Optional<SemanticVersion> fromString(String s)
    {
        try
        {
            final var matcher = versionPattern.matcher(s);

            if (matcher.matches())
            {
                // A missing patch reads as 0, so "5.0" gives 5.0.0. A null string, or a number too
                // large for an int, throws inside the try and yields an empty Optional.
                return Optional.of(SemanticVersion.of(Integer.parseInt(matcher.group(1)),
                                                      Integer.parseInt(matcher.group(2)),
                                                      Integer.parseInt(Optional.ofNullable(matcher.group(4)).orElse("0"))));
            }
        }
        catch (Exception e) { /* absorb */ }

        return Optional.empty();
    }

    @Override
    public String toString()
    {
        // Prints without the patch, so 5.0.1 and 5.0.7 both print "5.0".
        return this.toMajorMinorString();
    }

    public boolean isSameAs(SemanticVersion other)
    {
        if (this == other)
        {
            return true;
        }

        if (other == null)
        {
            return false;
        }

        // The patch is ignored, unlike equals, so isSameAs can be true while equals is false.
        return versionComparator.compare(this, other) == 0;
    }

    public boolean isEarlierThan(SemanticVersion other)
    {
        // The patch is ignored, unlike the inherited isBefore. A null argument throws
        // NullPointerException.
        return versionComparator.compare(this, other) < 0;
    }

    public boolean isNotAtLeast(SemanticVersion other)
    {
        // The inherited isAtLeast does compare the patch. So 5.0.0 is "not at least" 5.0.1, even
        // though isSameAs calls them the same.
        return !this.isAtLeast(other);
    }
}

/*
 * Extends BaseVersion without any parsing of its own, so instances come only from the of factory.
 * toString wraps the full version, so of(1, 4, 0) prints Robo3TConfigVersion(1.4.0). Equality,
 * hashing and ordering come from BaseVersion, so an instance is equal only to other instances of
 * this class with the same components.
 */
package t3.utils.connman.version;

/**
 * Represents a Robo3T configuration version.
 */
public class Robo3TConfigVersion extends BaseVersion
{
// ----------------------------------------------------------- STATIC METHODS -----------------------------------------------------------

    public static Robo3TConfigVersion of(int major, int minor, int patch)
    {
        return new Robo3TConfigVersion(major, minor, patch);
    }

    // ------------------------------------------------------------ CONSTRUCTORS ------------------------------------------------------------
    private Robo3TConfigVersion(int major, int minor, int patch)
    {
        super(major, minor, patch);
    }

    // ----------------------------------------------------------- UTILITY METHODS ----------------------------------------------------------

    @Override
    public String toString()
    {
        return String.format("Robo3TConfigVersion(%s)", super.toString());
    }
}

package t3.utils.connman.version;

/**
 * Kernel versions order by major, minor, then patch, as BaseVersion does.
 */
public class KernelVersion extends BaseVersion
{
    /**
     * Creates an instance specifying major and minor version components.
     * <p>
     * The patch component defaults to zero.
     *
     * @param major The major component of the version
     * @param minor The minor component of the version
     *
     * @return A new KernelVersion instance
     */
    public static KernelVersion ofMajorMinor(int major, int minor)
    {
        return new KernelVersion(major, minor);
    }

    /**
     * Creates a KernelVersion instance by parsing a kernel version string.
     * <p>
     * Anything from the first dash on is ignored, and of the dot separated values only the first three are used.
     * For example <pre>5.8.0.46-generic</pre> is read as 5.8.0.
     *
     * @param version the kernel version string
     *
     * @return A new KernelVersion instance
     */
    public static KernelVersion parse(String version)
    {
        String cleaned;
        if (version.contains("-"))
        {
            cleaned = version.substring(0, version.indexOf('-'));
        }
        else
        {
            cleaned = version;
        }

        // A part that is not a number, or an empty string, throws NumberFormatException. There is
        // no fallback value.
        return new KernelVersion(cleaned);
    }

    private KernelVersion(int major, int minor)
    {
        super(major, minor, 0);
    }

    private KernelVersion(String version)
    {
        super(version);
    }

    @Override
    public String toString()
    {
        return String.format("KernelVersion(%s)", super.toString());
    }
}

/*
 * Holds an immutable major.minor.patch version and orders versions by major, then minor, then
 * patch through one shared comparator. The ordering checks, compareTo and equals all go through
 * compareWith, so they agree on which versions are equal, but equals also requires the same
 * runtime class. Subclasses build instances through the protected constructors, either from three
 * ints or by splitting a dot-separated string.
 */
package t3.utils.connman.version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Provides a base implementation of versioning schemes of the form major.minor.patch
 */
public class BaseVersion implements Comparable<BaseVersion>
{
// ---------------------------------------------------------- STATIC FIELD VARIABLES --------------------------------------------------------

    private static final Comparator<BaseVersion> componentOrder = Comparator.comparingInt(BaseVersion::getMajor)
                                                                            .thenComparingInt(BaseVersion::getMinor)
                                                                            .thenComparingInt(BaseVersion::getPatch);

// ----------------------------------------------------------- INSTANCE VARIABLES -------------------------------------------------------------

    private final int major;
    private final int minor;
    private final int patch;

// ---------------------------------------------------------------- CONSTRUCTORS --------------------------------------------------------------

    protected BaseVersion(int major, int minor, int patchImpl)
    {
        this.major = major;
        this.minor = minor;
        this.patch = patchImpl;
    }

    protected BaseVersion(String versionString)
    {
        final var parts = versionString.split("\\.");

        this.major = Integer.parseInt(parts[0]);
        this.minor = parts.length >= 2 ? Integer.parseInt(parts[1]) : 0;
        this.patch = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;
    }

// ---------------------------------------------------------- PUBLIC METHODS ---------------------------------------------------------

    public boolean isAtLeast(BaseVersion other)
    {
        return this.compareWith(other) >= 0;
    }

    public boolean isAtLeastParts(int major, int minor, int patch)
    {
        // Builds a plain BaseVersion for the bound. The comparator reads only the three
        // components, so the bound's class does not affect the result.
        return this.isAtLeast(new BaseVersion(major, minor, patch));
    }

    public boolean isAtMost(BaseVersion other)
    {
        return this.compareWith(other) <= 0;
    }

    public boolean isBefore(BaseVersion other)
    {
        return this.compareWith(other) < 0;
    }

    public List<Integer> toComponents()
    {
        // Returns a new mutable list on each call, so a caller that edits it does not change this
        // version.
        return new ArrayList<>(Arrays.asList(this.getMajor(),
                                             this.getMinor(),
                                             this.getPatch()));
    }

    public int compareWith(BaseVersion other)
    {
        return componentOrder.compare(this, other);
    }

// -------------------------------------------------------- OVERRIDDEN METHODS --------------------------------------------------------

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        // Because of the class check, a subclass instance and a BaseVersion with the same
        // components are not equal, even though compareWith returns 0 for them.
        if (o == null || this.getClass() != o.getClass())
        {
            return false;
        }

        return this.compareWith((BaseVersion)o) == 0;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields the comparator compares, so versions that are equal also
        // have equal hash codes.
        return Objects.hash(major, minor, patch);
    }

    @Override
    public String toString()
    {
        return this.toFullString();
    }

    public String toMajorMinorString()
    {
        return this.major + "." + this.minor;
    }

    public String toFullString()
    {
        // For example, 5.8.0 becomes "5.8" + "." + "0".
        return this.toMajorMinorString() + "." + this.patch;
    }

// --------------------------------------------------------- ACCESSOR METHODS ---------------------------------------------------------------

    protected int getMajor()
    {
        return this.major;
    }

    protected int getMinor()
    {
        return this.minor;
    }

    protected int getPatch()
    {
        return this.patch;
    }

// ----------------------------------------------------------- Comparable Interface -----------------------------------------------------------

    /**
     * Compares versions based on major, minor, then patch.
     *
     * @param target The version to compare
     *
     * @return the comparison result
     */
    @Override
    public int compareTo(final BaseVersion target)
    {
        return this.compareWith(target);
    }
}

/*
 * Describes one export file by a primary name, a secondary name and a path. Its editable name and
 * label start as copies of those two names. Overwrite is a three-state setting that starts as
 * TRUE, and toString shows the primary name only when there is no secondary name.
 */
package t3.utils.export;

import com.google.common.base.Strings;

import java.nio.file.Path;

import app.utils.TriState;

public class ExportFile {

    private final String primaryName;
    private final String secondaryName;
    protected final Path path;
    private TriState overwrite = TriState.TRUE;
    private String label;
    private String name;

    public ExportFile(final String primaryName, final String secondaryName, final Path path) {
        this.primaryName = primaryName;
        this.secondaryName = secondaryName;
        this.path = path;
        this.name = primaryName;
        this.label = secondaryName;
    }

    public TriState getOverwrite() {
        return overwrite;
    }

    /**
     * Converts with TriState.fromBoolean so callers can pass a Boolean; setOverwriteState takes
     * the TriState directly.
     */
    public void setOverwrite(final Boolean overwrite) {
        this.overwrite = TriState.fromBoolean(overwrite);
    }

    public void setOverwriteState(TriState triState) {
        this.overwrite = triState;
    }

    /**
     * True only when the secondary name is null or empty and the primary name is not. For example,
     * primary "db" with secondary "" uses the primary name.
     */
    public boolean usesPrimaryName() {
        return !hasSecondaryName() && !Strings.isNullOrEmpty(getPrimaryName());
    }
    public boolean hasSecondaryName() {
        return !Strings.isNullOrEmpty(getSecondaryName());
    }

    // overridden in OplogEntry
    public boolean isOplogEntry() { return false; }

    public Path getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public void setName(final String value) {
        // A null becomes the empty string, whereas setLabel stores its value as given.
        this.name = Strings.nullToEmpty(value);
    }

    public void setLabel(final String value) {
        this.label = value;
    }

    /**
     * When both names are empty this returns the secondary name as it is.
     */
    public String toString() {
        return usesPrimaryName() ? getPrimaryName() : getSecondaryName();
    }

    public boolean isFlagged() {
        return false;
    }

    public String getPrimaryName() {
        return primaryName;
    }

    public String getSecondaryName() {
        return secondaryName;
    }
}

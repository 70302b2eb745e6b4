/*
 * Export entry for a single oplog file, with an empty secondary name and a label taken from
 * FileLabels. It reports itself as an oplog entry and uses neither name. It throws
 * UnsupportedOperationException for its database path and for any name or label access, so callers
 * check isOplogEntry first.
 */
package t3.utils.export;

import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import app.utils.FileLabels;

public class OplogEntry extends ExportFileBase {

    public OplogEntry(Path base, String oplogName, final Path oplogPath) {
        super(base, oplogName, "", FileLabels.labelFor(oplogPath), false, oplogPath);
        Logger.debug("Found oplog entry at: " + this.getPath());
    }

    @Override
    public Path getDatabasePath() {
        throw new UnsupportedOperationException("oplog has no database path");
    }

    @Override
    public boolean usesPrimaryName() {
        return false;
    }

    @Override
    public boolean hasSecondaryName() {
        return false;
    }

    @Override
    public boolean isOplogEntry() {
        return true;
    }

    @Override
    public String toString() {
        return "Oplog: " + getPath();
    }

    @Override
    public String getLabel() {
        throw new UnsupportedOperationException("oplog entry");
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException("oplog entry");
    }

    @Override
    public void setName(final String name) {
        throw new UnsupportedOperationException("oplog entry");
    }

    @Override
    public void setLabel(final String label) {
        throw new UnsupportedOperationException("oplog entry");
    }
}

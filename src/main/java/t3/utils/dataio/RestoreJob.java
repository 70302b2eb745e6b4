/*
 * Runs the restore tool as an AbstractToolJob: option support is read from the ArgsBuilder, and
 * each output line goes to RestoreTool.processOutputLine, whose events ImportEventHandler applies
 * to this job's operations.
 */
package t3.utils.dataio;

import java.util.Map;

import org.pmw.tinylog.Logger;

import app.command.ArgsBuilder;
import app.command.LogListener;
import app.command.OptionName;
import app.command.RestoreTool;
import t3.utils.operations.Operation;

public class RestoreJob extends AbstractToolJob {
    private final boolean isArchive;
    final boolean isPlain;

    public RestoreJob(ArgsBuilder commandBuilder, Operation operation, Map objects) {
        super(commandBuilder, operation, objects);

        this.isArchive = commandBuilder.isSupported(OptionName.ARCHIVE);
        // isPlain is true when GZIP is not supported; ImportEventHandler then reports numeric
        // progress instead of a count text.
        this.isPlain = !commandBuilder.isSupported(OptionName.GZIP);

        // The total is the number of objects passed in.
        this.totalCount.set(objects.size());

    }

    /**
     * Built after the super constructor returns, with this job as the target of its events.
     */
    private final LogListener lineListener = new ImportEventHandler(this);

    @Override
    protected void processLine(String line) {
        Logger.debug("Parsing new line: {0}", line);
        // A line that fails to parse is logged as a warning and skipped.
        try {
            RestoreTool.processOutputLine(line, lineListener);
        } catch (Exception e) {
            Logger.warn(e, "Parsing output {0}", line);
        }
    }

}

/*
 * Runs an external tool job and sends each output line to DumpTool.parseLine, whose events a
 * DumpOutputRouter applies to this job.
 */
package t3.utils.dataio;

import java.util.Map;

import org.pmw.tinylog.Logger;

import app.command.ArgsBuilder;
import app.command.RestoreListener;
import app.command.DumpTool;
import t3.utils.operations.Operation;

public class ExternalProcessJob extends AbstractToolJob {

    public ExternalProcessJob(ArgsBuilder commandBuilder, Map objects, Operation op) {
        super(commandBuilder, op, objects);

		this.totalCount.set(entries.size());
    }

	/**
	 * Field initializers run after the super constructor returns, so this listener exists only
	 * from then on.
	 */
	private final RestoreListener outputListener = new DumpOutputRouter(this);

	@Override
	protected void processLine(String line) {
		try {
			// A line that fails to parse is logged as a warning and skipped, so one odd output
			// line does not stop the job.
			DumpTool.parseLine(line, outputListener);
		} catch (Exception e) {
			Logger.warn(e, "Parsing output {0}", line);
		}
	}

}

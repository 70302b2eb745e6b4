package t3.utils.dataio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.command.ArgsBuilder;
import app.command.ToolProcess;
import app.utils.docsview.ErrorReportingTask;
import app.utils.docsview.LogLevel;
import t3.utils.operations.Operation;

/**
 * A run of a MongoDB tool (mongodump, mongorestore) as a background task: the tool's output is
 * read line by line and handed to {@link #processLine(String)}, which reports it on the
 * operation of the job and on the operations of its collections, kept by key
 * ({@link #operationKey(String, String)}).
 */
public abstract class AbstractToolJob implements ErrorReportingTask {

	private final ArgsBuilder commandBuilder;
	final Operation operation;
	/** The operations of the collections, by {@link #operationKey(String, String)}. */
	protected final Map entries;
	/** The number of collections expected to finish, and those finished so far. */
	protected final AtomicLong totalCount = new AtomicLong();
	protected final AtomicLong processedCount = new AtomicLong();
	private final AtomicBoolean started = new AtomicBoolean();
	private final AtomicBoolean finished = new AtomicBoolean();
	private final AtomicBoolean cancelled = new AtomicBoolean();
	private final List<String> errors = new ArrayList<>();
	private volatile ToolProcess process;

	protected AbstractToolJob(ArgsBuilder commandBuilder, Operation operation, Map entries) {
		this.commandBuilder = commandBuilder;
		this.operation = operation;
		this.entries = entries;
	}

	/** The key of a collection's operation: "database.collection". */
	public static String operationKey(String database, String collection) {
		return database + "." + collection;
	}

	/** The title of the operation of a key: the collection's namespace. */
	public static String displayName(String key) {
		return key;
	}

	/** Handles one line of the tool's output. */
	protected abstract void processLine(String line);

	/** Runs the action on the operation of the key (made on first use when the map makes them). */
	void withOperation(String key, Consumer<Operation> action) {
		Operation op = (Operation) entries.get(key);
		if (op != null) {
			action.accept(op);
		}
	}

	/** Keeps an error the tool reported; the job fails with it when the tool ends. */
	void addMessage(String title, String message) {
		synchronized (errors) {
			errors.add(title + ": " + message);
		}
	}

	/** The command the job runs. */
	public ArgsBuilder getCommand() {
		return commandBuilder;
	}

	/** Shows the text as the job's status. */
	void log(String text, LogLevel level) {
		operation.update(operation.getTitle(), text);
	}

	/**
	 * Starts the tool and reads its output (the tools write their log to the error stream) until
	 * it ends; then the job is done, or failed with the errors the tool reported.
	 */
	@Override
	public void run() {
		if (cancelled.get() || !started.compareAndSet(false, true)) {
			return;
		}
		try {
			process = commandBuilder.build();
			Thread out = new Thread(() -> readLines(new BufferedReader(
					new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))), "AbstractToolJob::stdout");
			out.start();
			readLines(new BufferedReader(new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8)));
			out.join();
			if (cancelled.get()) {
				operation.cancel();
			} else if (!errors.isEmpty()) {
				operation.fail(String.join("\n", errors), new Exception(errors.get(0)));
			} else {
				operation.done(processedCount.get() + " of " + totalCount.get() + " done");
			}
		} catch (Exception e) {
			Logger.warn(e);
			operation.fail(e.getMessage(), e);
		} finally {
			finished.set(true);
		}
	}

	private void readLines(BufferedReader reader) {
		try (BufferedReader r = reader) {
			String line;
			while ((line = r.readLine()) != null) {
				processLine(line);
			}
		} catch (IOException e) {
			Logger.debug(e, "Tool output closed");
		}
	}

	/** Stops the tool. */
	public void close() {
		cancel();
	}

	@Override
	public boolean isStarted() {
		return started.get();
	}

	@Override
	public boolean isFinished() {
		return finished.get();
	}

	@Override
	public void cancel() {
		cancelled.set(true);
		ToolProcess p = process;
		if (p != null && p.isAlive()) {
			p.destroy();
		}
	}

	@Override
	public long getSourceSize() {
		return totalCount.get();
	}

	@Override
	public long getTransferred() {
		return processedCount.get();
	}
}

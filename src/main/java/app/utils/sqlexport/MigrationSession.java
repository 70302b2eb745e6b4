package app.utils.sqlexport;

import java.util.List;
import java.util.function.Supplier;

import t3.utils.operations.Operation;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.dataio.imports.source.DocumentSource;

/**
 * One unit's run of a migration to SQL: its source, its SQL sink (a database or a script file) and
 * its operation. Gives the SQL that undoes what the run wrote, as far as it got.
 */
public class MigrationSession implements Supplier<List<String>> {

	private final DocumentBase sink;

	public MigrationSession(DocumentSource source, DocumentBase sink, Operation<?> job) {
		this.sink = sink;
	}

	/** The revert statements of the sink; none while the run has not opened its sink. */
	@Override
	public List<String> get() {
		return sink instanceof SqlDatabaseSink ? ((SqlDatabaseSink) sink).getRevertStatements() : ((SqlScriptSink) sink).getRevertStatements();
	}
}

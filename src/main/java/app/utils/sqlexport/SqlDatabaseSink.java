package app.utils.sqlexport;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.utils.document.RootNode;
import app.utils.sqlexport.mongomappings.FieldMappingGroup;
import app.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.docs.sink.ProgressListener;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionHolder;

/**
 * Writes the documents of a collection into the tables of a SQL database: the SQL sink of a
 * migration to SQL. A new run drops, creates and links the mapping's tables first; a run that goes
 * on with an earlier one (an incremental export) only inserts. The warnings of the mapping go to
 * the log file.
 */
public class SqlDatabaseSink implements DocumentBase {
	private final SqlConnectionHolder connectionSource;
	private final FieldMappingGroup mapping;
	private final boolean newOp;
	private final SqlRecordSession session;
	private SqlExportPlanner planner;
	private SqlConnection connection;
	private int documentCount;
	private int statementCount;
	private Instant started;
	/** SQL that undoes the run: the foreign keys are dropped, then the tables. */
	private final List<String> revertStatements = new ArrayList<>();

	/**
	 * @param tableName  the unit's target table, which names the session
	 * @param attributes the state an earlier run left, by table name; see
	 *                   {@link SqlRecordSession#resolveResult}
	 */
	public SqlDatabaseSink(SqlConnectionHolder connectionSource, String tableName, FieldMappingGroup mapping, File logFile, boolean newOp,
			Map<String, String> attributes) {
		this.connectionSource = connectionSource;
		this.mapping = mapping;
		this.newOp = newOp;
		// Made here, so the caller can show its log while the run has not opened yet.
		this.session = new SqlRecordSession(tableName, logFile, attributes);
	}

	/**
	 * Connects, resolves the tables of the mapping and, in a new run, creates them. The create
	 * statements are built in every run, since the inserts take their column types from them.
	 */
	@Override
	public void open() throws Exception {
		started = Instant.now();
		mapping.collectElements(new ArrayList<>());
		mapping.exportTo(session);
		planner = new SqlExportPlanner(mapping.getScriptSource());
		connection = connectionSource.getConnectionHandle();
		List<List> tables = SqlScriptSink.planTables(planner, mapping, revertStatements);
		if (newOp) {
			for (List statements : tables) {
				executeAll(statements);
			}
		}
	}

	/** Inserts the document's rows, the rows it refers to first. */
	@Override
	public void write(RootNode document, ProgressListener listener) throws Exception {
		executeAll(planner.buildInserts(mapping.read(session, document)));
		documentCount++;
		listener.onInserts(1);
	}

	/**
	 * Runs the planned statements, each without the statement terminator the script has; a table's
	 * ALTER TABLE statements (one for each of its foreign keys) run one by one.
	 */
	private void executeAll(List statements) throws Exception {
		List<String> sql = new ArrayList<>();
		for (PlannedStatement statement : (List<PlannedStatement>) statements) {
			String text = statement.getStatement().toSqlString().trim();
			for (String part : statement.getStatementType() == StatementType.ALTER_TABLE ? text.split(";\n") : new String[] { text }) {
				sql.add(part.trim().replaceFirst(";$", ""));
			}
		}
		connection.executeStatements(sql);
		statementCount += sql.size();
	}

	@Override
	public void finish(ProgressListener listener) {
		session.getLog().info(documentCount + " documents exported in " + statementCount + " statements");
	}

	@Override
	public void close() throws Exception {
		if (connection != null) {
			connection = null;
			connectionSource.release();
		}
		if (session != null) {
			session.close();
		}
	}

	@Override
	public String getSummary() {
		return documentCount + " documents exported to " + connectionSource.getConnectionInfo().describe(true);
	}

	public SqlRecordSession getSession() {
		return session;
	}

	/** The SQL that undoes the run. */
	public List<String> getRevertStatements() {
		return revertStatements;
	}

	/**
	 * The run's statistics: the documents, the time taken so far, the tables and the statements
	 * run.
	 */
	public MigrationOptions getBindings() {
		Duration took = started == null ? null : Duration.between(started, Instant.now());
		return new MigrationOptions(documentCount, took, planner == null ? 0 : mapping.getScriptSource().getTables().size(), statementCount, null);
	}
}

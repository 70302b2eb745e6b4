package app.utils.sqlexport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.utils.document.RootNode;
import app.utils.sqlexport.mongomappings.DropOption;
import app.utils.sqlexport.mongomappings.FieldMappingGroup;
import app.utils.sqlexport.mongomappings.RelationMapping;
import app.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.docs.sink.ProgressListener;

/**
 * Writes the documents of a collection as a SQL script file. A new run starts the script with the
 * statements that drop, create and link the mapping's tables; a run that goes on with an earlier
 * one (an incremental export) only appends its inserts. The warnings of the mapping go to the log
 * file.
 */
public class SqlScriptSink implements DocumentBase {
	private final String path;
	private final FieldMappingGroup mapping;
	private final boolean newOp;
	private final SqlRecordSession session;
	private SqlExportPlanner planner;
	private BufferedWriter writer;
	private int statementCount;
	private int documentCount;
	private Instant started;
	/** SQL that undoes the script: the foreign keys are dropped, then the tables. */
	private final List<String> revertStatements = new ArrayList<>();

	/**
	 * @param attributes the state an earlier run left, by table name; see
	 *        {@link SqlRecordSession#resolveResult}
	 */
	public SqlScriptSink(String path, FieldMappingGroup mapping, File logFile, boolean newOp, Map<String, String> attributes) {
		this.path = path;
		this.mapping = mapping;
		this.newOp = newOp;
		// Made here, so the caller can show its log while the run has not opened yet.
		this.session = new SqlRecordSession(mapping.getColumn().getName(), logFile, attributes);
	}

	/**
	 * Resolves the tables of the mapping and starts the script. The create statements are built in
	 * every run, since the inserts take their column types from them.
	 */
	@Override
	public void open() throws IOException {
		started = Instant.now();
		mapping.collectElements(new ArrayList<>());
		mapping.exportTo(session);
		planner = new SqlExportPlanner(mapping.getScriptSource());
		writer = Files.newBufferedWriter(Path.of(path), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
				newOp ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.APPEND);
		List<List> tables = planTables(planner, mapping, revertStatements);
		if (newOp) {
			for (List statements : tables) {
				writeAll(statements);
			}
		}
	}

	/**
	 * The statements that drop, create and link the planned tables, in the order a new run runs
	 * them; the SQL that undoes them (the links are dropped, then the tables) is added to the revert
	 * statements. The SQL database sink ({@link SqlDatabaseSink}) plans its tables the same way. Tables
	 * are dropped only as the mapping's drop mode says: "Do not drop" keeps an existing table.
	 */
	static List<List> planTables(SqlExportPlanner planner, FieldMappingGroup mapping, List<String> revertStatements) {
		List drops = planner.buildDropTables(false);
		List creates = planner.buildCreateTables();
		List alters = planner.buildAlterTables();
		for (PlannedStatement alter : (List<PlannedStatement>) alters) {
			revertStatements.add(alter.getTemplate().toSqlString());
		}
		for (PlannedStatement drop : (List<PlannedStatement>) drops) {
			revertStatements.add(drop.getStatement().toSqlString());
		}
		boolean keep = ((RelationMapping) mapping.getRelationship()).getDropMode() == DropOption.NO_DROP;
		return List.of(keep ? List.of() : drops, creates, alters);
	}

	/** Writes the inserts of the document's rows, the rows it refers to first. */
	@Override
	public void write(RootNode document, ProgressListener listener) throws IOException {
		writeAll(planner.buildInserts(mapping.read(session, document)));
		documentCount++;
		listener.onInserts(1);
	}

	private void writeAll(List statements) throws IOException {
		for (PlannedStatement statement : (List<PlannedStatement>) statements) {
			writer.write(statement.getStatement().toSqlString());
			statementCount++;
		}
	}

	@Override
	public void finish(ProgressListener listener) throws IOException {
		writer.flush();
	}

	@Override
	public void close() throws IOException {
		if (writer != null) {
			writer.close();
		}
		if (session != null) {
			session.close();
		}
	}

	@Override
	public String getSummary() {
		return statementCount + " statements written to " + path;
	}

	public SqlRecordSession getSession() {
		return session;
	}

	/** The SQL that undoes the script. */
	public List<String> getRevertStatements() {
		return revertStatements;
	}

	/**
	 * The run's statistics: the documents, the time taken so far, the tables and the statements
	 * written.
	 */
	public MigrationOptions getBindings() {
		Duration took = started == null ? null : Duration.between(started, Instant.now());
		return new MigrationOptions(documentCount, took, planner == null ? 0 : mapping.getScriptSource().getTables().size(), statementCount, null);
	}
}

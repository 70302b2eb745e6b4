/*
 * Holds the working state while the mapped data of one document is turned into SQL rows. Rows are
 * stored per table with putResult and looked up with resolveResult, which can also build a
 * one-value row from the source data. A stack of field path and table name pairs tracks where the
 * export is. pushContext and popContext must come in pairs, and the top pair tags every log
 * message. The state becomes RUNNING on pushContext and DONE on close, which also closes the log
 * file.
 */
package app.utils.sqlexport.mongomappings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.veltavio.tosql.SqlValue;
import app.utils.ScriptHost;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlTable;
import t3.utils.sqlexport.sql.SqlRow;
import t3.eldanex.gui.migration.KeyValuePair;
import t3.utils.format.DocumentFormatter;

/**
 * Represents the state of preparing a set of SQL nodes for a single
 * document write. Contains the results of all queries, the current
 * context stack, and so on.
 */
public class SqlRecordSession {
    /**
     * Cap on messages held in memory; the oldest are dropped first, though the counters keep
     * counting them.
     */
    public static int MAX_LOG_SIZE = 65536;

    private final String name;

    private SqlRecordSession.State state;

    private SqlRecordSession.Log log;

    /**
     * Each entry is a KeyValuePair with the field path as key and the table name as value;
     * ArrayDeque push and peek both work at the head, so the top is the latest push.
     */
    private Deque contextStack;

    /**
     * Rows per table from putResult, used by resolveResult for later foreign-key lookups.
     */
    private final Map resultsByKey;

    /**
     * Rows that putResult was told to mark as exported.
     */
    private final Map exportedResults = new HashMap();

    /**
     * Values keyed by table name, consulted by resolveResult when no row was stored for the table.
     */
    private final Map sourceData;

    public SqlRecordSession(String name, Map sourceData) {
        this.name = name;
        this.state = SqlRecordSession.State.INITIALIZED;
        this.log = new SqlRecordSession.Log(this);
        this.contextStack = new ArrayDeque();
        this.resultsByKey = new HashMap();
        this.sourceData = sourceData;
    }

    public SqlRecordSession(String name, File logFile, Map sourceData) {
        this.name = name;
        this.state = SqlRecordSession.State.INITIALIZED;
        this.log = new SqlRecordSession.Log(this, logFile);
        this.contextStack = new ArrayDeque();
        this.resultsByKey = new HashMap();
        this.sourceData = sourceData;
    }

    public void close() {
        this.state = SqlRecordSession.State.DONE;
        this.log.close();
    }

    public String getName() {
        return this.name;
    }

    public SqlRecordSession.State getState() {
        return this.state;
    }

    public void setState(SqlRecordSession.State state) {
        this.state = state;
    }

    public SqlRecordSession.Log getLog() {
        return this.log;
    }

    protected String getCurrentTable() {
        if (this.contextStack.isEmpty()) {
            return null;
        }
        return ((KeyValuePair)this.contextStack.peek()).getValue();
    }



    protected String getCurrentPath() {
        if (this.contextStack.isEmpty()) {
            return null;
        }
        return ((KeyValuePair)this.contextStack.peek()).getKey();
    }

    /**
     * A stored row for the table wins; otherwise a value in sourceData under the table's name is
     * wrapped as a one-value row typed by the foreign key column; with neither, the result is
     * null.
     */
    public SqlRow resolveResult(SqlTable table, SqlColumn foreignKey) {
        SqlRow finalResult = null;
        if (resultsByKey.containsKey(table)) {
            finalResult = (SqlRow)resultsByKey.get(table);
        } else if (sourceData.containsKey(table.getName())) {
            finalResult = SqlRow.of(
                    new SqlValue(foreignKey.getSqlType(),
                    sourceData.get(table.getName())),
                    foreignKey);
        }
        return finalResult;
    }

    /**
     * A later call for the same table replaces the resolvable row, but replaces the exported entry
     * only when exported is true.
     */
    public void putResult(SqlTable sourceTable, SqlRow result, boolean exported) {
        resultsByKey.put(sourceTable, result);
        if (exported) {
            exportedResults.put(sourceTable, result);
        }
    }

    /**
     * Returns the live map, so later putResult calls show up in it.
     */
    public Map getExportedResults() {
        return exportedResults;
    }

    /**
     * Marks the session RUNNING. The table name is inherited from the enclosing context unless
     * lowState is a RootNode with a keyed child, which names a new table. An element that is not a
     * FieldMapping pushes a null path. Every push needs a matching popContext.
     */
    public void pushContext(MappingElement element, DocNode lowState) {
        this.state = SqlRecordSession.State.RUNNING;

        String fieldPath = null;
        if (element instanceof FieldMapping) {
            fieldPath = ((FieldMapping)element).getQualifiedName(".");
        }
        String tableName = getCurrentTable();
        if (lowState instanceof RootNode && ((RootNode)lowState).getKeyedChild() != null) {
            tableName =  new DocumentFormatter().format(((RootNode)lowState).getKeyedChild());
        }

        this.contextStack.push(new KeyValuePair(fieldPath, tableName));
    }

    /**
     * ArrayDeque.pop throws NoSuchElementException when the stack is empty, so a pop without a
     * matching push fails.
     */
    public void popContext() {
        this.contextStack.pop();
    }



    public static enum State implements ScriptHost {
        INITIALIZED, RUNNING, DONE;
    }

    public static class Log {
        private final SqlRecordSession session;

        private final List messages;

        private PrintWriter writer = null;

        private long totalCount;

        private long[] countsByType;

        public Log(SqlRecordSession owner) {
            this.session = owner;
            this.messages = new LinkedList();
            this.totalCount = 0L;
            this.countsByType = new long[SqlRecordSession.Log.Message.Type.values().length];
        }

        public Log(SqlRecordSession owner, File outputFile) {
            this.session = owner;
            this.messages = new LinkedList();
            this.totalCount = 0L;
            this.countsByType = new long[SqlRecordSession.Log.Message.Type.values().length];
            if (null != outputFile) {
                openFile(outputFile);
            }
        }

        /**
         * Parent directories are created first, and FileWriter truncates an existing file. If
         * opening fails the error is logged and writer stays null, so messages are kept in memory
         * only.
         */
        private void openFile(File logFile) {
            if (null != logFile.getParentFile()) {
                logFile.getParentFile().mkdirs();
            }
            try {
                writer = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
            } catch (IOException ie) {
                Logger.error("Failed to write to export log");
            }
        }

        public long getTotalCount() {
            return this.totalCount;
        }

        public long getWarningCount() {
            return this.countsByType[SqlRecordSession.Log.Message.Type.WARNING.ordinal()];
        }

        public List getMessages() {
            return this.messages;
        }

        public void info(String message) {
            logMessage(SqlRecordSession.Log.Message.Type.INFO, message);
        }

        public void warn(String message) {
            logMessage(SqlRecordSession.Log.Message.Type.WARNING, message);
        }

        public void error(String message) {
            logMessage(SqlRecordSession.Log.Message.Type.ERROR, message);
        }

        /**
         * Synchronized on the log so concurrent callers keep the list, counters and file output in
         * step. Example: with the cap at 65536 and the list full, the oldest message is removed
         * before the new one is added, while totalCount still grows past 65536.
         */
        private void logMessage(SqlRecordSession.Log.Message.Type type, String msg) {
            synchronized (this) {
                while (this.messages.size() >= SqlRecordSession.MAX_LOG_SIZE) {
                    this.messages.remove(0);
                }

                SqlRecordSession.Log.Message message = new SqlRecordSession.Log.Message(type, msg,
                        this.session.getCurrentPath(),
                        this.session.getCurrentTable());
                this.messages.add(message);
                ++this.totalCount;
                int i = type.ordinal();
                ++this.countsByType[i];

                writeMessage(message);
            }
        }

        private void writeMessage(SqlRecordSession.Log.Message message) {
            if (null != writer) {
                writer.println(message.toString());
            }
        }

        /**
         * PrintWriter.close flushes the buffered writer, so buffered lines may not reach the file
         * until this runs.
         */
        public void close() {
            if (null != writer) {
                writer.close();
            }
        }

        public static class Message {
            private static final DateTimeFormatter TIMESTAMP_FORMAT;

            private static final int TYPE_WIDTH;

            private SqlRecordSession.Log.Message.Type type;

            private Instant timestamp;

            private String message;

            private String path;

            private String table;

            public Message(SqlRecordSession.Log.Message.Type type, String message, String path, String table) {
                this.type = type;
                this.timestamp =  Instant.now();
                this.message = message;
                this.path = path;
                this.table = table;
            }

            public SqlRecordSession.Log.Message.Type getType() {
                return this.type;
            }

            public Instant getTimestamp() {
                return this.timestamp;
            }

            public String getMessage() {
                return this.message;
            }

            public String getPath() {
                return this.path;
            }

            public String getTable() {
                return this.table;
            }

            /**
             * Layout is timestamp, padded type, then the quoted path and table when present, then
             * the text. Example: an INFO message with path a.b and no table prints the timestamp,
             * INFO padded to seven characters, 'a.b': and the message.
             */
            @Override
            public String toString() {
                StringBuilder buff = new StringBuilder();
                buff.append(TIMESTAMP_FORMAT.format(timestamp));
                buff.append(" ");
                buff.append(StringUtils.rightPad(type.name(), TYPE_WIDTH, ' '));
                buff.append(" ");
                boolean metaWritten = false;
                if (path != null) {
                    buff.append("'" + path + "'");
                    metaWritten = true;
                }
                if (table != null) {
                    if (metaWritten) {
                        buff.append(", ");
                    }
                    buff.append("'" + table + "'");
                    metaWritten = true;
                }
                if (metaWritten) {
                    buff.append(": ");
                }
                buff.append(message);
                return buff.toString();
            }

            static {
                // An Instant carries no zone and its date fields cannot be formatted without one,
                // so the local system zone is applied.
                TIMESTAMP_FORMAT =
                        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                            .withZone(ZoneId.systemDefault());
                // Width of the longest type name, WARNING at seven, so the types line up; 10 is
                // used only if the enum had no constants.
                TYPE_WIDTH = Arrays.stream(SqlRecordSession.Log.Message.Type.values())
                        .map(Enum::name)
                        .mapToInt(String::length)
                        .max()
                        .orElse(10);
            }

            public static enum Type implements ScriptHost {
                INFO, WARNING, ERROR;
            }
        }
    }
}

package t3.utils.shell.model;

import org.bson.Document;

/**
 * A query command that the shell sent to the server, as the server's command document: its first
 * entry names the command and holds the collection, e.g. {find: "c", filter: {...}}.
 */
public abstract class QueryCommand {

    private final String database;
    private final Document command;

    protected QueryCommand(String database, Document command) {
        this.database = database;
        this.command = command;
    }

    public String getDatabase() {
        return database;
    }

    /**
     * The collection: the value of the command's first entry.
     */
    public String getCollection() {
        return command.isEmpty() ? null : String.valueOf(command.values().iterator().next());
    }

    protected Document getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{database=" + database + ", command=" + command.toJson() + "}";
    }
}

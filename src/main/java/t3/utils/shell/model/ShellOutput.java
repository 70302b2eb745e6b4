package t3.utils.shell.model;

import com.mongodb.MongoNamespace;
import com.mongodb.ServerAddress;

/**
 * What the shell printed for one command: its text, the error it reported (null when none), and,
 * when known, the query command it sent, the server and the collection it ran on.
 */
public class ShellOutput {

    private final String query;
    private final String text;
    private final String error;
    private final QueryCommand command;
    private final ServerAddress server;
    private final MongoNamespace collection;

    /**
     * @param query      the script that was run
     * @param command    the query command the shell sent, or null
     * @param server     the server it ran on, or null
     * @param collection the collection it ran on, or null
     */
    public ShellOutput(String query, String text, String error, QueryCommand command, ServerAddress server,
            MongoNamespace collection) {
        this.query = query;
        this.text = text;
        this.error = error;
        this.command = command;
        this.server = server;
        this.collection = collection;
    }

    public String getQuery() {
        return query;
    }

    public String getText() {
        return text;
    }

    public String getError() {
        return error;
    }

    public QueryCommand getCommand() {
        return command;
    }

    public ServerAddress getServer() {
        return server;
    }

    public MongoNamespace getCollection() {
        return collection;
    }

    @Override
    public String toString() {
        return "ShellOutput{query=" + query + ", error=" + error + "}";
    }
}

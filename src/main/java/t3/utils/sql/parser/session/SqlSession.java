package t3.utils.sql.parser.session;

/**
 * The SQL session of an SQL query tab: the configuration its statements and proposals use, replaced
 * whenever the tab's connection, database or collection changes.
 */
public class SqlSession {

    private SessionConfig config;

    /**
     * @param config the configuration to start with, possibly null until one is set
     */
    public SqlSession(SessionConfig config) {
        this.config = config;
    }

    public void setConfig(SessionConfig config) {
        this.config = config;
    }

    /**
     * The current configuration; null until one is set.
     */
    public SessionConfig getSettings() {
        return config;
    }
}

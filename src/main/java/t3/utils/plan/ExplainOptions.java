package t3.utils.plan;

/**
 * How much an explain runs: the plan only, or the plan executed with its statistics.
 */
public enum ExplainOptions {
    QUERY_PLANNER("queryPlanner"),
    EXECUTION_STATS("executionStats");

    private final String verbosity;

    ExplainOptions(String verbosity) {
        this.verbosity = verbosity;
    }

    /**
     * The server's name for this mode, sent as the explain command's "verbosity".
     */
    public String getVerbosity() {
        return verbosity;
    }
}

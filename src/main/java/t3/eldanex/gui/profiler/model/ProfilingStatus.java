package t3.eldanex.gui.profiler.model;

/**
 * The profiling settings of a database, as the profile command reports them.
 */
public class ProfilingStatus {

    /** 0 off, 1 slow operations, 2 all operations. */
    private final int level;

    /** The threshold of a slow operation, in milliseconds. */
    private final int slowMs;

    public ProfilingStatus(int level, int slowMs) {
        this.level = level;
        this.slowMs = slowMs;
    }

    public int getLevel() {
        return level;
    }

    public int getSlowMs() {
        return slowMs;
    }

    /**
     * @return true when the profiler collects operations (level 1 or 2)
     */
    public boolean isProfilingOn() {
        return level > 0;
    }
}

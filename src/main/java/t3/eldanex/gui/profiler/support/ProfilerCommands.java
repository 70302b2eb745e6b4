package t3.eldanex.gui.profiler.support;

import java.util.List;

import org.bson.Document;

import t3.eldanex.gui.profiler.model.ProfilingStatus;

/**
 * The documents the profile command takes and returns.
 */
public final class ProfilerCommands {

    /** The profiler collects queries that run longer than this, in milliseconds. */
    public static final int SLOW_MS = 100;

    private ProfilerCommands() {
    }

    /**
     * Reads the reply of { profile: ... }: "was" holds the level, "slowms" the threshold.
     */
    public static ProfilingStatus parseStatus(Document result) {
        Number level = result.get("was", Number.class);
        Number slowMs = result.get("slowms", Number.class);
        return new ProfilingStatus(level == null ? 0 : level.intValue(), slowMs == null ? SLOW_MS : slowMs.intValue());
    }

    /**
     * The filter the profiler is turned on with: find and aggregation queries that take longer
     * than 100 milliseconds.
     */
    public static Document buildFilter() {
        return new Document("millis", new Document("$gt", SLOW_MS))
                .append("$or", List.of(
                        new Document("op", "query"),
                        new Document("command.aggregate", new Document("$exists", true))));
    }
}

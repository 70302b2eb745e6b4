/*
 * Checks the privilege flags that decide whether the profiler tab may view or change profiling,
 * then parses profile command replies into a status and checks the filter built for slow
 * operations.
 */
package t3.eldanex.gui.profiler.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.profiler.model.ProfilingStatus;

/**
 * What the profiler tab offers follows the user's privileges and the profile level the server
 * reports.
 */
class ProfilerFlagsTest {

    @Test
    void privilegesDecideBetweenViewingAndConfiguring() {
        byte viewOnly = ProfilerFlags.CAN_VIEW;
        byte toggleOnly = ProfilerFlags.CAN_TOGGLE;
        // The two flags are OR-ed into one byte; the cast is needed because `|` on bytes yields an
        // int.
        byte both = (byte) (ProfilerFlags.CAN_VIEW | ProfilerFlags.CAN_TOGGLE);

        assertTrue(ProfilerFlags.canViewOnly(viewOnly));
        assertTrue(ProfilerFlags.canConfigureOnly(toggleOnly));
        assertTrue(ProfilerFlags.canViewAndConfigure(both));
        assertTrue(ProfilerFlags.canViewAndConfigure(ProfilerFlags.UNRESTRICTED), "no role restricts the user");
        assertTrue(ProfilerFlags.hasNoPermission(ProfilerFlags.NO_PRIVILEGES));
        assertFalse(ProfilerFlags.canView(ProfilerFlags.NO_PRIVILEGES));
    }

    @Test
    void theProfileReplyGivesTheLevelAndTheFilterTakesSlowFindsAndAggregations() {
        // The level is read from the reply's `was` field: level 1 counts as on and level 0 as off.
        ProfilingStatus on = ProfilerCommands.parseStatus(new Document("was", 1).append("slowms", 100).append("ok", 1.0));
        ProfilingStatus off = ProfilerCommands.parseStatus(new Document("was", 0).append("ok", 1.0));
        assertTrue(on.isProfilingOn());
        assertFalse(off.isProfilingOn());
        // The off reply has no `slowms`, so 100 here comes from the default, not from the parsed
        // field.
        assertEquals(100, off.getSlowMs(), "a reply without slowms keeps the default threshold");

        Document filter = ProfilerCommands.buildFilter();
        // The filter's `millis` bound equals that default threshold of 100, and only this key of
        // the filter is asserted.
        assertEquals(new Document("$gt", 100), filter.get("millis"));
    }
}

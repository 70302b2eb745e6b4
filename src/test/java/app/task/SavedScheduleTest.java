/*
 * Saves a task with a daily schedule through the store, then reads tasks.xml back as a fresh start
 * would. The file is parsed with XStream as a list of maps, and each map is turned into a task by
 * DisplayNames.read. The test then checks that the read schedule computes the same next run and
 * description as the original.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.thoughtworks.xstream.XStream;

import app.task.RecurringSchedule.Pattern;
import t3.eldanex.gui.reschema.ReschemaJob;

/**
 * A task's schedule is saved with the task, so that the next start reads it back (and arms it).
 */
class SavedScheduleTest {

    @TempDir
    static Path dataDir;

    @BeforeAll
    static void useTemporaryDataDirectory() {
        System.setProperty("app.dataDir", dataDir.toString());
    }

    @Test
    void scheduleIsReadBackFromTheSavedTasks() {
        ZoneId utc = ZoneId.of("UTC");
        ReschemaTask task = new ReschemaTask("Nightly split", new ReschemaJob());
        // 2 * 60 = 120 minutes after midnight, which is 02:00, the time the assertion below
        // expects.
        RecurringSchedule nightly = new RecurringSchedule(utc, RecurrenceType.DAILY, Pattern.at("*", "*", 2 * 60), null, null);
        task.setSchedule(nightly);
        DisplayNames.getInstance().save(task);

        // The saved tasks as the next start reads them.
        XStream xstream = new XStream();
        // XStream's security framework refuses types that are not allowed, and this pattern allows
        // all of them so the maps in the file can be read.
        xstream.allowTypesByRegExp(new String[] { ".*" });
        List<Map> saved = (List<Map>) xstream.fromXML(dataDir.resolve("tasks.xml").toFile());
        // The temporary directory is shared by every test in the class, so the saved task is
        // picked out by its id.
        AbstractTask read = saved.stream().map(DisplayNames::read).filter(t -> task.getId().equals(t.getId()))
                .findFirst().orElseThrow();

        ZonedDateTime now = ZonedDateTime.of(2031, 1, 15, 10, 0, 0, 0, utc);
        // At 10:00 on the 15th, 02:00 that day has already passed, so the next run is 02:00 on the
        // 16th.
        assertEquals(ZonedDateTime.of(2031, 1, 16, 2, 0, 0, 0, utc), read.getSchedule().nextRun(now));
        assertEquals(nightly.getDescription(), read.getSchedule().getDescription());
    }
}

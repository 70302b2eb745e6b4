/*
 * Checks UniqueNames renaming: repeated names and names already taken get a bracketed number, and
 * with an adapter a name only has to be unique within its group.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UniqueNamesTest {

    @Test
    void repeatedAndTakenNamesGetTheFirstFreeNumber() {
        // Both Local entries clash with the taken Local, so they become (1) and (2), while Atlas
        // is left alone.
        assertEquals(List.of("Local (1)", "Local (2)", "Atlas"),
                UniqueNames.makeUnique(List.of("Local", "Local", "Atlas"), List.of("Local")));
    }

    /** Items named "group/name", grouped by the part before the slash. */
    static class SlashAdapter extends UniqueNameAdapter {
        @Override
        protected String getName(Object item) {
            // Each item is a two-element array, its group at index 0 and its name at index 1.
            return ((String[]) item)[1];
        }

        @Override
        protected void setName(Object item, String name) {
            ((String[]) item)[1] = name;
        }

        @Override
        protected String getGroupKey(Object item) {
            String group = ((String[]) item)[0];
            // A null group maps to NULL_KEY, so ungrouped items form a group of their own.
            return group == null ? NULL_KEY : group;
        }
    }

    @Test
    void namesRepeatFreelyAcrossGroups() {
        List<String[]> items = new ArrayList<>();
        items.add(new String[] { "a", "q" });
        items.add(new String[] { "b", "q" });
        items.add(new String[] { "a", "q" });
        items.add(new String[] { null, "q" });
        UniqueNames.makeUnique(items, new SlashAdapter());
        // Only the second q in group a is renumbered; groups b and null each hold a single q.
        assertEquals(List.of("q", "q", "q (1)", "q"), items.stream().map(i -> i[1]).toList());
    }
}

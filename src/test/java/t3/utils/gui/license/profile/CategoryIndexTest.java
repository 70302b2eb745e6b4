/*
 * Builds a two-level category tree by hand, indexes its two leaves under lowercase keys, and
 * checks lookup, search and removal. Only the leaves are indexed, so the parent node never appears
 * in any search result.
 */
package t3.utils.gui.license.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The search index and lookup behind the preferences tree.
 */
class CategoryIndexTest {

    @Test
    void searchFindsBySubstringAndForgetsRemovedNodes() {
        CategoryNode network = new CategoryNode(PreferenceCategory.NETWORK, null);
        CategoryNode security = new CategoryNode(PreferenceCategory.SECURITY, null);
        // Passing the children to the constructor sets their parent, which is checked below.
        CategoryNode advanced = new CategoryNode(PreferenceCategory.ADVANCED_SETTINGS, null,
            List.of(network, security));
        Set<CategoryNode> roots = new LinkedHashSet<>(List.of(advanced));
        CategoryIndex index = new CategoryIndex(roots);
        index.addToIndex(network, "network");
        index.addToIndex(security, "security");

        assertSame(advanced, network.getParent());
        assertSame(security, index.findCategory(PreferenceCategory.SECURITY));
        assertNull(index.findCategory(PreferenceCategory.KEYMAP));
        // "NET" still finds the node indexed as "network".
        assertEquals(Set.of(network), index.searchIndex("NET"));
        // An empty query returns every indexed node.
        assertEquals(Set.of(network, security), index.searchIndex(""));

        index.removeFromIndex(network, "network");
        // After the removal, the substring that matched before finds nothing.
        assertTrue(index.searchIndex("net").isEmpty());
    }
}

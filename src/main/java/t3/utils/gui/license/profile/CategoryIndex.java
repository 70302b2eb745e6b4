/*
 * Keeps the category tree's roots for lookup by descriptor, plus a keyword map from each keyword
 * to the set of nodes filed under it. findCategory walks the tree from the roots. addToIndex and
 * removeFromIndex maintain the map, and searchIndex collects the nodes of every keyword that
 * contains the query.
 */
package t3.utils.gui.license.profile;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CategoryIndex {
    /**
     * Maps each keyword string to a HashSet of the CategoryNodes filed under it; removeFromIndex
     * drops a keyword once its set is empty, so no keyword maps to an empty set.
     */
    private Map categoryIndex;
    private Set roots;

    public CategoryIndex(Set roots){
        this.categoryIndex = new HashMap();
        this.roots = roots;
    }

    /**
     * Matches by equals on the descriptor and returns the first hit in breadth-first order, or
     * null when no node matches.
     */
    public CategoryNode findCategory(CategoryDescriptor category) {
        // Use queue for breadth-first search
        Deque queue = new ArrayDeque(roots);
        while (!queue.isEmpty())
        {
            // Take the next node
            CategoryNode current = (CategoryNode)queue.pop();

            // Is this node what we're looking for?
            if (current.getCategory().equals(category))
                return current;

            // If none of the above matched, add its children
            if (current.hasChildren())
                queue.addAll(current.getChildren());
        }
        return null;
    }

    public Set getRoots() {
        return roots;
    }

    public void addToIndex(CategoryNode category, String... keywords){
        for (String keyword :  keywords) {
            if(categoryIndex.containsKey(keyword)){
                ((Set)categoryIndex.get(keyword)).add(category);
            } else {
                Set catNodes = new HashSet();
                catNodes.add(category);
                categoryIndex.put(keyword, catNodes);
            }
        }
    }
    public void removeFromIndex(CategoryNode category, String... keywords) {
        for (String keyword : keywords) {
            if (categoryIndex.containsKey(keyword)) {
                Set nodes = (Set) categoryIndex.get(keyword);
                nodes.remove(category);
                if (nodes.isEmpty()) {
                    categoryIndex.remove(keyword);
                }
            }
        }
    }

    public Set searchIndex(String key){
        Set result = new HashSet();
        Set keys = this.categoryIndex.keySet();
        for (Object entry : keys) {
            // Only the query is lowercased, so matching ignores case only for keywords stored in
            // lowercase, which is how PreferenceTreeFactory stores them; a keyword matches when it
            // contains the query anywhere.
            if (((String)entry).contains(key.toLowerCase())) {
                result.addAll((Set) this.categoryIndex.get(entry));
            }
        }

        return result;
    }
}

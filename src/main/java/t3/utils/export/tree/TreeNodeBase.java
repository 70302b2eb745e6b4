/*
 * Shared base for the container nodes of the export tree. A subclass only supplies loadChildren;
 * getChildren runs it once per node, caches the raw list in a future, and on every call derives a
 * filtered view from the model's current TableFilter and search terms. Under a search, group nodes
 * are dropped when their own filtered children come back empty, which recurses through each
 * child's getChildren. mayHaveChildren reads the same cached future.
 */
package t3.utils.export.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import app.utils.NamedThread;
import app.utils.gui.TreeNode;
import t3.utils.search.KeywordMatcher;
import t3.utils.search.KeywordMatcherImpl;

abstract class TreeNodeBase extends StyledMessageText {
    /**
     * Set on the first getChildren call and never replaced, so the provider is asked only once per
     * node; it holds the unfiltered list.
     */
    private CompletableFuture childrenFuture;
    final ExportTreeModel owner;

    TreeNodeBase(ExportTreeModel o) {
        owner = o;
    }

    @Override
    public final CompletableFuture getChildren() {
        if (childrenFuture == null) {
            childrenFuture = new CompletableFuture();
            // getNow(false) treats a connection future that has not finished as not connected, so
            // that case loads on a background thread instead of blocking the caller.
            boolean connected = owner.source.connectedFuture().getNow(false);
            if (connected) {
                try {
                    // When already connected, loading runs on the calling thread and the future is
                    // complete before it is returned.
                    List x = loadChildren(owner.source);
                    childrenFuture.complete(x);
                } catch (Exception se) {
                    // A failing load completes the future exceptionally, so callers of the derived
                    // future see the error instead of waiting forever.
                    childrenFuture.completeExceptionally(se);
                }
            } else {
                // load the children on a background thread
                NamedThread loader = new NamedThread(() -> {
                    try {
                        List x = loadChildren(owner.source);
                        childrenFuture.complete(x);
                    } catch (Exception se) {
                        childrenFuture.completeExceptionally(se);
                    }
                }, ExportTreeModel.class.getSimpleName() + " - fetch SQL tables");
                loader.start();
            }

        }

        // thenApply builds a new future on every call, so a changed filter or search term is
        // applied to the cached list without reloading it.
        return childrenFuture.thenApply((Function<List, List>) objects -> {
            List<TreeNode> ss = objects;
            // ALL skips this step; otherwise only object groups and tables are tested and any
            // other node type passes.
            if (owner.filter != TableFilter.ALL) {
                ss = ss.stream().filter(e -> {
                    if (e instanceof ObjectGroupNode) {
                        ObjectGroupNode n = (ObjectGroupNode) e;
                        return owner.filter.matchesFilter(n.objectType);
                    } else if (e instanceof TableNode) {
                        TableNode tableNode = (TableNode) e;
                        return owner.filter.matchesFilter(tableNode.table.getType());
                    } else {
                        return true;
                    }
                }).collect(Collectors.toList());
            }

            // apply search filters
            List<String> kk = owner.searchTerms != null ? owner.searchTerms : Collections.emptyList();
            // Blank and whitespace-only terms are dropped, e.g. ["", " ", "cust"] leaves ["cust"];
            // if none remain, the type-filtered list is returned as is.
            List<String> k2 = kk.stream().filter(t -> StringUtils.isNotBlank(t)).collect(Collectors.toList());
            if (k2.isEmpty()) {
                return ss;
            } else {
                // Lists holding groups are pruned by their children; lists without groups are
                // matched table by table below.
                if (ss.stream().anyMatch(e -> e instanceof ObjectGroupNode)) {
                    // remove object group nodes that have no matching children
                    List<TreeNode> objectGroupNodesWithoutQueryMatches = new ArrayList<>();
                    for (TreeNode e : ss) {
                        boolean connected = owner.source.connectedFuture().getNow(false);
                        if (connected) {
                            List children = null;
                            try {
                                // Blocks until the child's own filtered list is ready; that list
                                // already applies the same terms, so an empty result means nothing
                                // in the group matched.
                                children = (List) e.getChildren().get();
                            } catch (InterruptedException | ExecutionException e1) {
                                // A failed child load keeps the node rather than hiding it.
                                continue;
                            }
                            if (children != null && !children.isEmpty()) {
                                continue;
                            }
                            // Entries are only collected while connected; when not connected, no
                            // group is removed.
                            objectGroupNodesWithoutQueryMatches.add(e);
                        }
                    }

                    ss = ss.stream().filter(e -> {
                        if (e instanceof ObjectGroupNode) {
                            return !objectGroupNodesWithoutQueryMatches.contains(e);
                        } else {
                            return true;
                        }
                    }).collect(Collectors.toList());
                } else {
                    // Only table nodes are indexed and matched; nodes of other types stay in the
                    // list.
                    List<TableNode> ss2 = ss.stream()
                            .filter(e -> e instanceof TableNode)
                            .map(e -> (TableNode) e)
                            .collect(Collectors.toList());

                    Map<TableNode, String> ee = new HashMap<>();
                    for (TableNode tableNode : ss2) {
                        ee.put(tableNode, tableNode.table.getSearchKey());
                    }

                    KeywordMatcher keywordMatcher = new KeywordMatcherImpl();
                    keywordMatcher.index(ee.entrySet());
                    List<TableNode> matchingTables = keywordMatcher.match(k2);
                    HashSet<TableNode> query = new HashSet<>(matchingTables);
                    // Keeps the original order, dropping only the tables the matcher did not
                    // return.
                    ss = ss.stream().filter(e -> e instanceof TableNode ? query.contains(e) : true).collect(Collectors.toList());
                }
            }

            return ss;
        });
    }

    protected abstract List loadChildren(DpiScale provider);

    @Override
    public boolean mayHaveChildren() {
        // Until loading finishes the node is reported as expandable, so the tree can offer an
        // expander and fill it later.
        if (childrenFuture == null || !childrenFuture.isDone()) {
            // not fetched yet
            return true;
        }
        try {
            // Uses the unfiltered list, so a node whose children are all filtered out still
            // reports children; a failed load reports none.
            return !((List) childrenFuture.get()).isEmpty();
        } catch (InterruptedException | ExecutionException e) {
            return false;
        }
    }
}

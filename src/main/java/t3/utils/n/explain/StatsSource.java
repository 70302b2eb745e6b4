/*
 * Estimates the byte volumes of scan stages from collection statistics. fetchStats first uses a
 * statistics document already held by the explain context. Otherwise it queries the context's
 * statistics service and can reject the result with a validator. estimateBytes scales the average
 * object size, and estimateIndexBytes scales an index's size per counted document.
 */
package t3.utils.n.explain;

import java.util.function.Predicate;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.format.DocumentFormatter;
import t3.utils.stream.CommandBuilder;
import app.utils.document.DocNode;
import app.utils.document.RootNode;

interface StatsSource {
    t3.utils.plan.ExplainContext getContext();

    /**
     * Returns count times avgObjSize, e.g. 50 documents at 200 gives 10000. It returns -1 when the
     * count is at most 0, stats are missing or empty, or avgObjSize is absent or not a Number.
     */
    default long estimateBytes(String db, String col, long numDocs) {
        if (numDocs <= 0L) {
            return -1L;
        } else {
            RootNode stats = this.getCollectionStats(db, col);
            if (stats != null && !stats.isEmpty()) {
                DocNode avgSize = stats.findChild("avgObjSize");
                return avgSize != null && avgSize.getValue() instanceof Number ? numDocs * ((Number) avgSize.getValue()).longValue() : -1L;
            } else {
                return -1L;
            }
        }
    }

    /**
     * Computes the index size divided by "count" using integer division, then multiplies by
     * numDocs. For example, 8000 / 100 = 80, so 25 gives 2000. A count of 0 divides by 1, and a
     * numDocs of at most 0 is returned as is.
     */
    default long estimateIndexBytes(String db, String col, String index, long numDocs) {
        if (numDocs <= 0L) {
            return numDocs;
        } else {
            // The validator requires the index under indexSizes, but only results from the
            // statistics service are checked.
            RootNode stats = this.fetchStats(db, col, (s) -> {
                return s.findChild("indexSizes").findChild(index) != null;
            });
            if (stats != null && !stats.isEmpty()) {
                long numDocs2 = ((Number) stats.findChild("count").getValue()).longValue();
                return numDocs * (((Number) stats.findChild("indexSizes").findChild(index).getValue()).longValue() / (numDocs2 != 0L ? numDocs2 : 1L));
            } else {
                return -1L;
            }
        }
    }

    default RootNode getCollectionStats(String db, String col) {
        return this.fetchStats(db, col, (Predicate) null);
    }

    /**
     * Interface fields are implicitly public static final, so every implementer shares this one
     * formatter.
     */
    DocumentFormatter statsFormatter = new DocumentFormatter();

    default RootNode fetchStats(String db, String col, Predicate<RootNode> validator) {
        // A statistics document on the context takes precedence and bypasses the validator.
        Document stats = this.getContext().getStatsDocument();
        if (stats != null) {
            return CommandBuilder.toRootNode(stats);
        } else {
            Pair result =
                    this.getContext().getStatistics().fetchStats(db, col, 3000);
            if (result == null) {
                return null;
            } else {
                RootNode rootNode = (RootNode) result.getFirst();
                if (validator != null && !validator.test(rootNode)) {
                    return null;
                } else {
                    Logger.debug(String.format("got statistics for %s.%s:\n%s", new Object[]{db, col, statsFormatter.format(rootNode).text}));
                    return rootNode;
                }
            }
        }
    }
}

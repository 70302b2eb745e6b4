/*
 * Turns one explain stage document into a node of the ExecutionStage tree and holds the data every
 * such node shares. parse reads the "stage" field and dispatches through createStage to a concrete
 * subclass. A document without that field is treated as a wrapper: its executionStats or
 * queryPlanner section holds the plan, and its namespace is pushed on the ExplainContext while
 * that plan is built. Each node keeps its source document, a details document, a label, runtime
 * statistics set from outside, and an ordered list of children. buildStageList asks the subclass
 * for its entries and marks the last one.
 */
package t3.utils.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.n.explain.ShardingFilterStage;
import t3.utils.n.explain.CollectionNode;
import t3.utils.n.explain.CollectionScanNode;
import t3.utils.n.explain.SubplanStage;
import t3.utils.n.explain.DocumentScanNode;
import t3.utils.n.explain.ProjectionStage;
import t3.utils.n.explain.SingleShardStage;
import t3.utils.n.explain.FieldStageNode;
import t3.utils.n.explain.SortKeyGeneratorStage;
import t3.utils.n.explain.OrStage;
import t3.utils.n.explain.IdIndexScanNode;
import t3.utils.n.explain.IndexScanNode;
import t3.utils.n.explain.MultiIteratorStage;
import t3.utils.n.explain.LimitStage;
import t3.utils.n.explain.UnknownStage;
import t3.utils.n.explain.CountScanStage;
import t3.utils.n.explain.EofStage;
import t3.utils.n.explain.ProjectionDefaultStage;
import t3.utils.n.explain.ShardMergeSortStage;
import t3.utils.n.explain.TextStage;
import t3.utils.n.explain.SortStage;
import t3.utils.n.explain.ShardMergeStage;
import t3.utils.n.explain.ProjectionSimpleStage;
import t3.utils.n.explain.TextMatchStage;
import t3.utils.n.explain.SkipStage;
import t3.utils.format.DocumentFormatter;

public abstract class ExecutionStage {

    /**
     * Shared by every stage parsed from one explain result; parseEmbedded pushes and pops
     * namespaces on it around stage construction.
     */
    private final ExplainContext context;

    private final Document stageDocument;

    /**
     * Starts as the stage document itself; subclasses may swap in another document through
     * setDetails.
     */
    private Document details;

    /**
     * Empty until setLabel is called, so the constructor never leaves it null.
     */
    private String label = "";

    // statistics
    private long keysExamined = -1;
    /**
     * Every statistic starts at -1, meaning not reported; getSelfExecutionTime treats -1 as having
     * no value.
     */
    private long docsExamined = -1;
    private long nReturned = -1;
    private long executionTimeMillis = -1;
    private long works = -1;
    private long advanced = -1;
    private long needTime = -1;
    private long needYield = -1;

    // child stages
    private final List<ExecutionStage> children = new ArrayList<>();

    /**
     * Parses a single stage document.
     *
     * @param context  What the stages are parsed against
     * @param stageDocument  The stage document
     * @return  The stage
     */
    public static ExecutionStage parse(ExplainContext context, Document stageDocument) {
        // The whole stage is formatted to JSON text for the debug log before any dispatch happens.
        final String stageJSON = new DocumentFormatter().write(stageDocument).text;
        Logger.debug(String.format("parsing query stage:%n%s", stageJSON));
        final String stage = stageDocument.getString("stage");
        // A stage field wins over everything else, and the document is parsed directly as that
        // stage.
        if (stage != null) {
            return createStage(context, stage, stageDocument);
        }
        if (stageDocument.keySet().size() >= 1) {
            // Without a stage field, the first key names the node; a "$cursor" sub-document is
            // searched for the plan if present, otherwise the whole document is searched.
            final String key = stageDocument.keySet().iterator().next();
            final Object value = stageDocument.get("$cursor");
            if (value instanceof Document) {
                return parseEmbedded(context, key, (Document) value);
            } else {
                return parseEmbedded(context, key, stageDocument);
            }
        }
        // Only an empty document reaches this point.
        return createUnknownStage(context, stageDocument);
    }

    /**
     * Maps a stage name to its node type. Names not listed fall back to UnknownStage, so an unlisted
     * stage still yields a node rather than an error.
     */
    private static ExecutionStage createStage(ExplainContext context, String stage, Document stageDocument) {
        switch (stage) {
        case "COLLSCAN":
            return new CollectionScanNode(context, stageDocument);
        case "EOF":
            return new EofStage(context, stageDocument);
        case "TEXT":
            return new TextStage(context, stageDocument);
        case "IXSCAN":
            return new IndexScanNode(context, stageDocument);
        case "OR":
            return new OrStage(context, stageDocument);
        case "LIMIT":
            return new LimitStage(context, stageDocument);
        case "MULTI_ITERATOR":
            return new MultiIteratorStage(context, stageDocument);
        case "SKIP":
            return new SkipStage(context, stageDocument);
        case "SORT_KEY_GENERATOR":
            return new SortKeyGeneratorStage(context, stageDocument);
        case "FETCH":
            return new DocumentScanNode(context, stageDocument);
        case "GEO_NEAR_2D":
            return new CollectionNode(context, stageDocument);
        case "IDHACK":
            return new IdIndexScanNode(context, stageDocument);
        case "COUNT_SCAN":
            return new CountScanStage(context, stageDocument);
        case "SHARD_MERGE":
            return new ShardMergeStage(context, stageDocument);
        case "SUBPLAN":
            return new SubplanStage(context, stageDocument);
        case "SHARD_MERGE_SORT":
            return new ShardMergeSortStage(context, stageDocument);
        case "SORT":
            return new SortStage(context, stageDocument);
        case "SHARDING_FILTER":
            return new ShardingFilterStage(context, stageDocument);
        case "SINGLE_SHARD":
            return new SingleShardStage(context, stageDocument);
        case "PROJECTION":
            return new ProjectionStage(context, stageDocument);
        case "PROJECTION_SIMPLE":
            return new ProjectionSimpleStage(context, stageDocument);
        case "PROJECTION_DEFAULT":
            return new ProjectionDefaultStage(context, stageDocument);
        case "TEXT_MATCH":
            return new TextMatchStage(context, stageDocument);
        default:
            return new UnknownStage(context, stageDocument);
        }
    }

    /**
     * Looks for the plan first under executionStats.executionStages, then under
     * queryPlanner.winningPlan. If neither holds a string stage, the wrapper becomes a
     * FieldStageNode named by key over the whole document.
     */
    private static ExecutionStage parseEmbedded(ExplainContext context, String key, Document stageDocument) {
        Document winningPlan = stageDocument.getEmbedded(List.of("executionStats", "executionStages"), Document.class);
        if (winningPlan == null) {
            winningPlan = stageDocument.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class);
        }
        // winningPlan is null here when both paths are missing, hence the guard before reading its
        // stage.
        final String stage = (winningPlan != null) ? winningPlan.getEmbedded(List.of("stage"), String.class) : null;
        if (stage == null) {
            return new FieldStageNode(context, key, stageDocument);
        }
        // The namespace is pushed only while createStage runs, so stages built inside see it; the
        // finally block pops it even when construction throws, keeping pushes and pops paired.
        final String namespace = stageDocument.getEmbedded(List.of("queryPlanner", "namespace"), String.class);
        if (namespace != null) {
            context.pushNamespace(namespace);
        }
        try {
            return createStage(context, stage, winningPlan);
        } finally {
            if (namespace != null) {
                context.popNamespace();
            }
        }
    }

    private static ExecutionStage createUnknownStage(ExplainContext context, Document stageDocument) {
        return new UnknownStage(context, stageDocument);
    }

    /**
     * The document is stored before setDetails runs, so details and stageDocument refer to the
     * same document unless a subclass replaces details.
     */
    protected ExecutionStage(ExplainContext context, Document stageDocument) {
        this.context = context;
        this.stageDocument = stageDocument;
        setDetails(stageDocument);
    }

    /**
     * Children keep insertion order, and getSelfExecutionTime compares against all of them.
     */
    protected void addChild(ExecutionStage child) {
        children.add(child);
    }

    /**
     * Returns the backing list itself, so callers see later addChild calls.
     */
    public List<ExecutionStage> getChildren() {
        return children;
    }

    public ExplainContext getContext() {
        return context;
    }

    public Document getStageDocument() {
        return stageDocument;
    }

    public Document getDetails() {
        return details;
    }

    protected void setDetails(Document stageDocument) {
        this.details = stageDocument;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getKeysExamined() {
        return keysExamined;
    }

    public void setKeysExamined(long keysExamined) {
        this.keysExamined = keysExamined;
    }

    public long getDocsExamined() {
        return docsExamined;
    }

    public void setDocsExamined(long docsExamined) {
        this.docsExamined = docsExamined;
    }

    public long getNReturned() {
        return nReturned;
    }

    public void setNReturned(long nReturned) {
        this.nReturned = nReturned;
    }

    public long getExecutionTimeMillis() {
        return executionTimeMillis;
    }

    public void setExecutionTimeMillis(long executionTimeMillis) {
        this.executionTimeMillis = executionTimeMillis;
    }

    public long getWorks() {
        return works;
    }

    public void setWorks(long works) {
        this.works = works;
    }

    public long getAdvanced() {
        return advanced;
    }

    public void setAdvanced(long advanced) {
        this.advanced = advanced;
    }

    public long getNeedTime() {
        return needTime;
    }

    public void setNeedTime(long needTime) {
        this.needTime = needTime;
    }

    public long getNeedYield() {
        return needYield;
    }

    public void setNeedYield(long needYield) {
        this.needYield = needYield;
    }

    /**
     * Returns {@link #getAdvancedCount()} of this stage minus the largest value among its children,
     * or -1 if this stage has no value.
     *
     * @return  The value for this stage alone
     */
    public long getSelfExecutionTime() {
        // A -1 total means this stage reported no time, so there is nothing to subtract from.
        final long time = getAdvancedCount();
        if (time == -1) {
            return -1;
        }
        // Only the largest child value is subtracted, not the sum; with no children, or all
        // children at -1, max yields -1.
        long maxTimeInChild = (Long) children.stream().map(ExecutionStage::getAdvancedCount).max(Long::compareTo).orElse(-1L);
        // Example: a stage at 50 whose children are all -1 reports 50 unchanged.
        if (maxTimeInChild == -1) {
            return time;
        }
        // Example: 50 with children at 30 and 45 gives 50 - 45 = 5; a child at 60 would give -10,
        // which is clamped to 0.
        return Math.max(0, time - maxTimeInChild);
    }

    /**
     * Returns the value of this stage including sub-stages.
     *
     * @return  The value
     */
    public long getAdvancedCount() {
        // Subclasses may override this; the default is the executionTimeMillis statistic, which is
        // -1 when unset.
        return getExecutionTimeMillis();
    }

    /**
     * Builds the list from {@link #buildChildStages()} and marks its last entry.
     *
     * @return  The built list
     */
    public List buildStageList() {
        // The list must be non-empty and its last element a PlanNode. An empty list
        // throws IndexOutOfBoundsException; any other last element throws ClassCastException.
        final List list = buildChildStages();
        ((PlanNode) list.get(list.size() - 1)).markLast();
        return list;
    }

    /**
     * Each subclass returns the entries for itself and its children; buildStageList requires the
     * last one to be a PlanNode.
     */
    public abstract List buildChildStages();

}

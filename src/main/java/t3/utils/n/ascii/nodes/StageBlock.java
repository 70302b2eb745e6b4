package t3.utils.n.ascii.nodes;

import org.bson.Document;

import t3.utils.plan.ui.base.AbstractStageBlock;
import t3.utils.plan.ui.ascii.AsciiCanvas;
import t3.utils.plan.ui.ascii.AsciiNode;
import t3.utils.plan.explain.stages.AggregationBuilder;
import t3.utils.plan.explain.stages.ApproxNode;
import t3.utils.plan.explain.stages.AppWindow;
import t3.utils.plan.explain.stages.AsyncChartLoader;
import t3.utils.plan.explain.stages.BaseResultsPanel;
import t3.utils.plan.explain.stages.ChartHolder;
import t3.utils.plan.explain.stages.ChartLabelHost;
import t3.utils.plan.explain.stages.ComparePresenter;
import t3.utils.plan.explain.stages.CopyMode;
import t3.utils.plan.explain.stages.CssUrlRegistry;
import t3.utils.plan.explain.stages.DataPanel;
import t3.utils.plan.explain.stages.DocumentSourceNode;
import t3.utils.plan.explain.stages.EmptyListNode;
import t3.utils.plan.explain.stages.IdLookupNode;
import t3.utils.plan.explain.stages.InlineCssConnection;
import t3.utils.plan.explain.stages.LabelFormatter3;
import t3.utils.plan.explain.stages.MergeNode;
import t3.utils.plan.explain.stages.NotApplicableNode;
import t3.utils.plan.explain.stages.PairNode;
import t3.utils.plan.explain.stages.ProfilerView;
import t3.utils.plan.explain.stages.PropertiesDialog;
import t3.utils.plan.explain.stages.QueryCondition;
import t3.utils.plan.explain.stages.QuestionNode;
import t3.utils.plan.explain.stages.ReportWriter;
import t3.utils.plan.explain.stages.SampleNode;
import t3.utils.plan.explain.stages.SortNode;
import t3.utils.plan.explain.stages.StyledMessageText;
import t3.utils.plan.explain.stages.TextNode;
import t3.utils.plan.explain.stages.UnionNode;
import t3.utils.plan.explain.stages.UnknownNode;
import t3.utils.n.explain.CollectionScanNode;
import t3.utils.n.explain.IndexScanNode;
import t3.utils.plan.PlanNode;
import t3.utils.plan.ui.CanvasTarget;
import t3.utils.plan.ui.ExplainMessage;
import t3.utils.plan.ui.UiStage;
import t3.utils.bson.format.printer.DocumentPrinter;

/**
 * Box for one plan node. It holds the icon on row 0, one row per title line beneath it, and an
 * optional duration node. Its hover message combines the title with the stage details rendered as
 * markdown.
 */
public class StageBlock extends AbstractStageBlock implements AsciiNode {

    private ResultSummaryNode durationNode = null;

    public StageBlock(UiStage parent) {
        super(parent);
    }

    @Override
    public void populate(PlanNode planNode) {
        super.populate(planNode);

        // iconFor throws for plan node types it does not list, so populate fails for those types.
        Label2 tnLabel = addLabel(iconFor(getPlanNode()));
        tnLabel.setY(0);

        // The title is split on newlines because every TextBlock is a single row high.
        final String[] lines = getPlanNode().getTitle().split("\n");
        int yn = tnLabel.getNextY();
        for (int i=0; i< lines.length; i++) {
            final TextBlock tb =  addText(lines[i]);
            tb.setY(yn++);
        }

        // Duration is shown only for default nodes with non-negative millis; negative values are
        // skipped.
        if (getPlanNode().isDefault()) {
            final long millis = getPlanNode().getDurationMillis();
            if (millis >= 0) {
                durationNode = addDuration(millis);
                durationNode.setY(yn++);
                durationNode.attachMessage(new ExplainMessage("Stage duration",
                        String.format("This stage added %d millisecond(s) to query running time", millis)));
            }
        }

        setIndent(0);
        // Places the duration once the block's own layout is set. setWidth and setHeight redo this
        // whenever the size changes.
        refreshDurationPosition();

        Document logical = planNode.getExecutionStage().getDetails();
        String markdown = new DocumentPrinter().print(logical).text;

        // The hover title joins the title lines with spaces. The body is the stage details printed
        // by DocumentPrinter.
        attachMessage(new ExplainMessage(String.join(" ", lines), markdown));
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        // The layout is refreshed before the duration is repositioned, so the duration sees the
        // new layout.
        refreshLayout();
        refreshDurationPosition();
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        refreshDurationPosition();
    }

    private void refreshDurationPosition() {
        if (durationNode != null) {
            // Example: with the block at x 20, y 5 and the duration at x 3, the duration moves to
            // x 15, y 3.
            durationNode.setX(getX() - durationNode.getX() - 2);
            durationNode.setY(getY() - 2);
        }
    }

    @Override
    public void draw(CanvasTarget g) {
        drawSelf((AsciiCanvas) g);
    }

    /**
     * The first matching instanceof wins, so a subclass listed after its superclass gets the
     * superclass icon. The AppWindow and QueryCondition branches cast the execution stage to
     * CollectionScanNode or IndexScanNode, and the arrow shows the scan direction.
     */
    private static String iconFor(PlanNode planNode) {
        if (planNode instanceof DocumentSourceNode) {
            return "$";
        } else if (planNode instanceof AppWindow) {
            final CollectionScanNode ni = (CollectionScanNode) planNode.getExecutionStage();
            return ni.isForward() ? "↓{}" : "↑{}";
        } else if (planNode instanceof SortNode) {
            return "↓≡";
        } else if (planNode instanceof AggregationBuilder) {
            return "Ø";
        } else if (planNode instanceof ProfilerView) {
            return "_id → {}";
        } else if (planNode instanceof LabelFormatter3) {
            return "←Y";
        } else if (planNode instanceof ChartLabelHost) {
            return "2D";
        } else if (planNode instanceof IdLookupNode) {
            return "_id → {}";
        } else if (planNode instanceof QueryCondition) {
            final IndexScanNode ni = (IndexScanNode) planNode.getExecutionStage();
            return ((ni.isForward() ? "↓" : "↑") + "≡");
        } else if (planNode instanceof MergeNode) {
            return "→│";
        } else if (planNode instanceof CopyMode) {
            return "↓↓";
        } else if (planNode instanceof UnionNode) {
            return "+Y";
        } else if (planNode instanceof DataPanel) {
            return "{±}";
        } else if (planNode instanceof ChartHolder) {
            return "{±}";
        } else if (planNode instanceof SampleNode) {
            return "{±}";
        } else if (planNode instanceof ReportWriter) {
            return "←=";
        } else if (planNode instanceof ComparePresenter) {
            return "AA←BA";
        } else if (planNode instanceof BaseResultsPanel) {
            return "←C+A+B";
        } else if (planNode instanceof AsyncChartLoader) {
            return "←A+B+C";
        } else if (planNode instanceof PropertiesDialog) {
            return "│→";
        } else if (planNode instanceof PairNode) {
            return "[AB]";
        } else if (planNode instanceof InlineCssConnection) {
            return "ABC";
        } else if (planNode instanceof EmptyListNode) {
            return "{} → A";
        } else if (planNode instanceof CssUrlRegistry) {
            return "←A+B";
        } else if (planNode instanceof UnknownNode) {
            return "←?→";
        } else if (planNode instanceof TextNode) {
            return "←TXT";
        } else if (planNode instanceof ApproxNode) {
            return "~Y";
        } else if (planNode instanceof QuestionNode) {
            return "??";
        } else if (planNode instanceof NotApplicableNode) {
            return "N/A";
        } else if (planNode instanceof StyledMessageText) {
            return "N/A";
        } else {
            // Any plan node type not listed above ends up here, with its class name in the
            // message.
            throw new IllegalArgumentException(String.format("no icon for %s", planNode.getClass().getSimpleName()));
        }
    }
}

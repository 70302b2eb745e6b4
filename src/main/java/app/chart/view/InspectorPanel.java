/*
 * Builds the SWT inspector for one node of a saved analysis: a path bar on top, then a tab folder
 * with Charts, Statistics and Comments pages. setDocument stores the analysis and shows its root;
 * showDetails clears the JavaFX detail pane, adds a header, charts and per-field sections,
 * refreshes the NodeTreeModel path bar and rebuilds the statistics rows through
 * StatisticsRowBuilder. The `selected` field is shared state: the comment editor, copyStatistics
 * and the detail view all act on the node that showDetails or editComment last set. The
 * constructor must build the charts page before any showDetails call, because that page creates
 * detailPane.
 */
package app.chart.view;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.TextUtils;
import app.utils.document.FieldType;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.chart.style.DetailPane;
import t3.utils.gui.chart.style.TooltipHelper;
import t3.utils.gui.chart.style.fx.convert.ImageConverter;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.f.analysis.DocumentField;
import t3.f.analysis.FieldNode;
import t3.f.analysis.SavedAnalysis;
import t3.f.analysis.TypedFieldNode;
import t3.f.distribution.TypeDistributionCharts;

public class InspectorPanel {

    /**
     * Scaled 300 widened to double; the same width goes to the chart renderer and to the detail
     * pane.
     */
    final static double CHART_WIDTH = SwtUtils.scaleInt(300);
    private final static double CHART_HEIGHT = SwtUtils.scale(400);
    public final static String NOT_SET = "Not set";

    /**
     * Font caches shared by every panel, null until StatisticsRowBuilder first fills them and
     * reused after that.
     */
    static Font BOLD_FONT;
    static Font PLAIN_FONT;
    final TypeDistributionCharts chartRenderer = new TypeDistributionCharts(CHART_WIDTH, CHART_HEIGHT, false);
    /**
     * Path bar model; showDocument and showField refresh it with the node being shown.
     */
    final NodeTreeModel treeModel = new NodeTreeModel(this);
    final Composite commentsTab;
    final ControlTabFolder tabs;
    private final Composite container;
    private DetailPane detailPane;
    private SavedAnalysis document;
    Composite statsContent;
    Text comments;
    ChoiceDelegate listener;
    /**
     * Node whose tag the comments box edits; null until the first showDetails or editComment, and
     * copyStatistics does nothing while it is null.
     */
    private FieldNode selected;

    public InspectorPanel(Composite me, int style, ChoiceDelegate listener) {
        this.listener = listener;
        container = new Composite(me, style);
        container.setLayout(GridLayoutBuilder.create().numColumns(1).build());

        // Runs before the tab folder is created so the header bar is the first child and sits
        // above the tabs in the one-column grid.
        initTree(listener);

        tabs = new ControlTabFolder(container, true);
        tabs.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        tabs.addTab("Charts", buildChartsPage(tabs));
        tabs.addTab("Statistics", buildStatisticsPage(tabs));
        // Kept in a field so editComment can switch to this tab.
        commentsTab = buildCommentsPage(tabs);
        tabs.addTab("Comments", commentsTab);

        tabs.addSelectionListener(new TabSelectionHandler(this, listener));
        tabs.addMouseListener(new MouseDownHandler(this, listener));
    }

    /**
     * Truncates to 40 characters; every name and path in headers and tooltips goes through here.
     */
    public static String shorten(String name) {
        return TextUtils.truncate(name, 40);
    }

    private Composite buildCommentsPage(Composite tabFolder) {
        final Composite container = new Composite(tabFolder, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().numColumns(1).margins(10, 10).build());
        comments = WidgetFactory2.TEXT.create(container);
        comments.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // SWT also fires this on programmatic setText, and showDetails and editComment assign
        // selected first, so showing a node writes its own tag back to it and reports it through
        // onEnd.
        comments.addModifyListener(
                e -> {
                    // Skips edits made before any node has been chosen.
                    if (selected == null) {
                        return;
                    }
                    selected.setTag(comments.getText());
                    listener.onEnd(selected);
                }
        );
        comments.addFocusListener(new FocusHandler(this));
        return container;
    }

    private Composite buildChartsPage(Composite tabFolder) {
        final Composite chartsPage = new Composite(tabFolder, SWT.NONE);
        chartsPage.setLayout(GridLayoutBuilder.create().numColumns(1).margins(10, 10).build());
        // detailPane exists only after this runs; showDetails, showHeader and addSection all write
        // into it.
        detailPane = SwtUtils.createDetailPane(chartsPage, true, true, CHART_WIDTH);
        return chartsPage;
    }

    /**
     * @param listener Listener to inform when an element of the tree is selected.
     */
    private void initTree(ChoiceDelegate listener) {
        final Composite header = new ItemBar(container, 0, treeModel);
        header.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // Model changes reach the outside listener through ReportListener.
        treeModel.addListener(new ReportListener(this, listener));
    }

    public void setDocument(SavedAnalysis document) {
        // Stored before showDetails because showDocument hands the document to the statistics
        // builder.
        this.document = document;
        showDetails(document.root);
    }

    public void editComment(FieldNode selectedNode) {
        // If the feature check fails nothing changes: selected, the comment text and the tab stay
        // as they were.
        if (!AppInfo.checkFeature(container.getShell(), Feature.SCHEMA_EXPLORER)) {
            return;
        }
        selected = selectedNode;
        comments.setText(selected.getTag());
        tabs.selectControl(commentsTab);
        // Focus is deferred until after the tab switch is processed; the disposed check covers a
        // panel closed before the runnable runs.
        Display.getDefault().asyncExec(() -> {
            if (!comments.isDisposed()) {
                comments.setFocus();
            }
        });
        // Lays out all descendants, not just direct children, so the new tab contents get sized.
        container.layout(true, true);
    }

    public void showDetails(FieldNode fieldNode) {
        if (!AppInfo.checkFeature(container.getShell(), Feature.SCHEMA_EXPLORER)) {
            return;
        }
        selected = fieldNode;
        comments.setText(fieldNode.getTag());
        // Cleared first so sections from the previous node do not pile up.
        detailPane.clear();
        // A node that is neither type leaves the pane empty, though selected and the comment text
        // still change.
        if (fieldNode instanceof DocumentField) {
            showDocument((DocumentField) fieldNode, document);

        } else if (fieldNode instanceof TypedFieldNode) {
            showField((TypedFieldNode) fieldNode);
        }
        container.layout(true, true);
    }

    private void showDocument(DocumentField object, SavedAnalysis document) {
        showHeader(object, object);
        // The object's own chart is titled with its type label, or an empty caption if there is
        // none; without a chart no section is added.
        this.chartRenderer.createChart(object)
                .map(it -> InspectorPanel.withTitle(
                        Optional.empty(),
                        chartRenderer.typeLabel(object).orElse(""), it))
                .ifPresent(this::addSection);
        final Collection<TypedFieldNode> types = object.getChildren();
        // Child type sections are expanded only when the object has exactly one type; with several
        // types only the object chart appears.
        if (types.size() == 1) {
            visitField(types.stream().findFirst().get(), this::addSection);
        }
        treeModel.refresh(object);
        // The builder's constructor disposes the old statistics rows, so each display rebuilds the
        // Statistics tab.
        new StatisticsRowBuilder(this).describeResult(object, document);
    }

    private void showField(TypedFieldNode field) {
        final DocumentField parent = field.findObjectAncestor();
        // A field with no object ancestor leaves only the cleared pane.
        if (parent == null) {
            return;
        }
        showHeader(field, parent);
        this.chartRenderer.createChart(field)
                .ifPresent(this::addSection);
        visitField(field, this::addSection);


        treeModel.refresh(field);

        // Same split as copyStatistics, so the Statistics tab and the copied text describe the
        // node the same way.
        if (field.isArrayElementsSummary()) {
            new StatisticsRowBuilder(this).describeArrayElements(field, parent);

        } else {
            new StatisticsRowBuilder(this).describeFieldType(field, parent);
        }
    }

    public void visitField(TypedFieldNode field, Consumer<Region> addSection) {
        // Each Region the visitor produces for the field's options goes to the given consumer.
        field.applyOptions(new FieldVisitor(this, addSection, field));
    }

    private void showHeader(FieldNode objectSelected, DocumentField root) {
        // The name comes from the object ancestor; a MULTIPLE-typed field named price gives
        // "Inspecting field 'price' of type 'Numeric'".
        String label = "Inspecting field '" + shorten(root.getName()) + "'";
        if (objectSelected instanceof TypedFieldNode) {
            FieldType type = ((TypedFieldNode) objectSelected).getType();
            label += " of type '"
                    + (type == FieldType.MULTIPLE ? "Numeric" : type.toString())
                    + "'";
        }
        // Header gets 20 scaled padding, a 1.7em font and no icon.
        detailPane.show(padded(new Insets(SwtUtils.scale(20)),
                buildTitleRow(Optional.empty(),
                        label, "-fx-font-size:1.7em;")));
    }

    /**
     * @param part Node to be shown to the user as part of the components describing the selected field.
     */
    private void addSection(Node part) {
        // Every section is preceded by a centred separator with a preferred width of 1000 scaled.
        final Separator separator = new Separator();
        separator.setHalignment(HPos.CENTER);
        separator.setPrefWidth(SwtUtils.scaleInt(1000));
        detailPane.add(separator);
        detailPane.add(part);
    }

    static Region buildChartSection(String caption, TypedFieldNode field, Region chart) {
        Optional<ImageView> icon = Optional.empty();
        // Only counts above 5000 get the imprecision icon; a count of exactly 5000 does not.
        if (field.getCount() > 5000) {
            final ImageData imageData = ImageRegistry.get(IconName.SchemaExplorerChartImprecise).getImageData();
            final ImageView pin = new ImageView(ImageConverter.toFxImage(imageData, null));
            pin.addEventHandler(MouseEvent.MOUSE_ENTERED, event -> {
                final Bounds boundsInParent = pin.getLayoutBounds();
                // The tooltip is placed 20 scaled pixels right of the icon's right edge,
                // top-aligned, converted to screen coordinates.
                final Point2D position = pin.localToScreen(new Point2D(boundsInParent.getMaxX() + SwtUtils.scaleInt(20),
                        boundsInParent.getMinY()));
                TooltipHelper.getInstance().show(pin, "This chart was built from only 5000 individual values and thus " +
                        "may not be entirely accurate.", position.getX(), position.getY());
            });
            icon = Optional.of(pin);
        }
        return withTitle(icon, caption, chart);
    }

    /**
     * Stacks all specified nodes in one view.
     *
     * @param elements The elements to stack.
     */
    static Region stackNodes(Node... elements) {
        // Children keep argument order; no arguments gives an empty VBox.
        final VBox container = new VBox();
        Arrays.stream(elements).forEach(container.getChildren()::add);
        return container;
    }

    private static Region padded(Insets insets, Node node) {
        final VBox container = new VBox();
        container.getChildren().add(node);
        container.setPadding(insets);
        return container;
    }

    /**
     * Title row with 10 scaled bottom padding, then the node, all padded by 20 scaled.
     */
    private static Region withTitle(Optional<ImageView> pin, String caption, Node node) {
        final VBox container = new VBox();
        final GridPane titleRow = buildTitleRow(pin, caption, "-fx-font-size:1.5em;");
        titleRow.setPadding(new Insets(0, 0, SwtUtils.scale(10), 0));
        container.getChildren().add(titleRow);
        container.getChildren().add(node);
        container.setPadding(new Insets(SwtUtils.scaleInt(20)));
        return container;
    }

    private static GridPane buildTitleRow(Optional<ImageView> pin, String caption, String style) {
        // Column 0 holds the icon or an empty HBox, so the caption is always in column 1 and
        // captions line up with and without an icon.
        final GridPane titleRow = new GridPane();
        final int pinSize = SwtUtils.scaleInt(32);
        javafx.scene.text.Text dataText = new javafx.scene.text.Text();
        dataText.setText(caption);
        dataText.setStyle(style);
        // Text colour comes from the theme key "text", falling back to system black.
        dataText.setFill(SwtUtils.toFxColor(Theme.get("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK))));
        if (pin.isPresent()) {
            final ImageView pinView = pin.get();
            pinView.maxWidth(pinSize);
            pinView.maxHeight(pinSize);
            // Fit size scales the icon to 32 scaled pixels square.
            pinView.setFitWidth(pinSize);
            pinView.setFitHeight(pinSize);
            titleRow.add(pin.get(), 0, 0);
            titleRow.add(dataText, 1, 0);
        } else {
            final HBox noPinPlacement = new HBox();
            titleRow.add(noPinPlacement, 0, 0);
            titleRow.add(dataText, 1, 0);
        }
        // Column 0 keeps at least 1.2 times the icon size, 38.4 at unit scale, so the caption
        // never overlaps the icon.
        double pinW = pinSize * 1.2;
        final ColumnConstraints col0 = new ColumnConstraints();
        col0.setMinWidth(pinW);
        col0.setHalignment(HPos.CENTER);
        titleRow.getColumnConstraints().add(col0);
        final ColumnConstraints col1 = new ColumnConstraints();
        col1.setPercentWidth(90);
        col1.setHalignment(HPos.CENTER);
        titleRow.getColumnConstraints().add(col1);
        titleRow.setPadding(new Insets(0, 0, 0, 0));
        return titleRow;
    }

    /**
     * Toolbar with a copy button, then a scrolled two-column grid of caption and value labels.
     */
    private Composite buildStatisticsPage(Composite tabFolder) {
        final Composite statsPage = new Composite(tabFolder, SWT.NONE);
        statsPage.setLayout(GridLayoutBuilder.create().numColumns(1).margins(10, 10).build());
        statsPage.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        final ToolBar toolbar = WidgetFactory2.TOOLBAR.create(statsPage);
        toolbar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        toolbar.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        final ToolItem copyStatistics = new ToolItem(toolbar, SWT.PUSH);
        copyStatistics.setImage(ImageRegistry.get(IconName.Copy));
        copyStatistics.setToolTipText("Copy the statistics below into clipboard");
        copyStatistics.addSelectionListener(new SelectionHandler(this));

        final ScrolledComposite scroll = new ScrolledComposite(statsPage, SWT.V_SCROLL | SWT.H_SCROLL);
        // Expanding fills the viewport; the minimum size that turns on scrolling is set by
        // StatisticsRowBuilder as rows are added.
        scroll.setExpandHorizontal(true);
        scroll.setExpandVertical(true);
        scroll.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        statsContent = new Composite(scroll, SWT.NONE);
        statsContent.setLayout(GridLayoutBuilder.create().numColumns(2).margins(SwtUtils.scaleInt(10),
                SwtUtils.scale(10)).build());
        statsContent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // StatisticsRowBuilder casts statsContent's parent to ScrolledComposite, so statsContent
        // must stay the direct content of this scroller.
        scroll.setContent(statsContent);
        return statsPage;
    }

    /**
     * Follows the same node dispatch as showDetails but writes into a TextReport instead of
     * widgets.
     */
    final void copyStatistics() {
        if (selected == null) {
            return;
        }
        final TextReport report = new TextReport(this);
        if (selected instanceof DocumentField) {
            report.describeResult((DocumentField) selected, document);
        } else if (selected instanceof TypedFieldNode) {
            final TypedFieldNode field = (TypedFieldNode) selected;
            if (field.isArrayElementsSummary()) {
                report.describeArrayElements(field, field.findObjectAncestor());
            } else {
                report.describeFieldType(field, field.findObjectAncestor());
            }
        }
        // One plain-text entry; setContent replaces whatever the system clipboard held.
        final Map<DataFormat, Object> map = ImmutableMap.<DataFormat, Object>builder()
                .put(DataFormat.PLAIN_TEXT, report.text.toString())
                .build();
        final Clipboard clipboard = Clipboard.getSystemClipboard();
        clipboard.setContent(map);
    }
}

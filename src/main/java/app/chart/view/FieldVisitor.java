/*
 * Each visit method is given one statistic of the type node. It chooses the chart renderer method
 * that fits the statistic's kind and passes the statistic to addSection. addSection builds the
 * statistic's rows with a ReportVisitor and stacks the chart, when there is one, above those rows.
 * It then wraps the result in a titled chart section and hands that section to the consumer the
 * owner supplied.
 */
package app.chart.view;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.layout.Region;

import t3.f.analysis.TypedFieldNode;
import t3.schema.analysis.stats.ArrayDistribution;
import t3.schema.analysis.stats.ChartNode;
import t3.schema.analysis.stats.ColumnNode;
import t3.schema.analysis.stats.EnumStats;
import t3.schema.analysis.stats.NodeKind;
import t3.schema.analysis.stats.NumericNode;
import t3.schema.analysis.stats.ReportSection;
import t3.schema.analysis.stats.ReportText;

/**
 * Adds one section per statistic of a type node to the inspector: the statistic's chart, if it
 * has one, above its rows, under the statistic's title.
 */
class FieldVisitor implements t3.schema.analysis.stats.NodeVisitor {
    final InspectorPanel owner;
    final Consumer<Region> addSection;
    final TypedFieldNode field;

    FieldVisitor(InspectorPanel owner, Consumer<Region> addSection, TypedFieldNode field) {
        this.owner = owner;
        this.addSection = addSection;
        this.field = field;
    }

    private void addSection(ReportSection statistic, Optional<Node> chart) {
        FormView form = new FormView();
        // The ReportVisitor writes the statistic's rows into the form, bound to this field.
        statistic.accept(new ReportVisitor(form, field));
        Region rows = form.createView();
        // An empty chart leaves the rows alone as the body of the section.
        addSection.accept(InspectorPanel.buildChartSection(statistic.getTitle(), field,
                chart.map(c -> InspectorPanel.stackNodes(c, rows)).orElse(rows)));
    }

    @Override
    public void visit(EnumStats e) {
        // Enum statistics have no chart, only their rows.
        addSection(e, Optional.empty());
    }

    @Override
    public void visit(NumericNode e) {
        addSection(e, owner.chartRenderer.createPairChart(e));
    }

    @Override
    public void visitText(ReportText e) {
        // Text statistics use the same pair chart as numeric ones.
        addSection(e, owner.chartRenderer.createPairChart(e));
    }

    @Override
    public void visit(ChartNode e) {
        addSection(e, owner.chartRenderer.createByteChart(e));
    }

    @Override
    public void visit(ColumnNode e) {
        addSection(e, owner.chartRenderer.createBooleanChart(e));
    }

    @Override
    public void visit(NodeKind e) {
        addSection(e, owner.chartRenderer.createRegion(e));
    }

    @Override
    public void visit(ArrayDistribution e) {
        addSection(e, owner.chartRenderer.createArrayChart(e));
    }
}

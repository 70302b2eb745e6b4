package t3.utils.gui.chart.style;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ScrollEvent;

import org.eclipse.swt.graphics.RGB;

import app.utils.TextUtils;

/**
 * Builds a JavaFX bar or pie chart of shares (TypeProbability values), step by step: data,
 * label and tooltip texts, size, and the legend, grid, animation, zoom and tooltip options.
 */
public class ShareChartBuilder {

    /** The chart colors, in the order the values get them. */
    public static final List<String> colors = Arrays.asList("#2f7ed8", "#0d233a", "#8bbc21", "#910000",
            "#1aadce", "#492970", "#f28f43", "#77a1e5", "#c42525", "#a6c96a");

    /** Makes the tooltip text of a value from its entry, its series name and its formatted value. */
    @FunctionalInterface
    public interface TooltipFormat {
        String format(Map.Entry<Object, Number> entry, String series, String value);
    }

    private final boolean showPercent;
    private List<TypeProbability> data = List.of();
    private BiFunction<Object, String, String> labelFormat;
    private TooltipFormat tooltipFormat;
    private Function<Object, Object> category = String::valueOf;
    private double width = -1;
    private double height = -1;
    private Double min;
    private Double max;
    private boolean legend;
    private boolean grid;
    private boolean animation;
    private boolean zoom;
    private boolean tooltips;

    /**
     * @param showPercent values and ticks show as percentages (the values are shares 0..1)
     */
    public ShareChartBuilder(boolean showPercent) {
        this.showPercent = showPercent;
    }

    public ShareChartBuilder setData(List<TypeProbability> data) {
        this.data = data;
        return this;
    }

    public ShareChartBuilder setValues(ChartDataBuilder values) {
        return setData(values.build());
    }

    /** The text of a value from its key and formatted value; also used as its tooltip. */
    public ShareChartBuilder setLabelFormat(BiFunction<Object, String, String> labelFormat) {
        this.labelFormat = labelFormat;
        return this;
    }

    public ShareChartBuilder setTooltipFormat(TooltipFormat tooltipFormat) {
        this.tooltipFormat = tooltipFormat;
        return this;
    }

    /** The category text of a value from its key. */
    @SuppressWarnings("unchecked")
    public ShareChartBuilder setCategory(Function<?, ?> category) {
        this.category = (Function<Object, Object>) category;
        return this;
    }

    public ShareChartBuilder setSize(double width, double height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ShareChartBuilder setHeight(double height) {
        this.height = height;
        return this;
    }

    /** The value axis range. */
    public ShareChartBuilder setRange(double min, double max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public ShareChartBuilder enableLegend() {
        legend = true;
        return this;
    }

    public ShareChartBuilder enableGrid() {
        grid = true;
        return this;
    }

    public ShareChartBuilder enableAnimation() {
        animation = true;
        return this;
    }

    /** Scrolling with the mouse wheel zooms the chart. */
    public ShareChartBuilder enableZoom() {
        zoom = true;
        return this;
    }

    public ShareChartBuilder enableTooltips() {
        tooltips = true;
        return this;
    }

    private String formatValue(double value) {
        return showPercent ? TextUtils.formatPercent(value) : TextUtils.format(value);
    }

    /** The tooltip of a value: the tooltip format, else the label format, else none. */
    private String tooltipOf(TypeProbability entry, String series) {
        String value = formatValue(entry.getProbability().doubleValue());
        if (tooltipFormat != null) {
            return tooltipFormat.format(entry, series, value);
        }
        return labelFormat == null ? null : labelFormat.apply(entry.getKey(), value);
    }

    private static String hex(RGB rgb) {
        return String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }

    private void install(Node node, String tooltip) {
        if (tooltip != null) {
            Tooltip.install(node, new Tooltip(tooltip));
        }
    }

    /** A bar chart, one bar per value, in the value's color. */
    public Node buildBarChart() {
        NumberAxis valueAxis = min == null ? new NumberAxis() : new NumberAxis(min, max, (max - min) / 10);
        if (showPercent) {
            valueAxis.setTickLabelFormatter(new DoubleFunctionConverter(this, v -> TextUtils.formatPercent((Double) v)));
        }
        BarChart<String, Number> chart = new BarChart<>(new CategoryAxis(), valueAxis);
        XYChart.Series<String, Number> series = new XYChart.Series<>();
        series.setName(showPercent ? "Share" : "Value");
        for (int ix = 0; ix < data.size(); ix++) {
            TypeProbability entry = data.get(ix);
            XYChart.Data<String, Number> point = new XYChart.Data<>(String.valueOf(category.apply(entry.getKey())),
                    entry.getProbability());
            String color = entry.getColor().map(ShareChartBuilder::hex).orElse(colors.get(ix % colors.size()));
            String tooltip = tooltips || labelFormat != null || tooltipFormat != null ? tooltipOf(entry, series.getName()) : null;
            point.nodeProperty().addListener((obs, old, node) -> {
                if (node != null) {
                    node.setStyle("-fx-bar-fill: " + color + ";");
                    install(node, tooltip);
                }
            });
            series.getData().add(point);
        }
        chart.getData().add(series);
        chart.setLegendVisible(legend);
        chart.setHorizontalGridLinesVisible(grid);
        chart.setVerticalGridLinesVisible(grid);
        chart.setAnimated(animation);
        return sized(chart);
    }

    /** A pie chart, one slice per value, in the value's color. */
    public Node buildPieChart() {
        PieChart chart = new PieChart();
        for (int ix = 0; ix < data.size(); ix++) {
            TypeProbability entry = data.get(ix);
            PieChart.Data slice = new PieChart.Data(String.valueOf(category.apply(entry.getKey())) + ": " + entry.getKey(),
                    entry.getProbability().doubleValue());
            String color = entry.getColor().map(ShareChartBuilder::hex).orElse(colors.get(ix % colors.size()));
            String tooltip = tooltipOf(entry, String.valueOf(category.apply(entry.getKey())));
            slice.nodeProperty().addListener((obs, old, node) -> {
                if (node != null) {
                    node.setStyle("-fx-pie-color: " + color + ";");
                    install(node, tooltip);
                }
            });
            chart.getData().add(slice);
        }
        chart.setLegendVisible(legend);
        chart.setAnimated(animation);
        return sized(chart);
    }

    /** A bar chart of the values, as a histogram. */
    public Node buildChart() {
        return buildBarChart();
    }

    private Node sized(javafx.scene.chart.Chart chart) {
        if (width > 0) {
            chart.setPrefWidth(width);
        }
        if (height > 0) {
            chart.setPrefHeight(height);
        }
        if (zoom) {
            chart.addEventHandler(ScrollEvent.SCROLL, e -> {
                double factor = e.getDeltaY() > 0 ? 1.1 : 1 / 1.1;
                chart.setScaleX(chart.getScaleX() * factor);
                chart.setScaleY(chart.getScaleY() * factor);
            });
        }
        return chart;
    }
}

package t3.utils.gui.chart.style;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.Chart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;

import app.utils.TextUtils;
import t3.utils.widgets.SwtUtils;
import app.utils.gui.SharedImages;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

/**
 * Wraps a chart in a vertical box whose child 0 is always the header and child 1 the chart;
 * rebuildHeader depends on that order.
 */
public abstract class AbstractChartStyler {
    protected final Chart chart;
	private Object userData;

	protected abstract Axis xAxis();
	protected abstract Axis yAxis();

	protected Chart getChart() {
		return chart;
	}

	protected abstract void renderData(List<?> data);

	protected Function valueMapper;
	protected Function labelFunction;
	protected ValueFormatter formatter;
    protected Optional<Consumer<Number>> onSelect = Optional.empty();
	protected Optional<Consumer<Event>> onAction = Optional.empty();

	protected StringConverter tickConverter;

    protected Optional<Insets> padding = Optional.empty();

	private boolean paused;
	private VBox view = new VBox();
	private List<?> data = Collections.emptyList();
	private List<?> lastData = Collections.emptyList();
	
	private String title;

	private final String plotBackground = ThemeSettings.current.isEnabled()?
			Theme.getHexColor("primary-background"):"#FFFFFF";
	private final String legendBackground = Theme.getHexColorOr("tertiary-background", "#F0F0F0");
	private final String textColor = Theme.getHexColorOr("text", "#000000");

	/**
	 * xAxis() and yAxis() run here, before any subclass constructor body, so they must not rely on
	 * fields a subclass sets in its constructor.
	 */
	protected AbstractChartStyler(Chart chart) {
        this.chart = chart;

		if (ThemeSettings.current.isEnabled()) {
			chart.setBackground(new Background(new BackgroundFill(
					themeColor("secondary-background"),
					CornerRadii.EMPTY, Insets.EMPTY)));
		}

		chart.setAnimated(false);
		xAxis().setTickLabelsVisible(false);
		yAxis().setTickLabelsVisible(false);
		chart.setLegendVisible(false);
		chart.setTitle(null);

		// Passing null installs each default, so the formatter, label, tick and mapper fields are
		// never null after construction.
		setTickFormatter(null);
		setLabelFormatter(null);
		setFormatter(null);
		setValueMapper(null);

		refreshStyles();

        // The header must be added before the chart, because rebuildHeader replaces index 0.
        Node node = createHeader();
        view.getChildren().addAll(node, chart);
	}

	/**
	 * While paused, new data is stored but drawn only if its size differs from the last drawn
	 * list. For example, with 5 points drawn, a new list of 5 is held back and a list of 6 is
	 * drawn.
	 */
	public final void setData(List<?> data) {
		this.data = data;
		if(!paused || lastData.size() != data.size()) {
			lastData = this.data;
			renderData(data);
		}
	}

	/**
	 * The view carries this styler as its user data, so code holding only the region can get back
	 * to the styler.
	 */
	public final Region getView() {
		view.setUserData(this);
		return view;
	}
	
	public AbstractChartStyler setTitle(String t) {
		title = t;
		rebuildHeader();
		return this;
	}

	public final AbstractChartStyler setMaxHeight(double h) {
		chart.setMaxHeight(h);
		return this;
	}

	public final AbstractChartStyler setMaxWidth(double w) {
		chart.setMaxWidth(w);
		return this;
	}

	public final AbstractChartStyler setMaxSize(double w, double h) {
		setMaxWidth(w);
		setMaxHeight(h);
		return this;
	}

	public final AbstractChartStyler setMinHeight(double h) {
		chart.setMinHeight(h);
		return this;
	}

	public final AbstractChartStyler setMinWidth(double w) {
		chart.setMinWidth(w);
		return this;
	}

	public final AbstractChartStyler setMinSize(double w, double h) {
		setMinWidth(w);
		setMinHeight(h);
		return this;
	}

	/**
	 * Formats labels as the mapped value, using the default formatter.
	 *
	 * @return self-reference for fluency
	 */
	public final AbstractChartStyler applyValueMapping() {
		// The formatter is captured now, but valueMapper is read on every label, so a later
		// setValueMapper still applies. The mapper must return a Number, or the cast throws.
		final Function format = defaultFormatter();
		return setLabelFormatter(labelVal -> {
			final double yVal = ((Number) valueMapper.apply(labelVal)).doubleValue();
			return ((String) format.apply(yVal));
		});
	}

	/**
	 * By default, this chart uses the formatter {@link TextUtils#format}
	 *
	 * @param formatFunction
	 * 		a {@link Function} that takes a Double and produces a String representation of the value
	 *
	 * @return self-reference for fluency
	 */
	public final AbstractChartStyler setTickFormatter(final Function<Double, String> formatFunction) {
		// The converter is always stored, but it is attached to the axis only when the x axis is a
		// NumberAxis.
		final Function<Double, String> formatFn = Optional.ofNullable(formatFunction).orElseGet(this::defaultFormatter);
		tickConverter = new FunctionNumberConverter(this, formatFn);
		if(xAxis() instanceof NumberAxis)
			((NumberAxis) xAxis()).setTickLabelFormatter(tickConverter);
		return this;
	}

	/**
	 * By default, labels are formatted with {@link Objects#toString(Object)}
	 *
	 * @param formatFunction
	 * 		a {@link Function} that takes a value and produces a String representation of it
	 *
	 * @return self-reference for fluency
	 */
	public final AbstractChartStyler setLabelFormatter(final Function<Object, String> formatFunction) {
		labelFunction = Optional.ofNullable(formatFunction).orElse(value -> Objects.toString(value));
		return this;
	}

	private Function<Double, String> defaultFormatter() {
		return d -> TextUtils.format(d.doubleValue());
	}

    /**
     * Applies a percentage tick formatter with one fraction digit.
     *
     * @return self-reference for fluency
     */
	public final AbstractChartStyler setPercentFormat() {
		// The locale is fixed, and the percent format multiplies by 100, so 0.1234 shows as
		// "12.3%".
		final NumberFormat formatter = NumberFormat.getPercentInstance(Locale.ENGLISH);
		formatter.setMinimumFractionDigits(1);
		formatter.setMaximumFractionDigits(1);
		return setTickFormatter(value -> formatter.format(value));
	}

	public final AbstractChartStyler setXTickLabelsVisible(boolean visible) {
		xAxis().setTickLabelsVisible(visible);
		return this;
	}

	public final AbstractChartStyler setYTickLabelsVisible(boolean visible) {
		yAxis().setTickLabelsVisible(visible);
		return this;
	}

	public final AbstractChartStyler setLegendVisible(boolean visible) {
		chart.setLegendVisible(visible);
		return this;
	}

	public final AbstractChartStyler setLegendSide(Side side) {
		chart.setLegendSide(side);
		return this;
	}

	/**
	 * Sets the function applied to values before they are formatted; null means identity.
	 *
	 * @param mapFunction
	 * 		maps each value to the number that is shown
	 *
	 * @return self-reference for fluency
	 */
	public final AbstractChartStyler setValueMapper(Function mapFunction) {
		if(mapFunction == null) {
			valueMapper = Function.identity();
		} else {
			valueMapper = value -> mapFunction.apply(value);
		}
		return this;
	}

	/**
	 * Sets the select handler; null removes it.
	 *
	 * @return self-reference for fluency
	 */
	public final AbstractChartStyler setOnSelect(Consumer<Number> onSelect) {
		this.onSelect = Optional.ofNullable(onSelect);
		return this;
	}

	/**
	 * Sets the handler called when the menu button is clicked; null removes it.
	 *
	 * @return self-reference for fluency
	 */
	public final AbstractChartStyler setOnAction(Consumer<Event> onAction) {
		this.onAction = Optional.ofNullable(onAction);
		return this;
	}

	/**
	 * User data will be stored as a property on this chart styler
	 *
	 * @param userData
	 * 		object to store
	 */
	public final void setUserData(Object userData) {
		this.userData = userData;
	}

	/**
	 * @return
	 * 		The stored user data
	 */
	public final Object getUserData() {
		return userData;
	}

	/**
	 * Use null for default padding
	 *
	 * @return self-reference for fluency
	 */
	public final AbstractChartStyler setPadding(final Insets padding) {
		this.padding = Optional.ofNullable(padding);
		rebuildHeader();
		return this;
	}

	/**
	 * Sets the value formatter; null formats as "x => y".
	 *
	 * @param formatter
	 * 		provides a formatter for this chart
	 *
	 * @return self-reference for fluency
	 */
	public final AbstractChartStyler setFormatter(final ValueFormatter formatter) {
		// With the default, x = 3 and y = 4 show as "3 => 4".
		this.formatter = Optional.ofNullable(formatter).orElse(((id, x, y) -> x + " => " + y));
		return this;
	}
	
	/**
	 * Sets a value formatter that only uses the x and y parts.
	 *
	 * @param formatter
	 * 		provides a formatter for this chart
	 *
	 * @return self-reference for fluency
	 */
	public final AbstractChartStyler setPairFormatter(final BiFunction formatter) {
		// The id is dropped, and the function's result must be a String or the cast throws.
		return setFormatter((id, x, y)->(String) formatter.apply(x, y));
	}
	
	/**
	 * Set paused state of this chart. 
	 */
	public final AbstractChartStyler setPaused(boolean paused) {
		// Styles are refreshed first so the pause background switches at once; unpausing redraws
		// the held data even when its size is unchanged.
		this.paused = paused;
		refreshStyles();
		if(!paused)
			setData(data);
		return this;
	}
	
	public final boolean isPaused() {
		return paused;
	}
	
	
	
	

    /**
     * Clearing removes every stylesheet on the chart, including any added elsewhere, and each call
     * registers a new URL in CssInjector.
     */
    protected final void refreshStyles() {
        StringBuilder builder = new StringBuilder();
        appendStyles(builder, data);

        chart.getStylesheets().clear();
        CssInjector.injectStylesheet(chart, builder.toString());
    }

    protected void appendStyles(StringBuilder builder, List<?> data) {
		// By default the title gets only a bottom padding of 20, scaled for screen density.
		final Insets offsetPadding = padding.orElse(new Insets(0, 0, SwtUtils.scale(20), 0));

		if(!paused) {
			builder.append(".chart-plot-background { -fx-background-color: " + plotBackground + "; }\n");
		}else {
			// The pause image must be on the class path; otherwise getResource gives null and
			// toExternalForm throws.
			builder.append(".chart-plot-background { -fx-background-image: url('"
					+ SharedImages.class.getClassLoader().getResource(
							"t3/utils/other/pause"
							+ (SharedImages.isHighDpi() ? "@2x" : "")
							+ ".png").toExternalForm()
					+"'); ");
			builder.append("-fx-background-color: " + legendBackground + ";");
			builder.append("-fx-background-position: 1em 1em;");
			builder.append("-fx-background-size: 4em 4em;");
			builder.append("-fx-background-repeat: no-repeat; }");
		}
		
		builder.append(".chart-legend { -fx-background-color: " + legendBackground + ";} \n");
		builder.append(".chart-legend-item { -fx-text-fill: " + textColor + ";} \n");
		builder.append(".axis { -fx-tick-label-fill: " + textColor + "; }");
		// The values are written in CSS order: top, right, bottom, left.
		builder.append(".chart-title { -fx-label-padding: " +
				offsetPadding.getTop() + " " +
				offsetPadding.getRight() + " " +
				offsetPadding.getBottom() + " " +
				offsetPadding.getLeft() + ";}\n");
	}

    private Button createMenuButton() {
        final Button menu = new Button("\u2261");
        menu.setStyle("-fx-background-color: " + legendBackground + "; -fx-text-fill: "+ textColor +"; "
                + "-fx-background-insets: 0 0 -1 0, 0,1; -fx-background-radius: 4,4,3; -fx-padding: 6px 8px; ");
        // onAction is read at click time, so setOnAction takes effect without rebuilding the
        // header.
        menu.addEventHandler(MouseEvent.MOUSE_CLICKED, evt ->
               onAction.ifPresent(a -> a.accept(evt))
        );
        return menu;
    }

    Node createHeader() {
	    final HBox label = new HBox();
	    label.setAlignment(Pos.CENTER);
	    label.setPadding(new Insets(20, 0, 0, 0));

		if (ThemeSettings.current.isEnabled()) {
			label.setBackground(new Background(new BackgroundFill(
					themeColor("secondary-background"),
					CornerRadii.EMPTY, Insets.EMPTY)));
		}

		// A null title gives an empty label.
		Label t = new Label(title);
		t.getStyleClass().add("chart-title");
		t.setTextFill(themeColor("text"));
		t.setPadding(new Insets(0,10,0,20));
		final Insets offsetPadding = padding.orElse(new Insets(0, 0, SwtUtils.scale(20), 0));
		t.setStyle("-fx-label-padding: " +
				offsetPadding.getTop() + " " +
				offsetPadding.getRight() + " " +
				offsetPadding.getBottom() + " " +
				offsetPadding.getLeft() + ";");
		label.getChildren().add(t);

        Button menu = createMenuButton();
        label.getChildren().add(menu);

		return label;
	}
	
	/**
	 * This assumes the header is still child 0, as the constructor placed it.
	 */
	void rebuildHeader() {
		view.getChildren().remove(0);
	    final Node label = createHeader();
	    view.getChildren().add(0, label);
	}
	
	/**
	 * Theme channels run from 0 to 255 and are scaled to the 0–1 range JavaFX uses; for example,
	 * 128 becomes about 0.502.
	 */
	private Color themeColor(String name) {
		return new Color(
				Theme.getColor(name).getRed()/255.0,
				Theme.getColor(name).getGreen()/255.0,
				Theme.getColor(name).getBlue()/255.0,
				Theme.getColor(name).getAlpha()/255.0);
		
	}
}

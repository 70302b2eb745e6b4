package app.chart.view;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.paint.Color;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

import t3.utils.widgets.SwtUtils;

/**
 * A button drawn as an arrow, with a rounded left side for the first tab.
 */
class ChoiceButton extends Button
{

	/**
	 * Must match the style class ItemBar adds to the first button.
	 */
	private static final String FIRST_STYLE_CLASS = "first";

	/**
	 * Flags that indicated that the tab is the first tab of the list.
	 */
	final private ObjectProperty firstProperty = new SimpleObjectProperty(this,
			"first");

	final private double arrowOffset = SwtUtils.scaleX(5);

	/**
	 * This is a fixed scaled height; the arrow shape does not follow the button's actual height.
	 */
	final private double arrowHeight = SwtUtils.scaleY(20);

	public ChoiceButton(final String text)
	{
		this(text, null);
		// Only this constructor turns mnemonic parsing off, so underscores in item names show
		// literally.
		setMnemonicParsing(false);
	}

	public ChoiceButton(final String text, final Node graphic)
	{
		super(text, graphic);
		firstProperty.set(false);
		// Rebuilds the shape when "first" is added after construction, as ItemBar does.
		getStyleClass().addListener((Observable s) -> updateShape());
		updateShape();
	}

	private void updateShape()
	{
		setShape(buildShape());
	}

	public double getArrowOffset()
	{
		return arrowOffset;
	}

	private Path buildShape()
	{
		Path path = new Path();

		// start at the top-left corner
		MoveTo moveTo = new MoveTo(0.0, 0.0);
		path.getElements().add(moveTo);

		// go to top-right corner minus the arrow offset
		HLineTo h1 = new HLineTo();
		// Bound to width so the arrow follows resizing, e.g. width 100 and offset 5 put this point
		// at x 95 and the tip at 100.
		h1.xProperty().bind(widthProperty().subtract(arrowOffset));
		path.getElements().add(h1);

		// go to right-middle
		LineTo l1 = new LineTo();
		l1.xProperty().bind(h1.xProperty().add(arrowOffset));
		l1.setY(arrowHeight / 2.0);
		path.getElements().add(l1);

		// go to bottom-right corner
		LineTo l2 = new LineTo();
		l2.xProperty().bind(h1.xProperty());
		l2.setY(arrowHeight);
		path.getElements().add(l2);

		// go to bottom-left corner
		HLineTo h2 = new HLineTo(0.0);
		path.getElements().add(h2);

		if( !getStyleClass().contains(FIRST_STYLE_CLASS) )
		{
			// go to left-middle.
			LineTo l3 = new LineTo(arrowOffset, arrowHeight / 2.0);
			path.getElements().add(l3);
		} else{
			// draw an arc to close the shape
			ArcTo a = new ArcTo();
			a.setSweepFlag(true);
			a.setX(0.0);
			a.setY(0.0);
			a.setRadiusX(SwtUtils.scaleX(15));
			a.setRadiusY(SwtUtils.scaleY(15));

			path.getElements().add(a);
		}
		// to top-left corner
		ClosePath closePath = new ClosePath();
		path.getElements().add(closePath);

		// set specific style
		path.setFill(Color.BLACK);

		return path;
	}

}

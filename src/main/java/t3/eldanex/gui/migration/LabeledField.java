package t3.eldanex.gui.migration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * This is a gui component with a full-width label on top and a
 * three-column grid for subclass-defined controls.
 */
abstract class LabeledField extends Composite
{
	/**
	 * Stays null until setValue is called.
	 */
	private Object value;
	/**
	 * loading blocks re-entrant load or refresh calls. initialized blocks both until the first
	 * setValue.
	 */
	private boolean loading, initialized;
	/**
	 * -1 leaves the label width unhinted if the text extent cannot be measured.
	 */
	private int labelWidth = -1;

	// --- cstr

	public LabeledField(Composite parent, String label)
	{
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.create().columns(3).spacing(10, 10).build());

		// label field
		Label text = new Label(this, SWT.WRAP);
		text.setText(label);
		// The title label spans all three grid columns.
		layoutFirstColumn(text);

		// compute label width from the width of 20 characters,
		// limited to the range 120..160
		GC gc = new GC(text);
		// The width of 20 'X' characters is clamped to 120..160. For example, an extent of 200
		// gives 160 and an extent of 90 gives 120.
		Point pt = gc.stringExtent("XXXXXXXXXXXXXXXXXXXX");
		if (pt != null) labelWidth = Math.min(160, Math.max(120, pt.x));
		// A GC holds a native resource and must be disposed.
		gc.dispose();
	}

	/**
	 * @return The value set to this object.
	 */
	protected Object get()
	{
		return value;
	}

	/**
	 * Set the value to this object and load it.
	 *
	 * @param value The value to set.
	 */
	protected void setValue(Object value)
	{
		this.value = value;
		// Must be set before load(), which returns early while initialized is false.
		initialized = true;
		load();
	}

	// --- customizations

	/**
	 * Calls onLoad() once a value has been set, unless a load or refresh is already running.
	 */
	protected final void load()
	{
		// Calls made from inside onLoad or onRefresh, for example by listeners fired while
		// controls are filled, are dropped rather than nested.
		if (loading || !initialized) return;
		loading = true;
		onLoad();
		loading = false;
	}

	/**
	 * Calls onRefresh() once a value has been set, unless a load or refresh is already running.
	 */
	protected final void refreshField()
	{
		if (loading || !initialized) return;
		loading = true;
		onRefresh();
		loading = false;
	}

	/**
	 * A subclass should implement this method to load the value into its controls.
	 * A subclass should call load() instead of calling this directly.
	 */
	protected abstract void onLoad();

	/**
	 * A subclass must implement this method to refresh the display field.
	 * A subclass should call refreshField() instead of calling this directly.
	 */
	protected abstract void onRefresh();

	/**
	 * Lays out a control as a label in the first column.
	 *
	 * @return The control that was just passed in with the layout data set.
	 */
	protected Control layoutLabel(Control ctrl)
	{
		// The shared width hint keeps labels in different fields aligned.
		ctrl.setLayoutData(GridDataBuilder.create().span(1, 1).hint(labelWidth, -1).align(SWT.LEFT, SWT.CENTER).build());
		return ctrl;
	}

	/**
	 * Lays out a control spanning the remaining two columns.
	 *
	 * @return The control that was just passed in with the layout data set.
	 */
	protected Control layoutField(Control ctrl)
	{
		ctrl.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, false).align(4, SWT.CENTER).build());
		return ctrl;
	}

	/**
	 * Lays out a control spanning all three columns.
	 *
	 * @return The control that was just passed in with the layout data set.
	 */
	protected Control layoutFirstColumn(Control ctrl)
	{
		ctrl.setLayoutData(GridDataBuilder.create().span(3, 1).grab(true, false).align(4, SWT.CENTER).build());
		return ctrl;
	}
}

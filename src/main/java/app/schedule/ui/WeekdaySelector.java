package app.schedule.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Weekday picker: toggle items for Monday to Sunday in one row. Every press runs the given
 * callback. Each item's "PatternKey" is the day's short name ("MON" to "SUN").
 */
public class WeekdaySelector extends Composite {

	private final List<ToolItem> items = new ArrayList<>();

	public WeekdaySelector(Composite parent, int style, Runnable callback) {
		super(parent, style);
		setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).indent(0, 0).build());
		setLayout(GridLayoutBuilder.createWithMargins().margins(4, 4).numColumns(7).spacing(7, 2).build());
		if (!Platform.isLinux() || !ThemeSettings.INSTANCE.isCustom())
			setBackground(Theme.color("tertiary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
		addItem("Mon", callback);
		addItem("Tue", callback);
		addItem("Wed", callback);
		addItem("Thu", callback);
		addItem("Fri", callback);
		addItem("Sat", callback);
		addItem("Sun", callback);
	}

	private void addItem(String text, Runnable callback) {
		ToolItem item = ToolItemFactory.create(this, text, false, callback);
		item.setData("PatternKey", text.toUpperCase());
		items.add(item);
	}

	/**
	 * Returns the live list, Monday first.
	 */
	public List<ToolItem> getItems() {
		return items;
	}
}

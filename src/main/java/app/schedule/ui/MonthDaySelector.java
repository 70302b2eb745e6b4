/*
 * Shows a seven-column grid of tool items for the days 1 to 31 plus a "Last" item, and all of them
 * share one callback. Each item carries its trimmed label under the "PatternKey" data key, and
 * getItems returns the items in creation order.
 */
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

public class MonthDaySelector extends Composite {

	/**
	 * Filled by addItem in creation order, so index 0 holds day 1 and index 31 holds "Last".
	 */
	private List<ToolItem> items = new ArrayList();

	public MonthDaySelector(Composite parent, int style, Runnable callback) {
		super(parent, style);

		setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).indent(0, 0).build());
		// The seven columns match the seven items added in each block below.
		setLayout(GridLayoutBuilder.createWithMargins().margins(4, 4).numColumns(7).spacing(7, 2).build());

		// The background is set except on Linux with a custom theme, where the widget keeps its
		// default background.
		if(!Platform.isLinux() || !ThemeSettings.INSTANCE.isCustom())
			setBackground(Theme.color("tertiary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));

		// Labels are padded with spaces to a common width; addItem trims them for the data key, so
		// " 1  " is stored as "1".
		addItem(this, " 1  ", callback);
		addItem(this, " 2  ", callback);
		addItem(this, " 3  ", callback);
		addItem(this, " 4  ", callback);
		addItem(this, " 5  ", callback);
		addItem(this, " 6  ", callback);
		addItem(this, " 7  ", callback);

		addItem(this, " 8  ", callback);
		addItem(this, " 9  ", callback);
		addItem(this, "10  ", callback);
		addItem(this, "11  ", callback);
		addItem(this, "12  ", callback);
		addItem(this, "13  ", callback);
		addItem(this, "14  ", callback);

		addItem(this, "15  ", callback);
		addItem(this, "16  ", callback);
		addItem(this, "17  ", callback);
		addItem(this, "18  ", callback);
		addItem(this, "19  ", callback);
		addItem(this, "20  ", callback);
		addItem(this, "21  ", callback);

		addItem(this, "22  ", callback);
		addItem(this, "23  ", callback);
		addItem(this, "24  ", callback);
		addItem(this, "25  ", callback);
		addItem(this, "26  ", callback);
		addItem(this, "27  ", callback);
		addItem(this, "28  ", callback);

		addItem(this, "29  ", callback);
		addItem(this, "30  ", callback);
		addItem(this, "31  ", callback);
		// getParent returns the ToolBar that holds the Last item, and that toolbar spans four
		// columns. With 29, 30 and 31 in three cells, the fifth row of seven is filled, and Last
		// is aligned right.
		addItem(this, "Last", callback).getParent().setLayoutData(GridDataBuilder.create().span(4, 1).align(SWT.RIGHT, SWT.FILL).indent(0, 0).build());
	}

	private ToolItem addItem(Composite parent, String text, Runnable callback){
		ToolItem item = ToolItemFactory.create(parent, text, false, callback);
		item.setData("PatternKey", text.trim());
		items.add(item);
		return item;
	}

	public List<ToolItem> getItems() {
		return items;
	}

}

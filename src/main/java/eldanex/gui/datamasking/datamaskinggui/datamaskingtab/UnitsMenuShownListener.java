/*
 * Rebuilds the data masking units context menu each time it opens, from the host's current
 * selection and connection. Entries are grouped with separators: add; edit and remove; enable and
 * disable; and run. Each separator is added even when its group is empty.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import app.eldanex.gui.MenuItemGroup;
import app.eldanex.gui.MenuHelper;
import app.eldanex.gui.MenuUtils;
import app.utils.TextUtils;
import t3.utils.widgets.SwtUtils;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Fills the context menu for data masking units.
 */
class UnitsMenuShownListener extends MenuAdapter {
	final Menu menu;
	final ValueTableViewer owner;

	UnitsMenuShownListener(ValueTableViewer jobs, Menu menu) {
		owner = jobs;
		this.menu = menu;
	}

	/**
	 * Rebuilds the menu entries for the currently selected units.
	 */
	@Override
	public void menuShown(MenuEvent event) {
		// Skips a menu that has already been disposed.
		if (SwtUtils.isDisposed(menu)) {
			return;
		}

		// Clears the previous showing's entries so they do not pile up.
		MenuHelper.clear(menu);
		List<MaskingUnit> selected = owner.host.getSelectedUnits();
		int count = selected.size();
		MenuItemGroup builder = new MenuItemGroup();
		boolean isConnected = owner.host.getConnection() != null;
		ConnectionHost panel = owner.host;
		// The connection flag is passed along with the Add entry.
		builder.add("&Add data masking units", isConnected, panel::addUnits);
		builder.addSeparator();

		if (!selected.isEmpty()) {
			String message = "Edit selected " + TextUtils.pluralize("unit", count);
			panel = owner.host;
			builder.add(message, panel::editSelectedUnits);
			message = "&Remove data masking " + TextUtils.pluralize("unit", count);
			panel = owner.host;
			builder.add(message, panel::removeSelectedUnits);
		}

		builder.addSeparator();

		// Enable appears when at least one selected unit is disabled and Disable when at least one
		// is enabled, so a mixed selection shows both. An empty selection shows neither, because
		// allMatch is true and anyMatch is false.
		if (!selected.stream().allMatch(MaskingUnit::isEnabled)) {
			String message = "&Enable " + TextUtils.pluralize("unit", count);
			builder.add(message, () -> {
				// The action uses the selection list captured when the menu was shown and then
				// refreshes the viewer so the new state is visible.
				selected.forEach(c -> c.setEnabled(true));
				owner.viewer.refresh();
			});
		}

		if (selected.stream().anyMatch(MaskingUnit::isEnabled)) {
			String message = "&Disable " + TextUtils.pluralize("unit", count);
			builder.add(message, () -> {
				selected.forEach(c -> c.setEnabled(false));
				owner.viewer.refresh();
			});
		}

		builder.addSeparator();

		// Equivalent to a non-empty selection.
		if (count > 0) {
			String message = "Run selected " + TextUtils.pluralize("unit", count);
			panel = owner.host;
			builder.add(message, panel::runSelectedUnits);
		}
		MenuUtils.addItems(menu, builder);
	}
}

/*
 * Brings a database menu up to date with the explorer each time it opens. menuShown reads two flag
 * sets from the explorer, one global and one for the current selection. Each item is enabled only
 * when the controller is ready, the explorer is active and the item's flag is set, and several
 * labels switch wording for one or many. While the menu is shown, the copy, paste and drop
 * database items get their key accelerators; menuHidden clears those three again, so the shortcuts
 * are set only while the menu is open.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.TextUtils;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.fields.CommandId;
import t3.utils.shortcuts.KeyBindings;
import t3.utils.widgets.SwtUtils;

class DatabaseMenuListener extends MenuAdapter
{
	/**
	 * Source of the window, readiness state and tab folder, all read again on every show.
	 */
	final MainController controller;
	final AcceleratorMenuItem connectItem;
	final AcceleratorMenuItem disconnectItem;
	final AcceleratorMenuItem pasteItem;
	final AcceleratorMenuItem copyItem;
	final AcceleratorMenuItem cutItem;
	final AcceleratorMenuItem copyDatabaseItem;
	final AcceleratorMenuItem pasteDatabaseItem;
	final AcceleratorMenuItem dropDatabaseItem;
	final AcceleratorMenuItem refreshItem;
	final AcceleratorMenuItem editItem;
	final AcceleratorMenuItem exportItem;
	final AcceleratorMenuItem importItem;
	final AcceleratorMenuItem runItem;
	final MenuItem schemaItem;
	final AcceleratorMenuItem debugItem;
	final AcceleratorMenuItem profileItem;
	final AcceleratorMenuItem validateItem;
	final MenuItem validatorItem;

	DatabaseMenuListener(MainController controller, AcceleratorMenuItem connectItem,
			AcceleratorMenuItem disconnectItem, AcceleratorMenuItem pasteItem, AcceleratorMenuItem copyItem,
			AcceleratorMenuItem cutItem, AcceleratorMenuItem copyDatabaseItem, AcceleratorMenuItem pasteDatabaseItem,
			AcceleratorMenuItem dropDatabaseItem, AcceleratorMenuItem refreshItem, AcceleratorMenuItem editItem,
			AcceleratorMenuItem exportItem, AcceleratorMenuItem importItem, AcceleratorMenuItem runItem,
			MenuItem schemaItem, AcceleratorMenuItem debugItem, AcceleratorMenuItem profileItem,
			AcceleratorMenuItem validateItem, MenuItem validatorItem)
	{
		this.controller = controller;
		this.connectItem = connectItem;
		this.disconnectItem = disconnectItem;
		this.pasteItem = pasteItem;
		this.copyItem = copyItem;
		this.cutItem = cutItem;
		this.copyDatabaseItem = copyDatabaseItem;
		this.pasteDatabaseItem = pasteDatabaseItem;
		this.dropDatabaseItem = dropDatabaseItem;
		this.refreshItem = refreshItem;
		this.editItem = editItem;
		this.exportItem = exportItem;
		this.importItem = importItem;
		this.runItem = runItem;
		this.schemaItem = schemaItem;
		this.debugItem = debugItem;
		this.profileItem = profileItem;
		this.validateItem = validateItem;
		this.validatorItem = validatorItem;
	}

	@Override
	public void menuShown(MenuEvent e)
	{
		// es supplies the flags that do not depend on the selection (connect, paste database); es1
		// describes the current selection and drives the other items.
		ExtraFlags es = controller.appWindow.getExplorer().getGlobalState();
		ExtraFlags es1 = controller.appWindow.getExplorer().getSelectionState();
		// Shared gate: every item except validatorItem is disabled unless the controller is ready
		// and the explorer is active.
		boolean mongo = controller.isReady() && controller.appWindow.getExplorer().isActive();

		SwtUtils.setEnabled(connectItem, mongo && es.flag20);

		SwtUtils.setEnabled(disconnectItem, mongo && es1.flag11);

		SwtUtils.setEnabled(pasteItem, mongo && es1.flag13);
		// The label appends the clipboard content's text form even when the item ends up disabled,
		// so getClipboardContent must return a non-null value here.
		SwtUtils.setText(pasteItem, "&Paste " + controller.appWindow.getExplorer().getClipboardContent().toString());
		SwtUtils.setEnabled(copyItem, mongo && es1.flag10);
		SwtUtils.setEnabled(cutItem, mongo && es1.flag9);
		// Wording comes from selection flag19 through pluralize; the drop label uses the same
		// flag, so both labels agree.
		SwtUtils.setText(copyDatabaseItem, "Copy " + TextUtils.pluralize("Database", !es1.flag19));
		SwtUtils.setEnabled(copyDatabaseItem, mongo && es1.flag12);
		// The accelerator is applied on each show and removed again in menuHidden.
		KeyBindings.applyAccelerator(copyDatabaseItem, CommandId.MAIN_MENU_DATABASE_COPY_DATABASES);

		// The wording follows the clipboard entry count: 0 or 1 entries pass true to pluralize, 2
		// or more pass false.
		SwtUtils.setText(pasteDatabaseItem, "Paste "
				+ TextUtils.pluralize("Database", controller.appWindow.getExplorer().getClipboardContent().entries.size() < 2));
		SwtUtils.setEnabled(pasteDatabaseItem, mongo && es.flag15);
		KeyBindings.applyAccelerator(pasteDatabaseItem, CommandId.MAIN_MENU_DATABASE_PASTE_DATABASES);

		SwtUtils.setText(dropDatabaseItem, "&Drop " + TextUtils.pluralize("Database", !es1.flag19));
		KeyBindings.applyAccelerator(dropDatabaseItem, CommandId.MAIN_MENU_DATABASE_DROP);
		SwtUtils.setEnabled(dropDatabaseItem, mongo && es1.flag17);

		SwtUtils.setEnabled(refreshItem, mongo && es1.flag20);
		SwtUtils.setEnabled(editItem, mongo && es1.flag23);
		SwtUtils.setEnabled(exportItem, mongo && es1.flag20);
		SwtUtils.setEnabled(importItem, mongo && es1.flag24);
		SwtUtils.setEnabled(runItem, mongo && es1.flag25);
		SwtUtils.setEnabled(schemaItem, mongo && es1.flag41);
		SwtUtils.setEnabled(debugItem, mongo && es1.flag27);
		SwtUtils.setEnabled(profileItem, mongo && es1.flag26);

		SwtUtils.setEnabled(validateItem, mongo && es1.flag28);
		// validatorItem skips the ready gate. It is enabled when the controller's tab folder holds
		// a collection, view or database, or when the explorer is active and flag1 is set; &&
		// binds tighter than ||, so flag1 qualifies only the explorer test.
		SwtUtils.setEnabled(validatorItem,
				controller.appWindow.findCollection(controller.tabFolder) != null
						|| controller.appWindow.findView(controller.tabFolder) != null
						|| controller.appWindow.findDatabase(controller.tabFolder) != null
						|| controller.appWindow.getExplorer().isActive() && es1.flag1);
	}

	@Override
	public void menuHidden(MenuEvent e)
	{
		// Clear accelerators once the menu is closed
		if (!SwtUtils.isDisposed(copyDatabaseItem)) {
			// Each disposal check is needed because SWT throws when a disposed widget is changed,
			// and the menu can hide after its items are gone.
			copyDatabaseItem.setAccelerator(0);
		}
		if (!SwtUtils.isDisposed(pasteDatabaseItem)) {
			pasteDatabaseItem.setAccelerator(0);
		}
		if (!SwtUtils.isDisposed(dropDatabaseItem)) {
			dropDatabaseItem.setAccelerator(0);
		}
	}
}

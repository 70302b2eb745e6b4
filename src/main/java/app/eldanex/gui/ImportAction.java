package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import app.schedule.ui.TaskType;
import app.utils.FeatureRegistry;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.analytics.Analytics;

/**
 * Opens a pop-up menu below the toolbar's import item with the kinds of import; choosing one opens
 * a new import task of that kind.
 */
class ImportAction extends SelectionAdapter {

	/** The import kinds the menu offers, in menu order: those that open from a new, empty tab. */
	private static final TaskType[] IMPORT_TYPES = { TaskType.JSON_IMPORT, TaskType.CSV_IMPORT,
			TaskType.SQL_IMPORT, TaskType.COLLECTION_IMPORT, TaskType.BSON_FOLDER_IMPORT, TaskType.BSON_ARCHIVE_IMPORT };

	@Override
	public void widgetSelected(SelectionEvent e) {
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.IMPORT.getId());

		ToolItem item = (ToolItem) e.widget;
		Menu menu = new Menu(GlobalToolbarHost.appWindow.getShell(), SWT.POP_UP);
		for (TaskType type : IMPORT_TYPES) {
			MenuItem entry = new AcceleratorMenuItem(menu, SWT.PUSH);
			entry.setText(type.getDescription());
			entry.addSelectionListener(new OpenImportTaskListener(type));
		}
		Rectangle rect = item.getBounds();
		Point displayLoc = item.getParent().toDisplay(new Point(rect.x, rect.height + GlobalToolbarHost.edgeMargin));
		menu.setLocation(displayLoc.x, displayLoc.y);
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuHidden(MenuEvent me) {
				menu.getDisplay().asyncExec(() -> {
					if (!menu.isDisposed()) {
						menu.dispose();
					}
				});
			}
		});
		menu.setVisible(true);
	}

	/**
	 * Opens a new import task of its kind.
	 */
	static class OpenImportTaskListener extends SelectionAdapter {
		final TaskType type;

		OpenImportTaskListener(TaskType type) {
			this.type = type;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			GlobalToolbarHost.appWindow.openTask(type);
		}
	}
}

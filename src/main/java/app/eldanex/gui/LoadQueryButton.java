/*
 * Builds a toolbar button for loading queries. When the saved-queries feature is on, it is a
 * drop-down button whose menu lists recent queries; when the feature is off, it is a plain "Load
 * file" push button. The convenience constructors chain to the full one, which creates the tool
 * item and its pop-up menu and attaches a LoadQueryListener that receives the button, the toolbar
 * and both load actions. Disposing the tool item also disposes the menu.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.history.SourceRegistry;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.SwtUtils;

public class LoadQueryButton {
	/**
	 * Read once per instance by the field initialiser, which runs before any constructor body.
	 */
	final boolean savedQueriesEnabled = AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY);
	ToolItem toolItem;
	SourceRegistry queryHandler;
	Consumer onLoad;
	Menu menu;
	private Runnable loadFileAction;

	public LoadQueryButton(ToolBar aToolbar, SourceRegistry aQueryHandler, Runnable aLoadQuery, Consumer aOnLoad) {
		this(aToolbar, aQueryHandler, aLoadQuery, null, aOnLoad, "query");
	}

	public LoadQueryButton(ToolBar aToolbar, SourceRegistry aQueryHandler, Runnable aLoadQuery, Runnable aLoadFile, Consumer aOnLoad) {
		this(aToolbar, aQueryHandler, aLoadQuery, aLoadFile, aOnLoad, "query");
	}

	public LoadQueryButton(ToolBar aToolbar, SourceRegistry aQueryHandler, Runnable aLoadQuery, Runnable aLoadFile,
			Consumer aOnLoad, String aQueryItemLabel) {

		// With the feature off and no file action there is nothing to offer, so no tool item is
		// created; setEnabled dereferences toolItem and so must not be called on such an instance.
		if (!savedQueriesEnabled && aLoadFile == null) {
			return;
		}

		toolItem = new ToolItem(aToolbar, savedQueriesEnabled ? SWT.DROP_DOWN : SWT.PUSH);

		queryHandler = aQueryHandler;
		loadFileAction = aLoadFile;
		onLoad = aOnLoad;
		// Must come after toolItem is assigned, because createDropdownMenu registers a dispose
		// listener on it.
		menu = createDropdownMenu(aToolbar);
		// Example: with the feature on and the label "query", the text becomes "Load query".
		toolItem.setText(savedQueriesEnabled ? String.format("Load %s", aQueryItemLabel) : "Load file");
		toolItem.setImage(ImageRegistry.get(savedQueriesEnabled ? IconName.Open : IconName.OpenFile));
		toolItem.addSelectionListener(new LoadQueryListener(this, aToolbar, aLoadQuery, aLoadFile));

		if (savedQueriesEnabled) {
			ShortcutBinder.setTooltipDefault(toolItem, "Open saved query manager", CommandId.MAIN_MENU_QUERY_LOAD_QUERY);
		} else {
			ShortcutBinder.setTooltipDefault(toolItem, "Open file", CommandId.MAIN_MENU_FILE_OPEN_FILE);
		}

		SwtUtils.setItemPadding(aToolbar, 4);

	}

	private Menu createDropdownMenu(ToolBar toolbar) {
		Shell parent = toolbar.getShell();
		Menu result = new Menu(parent, SWT.POP_UP);
		SwtUtils.attachMenu(toolbar, result);

		toolItem.addDisposeListener(e -> result.dispose());

		// Only with the feature on does the menu get a listener for recent queries; otherwise
		// nothing is registered to fill it.
		if (AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
			result.addMenuListener(new RecentQueriesMenuListener(this, result, parent));
		}

		return result;
	}

	/**
	 * Adds a "Load file" entry bound to the open-file command's accelerator; does nothing when no
	 * file action was supplied.
	 */
	final void addFileMenuItem(Menu result) {
		if (loadFileAction == null) {
			return;
		}

		AcceleratorMenuItem item = new AcceleratorMenuItem(result, SWT.NONE);
		item.setText("&Load file");
		item.setImage(ImageRegistry.get(IconName.OpenFile));
		item.addListener(SWT.Selection, e -> loadFileAction.run());
		ShortcutBinder.applyAccelerator(item, CommandId.MAIN_MENU_FILE_OPEN_FILE);
	}

	public void setEnabled(boolean aFlag) {
		toolItem.setEnabled(aFlag);
	}
}

/*
 * Builds a tool bar of push buttons for a history or bookmark tab and wires each button to a
 * Consumer supplied by the caller. The constructor creates the buttons, then populateToolItems
 * picks each button's text, icon and listener from the tab kind, with the tab type choosing script
 * or query wording. Callers then enable or disable the buttons through the setters, which skip
 * disposed buttons.
 */
package t3.utils.bookmark;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.ItemNames;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class QueryToolBar {
	private final TabKind tabKind;
	private final TabType tabType;
	private final ToolItem historyButton, deleteButton, clearButton;
	private ToolItem managerButton;  //This is not final because it is only set if tabKind equals Bookmark
	private final ItemNames queryType;
	
	public QueryToolBar(
			Composite parent, 
			TabKind tabKind,
			TabType tabType,
			Consumer historyConsumer,
			Consumer deleteConsumer,
			Consumer clearConsumer,
			Consumer queryManagerConsumer
	) {
		this.tabKind = tabKind;
		this.tabType = tabType;
		// Gives script wording for INTELLI_SHELL and query wording for every other tab type.
		this.queryType = TabType.getQueryType(tabType);
		
		ToolBar sqlToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(parent);
		sqlToolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		historyButton = new ToolItem(sqlToolBar, SWT.PUSH);
		deleteButton = new ToolItem(sqlToolBar, SWT.PUSH);
		clearButton = new ToolItem(sqlToolBar, SWT.PUSH);
		// managerButton stays null on history tabs; it is only dereferenced in the BOOKMARK branch
		// of populateToolItems.
		if (tabKind.equals(TabKind.BOOKMARK))
			managerButton = new ToolItem(sqlToolBar, SWT.PUSH);
		// Must run after all items exist, since it sets their text, images and listeners.
		populateToolItems(historyConsumer, deleteConsumer, clearConsumer, queryManagerConsumer);
	}

	private void populateToolItems(
			Consumer historyConsumer, 
			Consumer deleteConsumer,
			Consumer clearConsumer,
			Consumer queryManagerConsumer
	) {
		// TabKind has only HISTORY and BOOKMARK, so each else branch here handles the other kind.
		if (TabKind.HISTORY.equals(tabKind)) {
			historyButton.setImage(ImageRegistry.get(IconName.Bookmark));
			historyButton.setText(String.format("Save as %s", queryType));
			clearButton.setText("Clear history");
		} else {
			historyButton.setImage(ImageRegistry.get(IconName.Edit));
			historyButton.setText(String.format("Edit %s", queryType));
			clearButton.setText("Remove selected");
		}
		historyButton.addSelectionListener(new ConsumerSelectionAdapter3(this, historyConsumer));
		
		if (TabKind.BOOKMARK.equals(tabKind)) {
			deleteButton.setImage(ImageRegistry.get(IconName.SetDefault));
			deleteButton.setText(String.format("Set default %s", queryType));
			clearButton.setImage(ImageRegistry.get(IconName.Delete));
			managerButton.setText("Open Query Manager");
			managerButton.setImage(ImageRegistry.get(IconName.OpenQueryManager));
			managerButton.addSelectionListener(new NullSelectionAdapter(this, queryManagerConsumer));
		} else {
			deleteButton.setImage(ImageRegistry.get(IconName.Delete));
			deleteButton.setText("Remove selected");
			clearButton.setImage(ImageRegistry.get(IconName.Broom));
		}
		deleteButton.addSelectionListener(new ConsumerSelectionAdapter(this, deleteConsumer));
		// The delete button gets its listener first but is then disposed on bookmark tabs other
		// than COLLECTION_TAB; history tabs always keep it.
		if ( TabKind.BOOKMARK.equals(tabKind) && !TabType.COLLECTION_TAB.equals(tabType) )
			deleteButton.dispose();
		
		clearButton.addSelectionListener(new ClearButtonAdapter(this, clearConsumer));
	}

	/**
	 * Each setter ignores a disposed button, such as the delete button disposed above.
	 */
	public void setHistoryEnabled(boolean doit) {
		if (!SwtUtils.isDisposed(historyButton))
			historyButton.setEnabled(doit);
	}

	public void setDeleteEnabled(boolean doit) {
		if (!SwtUtils.isDisposed(deleteButton))
			deleteButton.setEnabled(doit);
	}

	public void setClearEnabled(boolean doit) {
		if (!SwtUtils.isDisposed(clearButton))
			clearButton.setEnabled(doit);
	}
}

/*
 * Builds a pop-up context menu for the table of a history or bookmark sub-tab, whose items call
 * back into that sub-tab's actions. createContextMenu attaches the menu to the table, ties the
 * menu's lifetime to the table's, and registers a ContextMenuShowListener with this instance, the
 * selection and the menu. populateMenu adds the items in a fixed order. Some items appear only for
 * a given owner type or source tab.
 */
package t3.utils.bookmark;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

import app.eldanex.gui.MenuUtils;
import app.utils.ItemNames;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

public class BookmarkContextMenu
{
	private final SubTabContent owner;
	final TabType parentTab;
	private final Table table;
	private final ItemNames queryType;

	BookmarkContextMenu( TabType parentTab, SubTabContent subTab, Table table )
	{
		super();
		this.owner = Objects.requireNonNull( subTab, "Missing sub tab" );
		this.parentTab = Objects.requireNonNull( parentTab, "Missing parent tab" );
		this.table = Objects.requireNonNull( table, "Missing table" );
		this.queryType = TabType.getQueryType( parentTab );
	}

	/**
	 * Creates and shows the context menu for the specified selected items.
	 */
	public Menu createContextMenu( List<?> selected )
	{
		// A null or empty selection creates no menu, so callers must handle a null result.
		if( selected == null || selected.isEmpty() ) return null;

		Menu menu = new Menu( table.getShell(), SWT.POP_UP );
		// Disposing the table disposes the menu. The menu's own dispose listener removes that
		// table listener again unless the table is already gone, so a menu disposed on its own
		// leaves no listener behind on the table.
		DisposeListener disposeMenu = e -> menu.dispose();
		table.addDisposeListener( disposeMenu );
		menu.addDisposeListener( e -> { if( !table.isDisposed() ) table.removeDisposeListener( disposeMenu ); } );
		// setMenu replaces whatever menu the table had before.
		table.setMenu( menu );

		menu.addMenuListener( new ContextMenuShowListener( this, selected, menu ) );
		menu.setVisible( true );
		return menu;
	}

	/**
	 * Item order: select, set default (collection tab only), save as (HistoryPanel owners only),
	 * edit (BookmarkTab owners only), remove, then a separator and clear all. A null menu is
	 * ignored.
	 */
	final void populateMenu( Menu ctxMenu, TabType source )
	{
		if( ctxMenu == null ) return;

		addSelectItem( ctxMenu );
		addSetDefaultItem( ctxMenu, source );
		addSaveAsItem( ctxMenu );
		addEditItem( ctxMenu );
		addRemoveItem( ctxMenu );
		addClearAllItem( ctxMenu );
	}

	/**
	 * Appends a remove item, a separator and a clear-all item to the given menu. It does not touch
	 * items already present.
	 */
	final void updateMenuItems( Menu ctxMenu )
	{
		if( ctxMenu == null ) return;

		addRemoveItem( ctxMenu );
		addClearAllItem( ctxMenu );
	}


	/**
	 * Adds the select item to the context menu.
	 */
	private void addSelectItem( Menu ctxMenu )
	{
		// The Enter key triggers owner.onSelectionChanged, which for a BookmarkTab loads the
		// single selected bookmark.
		AcceleratorMenuItem.createWithoutIcon( "Select Item", ctxMenu, e -> owner.onSelectionChanged() )
				.setAccelerator( SWT.CR );
	}

	private void addEditItem( Menu ctxMenu )
	{
		// Only a BookmarkTab owner gets an edit item. Its label uses the query type's display
		// name, and its accelerator comes from the edit-bookmark command id.
		if( owner instanceof BookmarkTab )
		{
			BookmarkTab bookmarkTab = ( BookmarkTab ) owner;
			ShortcutBinder.applyAccelerator(
					AcceleratorMenuItem.createWithoutIcon( String.format( "Edit %s", queryType.getDisplayName() ), ctxMenu,
					( e )
							-> bookmarkTab.openEditDialog() ),
					CommandId.HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK );
		}
	}

	/**
	 * Adds the set default item to the context menu of the collection tab.
	 */
	private void addSetDefaultItem( Menu ctxMenu, TabType source )
	{
		// The set-default item is shown only when the menu source is the collection tab. It calls
		// owner.onEdit.
		if( !TabType.COLLECTION_TAB.equals( source ) )
		{
			return;
		}

		AcceleratorMenuItem.createWithListener( String.format( "Set default %s", queryType ), ctxMenu,
				( Listener ) e  -> owner.onEdit() )
				.setImage( ImageRegistry.getImage( IconName.SetDefault ) );
	}

	/**
	 * Adds the remove item to the context menu.
	 */
	private void addRemoveItem( Menu ctxMenu )
	{
		AcceleratorMenuItem remove = AcceleratorMenuItem
				.createWithListener( "Remove selected", ctxMenu, ( Listener ) e -> owner.removeItem() );
		ShortcutBinder.applyAccelerator( remove, CommandId.GENERAL_REMOVE_ITEM );
		remove.setImage( ImageRegistry.getImage( IconName.Delete ) );
	}

	/**
	 * Adds the save as item to the history context menu.
	 */
	private void addSaveAsItem( Menu ctxMenu )
	{
		// The save-as item is only shown to HistoryPanel owners. It reports the history save-menu
		// action point to that panel.
		if( owner instanceof HistoryPanel )
		{
			HistoryPanel authHistory = ( HistoryPanel ) owner;
			AcceleratorMenuItem.createWithListener( String.format( "Save as %s", queryType ), ctxMenu,
					( Listener ) v  -> authHistory.notifyAction( QueryActionPoint.QUERY_HISTORY_SAVE_MENU ) )
					.setImage( ImageRegistry.getImage( IconName.Save ) );
		}
	}

	private void addClearAllItem( Menu ctxMenu )
	{
		// A separator is added before every clear-all item.
		MenuUtils.addSeparator( ctxMenu );
		AcceleratorMenuItem clearItem = AcceleratorMenuItem.createWithoutIcon( "Clear all", ctxMenu, e -> owner.clearAll() );
		ShortcutBinder.applyAccelerator( clearItem, CommandId.HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES );
		clearItem.setImage( ImageRegistry.getImage( IconName.BroomMultiple ) );
	}

}

/*
 * Rebuilds the Document menu each time it opens, setting item labels, accelerators and enabled
 * states from the current docs view's field context and from whether that view can modify data.
 * menuShown recomputes everything on every display, and menuHidden hands the menu back to
 * ViewHost.resetMenu. With no docs view for the controller's folder, a default FieldContext is
 * used and editable stays false, so every item gated on editable ends up disabled.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.docsview.DocsView;
import app.utils.docsview.FieldContext;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.widgets.SwtUtils;

class DocumentMenuListener extends MenuAdapter {
	final Menu menu;
	final MenuItem deleteItem;
	final MenuItem removeFieldItem;
	final MenuItem editItem;
	final MenuItem viewItem;
	final MenuItem addFieldItem;
	final MenuItem renameItem;
	final MenuItem editValueItem;
	final ViewHost controller;
	
	DocumentMenuListener(ViewHost controller,Menu menu,MenuItem removeDocItem,MenuItem removeFieldItem,MenuItem editDocItem,MenuItem viewDocItem,MenuItem addFieldItem,MenuItem renameFieldItem,MenuItem editValueItem) {
		this.controller = controller;
		this.menu = menu;
		this.deleteItem = removeDocItem;
		this.removeFieldItem = removeFieldItem;
		this.editItem = editDocItem;
		this.viewItem = viewDocItem;
		this.addFieldItem = addFieldItem;
		this.renameItem = renameFieldItem;
		this.editValueItem = editValueItem;
	}
	
	public void menuShown(MenuEvent e) {
		// Runs first so that each per-item setting below overrides it.
		ViewHost.setMenuEnabled(menu,true,new MenuItem[0]);
		DocsView docsView = controller.appWindow.getDocsView(controller.folder);
		FieldContext fieldContext = new FieldContext(true);
		boolean editable = false;
		if (docsView != null) {
			fieldContext = docsView.getFieldContext();
			editable = docsView.canModify();
		}
		// The single, multiple and neither cases choose the delete label and accelerator. The
		// neither case leaves the label unchanged but always disables delete.
		if (fieldContext.isSingleDocument()) {
			deleteItem.setText("De&lete Document");
			ShortcutBinder.applyAccelerator(deleteItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);			
			deleteItem.setEnabled(editable);
			ShortcutBinder.applyAccelerator(removeFieldItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_FIELD);			
		} else if (fieldContext.isMultiDocument()) {
			deleteItem.setText("Delete Se&lected Items");
			ShortcutBinder.applyAccelerator(deleteItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS);
			deleteItem.setEnabled(editable);
		} else {			
			ShortcutBinder.applyAccelerator(deleteItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);
			deleteItem.setEnabled(false);	
			ShortcutBinder.applyAccelerator(removeFieldItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_FIELD);			
		}
		editItem.setEnabled(fieldContext.canEditDocument() && editable);	
		ShortcutBinder.applyAccelerator(editItem, CommandId.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);	
		viewItem.setEnabled(fieldContext.canViewDocument());
		ShortcutBinder.applyAccelerator(viewItem, CommandId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
		// This starts from editable and is forced off below when the context is none of field
		// value, array element or column field. A matching case only changes the label.
		SwtUtils.setItemEnabled(addFieldItem, editable);
		ShortcutBinder.applyAccelerator(addFieldItem, CommandId.MAIN_MENU_DOCUMENT_ADD_FIELD);			
		if (fieldContext.isFieldValue()) {
			SwtUtils.setItemText(addFieldItem,"&Add Field/Value...");
		} else if (fieldContext.isArrayElement()) {
			SwtUtils.setItemText(addFieldItem,"&Add Element...");
		} else if (fieldContext.isColumnField()) {
			SwtUtils.setItemText(addFieldItem,"&Add Field (Column)...");
		} else {
			SwtUtils.setItemEnabled(addFieldItem, false);
		}
		// Field removal is tested before element removal, so a context that allows both shows
		// Remove Field.
		if (fieldContext.canRemoveField()) {
			SwtUtils.setItemEnabled(removeFieldItem,editable);
			SwtUtils.setItemText(removeFieldItem, "Re&move Field");
		} else if (fieldContext.canRemoveElement()) {
			SwtUtils.setItemEnabled(removeFieldItem,editable);
			SwtUtils.setItemText(removeFieldItem,"Re&move Element");
		} else {
			SwtUtils.setItemEnabled(removeFieldItem,false);
		}
		SwtUtils.setItemEnabled(renameItem,fieldContext.canRenameField() && editable);
		ShortcutBinder.applyAccelerator(renameItem, CommandId.MAIN_MENU_DOCUMENT_RENAME_FIELD);			
		ShortcutBinder.applyAccelerator(editValueItem, CommandId.MAIN_MENU_DOCUMENT_EDIT_VALUE);			
		// A value that is both editable and new fails this test and falls to the next branch; for
		// example, isEditableValue true with isNewValue true shows "Add New Value...".
		if (fieldContext.isEditableValue() && !fieldContext.isNewValue()) {
			SwtUtils.setItemEnabled(editValueItem,editable);
			SwtUtils.setItemText(editValueItem,"&Edit Value / Type...");
		} else if (fieldContext.isNewValue()) {
			SwtUtils.setItemEnabled(editValueItem,editable);
			SwtUtils.setItemText(editValueItem,"Add N&ew Value...");
		} else {
			SwtUtils.setItemEnabled(editValueItem,false);
		}
	}

	/**
	 * Pairs with the setMenuEnabled call at the start of menuShown, so each opening starts again
	 * from the reset state.
	 */
	@Override
	public void menuHidden(MenuEvent e) {
		ViewHost.resetMenu(menu);
	}

}

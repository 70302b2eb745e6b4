/*
 * Rebuilds the export unit context menu each time it opens, so the items reflect the current
 * viewer selection. It builds edit, duplicate and remove entries, each with an icon, an
 * accelerator and a listener that receives this object. All three are disabled when nothing is
 * selected, and duplicate also needs page.canDuplicate().
 */
package t3.utils.export.incremental;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

class UnitContextMenuListener extends MenuAdapter {
    final Menu menu;
    final ExportUnitPanel page;

    UnitContextMenuListener(ExportUnitPanel page, Menu menu) {
        this.page = page;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Old items are disposed first; otherwise each opening would append another set of three
        // items.
        for(MenuItem item: menu.getItems()) item.dispose();
        boolean selectionEmpty = page.viewer.getStructuredSelection().isEmpty();

        MenuItem modifyMenuItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        modifyMenuItem.setText("Edit selected units");
        modifyMenuItem.addSelectionListener(new OpenSettingsListener(this));
        // Edit takes Enter directly, while duplicate and remove take their accelerators from the
        // ShortcutBinder command ids.
        modifyMenuItem.setAccelerator(SWT.CR);
        modifyMenuItem.setImage(ImageRegistry.getImage(IconName.Edit));
        modifyMenuItem.setEnabled(!selectionEmpty);

        MenuItem cloneMenuItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        cloneMenuItem.setText("Duplicate selected units");
        cloneMenuItem.addSelectionListener(new ExportSettingsSelectionListener(this));
        ShortcutBinder.applyAccelerator(cloneMenuItem, CommandId.EXPORT_CLONE_UNIT);
        cloneMenuItem.setImage(ImageRegistry.getImage(IconName.Duplicate));
        // For example, with units selected but canDuplicate false, Duplicate is greyed while Edit
        // and Remove stay enabled.
        cloneMenuItem.setEnabled(!selectionEmpty && page.canDuplicate());

        MenuItem removeMenuItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        removeMenuItem.setText("Remove selected units");
        removeMenuItem.addSelectionListener(new RemoveUnitsListener(this));
        ShortcutBinder.applyAccelerator(removeMenuItem, CommandId.GENERAL_REMOVE_ITEM);
        removeMenuItem.setImage(ImageRegistry.getImage(IconName.Delete));
        removeMenuItem.setEnabled(!selectionEmpty);
    }
}

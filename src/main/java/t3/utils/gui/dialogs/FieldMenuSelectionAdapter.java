/*
 * Opens a new pop-up menu on the chooser dialog's shell each time its button is selected. The menu
 * offers adding all fields, only leaf fields, or only top-level fields. Each item's listener holds
 * this adapter, which gives it access to the dialog and the anchors. The menu appears at the
 * anchor button's top-left corner.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.widgets.SwtUtils;

class FieldMenuSelectionAdapter extends SelectionAdapter {
    final FieldChooserDialog parentPanel;
    final Composite anchorComposite;
    final Button anchorButton;
    FieldMenuSelectionAdapter(final FieldChooserDialog chooserDialog,
                              final Composite anchorComposite,
                              final Button anchorButton) {
        super();
        parentPanel = chooserDialog;

        this.anchorComposite = anchorComposite;
        this.anchorButton = anchorButton;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final Menu addFieldsMenu = new Menu(parentPanel.getShell(), SWT.POP_UP);
        SwtUtils.prepareMenu(anchorComposite, addFieldsMenu);

        final MenuItem addAllFieldItem = new MenuItem(addFieldsMenu, SWT.PUSH);
        // The "&" marks the mnemonic letters: A, L and T for the three items.
        addAllFieldItem.setText("&Add All Fields");
        addAllFieldItem.addSelectionListener(new AddFromDocumentListener(this));

        final MenuItem addLeafFieldsOnlyItem = new MenuItem(addFieldsMenu, SWT.PUSH);
        addLeafFieldsOnlyItem.setText("Add &Leaf Fields Only (omit parent fields)");
        addLeafFieldsOnlyItem.addSelectionListener(new AddLeafFieldsListener(this));

        final MenuItem addTopLevelFieldsOnlyItem = new MenuItem(addFieldsMenu, SWT.PUSH);
        addTopLevelFieldsOnlyItem.setText("Add &Top-Level Fields Only");
        addTopLevelFieldsOnlyItem.addSelectionListener(new AddTopLevelFieldsListener(this));

        // toDisplay(0, 0) turns the button's origin into screen coordinates, which
        // Menu.setLocation expects.
        addFieldsMenu.setLocation(anchorButton.toDisplay(0, 0));
        addFieldsMenu.setVisible(true);
    }
}

package t3.eldanex.gui.bookmarks;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.ComponentActionType;
import app.eldanex.gui.DragAndDropComposite;

/**
 * The target field of the query dialogs: shows the target collection, opens the target dialog
 * when clicked, takes a collection dropped on it, and offers removing the target in its menu.
 */
class TargetTreeViewer extends DragAndDropComposite {

    final TargetSelector owner;

    TargetTreeViewer(TargetSelector owner, Composite parent, ComponentActionType type,
            Supplier<StyledString> descriptionSupplier, Runnable clickAction, Runnable rescanAction,
            Runnable scanMethodAction, Runnable copyPathAction, Consumer<List> onDropHandler,
            boolean scanMethodInProgress, boolean rescanInProgress, boolean showMenuIcon) {
        super(parent, type, descriptionSupplier, clickAction, rescanAction, scanMethodAction, copyPathAction,
                onDropHandler, scanMethodInProgress, rescanInProgress, showMenuIcon);
        this.owner = owner;
    }

    /**
     * The menu gets the selector's remove entry instead of the scan entries. The super
     * constructor builds the menu before the owner is set, so the entry is added right after.
     */
    @Override
    protected void populateMenu(Menu menu) {
        menu.getDisplay().asyncExec(() -> {
            if (!menu.isDisposed()) {
                owner.createMenuItem(menu);
            }
        });
    }
}

package app.sharing.folder;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * EditingSupport for the folders. Editing passes the folder to the consumer
 * and refreshes the owner instead of opening a cell editor.
 * 
 */
class FolderEditingSupport extends EditingSupport {
	final Consumer folderConsumer;
	final InvitationsPanel owner;
    
    FolderEditingSupport(InvitationsPanel owner, ColumnViewer viewer, Consumer folderConsumer) {
        super(viewer);
        this.owner = owner;
        this.folderConsumer = folderConsumer;
    }
    
    @Override
    protected CellEditor getCellEditor(Object object) {
        if (object instanceof FolderItem) {
        	folderConsumer.accept(((FolderItem) object).getFolder());
        	owner.refresh();
        }
        return null;
    }

    @Override
    protected boolean canEdit(Object object) {
        // Only folder rows can be activated.
        return (object instanceof FolderItem);
    }

    /**
     * No editor is created, so there is never a value to read or write.
     */
    @Override
    protected Object getValue(Object ruleItem) {
        return null;
    }

    @Override
    protected void setValue(Object object, Object value) {
        // Do nothing
    }
}

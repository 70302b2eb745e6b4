package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ExportTreeViewer;
import app.utils.connman.OpenConnection;

/**
 * The tree of one connection's databases and collections, to pick the target collection of an
 * export or import in (see ExportTargetDialog).
 */
public class TargetTreeViewer extends ExportTreeViewer {

    /** Rows shown without scrolling. */
    private static final int PAGE_SIZE = 12;

    public TargetTreeViewer(Composite parent, boolean multiSelect, Consumer<IStructuredSelection> onSelectionChanged,
            OpenConnection connection) {
        super(parent, multiSelect, PAGE_SIZE, onSelectionChanged, connection);
    }
}

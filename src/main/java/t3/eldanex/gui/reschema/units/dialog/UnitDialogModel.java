package t3.eldanex.gui.reschema.units.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionInfoBase;
import app.utils.gui.ConnectionTreeSelector;
import t3.eldanex.gui.changetype.ScanMethodPage;
import t3.eldanex.gui.reschema.CollectionSource;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.eldanex.gui.reschema.SourceItem;
import t3.utils.nodes.CollectionNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The "Add unit" wizard of the Reschema tab: the source collections of the new units (one unit
 * each), then the scan method they share.
 */
public class UnitDialogModel extends Wizard {

    private final ScanSettings scanSettings = new ScanSettings();
    private final List<SourceItem> sources = new ArrayList<>();
    private final ScanMethodPage scanPage = new ScanMethodPage(scanSettings, false, true, true);

    public UnitDialogModel() {
        setWindowTitle("Add reschema unit");
    }

    @Override
    public void addPages() {
        addPage(new SourcePage());
        addPage(scanPage);
    }

    @Override
    public boolean performFinish() {
        return !sources.isEmpty() && scanPage.isPageComplete();
    }

    /** The scan method chosen for the new units. */
    public ScanSettings getSources() {
        return scanSettings;
    }

    /** The source collections chosen, one per new unit. */
    public List<SourceItem> getTarget() {
        return sources;
    }

    /**
     * Picks the source collections in the tree of the connection selected in the main window.
     */
    private final class SourcePage extends WizardPage {

        SourcePage() {
            super("sourcePage");
            setTitle("Source collections");
            setDescription("Select the collections to reschema; each becomes a unit");
            setPageComplete(false);
        }

        @Override
        public void createControl(Composite parent) {
            Composite container = new Composite(parent, SWT.NONE);
            container.setLayout(GridLayoutBuilder.create().build());
            container.setLayoutData(GridDataBuilder.create().grab(true, true).build());

            ConnectionInfoBase selected = AppWindow.getInstance().getConnectionTree().getSelectedEntry();
            OpenConnection connection = selected == null ? null
                : AppWindow.getInstance().getConnectionManager().loadConnection(selected.getId(), false);
            new ConnectionTreeSelector(container, true, (Consumer<IStructuredSelection>) this::onSelectionChanged, connection);
            setControl(container);
        }

        /** Every selected collection (or view) becomes a source; other nodes are left out. */
        private void onSelectionChanged(IStructuredSelection selection) {
            sources.clear();
            for (Object element : selection.toList()) {
                if (element instanceof CollectionNode) {
                    CollectionNode node = (CollectionNode) element;
                    sources.add(new CollectionSource(node.getConnection().getId(), node.getDatabaseName(), node.getName()));
                }
            }
            setPageComplete(!sources.isEmpty());
        }
    }
}

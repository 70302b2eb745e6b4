/*
 * Wizard page that hosts a TaskLoadPanel over a given selection, with its title and description
 * taken from TaskLoadPanel. The panel reports its chosen tasks to onSelectionChanged, which keeps
 * the single chosen task for getSelectedDocument and refreshes the wizard buttons. updateCallback
 * is passed to the panel unchanged.
 */
package t3.utils.export.wizard.page;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.task.AbstractTask;
import t3.utils.export.dialogs.wizard.common.TaskLoadPanel;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class LoadingPage extends AbstractWizardPage {

    private Set selection;
    private AbstractTask selectedDocument;
    private Runnable updateCallback;

    public LoadingPage(Set selection, Runnable r) {
        super("load_page");
        setTitle(TaskLoadPanel.getTitle());
        setDescription(TaskLoadPanel.describeSelection(selection));
        this.selection = selection;
        this.updateCallback = r;
    }

    @Override
    public void createPageContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        parent.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        createHeader(parent, getTitle(), getDescription());

        Composite buttonPanel = new Composite(parent, SWT.NONE);
        buttonPanel.setLayout(GridLayoutBuilder.create().extendedMargins(15, 15, 0, 6).spacing(-1, 10).build());
        buttonPanel.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());

        // The panel receives the callback and selection stored by the constructor, and it drives
        // onSelectionChanged.
        new TaskLoadPanel(buttonPanel, this::onSelectionChanged, updateCallback,
                selection);

        setControl(parent);
    }


    private void onSelectionChanged(List selection) {

        // Exactly one chosen entry is kept, while none or several reset the field to null. The
        // cast expects the panel to report AbstractTask instances.
        if (selection.size() != 1) {
            selectedDocument = null;
        } else {
            selectedDocument = (AbstractTask) selection.get(0);

        }
        // Makes the container re-check page completion after the chosen task changes.
        getWizard().getContainer().updateButtons();

    }

    /**
     * Null until the panel has reported exactly one selected entry, and again after any selection
     * of a different size.
     */
    public AbstractTask getSelectedDocument() {
        return selectedDocument;
    }
}

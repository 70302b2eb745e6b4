/*
 * Wizard page that hosts a field-selection editor for the source database and stores the mappings
 * it reports in the shared model. Each editor callback replaces the model's map and refreshes the
 * container's buttons.
 */
package t3.eldanex.gui.migration.reschema;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.reschema.CheckState;
import t3.eldanex.gui.reschema.migration.FieldSelectionEditor;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class FieldSelectionPage extends AbstractWizardPage {

    private AddCollectionModel model;
    private FieldSelectionEditor fieldsEditor;

    protected FieldSelectionPage(AddCollectionModel model) {
        super("Add target collection");
        setTitle("Select fields to add");
        setDescription("The chosen fields will be available for editing in the Reschema target. " +
                "Missing fields can be added at a later stage.");
        this.model = model;
    }

    @Override
    protected void createPageContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().margins(0,0).build());
        parent.setLayout(GridLayoutBuilder.create().margins(0,0).build());

        // create page header
        createHeader(parent, getTitle(), getDescription());

        // create content container
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(GridLayoutBuilder.create().extendedMargins(15,15,0,6).spacing(-1,15).build());
        c.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.FILL).grab(true,true).build());

        // The whole map is replaced rather than merged, so the model holds the editor's latest
        // report.
        fieldsEditor = new FieldSelectionEditor(c, model.getSourceDatabase(), (Consumer<Map>) fieldMappings -> {
            model.setFieldMappings(fieldMappings);
            getWizard().getContainer().updateButtons();
        });
    }

    @Override
    public void refresh() {
        fieldsEditor.populateTree();
    }

    @Override
    public boolean isPageComplete() {
        // Two fields both UNCHECKED make allMatch true and the page incomplete; switching one to
        // any other state completes it. An empty map is incomplete as well.
        return !model.getFieldMappings()
                .values()
                .stream().allMatch(s -> s.equals(CheckState.UNCHECKED));
    }
}

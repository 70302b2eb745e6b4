/*
 * Three-step wizard: pick the target collection, pick fields, then optionally pick a related
 * collection. The pages share one model and reach each other through the package-visible fields
 * set in addPages. Their navigation overrides read those fields, so addPages must run before any
 * navigation. Results are read through delegating getters.
 */
package t3.eldanex.gui.migration.reschema;

import java.util.List;
import java.util.Map;

import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.reschema.SourceItem;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.utils.gui.dialogs2.BaseWizard;

public class AddTargetWizard extends BaseWizard {

    AddCollectionModel model;
    SourceCollectionPage sourcePage;
    FieldSelectionPage targetPage;
    RelatedCollectionPage relatedPage;

    public AddTargetWizard(SourceItem sourceCollection,
                           RootNode sourceDatabase,
                           List collections) {
        model = new AddCollectionModel(sourceCollection, sourceDatabase, collections);
    }

    @Override
    public void addPages() {
        sourcePage = new SourceCollectionStartPage(this, model);
        addPage(sourcePage);
        targetPage = new ConditionalTargetPage(this, model);
        addPage(targetPage);
        relatedPage = new RelatedPage(this, model);
        addPage(relatedPage);
    }

    @Override
    public String getWindowTitle() {
        return "Add target collection";
    }

    @Override
    public boolean canFinish() {
        // With no existing references there is no related step, so Finish needs only the field
        // page to be current and complete. Otherwise the related page must be current and both
        // later pages complete. The first page's completeness is not checked here.
        if (model.getCollections().size() == 0)
            // don't require details if unrelated
            return getContainer().getCurrentPage() != null &&
                    getContainer().getCurrentPage().equals(targetPage) &&
                    targetPage.isPageComplete();
        else
            return getContainer().getCurrentPage() != null &&
                   getContainer().getCurrentPage().equals(relatedPage) &&
                   targetPage.isPageComplete() &&
                   relatedPage.isPageComplete();
    }

    public OpenConnection getConnection() {
        return model.getConnection();
    }

    public String getSchema() {
        return model.getSchema();
    }

    public String getCollectionName() {
        return model.getCollectionName();
    }

    public Map getFieldMappings() {
        return model.getFieldMappings();
    }

    public RelationType getRelationType() {
        return model.getRelationType();
    }

    public CollectionRef getRelatedReference() {
        return model.getRelatedReference();
    }

    public boolean isTargetExists() {
        return model.isTargetExists();
    }

}

/*
 * Single-page wizard for choosing the collection a field is extracted into. It owns one model that
 * it shares with its page. Callers read the chosen connection, schema, collection, related
 * reference and existence flag through the delegating getters.
 */
package t3.eldanex.gui.migration.extract;

import java.util.List;

import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.utils.gui.dialogs2.BaseWizard;

public class ExtractFieldWizard extends BaseWizard {

    private ExtractFieldModel model;
    private TargetCollectionPage targetPage;

    public ExtractFieldWizard(RootNode database, List collectionRefs, CollectionRef relatedReference) {
        model = new ExtractFieldModel(database, collectionRefs, relatedReference);
        setWindowTitle("Extract field");
    }

    @Override
    public void addPages() {
        targetPage = new LastTargetPage(this, model);
        addPage(targetPage);
    }

    @Override
    public boolean canFinish() {
        // Finish needs a displayed page and a complete target page. The null check covers the
        // moment before the container shows any page.
        return getContainer().getCurrentPage() != null &&
               targetPage.isPageComplete();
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

    public CollectionRef getRelatedReference() {
        return model.getRelatedReference();
    }

    public boolean isTargetExists() {
        return model.isTargetExists();
    }
}

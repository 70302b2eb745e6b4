package t3.eldanex.gui.reschema.dialogs.merge;

import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.eldanex.gui.merge.MergeWizard;
import t3.eldanex.gui.reschema.SourceItem;

/**
 * The merge wizard opened from the source's "Change/merge source" link: the new source or the
 * collection to merge is picked in the wizard.
 */
public class MergeSourceWizard extends MergeWizard {

    public MergeSourceWizard(RootNode sourceDocument, SourceItem source, OpenConnection connection, String database,
            String collection) {
        super(sourceDocument, source, connection, database, collection, null, connection != null);
    }

    /** The merge chosen (merge mode). */
    public MergeChange getMergeChange() {
        return new MergeChange(getMergeSpec());
    }
}

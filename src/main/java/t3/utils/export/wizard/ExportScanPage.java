/*
 * Last page of ExportWizard's scan flow. It has no next page, and Back returns to the connection
 * page when the source type is a connection tree item, otherwise to the query page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.reschema.ScanSettings;
import t3.eldanex.gui.changetype.ScanMethodPage;
import t3.utils.export.dialogs.wizard.common.ExportSource;

class ExportScanPage extends ScanMethodPage {
    final ExportWizard owner;
    ExportScanPage(ExportWizard owner, ScanSettings scanSettings, boolean allowUnique, boolean allowCount, boolean allowIds) {
        super(scanSettings, allowUnique, allowCount, allowIds);
        this.owner = owner;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // sourceType is compared with equals, so it must be non-null when Back is evaluated.
        if(owner.model.sourceType.equals(ExportSource.CONNECTION_TREE_ITEM)){
            return owner.connectionPage;
        }
        return owner.queryPage;
    }
}

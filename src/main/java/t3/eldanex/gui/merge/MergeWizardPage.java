/*
 * Scan-settings step of the merge wizard, with navigation that depends on the source mode. In
 * change-source mode it has no next page and goes back to the change-source page. Otherwise, when
 * asked for its next page, it starts the preview load and goes back to the field page.
 */
package t3.eldanex.gui.merge;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.reschema.ScanSettings;
import t3.eldanex.gui.changetype.ScanMethodPage;

class MergeWizardPage extends ScanMethodPage {
 final MergeWizard section;

 MergeWizardPage(MergeWizard wizard, ScanSettings settings, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
  super(settings, firstFlag, secondFlag, thirdFlag);
  this.section = wizard;
  
 }

 @Override
 public IWizardPage getNextPage() {
  if (this.section.model.getSourceMode() == MergeSourceMode.CHANGE_SOURCE) {
   return null;
  }
  this.section.previewPage.loadPreview();
  return this.section.previewPage;
 }
 
 @Override
 public IWizardPage getPreviousPage() {
  if (this.section.model.getSourceMode() == MergeSourceMode.CHANGE_SOURCE) {
   return this.section.changeSourcePage;
  }
  return this.section.fieldPage;
 }
}

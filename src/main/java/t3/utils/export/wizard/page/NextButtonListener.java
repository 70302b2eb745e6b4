/*
 * Listener for the Next button of ExportWizardDialog. If the current page is an
 * AbstractWizardPage, its canProceed must return true before the dialog jumps to its loading page.
 * Any other page jumps there directly when a loading page exists.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs2.AbstractWizardPage;

class NextButtonListener extends SelectionAdapter {
    final ExportWizardDialog wizard;
    NextButtonListener(ExportWizardDialog owner){
        this.wizard = owner;
    }
    public void widgetSelected(SelectionEvent event) {
      if(wizard.getCurrentPage() instanceof AbstractWizardPage page){
          try {
              boolean keepGoing = page.canProceed();
              // A false answer keeps the current page, with no message shown here.
              if(!keepGoing){
                  return;
              }

              if(wizard.loadingPage!=null){
                  wizard.showPage(wizard.loadingPage);

              }
          } catch ( Exception e){
              // A failure in canProceed or showPage is logged and shown in an error dialog instead
              // of propagating out of the listener.
              Logger.error(e);
              DialogUtils.showError(wizard.getShell(), "Error", e);
          }

       }  else if(wizard.loadingPage!=null){
          wizard.showPage(wizard.loadingPage);
      }

    }
}

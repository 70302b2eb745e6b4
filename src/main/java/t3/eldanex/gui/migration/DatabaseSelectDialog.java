/*
 * Modal dialog that lists database names in a one-column table and returns the chosen one.
 * updateSelection copies the first selected row's text into selectedName and enables OK only while
 * a row is selected. It runs when the dialog initializes and on each double-click, and a
 * double-click on a row also closes the dialog with OK. Callers read the result through
 * getSelectedName once the dialog has closed.
 */
package t3.eldanex.gui.migration;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class DatabaseSelectDialog extends BaseDialog
{
   /**
    * Null until a row has been picked. An emptied selection does not clear it; only the OK
    * button's state changes then.
    */
   private String selectedName;

   private List databases;
   private TableViewer tableViewer;

   protected DatabaseSelectDialog(Shell parentShell, List databases)
   {
      super(parentShell);
      this.databases = databases;
   }

   @Override
   protected void configureShell(Shell newShell)
   {
      super.configureShell(newShell);
      newShell.setText("Select a Database");
   }

   @Override
   protected Control createDialogArea(Composite parent)
   {

      Composite dialogArea = new Composite(parent, SWT.NONE);
      dialogArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
      dialogArea.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).extendedMargins(8, 8, 15, 0).create());

      Label collectionLabel = new Label(dialogArea, SWT.NONE);
      collectionLabel.setText("Please select a database:");
      collectionLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(true, false)
                                                   .create());

      ListTableComposite compoiste = new ListTableComposite(dialogArea, SWT.BORDER);

      // The 300 by 200 hint sets the list's preferred size, and grab lets it grow with the dialog.
      compoiste.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(300, 200).create());

      // The composite has already set an array content provider, so the list of databases can be
      // passed to setInput as is.
      tableViewer = compoiste.getViewer();
      tableViewer.getTable().addSelectionListener(new TableSelectionListener(this));

      Image tableImage = ImageRegistry.getImage(IconName.Database);
      // The composite wraps this provider before installing it on its name column.
      compoiste.setLabelProvider(new DatabaseLabelProvider(this, tableImage));

      // The double-click handler reads the current selection itself instead of relying on the
      // stored name, and presses OK only if a name is set.
      tableViewer.addDoubleClickListener(event -> {
         updateSelection();
         if (selectedName != null)
         {
            okPressed();
         }

      });

      tableViewer.setInput(databases);

      tableViewer.getTable().setFocus();
      return dialogArea;
   }

   @Override
   protected void initializeValues()
   {
      // Runs the same check as a selection change, so OK starts enabled or disabled to match the
      // table.
      updateSelection();
   }

   protected void updateSelection()
   {
      TableItem[] selection = tableViewer.getTable().getSelection();

      if (selection != null && selection.length > 0)
      {
         // Only the first selected row counts, and its text as drawn by the label provider becomes
         // the result.
         selectedName = selection[0].getText();
         getButton(IDialogConstants.OK_ID).setEnabled(true);
      } else
      {
         getButton(IDialogConstants.OK_ID).setEnabled(false);
      }
   }

   public String getSelectedName()
   {
      return selectedName;
   }
}

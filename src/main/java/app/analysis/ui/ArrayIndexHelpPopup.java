/*
 * Popup shell that explains the per-index array analysis option. The caller positions it with
 * moveTo and opens it with show, which also gives it focus. When that focus is lost,
 * PopupFocusLostListener disposes the shell, so an instance can be shown only once.
 */
package app.analysis.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class ArrayIndexHelpPopup {
   final Shell shell;

   public ArrayIndexHelpPopup(Shell parent) {
      this.shell = new Shell(parent, 68);
      this.shell.setBackground(parent.getDisplay().getSystemColor(29));
      this.shell.setLayout(GridLayoutBuilder.createGrid().columns(1).equalWidth(false).build());
      // The 300 by 250 base size is scaled through SwtUtils for the display's scaling.
      this.shell.setSize(SwtUtils.scaleX(300), SwtUtils.scaleY(250));
      Label instruction = new Label(this.shell, SWT.WRAP);
      instruction.setText("For an array field, the default analysis will summarize all of the field's array elements across all documents into one result node.\n\nSelect this option if you also want to generate analysis results for array elements on a per-index basis across documents:\ni.e. always compare all found field[0] instances across all documents, all found field[1] instances, etc.\n\n(This option may need significantly more memory)");
      // The label grabs space in both directions so the wrapped text fills the fixed shell size.
      instruction.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
      this.shell.addFocusListener(new PopupFocusLostListener(this));
   }

   public void moveTo(int x, int y) {
      this.shell.setLocation(x, y);
   }

   public void show() {
      this.shell.setVisible(true);
      // Focus is required here because losing it later is what closes the popup.
      this.shell.setFocus();
   }
}

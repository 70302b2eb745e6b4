package app.analysis.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The progress of the editor's analysis under its buttons: the log of what the analysis is doing,
 * and a Cancel button, enabled while it runs, that stops it.
 */
class AnalysisTask extends Composite {
   final AnalysisEditor owner;
   final Label log;
   final Button cancelButton;

   AnalysisTask(AnalysisEditor owner, Composite parent) {
      super(parent, SWT.NONE);
      this.owner = owner;
      this.setLayout(GridLayoutBuilder.createColumns().columns(2).margins(0, 0, 0, 0).build());
      this.log = new Label(this, SWT.WRAP);
      this.log.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      this.cancelButton = new Button(this, SWT.PUSH);
      this.cancelButton.setText("Cancel");
      this.cancelButton.setEnabled(false);
      this.cancelButton.addSelectionListener(new CancelListener(this));
   }

   /**
    * Replaces the log with the text; the Cancel button is enabled while the analysis runs.
    */
   void setLog(String text, boolean running) {
      this.log.setText(text);
      this.cancelButton.setEnabled(running);
      this.owner.container.layout(true, true);
   }

   /** Adds the text at the end of the log. */
   void appendLog(String text) {
      this.log.setText(this.log.getText() + text);
      this.owner.container.layout(true, true);
   }
}

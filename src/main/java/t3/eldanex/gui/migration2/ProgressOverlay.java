/*
 * Shows a busy indicator, an indeterminate progress bar beside a message, in a bordered panel
 * added to the given placeholder. It starts hidden, and showProgress and hideProgress toggle both
 * widgets together.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

class ProgressOverlay {

  private final Composite panel;
  private final Label messageLabel;
  private final ProgressBar progressBar;

  ProgressOverlay(Composite placeholder) {
    this.panel = new Composite(placeholder, SWT.NONE);
    panel.setLayoutData(GridDataBuilder.create().build());
    panel.setLayout(GridLayoutBuilder.create().margins(6, 6, 5, 6).columns(2).build());
    panel.addPaintListener((PaintEvent e) -> SwtUtils.paintBorder(e.gc, panel, false, true, true, true));

    this.progressBar = new ProgressBar(panel, SWT.INDETERMINATE);
    // Sets a width hint of 100 pixels and leaves the height at the default.
    progressBar.setLayoutData(GridDataBuilder.create().hint(100, -1).build());

    this.messageLabel = new Label(panel, SWT.NONE);
    messageLabel.setLayoutData(GridDataBuilder.create().build());

    hideProgress();
  }

  void showProgress(String message) {
    progressBar.setVisible(true);
    messageLabel.setVisible(true);
    messageLabel.setText(message);
    // Re-lays out the panel so the label is resized to the new message.
    panel.layout();
  }

  void hideProgress() {
    progressBar.setVisible(false);
    messageLabel.setVisible(false);
    // Clears the text so an old message is not left in the hidden label.
    messageLabel.setText("");
    panel.layout();
  }
}

/*
 * Shows connection progress inline as a row in the parent composite, holding a cancel tool item,
 * an indeterminate progress bar and a message label. Reported messages go both into an
 * UpdateQueue, which answers getLastMessage, and onto the label on the UI thread. Both done and
 * complete dispose the row and relayout the parent, but only complete then runs the completion
 * handlers. The cancel item starts with a default listener that setCancelListener can swap for a
 * deferred one, and fireCancel triggers whatever listener is attached.
 */
package app.utils.connman;

import java.util.LinkedHashSet;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ProgressIndicator implements ConnectionProgress {

  private final Composite parent;
  private final SelectionAdapter cancelListener;
  private ToolItem cancelItem;
  Composite container;
  private ToolBar toolBar;
  private Label messageLabel;
  /**
   * Insertion-ordered, so handlers run in the order they were added, and adding the same handler
   * twice keeps a single entry.
   */
  private final LinkedHashSet completionHandlers = new LinkedHashSet<>();
  private final UpdateQueue updateQueue = new UpdateQueue();

  public ProgressIndicator(Composite parent) {
    this.parent = parent;
    this.cancelListener = new CancelSelectionListener(this);
    createControls();
  }

  @Override
  public String getLastMessage() {
    return updateQueue.getLastMessage();
  }

  @Override
  public void report(String message) {
    // Once the parent is disposed, reports are neither queued nor shown.
    if (SwtUtils.isDisposed(parent)) return;
    updateQueue.report(message);
    updateMessage(message);
  }

  @Override
  public void addUpdate(String message, boolean error, Throwable t, boolean notApplicable) {
    updateQueue.addUpdate(message, error, t, notApplicable);
  }

  @Override
  public void done() {
    updateQueue.done();
    // Disposal runs later on the UI thread, and the disposed check keeps it harmless when done and
    // complete both schedule it.
    SwtUtils.runAsync(() -> {
      if (!SwtUtils.isDisposed(container)) {
        container.dispose();
        parent.layout(true);
      }
    });
  }

  public void addCompletionHandler(CompletionAction h) {

    completionHandlers.add(h);
  }

  public void fireCancel() {

    // Returns quietly when the row or cancel item is already gone.
    if (SwtUtils.isDisposed(container) || SwtUtils.isDisposed(cancelItem))
      return;
    // A synthetic Selection event reaches the same listeners a user click would, so a programmatic
    // cancel takes the same path.
    cancelItem.notifyListeners(SWT.Selection, new Event());
  }

  public void complete() {

    SwtUtils.runAsync(() -> {
      if (!SwtUtils.isDisposed(container)) {
        container.dispose();
        parent.layout(true);
      }
      // Handlers run only after the row is removed, inside the same UI-thread runnable.
      completionHandlers.forEach((Consumer<CompletionAction>) Runnable::run);
    });
  }

  public void setCancelListener(Consumer h) {

    if (SwtUtils.isDisposed(cancelItem))
      return;
    // Only the default listener is removed, so a deferred listener added by an earlier call stays
    // attached alongside the new one.
    cancelItem.removeSelectionListener(cancelListener);
    cancelItem.addSelectionListener(new DeferredSelectionListener(this, h));
  }

  private void createControls() {

    container = SwtUtils.create(parent, 3, false, false, false, false);
    toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(container);
    toolBar.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).build());
    cancelItem = new ToolItem(toolBar, SWT.PUSH);
    cancelItem.setImage(ImageRegistry.get(IconName.Cancel));
    cancelItem.addSelectionListener(cancelListener);
    Composite progressContainer = new Composite(container, SWT.NONE);
    // The bar keeps a 250-pixel width hint and does not grab, so the label, which grabs, takes the
    // remaining width.
    progressContainer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).size(250, -1).build());
    progressContainer.setLayout(GridLayoutBuilder.createCompact().columns(1).equalWidth(false).spacing(0, 0).margins(0, 0).padding(0, 0, 0, 0).build());
    ProgressBar progBar = new ProgressBar(progressContainer, SWT.INDETERMINATE);
    progBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
    messageLabel = new Label(container, SWT.NONE);
    messageLabel.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).span(1, 1).grab(true, false).build());
  }

  private void updateMessage(String message) {
    SwtUtils.runAsync(() -> {
      if (!SwtUtils.isDisposed(container)) {
        // The ellipsis is appended here, so callers pass the bare message.
        messageLabel.setText(message + "...");
        container.layout(true);
        parent.layout(true);
      }
    });
  }
}

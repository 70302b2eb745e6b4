/*
 * Modal dialog tracking a multi-step connection: a header with heading, icon and status, a
 * progress bar, and a details table listing each operation with its state and any error text.
 * Producers call report, addUpdate and done; these feed an UpdateQueue, and open starts a
 * processor thread that takes ProgressUpdate items from the queue and applies each on the UI
 * thread through syncExec. With autoOpen set, the first report can open the dialog itself. When
 * done, it either closes or enables OK and shows a full bar. Escape or the shell's Close event
 * runs the cancel handlers; disposing the dialog area runs the close listeners and stops the
 * processor.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.Platform;
import app.utils.ExceptionMessages;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ProgressTrackerDialog extends BaseDialog implements ConnectionProgress {

  /**
   * Run when the dialog area is disposed.
   */
  private final LinkedHashSet closeListeners = new LinkedHashSet<>();
  /**
   * Run on the shell's Close event and on Escape.
   */
  final LinkedHashSet cancelHandlers = new LinkedHashSet<>();
  /**
   * Set by open; it blocks a second open and gates both showUpdate and the auto-open in report.
   */
  boolean opened = false;
  private boolean finished = false;
  private boolean autoOpen = true;
  /**
   * Set by the cancel handler registered in the constructor; once true, report no longer
   * auto-opens and done no longer enables OK.
   */
  private boolean ready = false;
  private boolean detailsVisible;
  private boolean closeWhenDone;
  private Image icon;
  private String heading = "";
  private String statusText = "";
  private Button detailsButton;
  private Label messageLabel;
  SplitPane detailsPane;
  private Table operationTable;
  /**
   * One read-only error box per update that carried an error.
   */
  private Map errorTexts = new HashMap<>();
  private StackLayout stackLayout;
  private ProgressBar progressBar;
  private UpdateQueue updateQueue = new UpdateQueue();
  /**
   * Maps an update to its table row, so an update that matches an earlier key rewrites that row
   * instead of adding another.
   */
  private Map itemsByUpdate = Collections.synchronizedMap(new HashMap());
  private Thread processorThread = null;
  /**
   * Volatile because it is cleared on the UI thread or by stopProgress while the processor loop
   * reads it.
   */
  private volatile boolean running = true;

  public ProgressTrackerDialog(Shell shell, boolean detailsVisible) {
    super(shell);
    this.detailsVisible = detailsVisible;
    // When details are shown from the start, the dialog stays open after done so the table can be
    // read.
    this.closeWhenDone = !detailsVisible;
    // The auto-open in report switches this to false before opening.
    setBlockOnOpen(true);
    setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    setDialogTitle("Connecting");
    icon = ImageRegistry.get(IconName.Server);
    statusText = "Connecting...";
    // After a cancel, report stops auto-opening and done leaves the OK button disabled.
    addCancelHandler(() -> ready = true);
  }

  public ProgressTrackerDialog(Shell shell) {

    this(shell, false);
  }

  @Override
  public void create() {

    super.create();
    // Closing the window through the title bar counts as a cancel.
    getShell().addListener(SWT.Close, event -> cancelHandlers.forEach((Consumer<CancelAction>) Runnable::run));
    // Escape is treated as a cancel too.
    getShell().addListener(SWT.Traverse, event -> {
      if (event.detail == SWT.TRAVERSE_ESCAPE) {
        Logger.debug("Escape pressed");
        cancelHandlers.forEach((Consumer<CancelAction>) Runnable::run);
      }
    });
  }

  @Override
  public boolean isReady() {
    return ready;
  }

  public void setHeadingAndStatus(String heading, String statusText) {

    setHeading(heading);
    setStatusText(statusText);
  }

  public void setHeading(String heading) {

    this.heading = Strings.nullToEmpty(heading);
  }

  public void setStatusText(String statusText) {

    this.statusText = Strings.nullToEmpty(statusText);
  }

  public void setConnectionTarget(ConnectionInfoBase target) {

    setHeadingAndStatus("Connecting to:", target.getName());
  }

  public void setIcon(Image icon) {

    this.icon = icon;
  }

  public void setAutoOpen(boolean autoOpen) {

    this.autoOpen = autoOpen;
  }

  public void setTitle(String title) {

    setDialogTitle(title);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {

    parent.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    // Toggle for the details area; DetailsToggleListener switches the visibility.
    detailsButton = createButton(parent, 3, "Show details", true);
    detailsButton.addSelectionListener(new DetailsToggleListener(this));
    // Needs detailsPane and messageLabel, which exist here because JFace builds the dialog area
    // before the button bar.
    setDetailsVisible(detailsVisible);
    // This spacer grabs the spare width and pushes OK and Cancel to the right; createButton adds a
    // grid column per button, but a plain label does not, so the column count is raised by hand.
    new Label(parent, SWT.NONE).setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    GridLayout layout = (GridLayout) parent.getLayout();
    layout.numColumns = layout.numColumns + 1;
    layout.makeColumnsEqualWidth = false;
    Button btnOk = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    // OK stays disabled until done enables it for a dialog that stays open.
    btnOk.setEnabled(false);
    btnOk.addSelectionListener(new OkSelectionAdapter(this));
    Button btnCancel = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    btnCancel.addSelectionListener(new DismissSelectionAdapter(this));
  }

  @Override
  protected Control createDialogArea(Composite parent) {

    Composite container = (Composite) super.createDialogArea(parent);
    container.setLayoutData(GridDataBuilder.createFilled().size(500, -1).grab(true, true).build());
    container.setLayout(GridLayoutBuilder.create().margins(10, 10).spacing(10, 10).build());
    // Close listeners run first; then the processor is stopped by clearing running and
    // interrupting its blocking take.
    container.addDisposeListener(event -> {
      Logger.debug("Disposing/Closing");
      closeListeners.forEach((Consumer<CloseAction>) Runnable::run);
      if (processorThread != null && processorThread.isAlive()) {
        running = false;
        processorThread.interrupt();
      }
    });
    Composite headerContainer = new Composite(container, SWT.NONE);
    headerContainer.setLayoutData(GridDataBuilder.createFilled().grab(true, false).build());
    headerContainer.setLayout(GridLayoutBuilder.create().spacing(10, 10).columns(2).build());
    // Heading and status rows appear only if set before the dialog is created; an empty string
    // leaves the row out.
    if (!heading.isEmpty()) {
      Label headingLabel = new Label(headerContainer, SWT.NONE);
      headingLabel.setLayoutData(GridDataBuilder.createFilled().span(2, 1).grab(true, false).build());
      headingLabel.setText(heading);
    }
    if (!statusText.isEmpty()) {
      Label iconLabel = new Label(headerContainer, SWT.NONE);
      iconLabel.setImage(icon);
      iconLabel.setLayoutData(GridDataBuilder.createFilled().align(SWT.BEGINNING, SWT.BEGINNING).build());
      Label statusTextLabel = new Label(headerContainer, SWT.NONE);
      statusTextLabel.setText(statusText);
    }
    Composite progressContainer = new Composite(container, SWT.NONE);
    progressContainer.setLayoutData(GridDataBuilder.createFilled().grab(true, false).build());
    progressContainer.setLayout(GridLayoutBuilder.create().spacing(10, 10).build());
    Composite progressHolder = new Composite(progressContainer, SWT.NONE);
    progressHolder.setLayoutData(GridDataBuilder.createFilled().grab(true, false).build());
    // A stack layout lets replaceProgressBar swap the indeterminate bar for a filled one in the
    // same place.
    stackLayout = new StackLayout();
    progressHolder.setLayout(stackLayout);
    progressBar = new ProgressBar(progressHolder, SWT.INDETERMINATE);
    stackLayout.topControl = progressBar;
    createDetailsContents(container);
    container.layout();
    return container;
  }

  protected void createDetailsContents(Composite parent) {

    messageLabel = new Label(parent, SWT.NONE);
    messageLabel.setLayoutData(GridDataBuilder.createFilled().grab(true, false).build());
    detailsPane = new SplitPane(parent, SWT.VERTICAL);
    detailsPane.setLayoutData(GridDataBuilder.createFilled().grab(true, true).size(700, 300).build());
    FixedSizeComposite axisContainer = new FixedSizeComposite(detailsPane, SWT.NONE);
    operationTable = (Table) WidgetFactory2.TABLE_FACTORY.create(axisContainer);
    // Owner-drawn rows so the text stays readable with the themed colours on Windows
    if (Platform.isWindows() && ThemeSettings.current.isOwnerDrawEnabled()) {
      // Clearing the foreground bit leaves the text to the PaintItem listener below.
      operationTable.addListener(SWT.EraseItem, event -> event.detail = event.detail & ~SWT.FOREGROUND);
      operationTable.addListener(SWT.PaintItem, event -> {
        TableItem item = (TableItem) event.item;
        if ((event.detail & SWT.SELECTED) != 0) {
          // Selected rows get their text drawn in a fixed system colour.
          event.gc.setForeground(item.getDisplay().getSystemColor(27));
          event.detail = event.detail & ~SWT.SELECTED;
        }
        String text = item.getText(event.index);
        Image image = item.getImage(event.index);
        // Centres the text vertically; for example, a 24-pixel row with 16-pixel text gives an
        // offset of 4.
        int yOffset = (event.height - event.gc.textExtent(text).y) / 2;
        int xOffset = 5;
        // With an image, it is drawn at the cell's left edge and the text moves from 5 to 25
        // pixels in to clear it.
        if (image != null) {
          event.gc.drawImage(image, event.x, event.y + 1);
          xOffset = 25;
        }
        event.gc.drawText(text, event.x + xOffset, event.y + yOffset, true);
      });
    }

    TableColumn column1 = new TableColumn(operationTable, SWT.NONE);
    column1.setText("Operation");
    TableColumn column2 = new TableColumn(operationTable, SWT.NONE);
    column2.setText("Status");
    TableColumnLayout layout = new TableColumnLayout();
    axisContainer.setLayout(layout);
    layout.setColumnData(column1, new ColumnWeightData(75));
    layout.setColumnData(column2, new ColumnWeightData(25));
    // On Linux, the table also gets a viewer whose columns use the label providers wrapped by
    // SwtUtils.
    if (Platform.isLinux()) {
      TableViewer tableViewer = new TableViewer(operationTable);
      TableViewerColumn c1 = new TableViewerColumn(tableViewer, column1);
      c1.setLabelProvider(SwtUtils.wrap(new ColumnLabelProvider()));
      TableViewerColumn c2 = new TableViewerColumn(tableViewer, column2);
      c2.setLabelProvider(SwtUtils.wrap(new ColumnLabelProvider()));
    }
  }

  protected void setDetailsVisible(boolean visible) {

    if (visible)
      detailsButton.setText("Hide details");
    else
      detailsButton.setText("Show details");
    ((GridData) detailsPane.getLayoutData()).exclude = !visible;
    detailsPane.setVisible(visible);
    ((GridData) messageLabel.getLayoutData()).exclude = visible;
    messageLabel.setVisible(!visible);
    // Relayout of the whole subtree before resizeShell picks up the new size.
    detailsPane.getParent().layout(true, true);
    resizeShell();
  }

  @Override
  public int open() {

    // A second open returns -1 without starting another processor thread.
    if (opened) {
      Logger.warn("Already open or opening");
      return -1;
    }

    opened = true;
    if (processorThread != null)
      Logger.warn("Thread already exists");
    // The thread starts before super.open, which blocks when blockOnOpen is true, so updates are
    // applied while the dialog runs.
    processorThread = new ProcessorThread(this, this::processUpdates, "ProgressTrackerDialog.ProgressProcessor");
    processorThread.start();
    int result = super.open();
    // The interrupt only wakes a pending take; the loop continues while running is true, so a
    // non-blocking open, as in report's auto-open, does not stop processing.
    Thread thread = processorThread;
    if (thread != null)
      thread.interrupt();
    return result;
  }

  // Runs on the processor thread and hands queued updates to the UI thread
  private void processUpdates() {

    do {
      try {
        // Blocks until the queue holds an update.
        ProgressUpdate update = (ProgressUpdate) updateQueue.getQueue().take();
        // A close request closes the dialog on the UI thread and ends the loop.
        if (update.closeDialog) {
          Display.getDefault().syncExec(() -> close());
          break;
        }

        // syncExec waits for each update to be applied, so rows change in queue order; updates are
        // skipped until the dialog is opened.
        Display.getDefault().syncExec(() -> {
          if (opened)
            showUpdate(update);
        });
      } catch (SWTException e) {
        break;
      } catch (InterruptedException e) {
      }
    } while (running);
    // Cleared so that open and stopProgress skip interrupting a thread that has ended.
    processorThread = null;
  }

  private void showUpdate(ProgressUpdate update) {

    // Updates arriving after the table is disposed are ignored.
    if (operationTable.isDisposed()) return;
    TableItem item = (TableItem) itemsByUpdate.get(update);
    if (item == null) {
      item = new TableItem(operationTable, SWT.NONE);
      itemsByUpdate.put(update, item);
    } else if (item.isDisposed())
      return;

    item.setText(0, update.operation);
    item.setForeground(0, Theme.color("text", getShell().getDisplay().getSystemColor(2)));
    // State column: a null success shows In progress; otherwise notApplicable shows n/a whether
    // success is true or false, and only the remaining cases show OK or Failed.
    if (update.success == null) {
      item.setForeground(1, Theme.color("progress-tracker-in-progress", Display.getCurrent().getSystemColor(10)));
      item.setText(1, "In progress");
    } else if (update.success) {
      if (update.notApplicable) {
        item.setForeground(1, ThemeSettings.current.isDark() ? getShell().getDisplay().getSystemColor(15) : getShell().getDisplay().getSystemColor(16));
        item.setText(1, "n/a");
      } else {
        item.setForeground(1, Theme.color("progress-tracker-ok", Display.getCurrent().getSystemColor(6)));
        item.setText(1, "OK");
      }
    } else if (update.notApplicable) {
      item.setForeground(1, ThemeSettings.current.isDark() ? getShell().getDisplay().getSystemColor(15) : getShell().getDisplay().getSystemColor(16));
      item.setText(1, "n/a");
    } else {
      item.setForeground(1, Theme.color("progress-tracker-failed", Display.getCurrent().getSystemColor(3)));
      item.setText(1, "Failed");
    }
    // Selecting the row keeps the latest operation in view.
    operationTable.setSelection(item);
    // The message label shows FAILED only when success is FALSE and the step is not n/a.
    if (update.success != Boolean.FALSE || update.notApplicable)
      messageLabel.setText(update.operation + "  ...");
    else
      messageLabel.setText("FAILED: " + update.operation);
    // Errors on steps marked n/a are neither logged nor shown.
    if (update.error != null && !update.notApplicable) {
      Logger.error(update.error, "Update is {0}", update);
      Text errorText = (Text) errorTexts.get(update);
      if (errorText == null) {
        errorText = new Text(detailsPane, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        errorText.setLayoutData(GridDataBuilder.createFilled().grab(true, false).build());
        // The last split weight is doubled for each new error box; for example, {50, 50} becomes
        // {50, 100}.
        int[] weights = detailsPane.getWeights();
        weights[weights.length - 1] = weights[weights.length - 1] * 2;
        detailsPane.setWeights(weights);
        errorTexts.put(update, errorText);
      }

      // A ConnectionException message is shown as it is; other errors go through
      // ExceptionMessages.format.
      if (update.error instanceof ConnectionException)
        errorText.setText(update.error.getMessage());
      else
        errorText.setText(ExceptionMessages.format("", update.error));
      // An error stops the indeterminate animation and shows a full bar.
      replaceProgressBar();
    }

    resizeShell();
  }

  @Override
  public void report(String message) {

    // Checked once here to avoid posting work, and again on the UI thread because the state can
    // change before the runnable runs; opening also waits until the main application window is
    // open.
    if (autoOpen && !ready && !opened)
      Display.getDefault().asyncExec(() -> {
        if (autoOpen && !ready && !opened && AppWindow.getInstance().isOpen()) {
          // A non-blocking open lets this runnable return instead of running a nested event loop.
          setBlockOnOpen(false);
          open();
          SwtUtils.activate(this.getShell());
        }
      });
    // The message is queued whether or not the dialog opened.
    updateQueue.report(message);
  }

  @Override
  public void addUpdate(String message, boolean error, Throwable t, boolean notApplicable) {
    // A failure keeps the dialog open after done(), so the user can read it and close it with OK.
    if (error && !notApplicable)
      closeWhenDone = false;
    updateQueue.addUpdate(message, error, t, notApplicable);
  }

  @Override
  public String getLastMessage() {
    return updateQueue.getLastMessage();
  }

  @Override
  public void done() {

    // Set before the queue is told the work is over.
    finished = true;
    updateQueue.done();
    // Close or the OK state change runs later on the UI thread.
    Display.getDefault().asyncExec(() -> {
      if (closeWhenDone) {
        close();
      } else if (!ready && opened) {
        getButton(IDialogConstants.OK_ID).setEnabled(true);
        replaceProgressBar();
      }
    });
  }

  private void replaceProgressBar() {

    // The new bar is created in the same holder before the old top control is disposed; calling
    // this twice, on an error and again on done, only swaps one filled bar for another.
    progressBar = new ProgressBar(progressBar.getParent(), SWT.SMOOTH);
    stackLayout.topControl.dispose();
    stackLayout.topControl = progressBar;
    progressBar.getParent().layout();
    // A smooth bar at its maximum shows the work as finished.
    progressBar.setSelection(progressBar.getMaximum());
  }

  /**
   * Starts a step of the work, shown as in progress until it is completed (see {@link #report}).
   */
  public void startTask(String task) {

    report(task);
  }

  /**
   * Completes the step of the same text as succeeded or failed, or as not applicable.
   */
  public void completeTask(String task, boolean success, boolean notApplicable) {

    addUpdate(task, !success, null, notApplicable);
  }

  /**
   * The work is over: the step still running is completed (see {@link #done}).
   */
  public void finish() {

    done();
  }

  /**
   * Stops showing updates, for work that was cancelled.
   */
  public void stopProgress() {

    // Ends the processor loop: the interrupt wakes a pending take, and the cleared flag stops it
    // from waiting again.
    running = false;
    Thread thread = processorThread;
    if (thread != null)
      thread.interrupt();
  }

  public void setCloseWhenDone(boolean closeWhenDone) {

    // A later addUpdate with a real error sets this back to false.
    this.closeWhenDone = closeWhenDone;
  }

  public void addCloseListener(CloseAction listener) {

    closeListeners.add(listener);
  }

  public void addCancelHandler(CancelAction h) {

    cancelHandlers.add(h);
  }
}

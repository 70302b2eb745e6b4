/*
 * A composite showing an indeterminate progress bar, with an optional cancel tool button and an
 * optional elapsed-time clock in its own panel. The constructor builds the whole layout.
 * setDeadline later points the clock at a deadline and schedules a timer task that is cancelled
 * when the panel is disposed.
 */
package t3.utils.widgets;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.ElapsedTimeClock;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.timing.Timers;

public class ProgressPanel
  extends Composite
{
  /**
   * Stays null when showClock is false; setDeadline relies on that to skip its work.
   */
  private ElapsedTimeClock clockLabel;

  public ProgressPanel(Composite parent, int style, boolean isCancelable, boolean showClock, Runnable onCancel)
  {
    super(parent, style);

    setLayout(GridLayoutBuilder.builder().build());
    setLayoutData(GridDataBuilder.builder().fill(true, true).build());

    Composite comp = new Composite(this, SWT.NONE);
    // The row holds a bordered label, the optional cancel button, the bar and a trailing empty
    // label, so the count starts at 3 and grows by one for the button.
    GridLayout layout = GridLayoutBuilder.builder().columns(3).build();
    comp.setLayout(layout);
    comp.setLayoutData(GridDataBuilder.builder().fill(true, true).build());

    new Label(comp, SWT.BORDER).setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.FILL).fill(false, true).build());

    if (isCancelable)
    {
      // Without this increase, the fourth cell would wrap onto a new row instead of sharing the
      // bar's row.
      layout.numColumns += 1;
      ToolBar toolBar = (ToolBar)WidgetFactory2.TOOLBAR.createWidget(comp);
      ToolItem btnCancel = new ToolItem(toolBar, SWT.PUSH);
      btnCancel.setImage(ImageRegistry.getImage(IconName.Cancel));
      btnCancel.addSelectionListener(new CancelButtonListener(this, onCancel));
    }

    ProgressBar progress = new ProgressBar(comp, SWT.HORIZONTAL | SWT.INDETERMINATE);
    progress.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.CENTER).fill(true, false).build());

    new Label(comp, SWT.NONE).setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.FILL).fill(false, true).build());

    if (showClock)
    {
      Composite clockPanel = SwtUtils.createComposite(this, 2, false, false, true, false);
      GridLayout clockLayout = (GridLayout)clockPanel.getLayout();
      clockLayout.marginWidth = SwtUtils.scale(4);
      clockLayout.marginHeight = SwtUtils.scale(2);

      // The spacer grabs the free horizontal space in the two-column panel, which pushes the clock
      // in the second column toward the right.
      Label clockSpacer = new Label(clockPanel, SWT.NONE);
      clockSpacer.setLayoutData(GridDataBuilder.builder().span(1, 1).fill(true, false).build());

      this.clockLabel = new ElapsedTimeClock(clockPanel, 0).init();
      this.clockLabel.reset(Duration.ZERO, false);
    }
  }

  public void setDeadline(LocalDateTime deadline)
  {
    // Covers the showClock false case, where clockLabel was never created.
    if (SwtUtils.isNullOrDisposed(this.clockLabel)) {
      return;
    }
    
    this.clockLabel.setTime(deadline);
    
    TimerTask task = Timers.schedule(this.clockLabel, deadline);
    // Each call adds its own dispose listener, so every task scheduled here is cancelled when the
    // panel is disposed; a repeated call does not cancel an earlier task before then.
    addDisposeListener(e -> Timers.cancel(task));
  }
}

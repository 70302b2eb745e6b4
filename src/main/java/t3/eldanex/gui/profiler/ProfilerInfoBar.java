/*
 * Draws a rounded, colored notification strip for the profiler tab: an icon, a wrapping message
 * field and a tool bar in three grid columns, all tinted from the current NotificationStyle. The
 * style lives in one field that both the paint listener and updateColors read. Because of this,
 * setStatusModel only has to swap the field, recolor the children and redraw. showBar and hideBar
 * switch visibility together with GridData.exclude and then relayout the parent, so a hidden bar
 * gives its space back.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

import t3.eldanex.gui.profiler.model.ProfilerMessage;
import t3.utils.gui.diagnostics.NotificationStyle;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PathTextField;
import t3.utils.widgets.SwtUtils;

public class ProfilerInfoBar extends Composite {

  private NotificationStyle status;
  private Label iconLabel;
  private PathTextField messageText;
  private ToolBar toolBar;

  public ProfilerInfoBar(
      final Composite parent, final NotificationStyle status) {
    super(parent, SWT.NONE);
    this.status = status;
    this.buildControls();
  }

  public void buildControls() {
    this.setLayout(
        GridLayoutBuilder.create()
            .margins(5, 0)
            .numColumns(3)
            .spacing(5, 3)
            .build());

    // showBar and hideBar cast getLayoutData() to GridData, so this data must not be replaced with
    // another type, and exclude only takes effect under a GridLayout parent.
    this.setLayoutData(
        GridDataBuilder.create()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, true)
            .build());

    // draw a colored, rounded background with a border
    this.addPaintListener(
        (e) -> {
          // The status field is read at paint time, so a redraw after setStatusModel picks up the
          // new colors without registering the listener again.
          Point size = this.getSize();
          e.gc.setLineStyle(SWT.LINE_SOLID);
          e.gc.setForeground(status.getForegroundColor());
          e.gc.setBackground(status.getBackgroundColor());
          e.gc.fillRoundRectangle(0, 0, size.x, size.y, 5, 5);
          // The border is one pixel smaller than the size because a rectangle stroke from 0 to
          // width covers width+1 pixels; a 200-pixel-wide bar gets a border from x 0 to 199.
          e.gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, 5, 5);
        });

    this.iconLabel = new Label(this, SWT.NONE);
    this.iconLabel.setLayoutData(
        GridDataBuilder.create()
            .align(SWT.FILL, SWT.FILL)
            .grab(false, false)
            .build());

    this.iconLabel.setImage(ImageRegistry.getImage(status.getIcon()));
    // Children get the style's background too, because the rounded fill is painted on the
    // composite only and opaque children would hide it.
    this.iconLabel.setBackground(status.getBackgroundColor());

    this.messageText = new PathTextField(this, SWT.WRAP);

    this.messageText.setLayoutData(
        GridDataBuilder.create()
            .align(SWT.FILL, SWT.CENTER)
            .grab(false, true)
            .build());

    this.messageText.setForeground(status.getTextColor());
    this.messageText.setBackground(status.getBackgroundColor());
    // In a dark theme only the corners outside the rounded fill show this black background; the
    // paint listener covers the rest.
    if (ThemeSettings.settings.isDark()) {
      this.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
    }

    this.messageText.setText("");

    this.toolBar = new ToolBar(this, SWT.NONE);
    this.toolBar.setLayout(GridLayoutBuilder.create().build());
    // Only the tool bar grabs horizontal space, so it takes whatever width the icon and message
    // leave.
    this.toolBar.setLayoutData(
        GridDataBuilder.create()
            .align(SWT.BEGINNING, SWT.CENTER)
            .grab(true, true)
            .build());

    SwtUtils.setTooltip(this.toolBar, ProfilerMessage.QUERY_PROFILER_INFO_MESSAGE.getMessage(), 200);
  }

  public void setMessage(StyledString message) {
    this.messageText.setStyledText(message);
  }

  /**
   * Sets the status model for this bar to render.
   *
   * @param status new {@link NotificationStyle}
   */
  public void setStatusModel(final NotificationStyle status) {
    this.status = status;
    // The order matters: the children are recolored first. The layout then takes in a possibly
    // different icon size. Finally, redraw repaints the composite's rounded background with the
    // new style.
    this.updateColors();
    this.layout(true, true);
    this.redraw();
  }

  private void updateColors() {
    this.iconLabel.setImage(ImageRegistry.getImage(status.getIcon()));
    this.iconLabel.setBackground(status.getBackgroundColor());
    this.messageText.setForeground(status.getTextColor());
    this.messageText.setBackground(status.getBackgroundColor());
    this.toolBar.setBackground(status.getBackgroundColor());
  }

  /**
   * Sets the bar in VISIBLE state, if it is not currently visible.
   */
  public void showBar() {
    // The visibility check makes repeated calls no-ops, so the parent is only laid out again on a
    // real change.
    if (SwtUtils.isDisposed(this) || this.isVisible()) {
      return;
    }
    this.setVisible(true);
    this.getParent().update();
    ((GridData) this.getLayoutData()).exclude = false;
    this.getParent().layout(true, true);
  }

  /**
   * Sets the bar in HIDDEN state, if it is not currently hidden.
   */
  public void hideBar() {
    if (SwtUtils.isDisposed(this) || !this.isVisible()) {
      return;
    }
    this.setVisible(false);
    ((GridData) this.getLayoutData()).exclude = true;
    this.getParent().layout(true, true);
  }

  /**
   * Shows or hides the tool bar of the Profiler Info Bar.
   *
   * @param visible boolean value
   */
  public void setToolBarVisible(boolean visible) {
    // Only visibility changes here; the tool bar stays in the grid and keeps its cell.
    this.toolBar.setVisible(visible);
  }
}

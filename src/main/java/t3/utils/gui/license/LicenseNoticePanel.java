/*
 * Draws one license notice as an SWT composite. A header row holds the bold title and an optional
 * toolbar button, a separator follows, and a body holds an optional notification panel above
 * wrapped link text. The static create method runs LicenseNoticeBuilder as a visitor on the
 * license to get the NoticeModel, and the constructor lays out widgets from it at once. When the
 * model is disabled, the title and body use the greyed text color. Button and link clicks go to
 * the two selection listeners, which receive this panel or its link.
 */
package t3.utils.gui.license;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.License;
import t3.utils.gui.diagnostics.NotificationPanel;
import t3.utils.gui.diagnostics.NotificationStyle;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class LicenseNoticePanel extends Composite {
  /**
   * Read by ToolItemSelectionListener to run the action handler.
   */
  final NoticeModel model;

  /**
   * Theme colors with fallbacks, taken once for each panel when it is constructed.
   */
  private final Color backgroundColor = Theme.getColor("alternate-background", new RGB(227, 227, 227));
  private final Color borderColor = Theme.getColorOrDefault("smooth-border", Display.getDefault().getSystemColor(15));
  private final Color disabledTextColor = Theme.getColor("license-text-disabled", new RGB(0x99, 0x99, 0x99));

  LicenseNoticePanel(Composite parent, NoticeModel model) {
    super(parent, SWT.BORDER);
    this.model = model;
    buildLayout();
  }

  public static LicenseNoticePanel create(Composite parent, License license, Runnable reactivate) {
    // accept returns an untyped result, hence the cast. Each panel gets a fresh builder that uses
    // the default system clock.
    final NoticeModel model = (NoticeModel) license.accept(new LicenseNoticeBuilder(reactivate));
    return new LicenseNoticePanel(parent, model);
  }

  private void buildLayout() {
    // Zero spacing and margins keep the header, separator and body flush against the border.
    setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(0, 0).build());
    setLayoutData(GridDataBuilder.create().grab(true, false).build());
    setBackground(backgroundColor);
    setForeground(borderColor);

    Composite header = new Composite(this, SWT.NONE);
    // Two columns: the title grabs the spare width and the toolbar sits at the right edge.
    header.setLayout(GridLayoutBuilder.create().margins(10, 10).numColumns(2).build());
    header.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    header.setBackground(backgroundColor);

    Label titleLabel = new Label(header, SWT.NONE);
    titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    titleLabel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    titleLabel.setBackground(backgroundColor);
    titleLabel.setText(model.title);
    if (!model.enabled)
      titleLabel.setForeground(disabledTextColor);
    else
      titleLabel.setForeground(Theme.getColor("text"));

    if (model.action != null) {
      ToolBar actionBar = new ToolBar(header, SWT.FLAT | SWT.RIGHT);
      actionBar.setLayoutData(GridDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).build());
      actionBar.setBackground(backgroundColor);
      actionBar.setForeground(Theme.getColor("text"));

      ToolItem actionButton = new ToolItem(actionBar, SWT.PUSH);
      actionButton.setImage(ImageRegistry.getImage(model.action.icon));
      actionButton.setText(model.action.description);
      // The listener passes this panel to the handler, and the handlers use it to find a parent
      // shell for their dialogs.
      actionButton
          .addSelectionListener(new ToolItemSelectionListener(this));
    }

    SwtUtils.addSeparator(this);

    Composite body = new Composite(this, SWT.NONE);
    body.setLayout(GridLayoutBuilder.create().margins(10, 10).build());
    body.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    body.setBackground(backgroundColor);

    if (model.message != null)
    {
      NotificationStyle style;
      String messageText = model.message.text;
      // Maps each Severity to the NotificationStyle of the same name.
      switch (model.message.severity) {
        case INFO: style = NotificationStyle.INFO; break;
        case WARNING: style = NotificationStyle.WARNING; break;
        case ERROR: style = NotificationStyle.ERROR; break;
        default: throw new IncompatibleClassChangeError();
      }
      // Created before the link, so the message appears above the body text.
      new NotificationPanel(body, messageText, style);
    }

    Link bodyLabel = new Link(body, SWT.WRAP);
    bodyLabel.setText(model.body);
    bodyLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    // Clicks on anchors in the body are handed to SwtUtils.openLink with this link widget.
    bodyLabel.addSelectionListener(new LinkSelectionListener(this, bodyLabel));
    bodyLabel.setBackground(backgroundColor);
    if (!model.enabled)
      bodyLabel.setForeground(disabledTextColor);
    else
      bodyLabel.setForeground(Theme.getColor("text"));
  }
}

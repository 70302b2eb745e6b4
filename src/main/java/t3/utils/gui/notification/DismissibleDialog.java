/*
 * Self-closing notification with an icon, a message and a Dismiss button. The manager keeps one
 * per parent shell and uses update to change its type and message instead of opening another. open
 * places the shell bottom-right, or stacks it above a visible info notification. It also ties its
 * lifetime to the parent shell and starts a timer whose CloseTask closes it. The timer is
 * restarted on each update and cancelled on close or dispose, and close runs the close action the
 * manager set.
 */
package t3.utils.gui.notification;

import java.util.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * By default this dialog appears in the bottom right of the given parent shell
 * and closes after the delay given in {@link AppPreferences#getNotificationDelay()}.
 */
class DismissibleDialog extends DialogWindow {
	private Timer timer = new Timer();
	/**
	 * Read once at construction, so a later change to the preference does not affect this dialog.
	 */
	private final long dismissDelay = AppPreferences.getInstance().getNotificationDelay();
	protected NotificationType type;
	private Label iconLabel;
	private String message;
	private Link messageLink;

	DismissibleDialog(Shell parentShell, NotificationType notificationType, String message) {
		super(parentShell);
		// The base size of 356 by 84 is scaled per axis; at scale 1.5 it becomes 534 by 126.
		this.size = new Point((int) Math.round(356 * SwtUtils.getScaleX()), (int) Math.round(84 * SwtUtils.getScaleY()));
		this.type = notificationType;
		this.message = message;
	}


	@Override
	protected void addBody(Composite parent) {
		BodyComposite body = new BodyComposite(parent, SWT.NONE);
		body.setBackground(getBackgroundColor());
		// The three columns hold the icon, the message link and the close toolbar, in that order.
		body.setLayout(GridLayoutBuilder.createDefault().padding(15, 8).spacing(15, 0).columns(3).build());
		body.setLayoutData(GridDataBuilder.createFilled().style(SWT.FILL, SWT.CENTER).grab(true, true).build());
		// This listener, and the matching ones on the icon and link, give focus back to the parent
		// shell after a click.
		body.addListener(SWT.MouseUp, e -> getParentShell().forceFocus());

		this.iconLabel = new Label(body, SWT.NONE);
		iconLabel.setBackground(body.getBackground());
		iconLabel.setLayoutData(GridDataBuilder.createFilled().grab(false, true).build());
		iconLabel.setImage(getType().getIcon());
		iconLabel.addListener(SWT.MouseUp, e -> getParentShell().forceFocus());

		this.messageLink = new Link(body, SWT.WRAP);
		messageLink.setBackground(body.getBackground());
		// On Linux in light mode the link text gets the list foreground color; other setups keep
		// the default.
		if (Platform.isLinux() && !ThemeSettings.instance.isDark()) messageLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		messageLink.setText(message);
		messageLink.setLayoutData(GridDataBuilder.createFilled().style(SWT.FILL, SWT.CENTER).grab(true, true).build());
		messageLink.setFont(FontFactory.getFont(FontKey.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
		messageLink.addListener(SWT.MouseUp, e -> getParentShell().forceFocus());

		// The link is the only focusable control in the body.
		SwtUtils.hideFocus(messageLink);

		ToolItem close = addCloseItem(body, "Dismiss");
		close.getParent().setBackground(body.getBackground());
	}

	void update(NotificationType type, String message) {
		setType(type);

		// The icon comes from the type stored just above, so setType must run first.
		iconLabel.setImage(getType().getIcon());

		this.message = message;
		messageLink.setText(this.message);

		// Each update gives the notification a full new delay, counted from now.
		restartTimer();
		// Relayout is needed because the new message may wrap to a different number of lines.
		getShell().layout(true, true);
	}


	private void restartTimer() {
		// A cancelled Timer rejects new tasks with IllegalStateException, so a fresh Timer is made
		// each time.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new CloseTask(this), dismissDelay);
	}


	@Override
	protected void positionShell() {
		final int MARGIN = 25;

		super.positionShell();


		// When the parent also shows a visible info notification, this one moves up above it,
		// keeping the x set by the base placement.
		NotificationDialog info = NotificationManager.INSTANCE.findInfo(getParentShell());
		if (info != null && info.getShell().isVisible()) {
			Rectangle bounds = getParentShell().getBounds();
			// Example at scale 1: parent y=0, height=800, own height 84, info height 200 gives y =
			// 800 - 84 - 25 - 200 - 8 = 483.
			getShell().setLocation(getShell().getLocation().x, bounds.y + bounds.height - this.size.y - (int) Math.round(MARGIN * SwtUtils.getScaleY()) - info.getShell().getSize().y - (int) Math.round(8 * SwtUtils.getScaleY()));
		}
	}

	@Override
	public int open() {
		int result = super.open();

		// The listeners, timer and placement depend on a created shell, so they are set up only
		// when open returns OK.
		if (result == OK) {
			//close dialog on mw close
			DisposeListener parentDisposeListener = e -> close();
			getParentShell().addDisposeListener(parentDisposeListener);
			// Stops the timer thread when the shell goes away by any route, not only through
			// close(), and detaches from the parent shell.
			getShell().addDisposeListener(e -> {
				timer.cancel();
				if (!getParentShell().isDisposed()) getParentShell().removeDisposeListener(parentDisposeListener);
			});

			// The first scheduling uses the Timer made at field initialisation; later schedules go
			// through restartTimer.
			timer.schedule(new CloseTask(this), dismissDelay);

			// Placement runs after open because it moves the shell, which exists only from this
			// point.
			positionShell();
		}

		// Runs whatever open returned, so the parent shell regains focus even when the popup
		// appears.
		getParentShell().forceFocus();

		return result;
	}

	@Override
	public boolean close() {
		// Cancelling first stops a pending CloseTask from closing the dialog a second time.
		timer.cancel();

		// The manager's close action removes this dialog from its list, so the next
		// showDismissible creates a new one.
		if (closeListener != null) closeListener.run();

		return super.close();
	}


	public NotificationType getType() {
		return type;
	}

	public void setType(NotificationType type) {
		this.type = type;
	}
}

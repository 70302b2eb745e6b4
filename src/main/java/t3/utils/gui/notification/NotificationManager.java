/*
 * Process-wide manager that shows and places notifications per parent shell. It keeps at most one
 * info dialog and one dismissible dialog for each parent. A repeat call forwards the new data to
 * the existing dialog instead of opening another. Each dialog's close action removes it from its
 * list. Resize and move listeners, added once per parent and event type, re-place both popups so
 * the dismissible one stays above the info one.
 */
package t3.utils.gui.notification;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;

public class NotificationManager {
	/**
	 * The public overloads all target the main application window's shell.
	 */
	public static NotificationManager INSTANCE = new NotificationManager();

	private NotificationManager() {
	}

	private final List<NotificationDialog> infoDialogs = new ArrayList<>();
	private final List<DismissibleDialog> dismissibleDialogs = new ArrayList<>();
	private static final String LISTENER_KEY = NotificationManager.class.getName() + ".listener.";

	public void show(NotificationData data) {
		// Each call gets a new random id, so notifications shown through this overload never share
		// an id.
		show(AppWindow.getInstance().getShell(), data, UUID.randomUUID());
	}

	public void show(NotificationData data, UUID id) {
		show(AppWindow.getInstance().getShell(), data, id);
	}

	public void show(NotificationData data, UUID id, Runnable backAction) {
		show(AppWindow.getInstance().getShell(), data, id, backAction);
	}

	private void show(Shell parent, NotificationData data, UUID id) {
		show(parent, data, id, null);
	}

	private void show(Shell parent, NotificationData data, UUID id, Runnable backAction) {
		// Safe to call on every show: ensureListener adds each listener only once per shell.
		ensureListener(parent, SWT.Resize);
		ensureListener(parent, SWT.Move);

		NotificationDialog infoDialog = findInfo(parent);
		if (infoDialog == null) {
			// The dialog gets a callback that re-places this parent's dismissible popup.
			NotificationDialog dialog = new NotificationDialog(parent, data, id, () -> refreshPosition(parent), backAction);
			dialog.setCloseAction(() -> {
				infoDialogs.remove(dialog);
				// After the info dialog is gone, the dismissible popup drops back to its base
				// place.
				refreshPosition(parent);
			});

			// The dialog is listed before opening, so refreshPosition below can find it when
			// placing the dismissible popup above it.
			infoDialogs.add(dialog);
			dialog.open();
		} else {
			infoDialog.addNotification(data, id);
		}

		refreshPosition(parent);
	}

	public void showDismissible(Shell parent, NotificationType type, String message) {
		ensureListener(parent, SWT.Resize);
		ensureListener(parent, SWT.Move);

		DismissibleDialog dialog = findDismissible(parent);
		if (dialog == null) {
			DismissibleDialog newDialog = new DismissibleDialog(parent, type, message);
			newDialog.setCloseAction(() -> dismissibleDialogs.remove(newDialog));

			dismissibleDialogs.add(newDialog);
			newDialog.open();
		} else dialog.update(type, message);
	}


	private void ensureListener(Shell target, int event) {
		boolean containsResizeListener = false;
		// The info dialog is placed first, then the dismissible one, on each resize or move.
		Listener resizeDialog = e -> {
			repositionInfo(target);
			refreshPosition(target);
		};


		if (target.getListeners(event).length > 0) {
			for (Listener l : target.getListeners(event)) {
				// The shell's data slot for this key and event type holds the listener registered
				// earlier, so the key is checked against the live listener list.
				if (l == target.getData(LISTENER_KEY + event)) {
					containsResizeListener = true;
					break;
				}
			}
		}

		if (!containsResizeListener) {
			target.addListener(event, resizeDialog);
			// The listener is stored under a key that includes the event type, so resize and move
			// are tracked separately.
			target.setData(LISTENER_KEY + event, resizeDialog);
		}
	}

	private void refreshPosition(Shell parent) {
		DismissibleDialog dialog = findDismissible(parent);
		if (dialog != null) dialog.positionShell();
	}


	private void repositionInfo(Shell parent) {
		NotificationDialog infoDialog = findInfo(parent);
		if (infoDialog != null) infoDialog.positionShell();
	}


	private DismissibleDialog findDismissible(Shell parent) {
		for (DismissibleDialog d : dismissibleDialogs) {
			// Dialogs are matched by their shell's parent, compared by identity.
			if (d.getShell().getParent() == parent) return d;
		}

		return null;
	}

	/**
	 * Package-private so DismissibleDialog can check for an info popup while placing itself.
	 */
	NotificationDialog findInfo(Shell parent) {
		for (NotificationDialog d : infoDialogs) {
			if (d.getShell().getParent() == parent) return d;
		}

		return null;
	}
}

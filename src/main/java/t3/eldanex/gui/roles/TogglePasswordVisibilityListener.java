/*
 * Flips the dialog's password field between masked and plain text. An echo character of '\0' means
 * the text is shown, so a click restores the dialog's mask character and the show icon; otherwise
 * it clears the mask and sets the hide icon.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

class TogglePasswordVisibilityListener extends SelectionAdapter {

	final ToolItem toolItem;

	final UserRolesDialog dialog;

	TogglePasswordVisibilityListener(UserRolesDialog dialog, ToolItem toolItem) {
		this.dialog = dialog;
		this.toolItem = toolItem;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (dialog.passwordField.getEchoChar() == '\0') {
			dialog.passwordField.setEchoChar(dialog.echoChar);
			toolItem.setImage(ImageRegistry.getImage( IconName.ShowPassword));
		} else {
			dialog.passwordField.setEchoChar('\0');
			toolItem.setImage(ImageRegistry.getImage( IconName.HidePassword));
		}
	}
}

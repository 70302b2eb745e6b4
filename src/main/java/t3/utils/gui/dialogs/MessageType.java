package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * The message type for a message box dialog.
 *
 */
public enum MessageType {

    /**
     * id is the JFace dialog kind and imageID is the SWT system icon.
     */
    ERROR(MessageDialog.ERROR, SWT.ICON_ERROR),

    WARNING(MessageDialog.WARNING, SWT.ICON_WARNING),

    INFORMATION(MessageDialog.INFORMATION, SWT.ICON_INFORMATION);

    public final int id;

    public final int imageID;

    MessageType(int id, int imageID) {
        this.id = id;
        this.imageID = imageID;
    }

    Image getImage(Shell shell) {
        // on Linux the large warning icon is used instead of the system one
        if (Platform.isLinux() && imageID == SWT.ICON_WARNING) {
            return ImageRegistry.get(IconName.WarningBig);
        }
        return shell.getDisplay().getSystemImage(imageID);
    }
}

/*
 * Wraps a folder invitation as a labeled item shown with the big team-sharing folder icon.
 */
package app.sharing.folder;

import app.sharing.FolderInvitation;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import app.utils.LabeledItem;

/**
 * Simple item representing a folder invitation.
 *
 */

public class FolderItem extends LabeledItem {
    private final FolderInvitation folder;

    public FolderItem(FolderInvitation folder) {
        // The title reads "<folder name>, as <invite action>" and the subtitle reads "by: <sender
        // display name>".
        super(ImageRegistry.getImage(IconName.TeamSharingFolderBig), 
        		String.format("%s, as %s", folder.getFolderName(), folder.getInvite().getInviteAction()), 
        		"by: " + folder.getSender().getDisplayName());
        this.folder = folder;
    }
    
    public FolderInvitation getFolder() {
        return folder;
    }
}

/*
 * Wraps a shared folder as a query tree node that always reports itself as a non-leaf folder with
 * the team-sharing folder icon. Equality needs the base class check plus an equal folder, and the
 * hash uses the folder alone.
 */
package app.query.tree;

import java.util.Objects;

import app.sharing.ConnectionType;
import app.sharing.SharePermission;
import app.sharing.ShareTarget;
import t3.utils.gui.images.IconName;

public class FolderNode extends QueryNode {

   private final ShareTarget folder;

   public FolderNode( ShareTarget folder, ConnectionType filterType ) {
      super( folder.getName(), filterType );
      this.folder = folder;
   }

   @Override
   public boolean isLeafFolder() {
      return false;
   }

   @Override
   public IconName getIcon() {
      return IconName.TeamSharingFolder;
   }

   public ShareTarget getFolder() {
      return folder;
   }

   /**
    * Only ADMIN permission counts, and a null folder gives false.
    */
   public boolean isAdmin(){
      return folder != null && folder.getPermission() == SharePermission.ADMIN;
   }

   @Override
   public boolean equals(Object obj) {
      return super.equals( obj )
         && folder.equals( ( (FolderNode)obj ).folder );
   }

   @Override
   public int hashCode() {
      return Objects.hash( folder );
   }

   @Override
   public boolean canEdit() {
      // Any permission other than READONLY allows editing, ADMIN included; a null folder gives
      // false.
      return this.folder != null && this.folder.getPermission() != SharePermission.READONLY;
   }
}

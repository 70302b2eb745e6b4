/*
 * Picks tree icons for connection entries: it returns the user-auth icon when a node carries
 * authentication and otherwise falls back to the parent label provider's image. For connection
 * nodes, the auth mechanism parsed from the metadata's owner name decides. Personal async nodes
 * count only once their connection has loaded without error. Other async nodes are checked through
 * the password stored under their key.
 */
package app.utils.connman;

import java.util.function.Function;

import org.eclipse.swt.graphics.Image;

import app.query.tree.AsyncResultNode;
import app.query.tree.ConnectionNode;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.keystore.dialog.EncryptedSecret;

class AuthIconLabelProvider extends ConnectionLabelProvider
{
  final ConnectionTreePanel owner;

  <T> AuthIconLabelProvider(ConnectionTreePanel owner, Function<T, String> connectionResolver)
  {
    super(owner, connectionResolver);
    this.owner = owner;
  }

  @Override
  public Image getImage(Object element)
  {
    if (element instanceof ConnectionNode cn)
    {
      var auth = AuthMechanism.fromAuthString(cn.getMetadata().getOwnerName());
      if (auth.isDefault() == false)
        return ImageRegistry.get(IconName.UserAuth);
    }
    else if (element instanceof AsyncResultNode jlr)
    {
      if (jlr.isPersonal())
      {
        var future = jlr.loadConnectionAsync();
        // The future is read only after it has finished normally, so join here neither blocks the
        // UI thread nor throws.
        if (future.isDone() && !future.isCompletedExceptionally())
        {
          var connection = (ConnectionInfoBase) future.join();
          if (connection.isAuthenticationEnabled())
            return ImageRegistry.get(IconName.UserAuth);
        }
      }
      else
      {
        var key = jlr.getKey();
        EncryptedSecret password = PasswordStore.INSTANCE.getPassword(key);
        if (password != null && password.hasContent())
          return ImageRegistry.get(IconName.UserAuth);
      }
    }
    return super.getImage(element);
  }
}

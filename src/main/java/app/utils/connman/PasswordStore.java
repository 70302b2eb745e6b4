package app.utils.connman;

import app.share.ui.SharedItem;
import t3.sharing.cache.ResourceCache;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.veltavio.connection.SqlConnectionInfo;

/**
 * The stored passwords of SQL connections, looked up by the key of their shared resource.
 */
enum PasswordStore {
	INSTANCE;

	/**
	 * The encrypted password of the SQL connection whose resource has this key; null when the
	 * resource or its content is not at hand, or it is not an SQL connection.
	 */
	EncryptedSecret getPassword(String key) {
		SharedItem item = key == null ? null : ResourceCache.INSTANCE.getResource(key);
		Object content = item != null ? item.getResourceChoice() : null;
		return content instanceof SqlConnectionInfo info ? info.getPassword() : null;
	}
}

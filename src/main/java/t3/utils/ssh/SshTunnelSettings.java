package t3.utils.ssh;

import t3.utils.keystore.dialog.EncryptedSecret;

/**
 * The settings an SSH tunnel is opened with. getCacheKey tells tunnels with the same settings
 * apart from those that need a new session.
 */
public interface SshTunnelSettings
{
	boolean isEnabled();

	String getHost();

	int getPort();

	SshAuthMethod getAuthMode();

	String getUsername();

	EncryptedSecret getPassword();

	boolean isPrivateKeyUsePassword();

	EncryptedSecret getPrivateKeyPassword();

	String getPrivateKeyPath();

	String getCacheKey();
}

/*
 * Holds the SSH tunnel settings of a connection: server, auth mode, user name, password, private
 * key path and passphrase. The user name, password, key path and passphrase getters first ask
 * SshProfileValues for a value stored under profileId and fall back to the fields. useStoredOnly
 * switches that lookup off for good, and the getStored* methods always return the fields. isSet,
 * getCacheKey, equals, hashCode and convertPasswords use these resolving getters, so their results
 * can change with the profile values. Writing and reading XML is left to SshTunnelConverter, which
 * configureXStream registers.
 */
package t3.utils.ssh;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.util.UUID;

import app.utils.connman.SshProfileValues;
import app.utils.connman.model.ServerDescription;
import t3.utils.keystore.KeyStore;
import t3.utils.keystore.dialog.KeyStoreManager;
import t3.utils.keystore.dialog.EncryptedSecret;

/**
 * Getters prefer values from SshProfileValues for profileId unless useStoredOnly was called. The
 * getStored* methods always return the fields.
 */
public class SshTunnelConfig implements SshTunnelSettings
{
	/**
	 * Random for each instance, and a copy gets its own new value. getCacheKey uses it when the
	 * private key file has no timestamp, so such keys never match across instances.
	 */
	public final String uniqueId = UUID.randomUUID().toString();

	/**
	 * Decides whether the converter writes the password and passphrase nodes. The converter also
	 * turns it on after loading when isSet finds a secret.
	 */
	protected boolean usePassword = false;
	protected boolean enabled = false;

	// When set, the getters ignore values from the connection manager and return the stored ones
	private boolean storedOnly = false;

	protected ServerDescription server = new ServerDescription("", 22);
	protected SshAuthMethod authMode = SshAuthMethod.PASSWORD;
	protected String username = "";
	protected EncryptedSecret password = new EncryptedSecret();
	private String profileId;

	protected String privateKeyPath = "";
	protected boolean privateKeyUsePassword = false;
	protected EncryptedSecret privateKeyPassword = new EncryptedSecret();

	public SshTunnelConfig()
	{
	}

	/**
	 * A null source leaves the disabled defaults. User name, password, key path and passphrase are
	 * copied through the resolving getters, so profile values become the copy's own fields. The
	 * server and both secrets are copied into new objects. profileId and storedOnly are not
	 * copied.
	 */
	public SshTunnelConfig(SshTunnelConfig other)
	{
		if (other == null)
		{
			enabled = false;
			return;
		}
		this.usePassword = other.usePassword;
		this.enabled = other.enabled;
		this.server = new ServerDescription(other.server);
		this.authMode = other.authMode;
		this.setUsername(other.getUsername());
		this.setPassword(new EncryptedSecret(other.getPassword()));
		this.setPrivateKeyPath(other.getPrivateKeyPath());
		this.setPrivateKeyPassword(new EncryptedSecret(other.getPrivateKeyPassword()));
		this.privateKeyUsePassword = other.privateKeyUsePassword;
	}

	/**
	 * Keeps the given server and secret objects as they are rather than copying them; usePassword
	 * stays false.
	 */
	SshTunnelConfig(boolean enabled, ServerDescription server, SshAuthMethod authMode, String username,
	    EncryptedSecret password, String privateKeyPath, boolean privateKeyUsePassword, EncryptedSecret privateKeyPassword)
	{
		this.enabled = enabled;
		this.server = server;
		this.authMode = authMode;
		this.setUsername(username);
		this.setPassword(password);
		this.setPrivateKeyPath(privateKeyPath);
		this.privateKeyUsePassword = privateKeyUsePassword;
		this.setPrivateKeyPassword(privateKeyPassword);
	}

	public void setProfileId(String id)
	{
		this.profileId = id;
	}

	public String getProfileId()
	{
		return this.profileId;
	}

	/**
	 * True when either secret, as resolved through the profile, has content. The converter uses it
	 * to turn usePassword on.
	 */
	public boolean isSet()
	{
		return getPassword().hasContent() || getPrivateKeyPassword().hasContent();
	}

	public void setServer(ServerDescription serverDescription)
	{
		this.server = serverDescription;
	}

	public ServerDescription getServer()
	{
		return this.server;
	}

	public void setPasswordEnabled(boolean usePassword)
	{
		this.usePassword = usePassword;
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setHost(String host)
	{
		// Changes the shared ServerDescription in place, so a server object passed to setServer
		// sees the change too.
		server.setHost(host);
	}

	public void setPort(int port)
	{
		server.setPort(port);
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setPassword(EncryptedSecret password)
	{
		this.password = password;
	}

	public void setPrivateKeyPath(String privateKeyPath)
	{
		this.privateKeyPath = privateKeyPath;
	}

	public void setPrivateKeyPassword(EncryptedSecret privateKeyPassword)
	{
		this.privateKeyPassword = privateKeyPassword;
	}

	public void setPasswordChars(char[] chars)
	{
		// Null and an empty array both give an empty EncryptedSecret.
		if (chars == null || chars.length == 0)
		{
			setPassword(new EncryptedSecret());
		}
		else
		{
			setPassword(new EncryptedSecret(chars));
		}
	}

	public void setPrivateKeyUsePassword(boolean privateKeyUsePassword)
	{
		this.privateKeyUsePassword = privateKeyUsePassword;
	}

	public void setAuthMode(SshAuthMethod authMode)
	{
		this.authMode = authMode;
	}

	@Override
	public String getHost()
	{
		return server.getHost();
	}

	@Override
	public int getPort()
	{
		return server.getPort();
	}

	@Override
	public SshAuthMethod getAuthMode()
	{
		return authMode;
	}

	@Override
	public String getUsername()
	{
		if (storedOnly)
		{
			return username;
		}
		String val = SshProfileValues.INSTANCE.getSSHUsername(getProfileId());
		// An empty profile name counts as unset, so the stored name is returned.
		return (val != null && !val.isEmpty()) ? val : username;
	}

	public String getStoredUsername()
	{
		return username;
	}

	@Override
	public EncryptedSecret getPassword()
	{
		if (storedOnly)
		{
			return password;
		}
		EncryptedSecret val = SshProfileValues.INSTANCE.getSSHPassword(getProfileId());
		// A profile secret without content counts as unset.
		return (val != null && val.hasContent()) ? val : password;
	}

	public EncryptedSecret getStoredPassword()
	{
		return password;
	}

	@Override
	public boolean isPrivateKeyUsePassword()
	{
		return privateKeyUsePassword;
	}

	@Override
	public EncryptedSecret getPrivateKeyPassword()
	{
		if (storedOnly)
		{
			return privateKeyPassword;
		}
		EncryptedSecret val = SshProfileValues.INSTANCE.getSSHPrivateKeyPassphrase(getProfileId());
		return (val != null && val.hasContent()) ? val : privateKeyPassword;
	}

	public EncryptedSecret getStoredPrivateKeyPassword()
	{
		return privateKeyPassword;
	}

	@Override
	public String getPrivateKeyPath()
	{
		if (storedOnly)
		{
			return privateKeyPath;
		}
		String val = SshProfileValues.INSTANCE.getSSHPrivateKeyCertificatePath(getProfileId());
		// Unlike the other getters, an empty profile path is returned as is; only null falls back
		// to the stored path.
		return val == null ? privateKeyPath : val;
	}

	public String getStoredPrivateKeyPath()
	{
		return privateKeyPath;
	}

	/**
	 * Concatenates the server address, the resolved user name and an auth part. For a private key,
	 * the auth part is the key path, then the passphrase's toString when privateKeyUsePassword is
	 * set, then the file's modification time, so editing the key file changes the key. For
	 * example, path "/k/id" with lastModified 5000 and no passphrase gives "/k/id5000". For any
	 * other mode, the auth part is the password's toString.
	 */
	@Override
	public String getCacheKey()
	{
		String idPart;
		if (SshAuthMethod.PRIVATE_KEY == this.getAuthMode())
		{
			idPart = this.getPrivateKeyPath();
			if (this.privateKeyUsePassword)
			{
				idPart += this.getPrivateKeyPassword().toString();
			}
			long timestamp = 0;
			try
			{
				File file = new File(this.getPrivateKeyPath());
				// File.lastModified returns 0 for a missing or unreadable file, including an empty
				// path, which leads to the uniqueId fallback below.
				timestamp = file.lastModified();
			}
			catch (Exception ex)
			{
			}
			if (timestamp > 0)
				idPart += Long.toString(timestamp);
			else
				// no file timestamp available: fall back to the unique id of this instance
				idPart += uniqueId;
		}
		else
		{
			idPart = getPassword().toString();
		}

		return server.getAddress() + getUsername() + idPart;
	}

	// Configure XStream for this class.
	public static void configureXStream(XStream x)
	{
		// The converter handles this class's fields itself, and the aliases set the names XStream
		// uses for this class and for EncryptedSecret.
		x.registerConverter(new SshTunnelConverter());

		x.alias("password", EncryptedSecret.class);

		x.aliasType("sshTunnel", SshTunnelConfig.class);
	}

	/**
	 * There is no call that turns the profile lookup back on.
	 */
	public void useStoredOnly()
	{
		this.storedOnly = true;
	}

	/**
	 * Requires exactly the same class. enabled, privateKeyUsePassword, server and authMode are
	 * compared as fields, and the rest through the resolving getters. usePassword and profileId
	 * are not compared.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SshTunnelConfig that = (SshTunnelConfig) o;

		if (enabled != that.enabled)
			return false;
		if (privateKeyUsePassword != that.privateKeyUsePassword)
			return false;
		if (server != null ? !server.equals(that.server) : that.server != null)
			return false;
		if (authMode != that.authMode)
			return false;
		if (getUsername() != null ? !getUsername().equals(that.getUsername()) : that.getUsername() != null)
			return false;
		if (getPassword() != null ? !getPassword().equals(that.getPassword()) : that
		    .getPassword() != null)
			return false;
		if (getPrivateKeyPath() != null ? !getPrivateKeyPath().equals(that.getPrivateKeyPath()) : that
		    .getPrivateKeyPath() != null)
			return false;
		return getPrivateKeyPassword() != null ? getPrivateKeyPassword().equals(that
		    .getPrivateKeyPassword()) : that.getPrivateKeyPassword() == null;
	}

	/**
	 * Mixes the same values as equals through the same getters, so equal objects hash alike while
	 * the profile values stay unchanged.
	 */
	@Override
	public int hashCode()
	{
		int result = (enabled ? 1 : 0);
		result = 31 * result + (server != null ? server.hashCode() : 0);
		result = 31 * result + (authMode != null ? authMode.hashCode() : 0);
		result = 31 * result + (getUsername() != null ? getUsername().hashCode() : 0);
		result = 31 * result + (getPassword() != null ? getPassword().hashCode() : 0);
		result = 31 * result + (getPrivateKeyPath() != null ? getPrivateKeyPath().hashCode() : 0);
		result = 31 * result + (privateKeyUsePassword ? 1 : 0);
		result = 31 * result + (getPrivateKeyPassword() != null ? getPrivateKeyPassword().hashCode() : 0);
		return result;
	}

	/**
	 * Passes both resolved secrets through KeyStoreManager.convertSecret and stores the results as
	 * fields, so secrets supplied by the profile become stored ones.
	 */
	public void convertPasswords(KeyStore from, KeyStore to)
	{
		setPassword(KeyStoreManager.convertSecret(getPassword(), from, to));
		setPrivateKeyPassword(KeyStoreManager.convertSecret(getPrivateKeyPassword(), from, to));
	}

	/**
	 * Only the stored secrets are emptied; unless useStoredOnly was called, the getters can still
	 * return secrets from the profile.
	 */
	public void clearPasswords()
	{
		setPassword(new EncryptedSecret());
		setPrivateKeyPassword(new EncryptedSecret());
	}
}

package t3.utils.ssh;

/**
 * How the SSH tunnel authenticates. toString gives the key stored in connection strings and
 * settings files; fromString reads it back in any letter case.
 */
public enum SshAuthMethod
{
	PASSWORD("password", "Password"),
	PRIVATE_KEY("privateKey", "Private Key");

	private final String key;
	private final String userString;

	SshAuthMethod(String key, String userString)
	{
		this.key = key;
		this.userString = userString;
	}

	public String getUserString()
	{
		return userString;
	}

	/**
	 * Unknown or missing keys give PASSWORD.
	 */
	public static SshAuthMethod fromString(String key)
	{
		for (SshAuthMethod method : values())
		{
			if (method.key.equalsIgnoreCase(key) || method.name().equalsIgnoreCase(key))
				return method;
		}
		return PASSWORD;
	}

	@Override
	public String toString()
	{
		return key;
	}
}

package t3.common.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account as the account service confirms it: its user id, user name and e-mail.
 */
public class AccountDetails
{
	@Expose
	@SerializedName("userId")
	private final String key;

	@Expose
	@SerializedName("username")
	private final String username;

	@Expose
	@SerializedName("email")
	private final String email;

	public AccountDetails(String key, String username, String email)
	{
		this.key = key;
		this.username = username;
		this.email = email;
	}

	/**
	 * @return the account's user id at the account service
	 */
	public String getKey()
	{
		return key;
	}

	public String getUsername()
	{
		return username;
	}

	public String getEmail()
	{
		return email;
	}
}

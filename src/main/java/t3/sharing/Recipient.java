package t3.sharing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A person on either end of a share: the user a Quick Share goes to, or the user who sent an
 * invitation.
 */
public class Recipient {

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("email")
	private String email;

	public Recipient(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * @return the person's name, or the e-mail address when the name is unknown
	 */
	public String getDisplayName() {
		return name == null || name.isBlank() ? email : name;
	}
}

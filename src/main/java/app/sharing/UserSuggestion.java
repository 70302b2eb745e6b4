package app.sharing;

/**
 * A user the sharing service suggests when inviting people to a folder (someone the signed-in
 * user already shares with).
 */
public class UserSuggestion {

	private final ShareRecipient recipient;

	public UserSuggestion(ShareRecipient recipient) {
		this.recipient = recipient;
	}

	public ShareRecipient getRecipient() {
		return recipient;
	}

	/**
	 * The text the e-mail combo shows: "Name <email>", or the address alone.
	 */
	@Override
	public String toString() {
		String name = recipient.getName();
		return name == null || name.isEmpty() ? recipient.getEmail() : name + " <" + recipient.getEmail() + ">";
	}
}

/*
 * Immutable holder pairing the accepting person with the name of the folder they joined, both set
 * once by the constructor.
 */
package t3.sharing.events;

import t3.sharing.Recipient;

/**
 * Someone accepted a folder invitation the signed-in user sent.
 */
public class FolderInvitationAcceptedEvent {

	private final Recipient accepter;
	private final String folderName;

	public FolderInvitationAcceptedEvent(Recipient accepter, String folderName) {
		this.accepter = accepter;
		this.folderName = folderName;
	}

	public Recipient getAccepter() {
		return accepter;
	}

	public String getFolderName() {
		return folderName;
	}
}

package app.sharing.folder2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * The new shared folder page of the team-sharing wizard: it does not go on without a folder name.
 */
class NewFolderSharePanelTest {

	@Test
	void pageWithoutFolderNameCannotProceed() {
		NewFolderSharePanel page = new NewFolderSharePanel();

		assertEquals("Folder name cannot be empty", page.getValidationError());
		assertFalse(page.isPageReady());
		assertFalse(page.canProceed());
	}
}

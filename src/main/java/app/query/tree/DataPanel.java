package app.query.tree;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the sharing tree's "verify your e-mail" hint while the mouse rests on a row that needs a
 * verified address, and closes it when the mouse leaves the tree.
 */
class DataPanel extends MouseTrackAdapter {

	final SharingTreeProvider provider;

	DataPanel(SharingTreeProvider provider) {
		this.provider = provider;
	}

	@Override
	public void mouseHover(MouseEvent e) {
		provider.showVerifyPopup(e);
	}

	@Override
	public void mouseExit(MouseEvent e) {
		provider.closePopup();
	}
}

package app.utils.docsview;

import t3.utils.an.StateHelper;

/**
 * The state helper of a {@link LiveCollectionView}.
 */
class LiveCollectionHelper implements StateHelper {
	final LiveCollectionView view;

	LiveCollectionHelper(LiveCollectionView view) {
		this.view = view;
	}
}

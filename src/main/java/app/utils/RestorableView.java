package app.utils;

import t3.utils.state.TabState;

/**
 * A view whose state is saved with the session, to be rebuilt from it.
 */
public interface RestorableView {

    TabState getViewState();
}

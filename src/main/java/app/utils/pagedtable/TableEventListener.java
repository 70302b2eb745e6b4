/*
 * Table event callbacks that all default to doing nothing, so implementers override only the ones
 * they need; the interface also serves as an SWT FocusListener with empty focus handlers.
 * KeyForwarder calls onEnter for the left and right arrow keys.
 */
package app.utils.pagedtable;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;

public interface TableEventListener extends FocusListener {

    @Override
    default void focusGained(FocusEvent e) {

    }

    @Override
    default void focusLost(FocusEvent e) {

    }

    default void mouseDoubleClicked(MouseEvent event) {

    }

    default void keyPressed(KeyEvent e) {
    }

    default void onEnter() {

    }

    default void onMenuShow(Menu menu) {

    }

    default void onMenuHide(Menu menu) {

    }

    default void dispose() {
    }

    default void onStateChanged(boolean value) {

    }
}

package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Keys typed in the question: Ctrl (Command) + Enter sends it.
 */
class QueryKeyListener extends KeyAdapter {
    final QueryInputPanel panel;

    QueryKeyListener(QueryInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        panel.onKey(e);
    }
}

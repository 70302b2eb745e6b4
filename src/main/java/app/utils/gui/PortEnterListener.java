package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Submits the form when Enter is pressed in the port field of a {@link HostPortEditor}.
 */
class PortEnterListener extends KeyAdapter {
    final HostPortEditor owner;
    final Runnable submit;

    PortEnterListener(HostPortEditor owner, Runnable submit) {
        this.owner = owner;
        this.submit = submit;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            submit.run();
        }
    }
}

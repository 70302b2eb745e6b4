package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Submits the form when Enter is pressed in the host field of a {@link HostPortEditor}.
 */
class HostEnterListener extends KeyAdapter {
    final HostPortEditor owner;
    final Runnable submit;

    HostEnterListener(HostPortEditor owner, Runnable submit) {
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

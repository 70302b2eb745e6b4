package t3.utils.connman.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the page behind a help link of the AI helper settings in the browser; for an SWT Link,
 * e.text is the href of the clicked anchor.
 */
class HelpLinkListener extends SelectionAdapter {
    final AiHelperSettingsPanel panel;

    HelpLinkListener(AiHelperSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(e.text);
    }
}

/*
 * Extends MessageDialog with a column of radio buttons built in createCustomArea, optionally
 * headed by a wrapping label. selectedIndex starts as choiceDefault, and each radio's listener
 * overwrites it with that radio's index when it is ticked. getSelectedIndex therefore returns the
 * user's last pick, or the default if none was made.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Message dialog with a list of exclusive choices under the message. The picked choice is read
 * with getSelectedIndex after the dialog closed.
 */
class ChoiceDialog extends MessageDialog {

    private final String choiceMessage;
    private final String[] choiceLabels;
    private int selectedIndex;

    ChoiceDialog(Shell shell, String title, String message, int kind, String[] buttonLabels, int defaultIndex,
            String choiceMessage, String[] choiceLabels, int choiceDefault) {
        // The null argument leaves the dialog without a title image.
        super(shell, title, null, message, kind, buttonLabels, defaultIndex);
        this.choiceMessage = choiceMessage;
        this.choiceLabels = choiceLabels;
        this.selectedIndex = choiceDefault;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        Composite choices = new Composite(parent, SWT.NONE);
        choices.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        choices.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        if (choiceMessage != null) {
            new Label(choices, SWT.WRAP).setText(choiceMessage);
        }
        for (int i = 0; i < choiceLabels.length; i++) {
            final int index = i;
            Button radio = new Button(choices, SWT.RADIO);
            radio.setText(choiceLabels[i]);
            // A choiceDefault outside the labels' range ticks no radio, yet getSelectedIndex still
            // returns it until one is picked.
            radio.setSelection(i == selectedIndex);
            radio.addListener(SWT.Selection, e -> {
                // SWT also sends Selection to the radio being cleared; this check keeps that event
                // from overwriting the index.
                if (radio.getSelection()) {
                    selectedIndex = index;
                }
            });
        }
        return choices;
    }

    /** The index of the picked choice in the labels given. */
    int getSelectedIndex() {
        return selectedIndex;
    }
}

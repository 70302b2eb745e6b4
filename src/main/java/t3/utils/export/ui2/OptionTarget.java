package t3.utils.export.ui2;

import app.utils.gui.OptionButton;

/**
 * Gets each option whose check box was toggled (see {@link OptionButtonListener}).
 */
interface OptionTarget {

    void applyOption(OptionButton option);
}

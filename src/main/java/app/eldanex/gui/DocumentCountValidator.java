/*
 * Input validator for a document count that returns null for a positive integer and an error
 * message for anything else.
 */
package app.eldanex.gui;

import org.eclipse.jface.dialogs.IInputValidator;

class DocumentCountValidator implements IInputValidator {
    DocumentCountValidator(AppWindow parent) {
        this.parent = parent;
    }

    @Override
    public String isValid(String input) {
        try {
            // Text that does not parse as an int, including values beyond int range, gives
            // "Invalid input". Zero and negative numbers get the minimum-count message instead.
            int value = Integer.parseInt(input);
            if (value <= 0) return "At least 1 document needs to be loaded";
            return null;
        } catch (NumberFormatException ex) {
            return "Invalid input";
        }
    }

    final AppWindow parent;
}

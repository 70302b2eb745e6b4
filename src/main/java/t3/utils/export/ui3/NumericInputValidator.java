/*
 * Digit-only input check tied to a DocumentPreview.
 */
package t3.utils.export.ui3;

import t3.utils.validation.DigitsVerifyListener;

class NumericInputValidator extends DigitsVerifyListener {
    final DocumentPreview owner;

    NumericInputValidator(DocumentPreview o) {
        owner = o;
    }

    @Override
    public boolean isValid(String text) {
        // accept at most 3 digits, but not a lone "0"
        if (text.length() < 4 && !text.equals("0")) {
            char[] chars = new char[text.length()];
            text.getChars(0, chars.length, chars, 0);
            for (char c : chars) {
                if ('0' > c || c > '9') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}

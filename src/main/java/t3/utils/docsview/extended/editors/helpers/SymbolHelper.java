/*
 * Maps text to a Symbol and back: parse never fails and keeps the text untrimmed, and format
 * returns the symbol's string, another value's toString, or empty text for null.
 */
package t3.utils.docsview.extended.editors.helpers;

import org.bson.types.Symbol;

import t3.utils.docsview.editors.ValidationResult;
import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;

/**
 * Symbol values: the text is the symbol.
 */
public class SymbolHelper extends BinaryEditorDialogBase {

    @Override
    public ValidationResult parse(String text) {
        return new ValidationResult(new Symbol(text), null);
    }

    @Override
    public String format(Object value) {
        if (value instanceof Symbol) {
            return ((Symbol) value).getSymbol();
        }
        return value == null ? "" : value.toString();
    }
}

package t3.utils.text;

import org.eclipse.swt.widgets.Text;

/**
 * Reading numbers typed into text fields.
 */
public final class TextFields {

    private TextFields() {
    }

    /**
     * Puts the default value into the field when it holds no whole number.
     */
    public static void setDefault(Text text, int defaultValue) {
        text.setText(String.valueOf(parseInt(text, defaultValue)));
    }

    /**
     * @return the number typed into the field, or defaultValue when the field holds no whole number
     */
    public static int parseInt(Text text, int defaultValue) {
        try {
            return Integer.parseInt(text.getText().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

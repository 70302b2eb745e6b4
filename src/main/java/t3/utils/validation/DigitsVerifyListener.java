package t3.utils.validation;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * Lets only digits be typed into a text field or combo: an edit goes through when the text it
 * would give is valid.
 */
public class DigitsVerifyListener implements VerifyListener {

	@Override
	public void verifyText(VerifyEvent e) {
		String current;
		if (e.widget instanceof Text) {
			current = ((Text) e.widget).getText();
		} else if (e.widget instanceof Combo) {
			current = ((Combo) e.widget).getText();
		} else {
			current = "";
		}
		int start = Math.min(e.start, current.length());
		int end = Math.min(e.end, current.length());
		String result = current.substring(0, start) + e.text + current.substring(end);
		e.doit = isValid(result);
	}

	/**
	 * Whether the text may stand in the field: only the digits 0 to 9 (an empty text too).
	 */
	public boolean isValid(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
}

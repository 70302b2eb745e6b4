package t3.utils.listeners;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Lets into a text field only digits that keep its number strictly between the two bounds: with
 * (0, 721) the field takes 1 to 720. Deletions pass, so the field may be emptied.
 */
public class RangeVerifyListener implements VerifyListener {

    private final int min;
    private final int max;

    public RangeVerifyListener(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void verifyText(VerifyEvent e) {
        if (!e.text.chars().allMatch(Character::isDigit)) {
            e.doit = false;
            return;
        }
        String old = ((Text) e.widget).getText();
        String result = old.substring(0, e.start) + e.text + old.substring(e.end);
        if (result.isEmpty() || e.text.isEmpty()) {
            return;
        }
        long value = result.length() > 9 ? Long.MAX_VALUE : Long.parseLong(result);
        e.doit = value > min && value < max;
    }
}

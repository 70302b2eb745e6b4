package t3.utils.listeners;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits into a text field; any other typed or pasted text is refused. Deletions pass.
 */
public class DigitsOnlyVerifyListener implements VerifyListener {

    @Override
    public void verifyText(VerifyEvent e) {
        e.doit = e.text.chars().allMatch(Character::isDigit);
    }
}

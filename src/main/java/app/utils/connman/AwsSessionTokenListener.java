package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the AWS session token field only while it is included.
 */
class AwsSessionTokenListener extends SelectionAdapter {
    final AuthenticationPanel owner;

    AwsSessionTokenListener(AuthenticationPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setAwsSessionTokenVisible(owner.awsSessionTokenCheck.getSelection());
    }
}

package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The card of the authentication tab for OpenID Connect: there is nothing to enter, the user signs
 * in with the identity provider that the server names when the connection opens.
 */
class OidcPanel {

    private final Composite panel;

    OidcPanel(Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        Label info = new Label(panel, SWT.WRAP);
        info.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).hint(400, SWT.DEFAULT).build());
        info.setText("OpenID Connect (OIDC) authentication signs you in with the identity provider configured on the server."
            + "\n\nYour browser opens to sign in when you connect.");
    }

    public Composite getPanel() {
        return panel;
    }
}

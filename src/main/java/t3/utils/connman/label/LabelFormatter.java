package t3.utils.connman.label;

import java.util.HashMap;

import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionInfo;

/**
 * This class attempts to provide sane default strings to attach to a connection
 * for user feedback. Could perhaps be better factored, but it is what it is.
 */
public class LabelFormatter {
    /**
     * Keyed by the mechanism's display name, not the enum value; both SHA variants share
     * DefaultLabeler.
     */
    private static final HashMap LABELS = new HashMap();

    static {
        LABELS.put(AuthMechanism.NONE.getDisplayName(), new NoneLabeler());
        LABELS.put(AuthMechanism.SHA1.getDisplayName(), new DefaultLabeler());
        LABELS.put(AuthMechanism.SHA256.getDisplayName(), new DefaultLabeler());
        LABELS.put(AuthMechanism.KERBEROS.getDisplayName(), new KerberosLabeler());
        LABELS.put(AuthMechanism.LDAP.getDisplayName(), new LdapLabeler());
        LABELS.put(AuthMechanism.X509.getDisplayName(), new X509Labeler());
        LABELS.put(AuthMechanism.MONGODB_AWS.getDisplayName(), new IamLabeler());
        LABELS.put(AuthMechanism.OIDC.getDisplayName(), new OidcLabeler());
    }

    public static String format(final ConnectionInfo conn) {
        StringBuilder sb = new StringBuilder();

        // Tags come first, SSL before SSH, e.g. "[SSL] [SSH] [LDAP] user".
        if (conn.isSslEnabled()) {
            sb.append("[SSL] ");
        }

        if (conn.isSshEnabled()) {
            sb.append("[SSH] ");
        }

        // A mechanism with no entry here makes the lookup return null and the label() call throw
        // NullPointerException.
        return sb.append(((Labeler) LABELS.get(conn.getMode().getDisplayName())).label(conn)).toString();
    }
}

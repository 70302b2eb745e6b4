package t3.utils.certs;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Helpers for the certificates that X.509 authentication uses.
 */
public final class PemFiles {

    private PemFiles() {
    }

    /**
     * A short form of a certificate subject for labels: its common name, e.g.
     * "CN=client,OU=apps,O=Example" gives "client". Text that is no distinguished name, or has no
     * CN, is returned as given; null gives "".
     */
    public static String formatSubject(String subject) {
        if (subject == null) {
            return "";
        }
        try {
            LdapName name = new LdapName(subject);
            for (Rdn rdn : name.getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException e) {
            // not a distinguished name
        }
        return subject;
    }
}

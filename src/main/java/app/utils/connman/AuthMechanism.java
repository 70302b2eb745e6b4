package app.utils.connman;

import app.utils.AppInfo;
import app.utils.Feature;

/**
 * The ways a connection authenticates. DEFAULT lets the server choose (SCRAM); the mechanisms that
 * need the Kerberos/LDAP/AWS feature say so in {@link #getDisplayNameWithLicenseRestriction()}.
 */
public enum AuthMechanism {
    NONE("None", false),
    DEFAULT("Default", false),
    SHA1("Legacy (SCRAM-SHA-1)", false),
    SHA256("SCRAM-SHA-256", false),
    X509("X.509", false),
    KERBEROS("Kerberos (GSSAPI)", true),
    LDAP("LDAP (PLAIN)", true),
    MONGODB_AWS("AWS IAM", true),
    OIDC("OIDC", false);

    private final String displayName;
    private final boolean needsKerberosFeature;

    AuthMechanism(String displayName, boolean needsKerberosFeature) {
        this.displayName = displayName;
        this.needsKerberosFeature = needsKerberosFeature;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The display name, followed by the edition that is needed when the running edition lacks the
     * feature this mechanism needs.
     */
    public String getDisplayNameWithLicenseRestriction() {
        if (needsKerberosFeature && !AppInfo.hasFeature(Feature.KERBEROS_AND_LDAP_AUTH)) {
            return displayName + " (" + Feature.KERBEROS_AND_LDAP_AUTH.minimumEnablingEdition().getFullAppDisplayString() + ")";
        }
        return displayName;
    }

    public boolean isDefault() {
        return this == DEFAULT;
    }

    /**
     * The mechanism with the given display name or constant name; DEFAULT for anything else.
     */
    public static AuthMechanism fromAuthString(String text) {
        if (text != null) {
            for (AuthMechanism m : values()) {
                if (m.displayName.equalsIgnoreCase(text) || m.name().equalsIgnoreCase(text)) {
                    return m;
                }
            }
        }
        return DEFAULT;
    }

    @Override
    public String toString() {
        return displayName;
    }
}

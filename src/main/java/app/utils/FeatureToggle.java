package app.utils;

/**
 * Switches that turn whole features of this build on or off, whatever the licence says; the
 * licence is checked separately when a feature is used. Each can be overridden at start with
 * the system property "app.toggle.NAME", e.g. -Dapp.toggle.MONGODB_OIDC=false.
 */
public enum FeatureToggle {
    TEAM_SHARING(true),
    MONGODB_OIDC(true);

    private final boolean enabledByDefault;

    FeatureToggle(boolean enabledByDefault) {
        this.enabledByDefault = enabledByDefault;
    }

    public boolean isEnabled() {
        String value = System.getProperty("app.toggle." + name());
        return value == null ? enabledByDefault : Boolean.parseBoolean(value);
    }
}

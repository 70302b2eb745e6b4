package t3.veltavio.connection;

/**
 * The role an Oracle login takes: a normal login, or one of the administrative roles.
 */
public enum SqlConnectionRole {
    DEFAULT("Default"),
    SYSDBA("SYSDBA"),
    SYSOPER("SYSOPER");

    private final String displayString;

    SqlConnectionRole(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }
}

package app.utils;

/**
 * For tests only: puts the Ultimate edition in force ({@link PaidEditions}) with an empty data
 * folder, so that a licensed main window restores no session of another test, and takes both back.
 */
public final class LicensedEdition {

    /** The data folder before {@link #grant()}. */
    private static String dataDir;

    private LicensedEdition() {
    }

    /** Puts the Ultimate edition in force, with an empty data folder. */
    public static void grant() {
        dataDir = System.getProperty("app.dataDir");
        try {
            System.setProperty("app.dataDir", java.nio.file.Files.createTempDirectory("licensed").toString());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        PaidEditions.set(true);
    }

    /** The free edition again, with the former data folder. */
    public static void revoke() {
        PaidEditions.set(false);
        if (dataDir == null) {
            System.clearProperty("app.dataDir");
        } else {
            System.setProperty("app.dataDir", dataDir);
        }
    }
}

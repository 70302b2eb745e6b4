package t3.utils.online.updates;

/**
 * What started an update check or download: the user, from a menu or dialog, or the program on its
 * own.
 */
public enum UpdateTrigger {
    MANUAL,
    AUTOMATIC
}

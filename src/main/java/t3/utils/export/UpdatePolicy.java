/*
 * Whether to update always, never, or ask again next time.
 */
package t3.utils.export;

public enum UpdatePolicy {

    ALWAYS_UPDATE,
    NEVER_UPDATE,
    ASK_NEXT_TIME,
    ;
}

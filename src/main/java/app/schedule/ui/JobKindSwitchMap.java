/*
 * Maps each JobKind ordinal to a fixed case number: JOB_EXECUTION to 1, JOB_SCHEDULING to 2, and
 * any other ordinal stays 0.
 */
package app.schedule.ui;

// Ordinal lookup used by switches over JobKind.
class JobKindSwitchMap {
    static final int[] fieldMap4JobKind = new int[JobKind.values().length];

    static {
        // Each entry sits in its own try, so a constant missing at runtime (NoSuchFieldError)
        // leaves only its own slot at 0.
        try {
            fieldMap4JobKind[JobKind.JOB_EXECUTION.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }
        try {
            fieldMap4JobKind[JobKind.JOB_SCHEDULING.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError2) {
        }
    }
}

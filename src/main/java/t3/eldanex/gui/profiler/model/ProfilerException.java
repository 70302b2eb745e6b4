package t3.eldanex.gui.profiler.model;

/**
 * A profiler command that failed for a known reason, given as the message to show.
 */
public class ProfilerException extends RuntimeException {

    private final ProfilerMessage error;

    public ProfilerException(ProfilerMessage error) {
        super(error.getShortMessage() + " " + error.getMessage());
        this.error = error;
    }

    public ProfilerMessage getError() {
        return error;
    }
}

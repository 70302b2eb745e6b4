package t3.utils.data.io.incremental;

import java.util.UUID;

/**
 * A unit whose runs can be incremental, as the incremental execution panel edits it: whether its
 * runs are incremental, the field they resume on, and its id, under which the resume point is kept
 * (the change listeners follow a new id).
 */
public interface IncrementalUnit {

    UUID getUnitId();

    /** Whether the unit runs incrementally. */
    boolean isEnabled();

    void setEnabledState(boolean incremental);

    /** The field an incremental run resumes on. */
    String getResumeField();

    void setResumeField(String resumeField);

    void addChangeListener(UnitChangeListener listener);

    void removeChangeListener(UnitChangeListener listener);
}

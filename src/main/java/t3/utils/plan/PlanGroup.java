package t3.utils.plan;

/**
 * A collection or index that a plan step reads, with how many entries it read and an estimate of
 * the bytes (-1 when unknown).
 */
public abstract class PlanGroup {

    private final String displayName;
    private final long ioCount;
    private final long ioBytes;

    protected PlanGroup(String displayName, long ioCount, long ioBytes) {
        this.displayName = displayName;
        this.ioCount = ioCount;
        this.ioBytes = ioBytes;
    }

    /**
     * "Collection" or "Index".
     */
    public abstract String getType();

    public String getDisplayName() {
        return displayName;
    }

    public long getIoCount() {
        return ioCount;
    }

    public long getIoBytes() {
        return ioBytes;
    }
}

package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.UUID;

/**
 * The connections a data masking unit reads from and writes to. Either may be null until the user
 * picks one.
 */
public class ConnectionInfo
{
    private UUID sourceConnectionId;
    private UUID targetConnectionId;

    public ConnectionInfo()
    {
    }

    public ConnectionInfo(UUID sourceConnectionId, UUID targetConnectionId)
    {
        this.sourceConnectionId = sourceConnectionId;
        this.targetConnectionId = targetConnectionId;
    }

    public UUID getSourceConnectionId()
    {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId)
    {
        this.sourceConnectionId = sourceConnectionId;
    }

    public UUID getTargetConnectionId()
    {
        return targetConnectionId;
    }

    public void setTargetConnectionId(UUID targetConnectionId)
    {
        this.targetConnectionId = targetConnectionId;
    }
}

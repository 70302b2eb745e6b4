/*
 * Holds two separate MaskingLog instances. Each is created with the object, and its getter always
 * returns that same reference.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

/**
 * Pair of Data Masking logs.
 */
public class LogChannels
{

    private final MaskingLog primaryLog = new MaskingLog();

    private final MaskingLog secondaryLog = new MaskingLog();

    public MaskingLog getPrimaryLog()
    {
        return primaryLog;
    }

    public MaskingLog getSecondaryLog()
    {
        return secondaryLog;
    }

}

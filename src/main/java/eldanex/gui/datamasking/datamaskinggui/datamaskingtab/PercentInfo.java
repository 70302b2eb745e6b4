package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The options of "subtract percentage from number": the percentage, and whether a random
 * percentage up to it is taken for each value instead.
 */
public class PercentInfo
{
    private final int percent;
    private final boolean random;

    public PercentInfo(int percent, boolean random)
    {
        this.percent = percent;
        this.random = random;
    }

    public int getPercent()
    {
        return percent;
    }

    public boolean isRandom()
    {
        return random;
    }
}

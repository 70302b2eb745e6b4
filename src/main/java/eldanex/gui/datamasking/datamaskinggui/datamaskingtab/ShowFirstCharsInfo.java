package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The option of "show only first characters": how many leading characters stay.
 */
public class ShowFirstCharsInfo
{
    private int showFirstCharsValue = MaskingDefaults.DEFAULT_CHAR_COUNT;

    public int getShowFirstCharsValue()
    {
        return showFirstCharsValue;
    }

    public void setShowFirstCharsValue(int showFirstCharsValue)
    {
        this.showFirstCharsValue = showFirstCharsValue;
    }
}

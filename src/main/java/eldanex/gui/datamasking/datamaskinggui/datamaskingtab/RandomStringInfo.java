package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The option of "mask with random string": the length of the strings written.
 */
public class RandomStringInfo
{
    private int numberOfCharacters = MaskingDefaults.DEFAULT_NUMBER_OF_CHARACTERS;

    public int getNumberOfCharacters()
    {
        return numberOfCharacters;
    }

    public void setNumberOfCharacters(int numberOfCharacters)
    {
        this.numberOfCharacters = numberOfCharacters;
    }
}

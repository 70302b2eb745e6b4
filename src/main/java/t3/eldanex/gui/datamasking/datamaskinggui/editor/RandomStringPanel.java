/*
 * Panel for the random-string masking method, in which a single text field holds the number of
 * characters to generate. A text limit and a verify listener keep the input to at most two digits,
 * and blank or unparsable text falls back to the default count. readFrom and writeTo move the
 * count between the field and the rule's RandomStringInfo entry for this method. initContent
 * connects field edits to METHOD_UPDATE events and sets the description.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.task.DocumentLoader;
import t3.utils.widgets.GridDataBuilder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RandomStringInfo;

class RandomStringPanel extends OptionalMaskingPanel
{
    Text characterCountField;

    public RandomStringPanel(Composite parent, EventDispatcher eventDispatcher)
    {
        // false means this panel gets no warn-on-change checkbox, so the base readFrom and writeTo
        // leave the rule's warn flag alone.
        super(parent, eventDispatcher, false);
        
        // Key used to look up this method's info object in the rule's method map.
        maskingType = MaskingMethod.MASK_WITH_RANDOM_STRING;

        DocumentLoader.addLabeledControl(this, "Number of characters:", (Function<Composite, Control>)wrapper ->
        {
            characterCountField = new Text(wrapper, SWT.BORDER);
            // Two characters cap the count at 99.
            characterCountField.setTextLimit(2);
            characterCountField.setLayoutData(GridDataBuilder.createFill().grab(true, false)
                .build());
            // Rejects any edit whose inserted text contains a non-digit: typing 'a' or pasting
            // '1x' is refused, while '12' is accepted. Deletions insert empty text, so they always
            // pass.
            characterCountField.addVerifyListener(e ->
            {
                String curText = e.text;
                char[] chars = new char[curText.length()];
                curText.getChars(0, chars.length, chars, 0);
                
                for(char curChar : chars)
                {
                    if('0' <= curChar && curChar <= '9') continue;
                    
                    e.doit = false;
                    
                    return;
                }
            });
            characterCountField.addFocusListener(new CharacterCountFocusAdapter(this));

            // Starts from the default count until readFrom overwrites it.
            characterCountField.setText(Integer.toString(MaskingDefaults.DEFAULT_NUMBER_OF_CHARACTERS));

            return characterCountField;
        });
    }



    /**
     * Blank text yields the default without touching the field. Text that fails to parse is
     * logged, replaced in the field by the default, and the default is returned.
     */
    public int getNumberOfCharacters()
    {
        String text = characterCountField.getText();
        if(StringUtils.isBlank(text))
        {
            return MaskingDefaults.DEFAULT_NUMBER_OF_CHARACTERS;
        }
        
        int retval;
        
        try
        {
            retval = Integer.parseInt(text);
        }
        catch(Exception e)
        {
            Logger.error(e);
            // Once initContent has run, this setText also fires the modify listener, so a
            // METHOD_UPDATE follows.
            this.characterCountField.setText(Integer.toString(MaskingDefaults.DEFAULT_NUMBER_OF_CHARACTERS));
            retval = MaskingDefaults.DEFAULT_NUMBER_OF_CHARACTERS;
        }
        
        return retval;
    }



    @Override
    protected void writeTo(MaskingRule maskingState)
    {
        // The rule must already hold a RandomStringInfo under this method's key; a missing entry
        // or an entry of another type makes the next statement throw.
        super.writeTo(maskingState);

        ((RandomStringInfo)maskingState.getMethodInfos().get(this.maskingType))
            .setNumberOfCharacters(getNumberOfCharacters());
    }


    @Override
    protected void readFrom(MaskingRule maskingState)
    {
        super.readFrom(maskingState);

        // Same requirement as in writeTo: the entry for this method must be a RandomStringInfo.
        int numberOfCharacters = ((RandomStringInfo)maskingState.getMethodInfos().get(this.maskingType))
            .getNumberOfCharacters();

        // Once initContent has run, this also fires the modify listener and so dispatches
        // METHOD_UPDATE.
        this.characterCountField.setText(Integer.toString(numberOfCharacters));
    }


    @Override
    protected void initContent()
    {
        // Because this listener is added only here, the constructor's setText dispatches no event;
        // later edits and readFrom calls do.
        this.characterCountField.addModifyListener(e -> this.eventDispatcher.dispatch(MaskingEvent.METHOD_UPDATE, null));
        this.descriptionLabel.setText("This method replaces the field value with a randomly generated string.");
    }
}

package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.utils.sqlexport.schema.SchemaType;

/**
 * The example value typed in the masking preview cannot be read as a value of the data type.
 */
public class ValueConversionException extends Exception
{
    public ValueConversionException(String value, SchemaType dataType)
    {
        super("'" + value + "' is not a valid " + dataType + " value");
    }
}

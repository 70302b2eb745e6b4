package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.sqlexport.schema.SchemaType;

/**
 * How the values of one data type of a field are masked: the masking method and the options of
 * the methods that have some.
 */
public class MaskingRule
{
    private final SchemaType mongoType;
    private MaskingMethod method;
    /**
     * Whether the user is warned when a masked value of the field changes type.
     */
    private boolean warnOnChange;
    private final Map<MaskingMethod, Object> methodInfos = new EnumMap<>(MaskingMethod.class);

    private MaskingRule(SchemaType mongoType, MaskingMethod method, boolean warnOnChange)
    {
        this.mongoType = mongoType;
        this.method = method;
        this.warnOnChange = warnOnChange;
        methodInfos.put(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS, new ShowFirstCharsInfo());
        methodInfos.put(MaskingMethod.MASK_WITH_RANDOM_STRING, new RandomStringInfo());
    }

    public static MaskingRule create(SchemaType mongoType, MaskingMethod method, boolean warnOnChange)
    {
        return new MaskingRule(mongoType, method, warnOnChange);
    }

    /**
     * A rule of the same type, method and options, which later changes of this one leave alone.
     */
    public MaskingRule copy()
    {
        MaskingRule copy = new MaskingRule(mongoType, method, warnOnChange);
        for (Map.Entry<MaskingMethod, Object> info : methodInfos.entrySet()) {
            Object value = info.getValue();
            if (value instanceof ShowFirstCharsInfo) {
                ((ShowFirstCharsInfo) copy.methodInfos.get(info.getKey())).setShowFirstCharsValue(((ShowFirstCharsInfo) value).getShowFirstCharsValue());
            } else if (value instanceof RandomStringInfo) {
                ((RandomStringInfo) copy.methodInfos.get(info.getKey())).setNumberOfCharacters(((RandomStringInfo) value).getNumberOfCharacters());
            } else {
                // The other options are values that are never changed in place.
                copy.methodInfos.put(info.getKey(), value);
            }
        }
        return copy;
    }

    public SchemaType getMongoType()
    {
        return mongoType;
    }

    public MaskingMethod getMethod()
    {
        return method;
    }

    public void setMethod(MaskingMethod method)
    {
        this.method = method;
    }

    public boolean isWarnOnChange()
    {
        return warnOnChange;
    }

    public void setWarnOnChange(boolean warnOnChange)
    {
        this.warnOnChange = warnOnChange;
    }

    /**
     * The options of the methods, by method; methods without options have none.
     */
    public Map<MaskingMethod, Object> getMethodInfos()
    {
        return methodInfos;
    }

    /**
     * The options of the rule's method, or null when it has none.
     */
    public Object getOptions()
    {
        return methodInfos.get(method);
    }

    /**
     * Two lines: the data type, then the masking method.
     */
    public String getDescription()
    {
        return mongoType + "\n" + method.getDescription();
    }

    /**
     * The masking icon, or null while the values are not masked.
     */
    public Image getImage()
    {
        return method == MaskingMethod.NOT_MASKED ? null : ImageRegistry.getImage(IconName.DataMasking);
    }
}

package t3.eldanex.gui.gridfs;

import org.bson.BsonObjectId;
import org.bson.BsonString;
import org.bson.BsonValue;

/**
 * Text of the ids and names in the GridFS view's columns. By default an ObjectId id shows in shell
 * form, ObjectId("..."); in text mode every value shows as its plain text.
 */
class GridFsValueFormat
{
    private boolean asText;

    void setAsText(boolean asText)
    {
        this.asText = asText;
    }

    boolean isAsText()
    {
        return asText;
    }

    String format(Object value)
    {
        if(value == null)
            return "";
        if(value instanceof BsonObjectId) {
            String hex = ((BsonObjectId) value).getValue().toHexString();
            return asText ? hex : "ObjectId(\"" + hex + "\")";
        }
        if(value instanceof BsonString)
            return ((BsonString) value).getValue();
        if(value instanceof BsonValue && ((BsonValue) value).isNumber())
            return ((BsonValue) value).isDouble() ? String.valueOf(((BsonValue) value).asDouble().getValue())
                    : String.valueOf(((BsonValue) value).asNumber().longValue());
        return String.valueOf(value);
    }
}

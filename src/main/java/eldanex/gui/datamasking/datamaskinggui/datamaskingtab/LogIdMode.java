package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * What the id of a data masking log message names.
 */
public enum LogIdMode
{
    /** The message has no id. */
    NONE,
    /** The id is that of the document the message is about. */
    LOG_WITH_DOC_ID,
    /** The id is the name of the field the message is about. */
    LOG_WITH_FIELD_ID
}

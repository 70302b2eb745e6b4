package t3.eldanex.gui.aihelp.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One message of the AI helper's chat: the user's question, or an answer (or error) of the chat
 * service.
 */
public class ChatEntry {

    private final String text;
    private final boolean question;

    /**
     * @param question true for the user's question, which the chat shows as plain text; answers
     *                 are shown in a box with copy and insert buttons
     */
    public ChatEntry(String text, boolean question) {
        this.text = text;
        this.question = question;
    }

    public String getText() {
        return text;
    }

    /** True for the user's question (see the constructor). */
    public boolean isCode() {
        return question;
    }

    /** The title shown beside an answer's buttons. */
    public String getTitle() {
        return question ? "Question" : "Answer";
    }

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("text", text);
        map.put("question", question);
        return map;
    }

    public static ChatEntry fromMap(Map map) {
        return new ChatEntry((String) map.get("text"), Boolean.TRUE.equals(map.get("question")));
    }
}

package t3.eldanex.gui.ai;

import java.util.List;

import t3.eldanex.gui.aggregation.AggregationHost;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.connman.aihelper.AiHelperAccount;
import t3.utils.connman.aihelper.AiModel;
import t3.utils.keystore.KeyStore;
import t3.utils.preferences.AppPreferences;

/**
 * What the AI helpers share: whether the chat service is set up, whether collections are chosen
 * to ask about, and what the helper of a caller (the aggregation editor or a query editor) asks
 * the service and calls itself.
 */
public final class AiHelperState {

    /** Whether the helper last refreshed has collections to ask about. */
    private static volatile boolean collectionChosen;

    private AiHelperState() {
    }

    /** True when the key of the chosen chat service is set. */
    public static boolean isConfigured() {
        AppPreferences preferences = AppPreferences.getInstance();
        AiHelperAccount account = preferences.getModel() == AiModel.AZURE_OPENAI
                ? preferences.getAzureSettings() : preferences.getOpenAiSettings();
        return account.getApiKey() != null && account.getApiKey().hasContent();
    }

    /** Re-encrypts the API keys of both chat services from one key store to the other. */
    public static void convertPasswords(KeyStore from, KeyStore to) {
        AppPreferences.PasswordStore store = AppPreferences.getInstance().getPasswordStore();
        store.convertSecret("openAi.apiKey", from, to);
        store.convertSecret("azure.apiKey", from, to);
    }

    /** True when the helper is enabled and set up, so the chat can be shown. */
    public static boolean isChatActive() {
        return AppPreferences.getInstance().isAiHelperEnabled() && isConfigured();
    }

    public static boolean hasCollection() {
        return collectionChosen;
    }

    public static void setCollectionChosen(boolean chosen) {
        collectionChosen = chosen;
    }

    /** The kind of editor the helper works for, as analytics name it. */
    public static String resolveContext(Object caller) {
        return caller instanceof AggregationHost ? "aggregation" : "query";
    }

    public static String getAnalyticsSource(Object caller) {
        return resolveContext(caller);
    }

    /** The title of the helper's window when it is popped out of its tab. */
    public static String getTitle(Object caller) {
        return caller instanceof AggregationHost ? "AI Helper - Aggregation" : "AI Helper - Query";
    }

    /** How the collections asked about are scanned for their fields. */
    public static ScanSettings defaultScanSettings() {
        return new ScanSettings();
    }

    /**
     * What the service is told before the question; the fields of the collections follow it.
     */
    public static String getSystemPrompt(Object caller) {
        String task = caller instanceof AggregationHost
                ? "a MongoDB aggregation pipeline, as a JSON array of stages"
                : "a MongoDB find query filter, as a JSON document";
        return "You write " + task + " that answers the user's question. Answer with the code only."
                + " The collections and their fields (with types) are:";
    }

    /**
     * The answer as the chat shows it: the code of its first fenced block (```), or the whole
     * answer when it has none.
     */
    public static String formatAnswer(String answer, List items, String databaseName, Object caller) {
        int start = answer.indexOf("```");
        if (start < 0) {
            return answer.trim();
        }
        int lineEnd = answer.indexOf('\n', start);
        int end = lineEnd < 0 ? -1 : answer.indexOf("```", lineEnd);
        if (end < 0) {
            return answer.trim();
        }
        return answer.substring(lineEnd + 1, end).trim();
    }
}

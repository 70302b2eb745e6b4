package t3.eldanex.gui.aihelper.service;

import java.util.List;

import com.azure.ai.openai.OpenAIClient;
import com.azure.ai.openai.OpenAIClientBuilder;
import com.azure.ai.openai.models.ChatCompletions;
import com.azure.ai.openai.models.ChatCompletionsOptions;
import com.azure.ai.openai.models.ChatRequestMessage;
import com.azure.core.credential.AzureKeyCredential;
import com.azure.core.credential.KeyCredential;
import com.azure.core.http.HttpHeaderName;

import t3.utils.connman.aihelper.AiModel;
import t3.utils.preferences.AppPreferences;

/**
 * Sends the AI helper's messages to the chat service the preferences name: OpenAI with the
 * user's own key, or the user's deployment on Azure. The OpenAI address is the setting
 * {@value #URL_PROPERTY} (a local address by default).
 */
public class ChatService {

    public static final String URL_PROPERTY = "t3.ai.url";
    private static final String DEFAULT_URL = "http://127.0.0.1:17490/v1";

    /**
     * The model asked on OpenAI; on Azure the deployment decides it.
     */
    private static final String OPENAI_MODEL = "gpt-4o";

    private final AppPreferences preferences;
    private OpenAIClient client;
    private String model;

    public ChatService(AppPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Builds the client from the current preferences; without a key no client is built, and
     * complete returns null.
     */
    public void initialize() {
        client = null;
        final OpenAIClientBuilder builder = new OpenAIClientBuilder();
        if (preferences.getModel() == AiModel.AZURE_OPENAI) {
            final String key = preferences.getAzureSettings().getApiKey().asString();
            if (key.isBlank()) {
                return;
            }
            builder.endpoint(preferences.getAzureSettings().getEndpoint()).credential(new AzureKeyCredential(key));
            model = preferences.getAzureSettings().getDeploymentName();
        } else {
            final String key = preferences.getOpenAiSettings().getApiKey().asString();
            if (key.isBlank()) {
                return;
            }
            final String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
            builder.endpoint(url);
            if (url.startsWith("https:")) {
                builder.credential(new KeyCredential(key));
            } else {
                // the client takes key credentials over https only; a local address gets the key
                // as the bearer header instead
                builder.addPolicy((context, next) -> {
                    context.getHttpRequest().setHeader(HttpHeaderName.AUTHORIZATION, "Bearer " + key);
                    return next.process();
                });
            }
            model = OPENAI_MODEL;
        }
        client = builder.buildClient();
    }

    /**
     * Whether a key is set, so that questions can be sent.
     */
    public boolean isReady() {
        return client != null;
    }

    /**
     * The service's answer to the messages, or null when no key is set.
     */
    public ChatCompletions complete(List<ChatRequestMessage> messages) {
        if (client == null) {
            return null;
        }
        final ChatCompletionsOptions options = new ChatCompletionsOptions(messages)
                .setTemperature(preferences.getTemperature().getTemperature());
        return client.getChatCompletions(model, options);
    }
}

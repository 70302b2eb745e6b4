package t3.utils.connman.aihelper;

/**
 * The AI service the AI helper talks to: OpenAI with an API key, or an OpenAI deployment on Azure
 * with key, deployment name and endpoint.
 */
public enum AiModel {
    OPENAI("OpenAI"),
    AZURE_OPENAI("Azure OpenAI");

    private final String model;

    AiModel(String model) {
        this.model = model;
    }

    /**
     * The name shown in the model selector.
     */
    public String getModel() {
        return model;
    }
}

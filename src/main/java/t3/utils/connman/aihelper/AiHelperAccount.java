package t3.utils.connman.aihelper;

/**
 * The account the AI Helper signs in to the AI service with: the service endpoint, the API key and
 * the deployment name.
 */
public class AiHelperAccount {
    private String endpoint;
    private String apiKey;
    private String deployment;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getDeployment() {
        return deployment;
    }

    public void setDeployment(String deployment) {
        this.deployment = deployment;
    }
}

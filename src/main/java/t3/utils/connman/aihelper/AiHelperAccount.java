package t3.utils.connman.aihelper;

import t3.utils.keystore.dialog.EncryptedSecret;

/**
 * The account the AI Helper signs in to the AI service with: the service endpoint, the API key and
 * the deployment name (the last two for Azure only).
 */
public class AiHelperAccount {
    private String endpoint;
    private EncryptedSecret apiKey = new EncryptedSecret();
    private String deployment;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public EncryptedSecret getApiKey() {
        return apiKey;
    }

    public void setApiKey(EncryptedSecret apiKey) {
        this.apiKey = apiKey;
    }

    public String getDeploymentName() {
        return deployment;
    }

    public void setDeployment(String deployment) {
        this.deployment = deployment;
    }
}

package t3.utils.connman.aihelper;

/**
 * The AI Helper options stored in the preferences: the model to use.
 */
public class AiHelperOptions {
    private AiModel model;

    public AiModel getModel() {
        return model;
    }

    public void setModel(AiModel model) {
        this.model = model;
    }
}

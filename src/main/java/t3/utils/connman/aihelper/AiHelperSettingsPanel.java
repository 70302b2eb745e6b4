/*
 * Builds the settings panel where the user switches an AI helper on or off, picks a provider model
 * and a temperature, and enters provider credentials. The constructor loads the stored keys and
 * Azure values from AppPreferences, builds the widget tree, and then calls refresh, which copies
 * the stored flag and selections into the widgets and enables or fades them. A StackLayout shows
 * either the OpenAI section or the Azure section, and the model combo chooses which one. Most
 * labels, links and notices are registered with the FilterablePanel as suppliers that return their
 * text paired with their control. Public getters read the current widget values back for the
 * caller to store.
 */
package t3.utils.connman.aihelper;

import java.util.Arrays;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppInfo;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.preferences.AppPreferences;
import app.utils.gui.ColorUtils;
import app.utils.gui.EnumComboBox;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.policy.AiHelperPolicy;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.gui.diagnostics.NotificationPanel;
import t3.utils.gui.diagnostics.NotificationStyle;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class AiHelperSettingsPanel extends Composite {
    private final char nullChar = (char) 0;
    /**
     * Fixed once in the constructor by platform and package-visible; nothing in this class reads
     * it.
     */
    final char maskChar;
    /**
     * Read once from policy at construction. When true, both show-key buttons start disabled and
     * the lock hint text gains an extra first paragraph.
     */
    private final boolean revealDisabled = AiHelperPolicy.isPasswordRevealDisabled();
    /**
     * Every labelled entry is registered here as a text and control pair, so that the panel's text
     * can be matched by the filter.
     */
    FilterablePanel filterPanel;
    private Button enableButton;
    private StackLayout stackLayout;
    /**
     * Loaded once in loadSecrets. Its characters are copied into openAiKeyText only when it has
     * content and policy does not disable the helper.
     */
    private EncryptedSecret openAiKey;
    Text openAiKeyText;
    ToolItem showOpenAiKeyItem;
    private Composite openAiSection;
    private Link openAiHelpLink;
    private ToolBar openAiHintBar;
    private Composite openAiNoticeBox;
    private EncryptedSecret azureKey;
    Text azureKeyText;
    /**
     * Snapshots taken once in loadSecrets and written into their text fields during buildContent.
     * refresh does not re-read them, so the fields keep whatever the user has typed.
     */
    private String deploymentName;
    private String endpoint;
    private Text endpointText;
    private Text deploymentText;
    ToolItem showAzureKeyItem;
    private EnumComboBox<AiModel> modelCombo;
    private EnumComboBox<Temperature> temperatureCombo;
    private Composite azureSection;
    private Link azureHelpLink;
    private ToolBar azureHintBar;
    private Link deploymentHelpLink;
    private Link endpointHelpLink;
    private Composite azureNoticeBox;
    private Label defaultModelLabel;
    private Link modelForAllLink;
    private Label defaultTempLabel;
    private Link temperatureLink;
    private Label openAiKeyLabel;
    private Label azureKeyLabel;
    private Label deploymentLabel;
    private Label endpointLabel;

    /**
     * The order of calls matters. loadSecrets must run before buildLayout, because buildContent
     * fills the key and Azure fields from the loaded values. buildLayout must run before refresh,
     * because loadSettings writes into enableButton and the combos, which would still be null
     * otherwise.
     */
    public AiHelperSettingsPanel(Composite parent, FilterablePanel filterPanel) {
        super(parent, SWT.NONE);
        this.filterPanel = filterPanel;
        if (Platform.isMac() || Platform.isWindows()) {
            maskChar = '\u25cf'; // Filled circle on macOS and Windows
        } else {
            maskChar = '*';
        }
        loadSecrets();
        buildLayout();
        refresh();
        layout(true, true);
    }

    /**
     * Reads the two provider keys plus the Azure endpoint and deployment name. These values are
     * used only to prefill the text fields.
     */
    private void loadSecrets() {
        openAiKey = AppPreferences.getInstance().getOpenAiSettings().getApiKey();
        azureKey = AppPreferences.getInstance().getAzureSettings().getApiKey();
        endpoint = AppPreferences.getInstance().getAzureSettings().getEndpoint();
        deploymentName = AppPreferences.getInstance().getAzureSettings().getDeploymentName();
    }

    /**
     * The checkbox is forced off whenever policy disables the helper or the application is
     * restricted, whatever the stored preference says. Selecting the stored model also swaps the
     * visible provider section through updateTopControl.
     */
    private void loadSettings() {
        boolean enabled = AppPreferences.getInstance().isAiHelperEnabled();
        if (AiHelperPolicy.isAiHelperDisabled() || AppInfo.getInstance().isRestricted()) {
            enableButton.setSelection(false);
        } else {
            enableButton.setSelection(enabled);
        }
        AiModel storedModel = AppPreferences.getInstance().getModel();
        modelCombo.select(storedModel);
        updateTopControl(storedModel);
        Temperature storedTemp = AppPreferences.getInstance().getTemperature();
        temperatureCombo.select(storedTemp);
    }

    /**
     * Can be called again to re-sync the checkbox and combos from preferences; the text fields are
     * not touched. In the blocked case the checkbox is also made unclickable. Otherwise, the
     * enabled state of the widgets follows the checkbox value that loadSettings has just set.
     */
    public void refresh() {
        loadSettings();
        if (AiHelperPolicy.isAiHelperDisabled() || AppInfo.getInstance().isRestricted()) {
            setAiHelperEnabled(false);
            enableButton.setEnabled(false);
        } else {
            boolean enabled = enableButton.getSelection();
            setAiHelperEnabled(enabled);
            enableButton.setEnabled(true);
        }
    }

    private void buildLayout (){
        setLayout(GridLayoutBuilder.create()
                .margins(0, 0).build());
        setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());
        buildContent();
    }

    /**
     * The header, description, optional policy notice and checkbox go into content. The separator,
     * model section and provider sections are added directly to this panel after content, so they
     * appear below it in creation order. Fields such as enableButton are assigned inside the
     * addEntry suppliers and used later in this method, so each supplier must have run by the time
     * addEntry returns.
     */
    private void buildContent () {
        Composite content = new Composite(this, SWT.NONE);
        content.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        content.setLayout(GridLayoutBuilder.create()
                .spacing(5, 5)
                .margins(-1, 20)
                .build());

        // Header
        filterPanel.addEntry( () -> {
            Label header = new Label(content, SWT.NONE);
            FontRegistry fontRegistry = JFaceResources.getFontRegistry();
            Font boldFont = fontRegistry.getBold(JFaceResources.DEFAULT_FONT);
            header.setFont(boldFont);
            String text = "Configure the AI Helper tool";
            header.setText(text);
            return new Pair<>(text, header);
        });
        filterPanel.addEntry( () -> {
            Label description = new Label(content, SWT.NONE );
            String text = "The AI helper leverages OpenAI’s services to create queries using natural language.";
            description.setText(text);
            return new Pair<>(text, description);
        });

        // Policy notice
        if (AiHelperPolicy.isAiHelperDisabled()) {
            var policyNotificationPanel = new NotificationPanel(content,  "AI Helper has been disabled in your organization.", NotificationStyle.WARNING);
            filterPanel.addEntry(policyNotificationPanel::getTextAndLink);
        }

        // Enable checkbox
        filterPanel.addEntry( () -> {
            enableButton = new Button(content, SWT.CHECK);
            String text = "Enable AI Helper";
            enableButton.setText(text);
            return new Pair<>(text, enableButton);
        });
        // Parented to the panel rather than to content, so the line sits between the checkbox
        // block and the model section.
        addSeparator(this);

        buildModelSection();
        buildProviderSections();

        // When the secret is empty or policy blocks the helper, the field is left blank. The
        // length check also skips an empty array, so an empty key never overwrites the field.
        if (openAiKey.hasContent() && !AiHelperPolicy.isAiHelperDisabled()) {
            openAiKey.useCharArray( chars -> {
                if (chars != null && chars.length > 0) {
                    openAiKeyText.setText(new String(chars));
                }
            });
        }
        if (azureKey.hasContent() && !AiHelperPolicy.isAiHelperDisabled()) {
            azureKey.useCharArray( chars -> {
                if (chars != null && chars.length > 0) {
                    azureKeyText.setText(new String(chars));
                }
            });
        }
        // SWT's Text.setText rejects null, so the stored deployment name and endpoint must be
        // non-null at this point.
        if(!AiHelperPolicy.isAiHelperDisabled()) {
            deploymentText.setText(deploymentName);
            endpointText.setText(endpoint);
        }

        // The handler reads the new checkbox state and inverts it twice before passing it on, so
        // the widgets follow the box. For example, ticking the box gives a selection of true,
        // which makes enabled false, and the call becomes setAiHelperEnabled(true).
        enableButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            boolean enabled = !enableButton.getSelection();
            setAiHelperEnabled(!enabled);
            layout(true,true);
        }));

        content.layout(true,true);
    }

    /**
     * Two equal-width columns: the model row sits on the left and the temperature row on the
     * right, each a stack of label, combo and help text.
     */
    private void buildModelSection() {
        Composite topSection = new Composite(this, SWT.NONE);
        topSection.setLayout(GridLayoutBuilder.create()
                .numColumns(2)
                .equalWidth(true)
                .extendedMargins(0,0,0,0)
                .margins(Platform.isMac() ? 2 : 4, 0)
                .build());

        topSection.setLayoutData(GridDataBuilder.create()
                .align(4,4)
                .grab(true, false)
                .build());
        addModelRow(topSection);
        addTemperatureRow(topSection);
    }

    /**
     * The label box, combo and help link are created in this order inside topRow, which fixes
     * their top-to-bottom order.
     */
    private void addModelRow(Composite parent){
        Composite topRow = new Composite(parent, SWT.NONE);
        topRow.setLayout(GridLayoutBuilder.create()
                .extendedMargins(0,0,10,0)
                .margins(0, 0)
                .build());
        topRow.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());

        filterPanel.addEntry(() -> {
            Composite labelBox = createRowContainer(topRow);
            defaultModelLabel = new Label(labelBox, SWT.NONE);
            String text = "Default Model";
            defaultModelLabel.setText(text);
            return new Pair<>(text, defaultModelLabel);
        });

        // Combo
        modelCombo = new EnumComboBox<>(topRow, AiModel::getModel);
        modelCombo.setLayoutData(GridDataBuilder.createDefault()
                .align(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());
        // OPENAI is only the initial choice; loadSettings replaces it with the stored model when
        // refresh runs.
        modelCombo.setItems(Arrays.stream(AiModel.values()).toList(), AiModel.OPENAI);
        // Every change of model immediately swaps the visible provider section. No other state is
        // updated here.
        modelCombo.onSelection(this::updateTopControl);

        filterPanel.addEntry(() -> {
            Composite helpBox = new Composite(topRow, SWT.NONE);
            helpBox.setLayout(GridLayoutBuilder.createDefault()
                    .spacing(3, 3)
                    .build());
            helpBox.setLayoutData(GridDataBuilder.createDefault()
                    .grab(true, false)
                    .build());
            modelForAllLink = new Link(helpBox, SWT.NONE);
            modelForAllLink.setLayoutData(GridDataBuilder.createDefault().grab(false, false).build());
            String text = "Enabled for all instances of the AI helper";
            modelForAllLink.setText(text);
            applyLinkFont(modelForAllLink);
            return new Pair<>(text, modelForAllLink);
        });

    }

    /**
     * Built the same way as addModelRow, but with no selection listener: the chosen temperature is
     * only read back through getTemperature.
     */
    public void addTemperatureRow(Composite parent) {
        Composite temperatureRow = new Composite(parent, SWT.NONE);
        temperatureRow.setLayout(GridLayoutBuilder.create()
                .extendedMargins(0,0,10,0)
                .margins(0, 0)
                .build());
        temperatureRow.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        filterPanel.addEntry(() -> {
            Composite labelBox = createRowContainer(temperatureRow);
            defaultTempLabel = new Label(labelBox, SWT.NONE);
            String text = "Default Temperature";
            defaultTempLabel.setText(text);
            return new Pair<>(text, defaultTempLabel);
        });

        // Combo
        temperatureCombo = new EnumComboBox<>(temperatureRow, Temperature::getTemperatureString);
        temperatureCombo.setLayoutData(GridDataBuilder.createDefault()
                .align(GridData.FILL, GridData.FILL)
                .grab(true, false)
                .build());
        // MEDIUM shows until loadSettings selects the stored temperature. This matches the
        // fallback in getTemperature.
        temperatureCombo.setItems(Arrays.stream(Temperature.values()).toList(), Temperature.MEDIUM );

        filterPanel.addEntry(() -> {
            Composite helpBox = new Composite(temperatureRow, SWT.NONE);
            helpBox.setLayout(GridLayoutBuilder.create()
                    .spacing(3, 3)
                    .build());
            helpBox.setLayoutData(GridDataBuilder.create()
                    .grab(true, false)
                    .build());
            temperatureLink = new Link(helpBox, SWT.WRAP);
            temperatureLink.setLayoutData(GridDataBuilder.create().grab(false, false).build());
            String text = "Control randomness in output, creativity vs coherence";
            temperatureLink.setText(text);
            applyLinkFont(temperatureLink);
            return new Pair<>(text, temperatureLink);
        });
    }

    /**
     * sectionBox holds exactly two stacked children, openAiSection and azureSection, and only
     * stackLayout.topControl is shown. Until updateTopControl first sets it, neither section is
     * visible. Each section stacks, from top to bottom, a key label with a hint bar, the key field
     * with its reveal button, the help text, and then a data notice. The Azure section also has
     * deployment and endpoint fields before its notice.
     */
    private void buildProviderSections() {
        Composite sectionBox = new Composite(this, SWT.NONE);
        sectionBox.setLayoutData(GridDataBuilder.create()
                .align(4, 1)
                .grab(true, true)
                .build());

        stackLayout = new StackLayout();
        sectionBox.setLayout(stackLayout);

        openAiSection = new Composite(sectionBox, SWT.NONE);
        openAiSection.setLayout(GridLayoutBuilder.createDefault()
                .margins(0, 0)
                .spacing(0, 0)
                .build());
        openAiSection.setLayoutData(GridDataBuilder.createDefault()
                .grab(true, false)
                .build());

        Composite openAiContent = new Composite(openAiSection, SWT.NONE);
        openAiContent.setLayout(GridLayoutBuilder.create()
                .extendedMargins(0,0,10,0)
                .margins(Platform.isMac() ? 2 : 4, 0)
                .margins(0, 0)
                .numColumns(2)
                .build());

        filterPanel.addEntry(() -> {
            Composite openAiKeyLabelBox = new Composite(openAiContent, SWT.NONE);
            openAiKeyLabelBox.setLayout(GridLayoutBuilder.create()
                    .margins(0,0)
                    .extendedMargins(3, 3, 3, 0)
                    .build());
            openAiKeyLabelBox.setLayoutData(GridDataBuilder.create()
                    .grab(true, false)
                    .build());
            openAiKeyLabel = new Label(openAiKeyLabelBox, SWT.NONE);
            String text = "OpenAI API Key:";
            openAiKeyLabel.setText(text);
            return new Pair<>(text, openAiKeyLabel);
        });
        // One hint text is shared by the OpenAI and Azure hint bars. When reveal is disabled, it
        // is extended with that message.
        String lockText = "Passwords are encrypted for storage.";
        if (revealDisabled)
            lockText = "The option to reveal passwords has been disabled in this installation.\n\n" + lockText;
        openAiHintBar = SwtUtils.createInfoToolBar(openAiContent, lockText, 200);

        Composite openAiComposite = new Composite(openAiSection, SWT.NONE);
        openAiComposite.setLayout(GridLayoutBuilder.create()
                .margins(5, 0)
                .numColumns(2)
                .build());

        openAiComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        openAiKeyText = (Text) WidgetFactory2.PASSWORD_TEXT.create(openAiComposite);
        openAiKeyText.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());

        // Each inserted chunk of text is sanitized and stripped of leading and trailing whitespace
        // before it reaches the field. A pasted key that ends in a newline loses the newline, and
        // typing a single space inserts nothing, because it strips to an empty string.
        openAiKeyText.addVerifyListener( event ->
                event.text = TextUtils.sanitize(event.text).strip()
        );

        ToolBar openAiToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(openAiComposite);
        openAiToolBar.setLayoutData(GridDataBuilder.create()
                .align(SWT.END, SWT.CENTER)
                .build());
        showOpenAiKeyItem = new ToolItem(openAiToolBar, SWT.PUSH);
        showOpenAiKeyItem.setImage(ImageRegistry.getImage(IconName.ShowPassword));
        showOpenAiKeyItem.addSelectionListener( new ShowPasswordListener(this));

        // Policy can block revealing the key, so the button starts disabled.
        if (revealDisabled) {
            showOpenAiKeyItem.setEnabled(false);
        }

        Composite textComposite = new Composite(openAiSection, SWT.NONE);
        textComposite.setLayout(GridLayoutBuilder.create()
                .extendedMargins(3,3,3,20)
                .build());
        textComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        filterPanel.addEntry(() -> {
            openAiHelpLink = new Link(textComposite, SWT.WRAP);
            openAiHelpLink.setLayoutData(GridDataBuilder.create()
                    .grab(true, false)
                    .build());
            openAiHelpLink.addSelectionListener(new HelpLinkListener(this));
            String text = "To use the AI helper it is necessary to provide an OpenAI API key, which requires a pre-existing account and can be generated at this URL: <a href=\"https://platform.openai.com/account/api-keys\">https://platform.openai.com/account/api-keys</a>";
            openAiHelpLink.setText(text);
            applyLinkFont(openAiHelpLink);
            return new Pair<>(text, openAiHelpLink);
        });

        // Data control notice
        openAiNoticeBox = new Composite(openAiSection, SWT.NONE);
        openAiNoticeBox.setLayout(GridLayoutBuilder.create().build());
        openAiNoticeBox.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        // The notice text is registered with the filter through getTextAndLink, just like the
        // suppliers above.
        NotificationPanel openAiInfoPanel = new NotificationPanel(openAiNoticeBox,
                "Please note that the following information will be sent " +
                        "via HTTPS to OpenAI’s services on each AI Helper request: collection names, field names, and field types. " +
                        "Your documents and field values will remain local and will NOT be sent to OpenAI or to any third party.",
                NotificationStyle.INFO);
        filterPanel.addEntry(openAiInfoPanel::getTextAndLink);

         // END OPENAI

        // BEGIN AZURE

        azureSection = new Composite(sectionBox, SWT.NONE);
        azureSection.setLayout(GridLayoutBuilder.createDefault()
                .margins( 0, 0)
                .spacing(0, 0)
                .build());
        azureSection.setLayoutData(GridDataBuilder.createDefault()
                .grab(true, false)
                .build());
        Composite azureContent = new Composite(azureSection, SWT.NONE);
        azureContent.setLayout(GridLayoutBuilder.create()
                .extendedMargins(0,0,10,0)
                .margins(Platform.isMac() ? 2 : 4, 0)
                .margins(0, 0)
                .numColumns(2)
                .build());

        filterPanel.addEntry(() -> {
            Composite azureKeyLabelBox = new Composite(azureContent, SWT.NONE);
            azureKeyLabelBox.setLayout(GridLayoutBuilder.create()
                    .margins(0,0)
                    .extendedMargins(3, 3, 3, 0)
                    .build());
            azureKeyLabelBox.setLayoutData(GridDataBuilder.create()
                    .grab(true, false)
                    .build());
            azureKeyLabel = new Label(azureKeyLabelBox, SWT.NONE);
            String text = "Azure AI API Key:";
            azureKeyLabel.setText(text);
            return new Pair<>(text, azureKeyLabel);
        });
        // Reuses the same lockText as the OpenAI hint bar, so both sections show the same lock
        // message.
        azureHintBar = SwtUtils.createInfoToolBar(azureContent, lockText, 200);

        Composite azureComposite = new Composite(azureSection, SWT.NONE);
        azureComposite.setLayout(GridLayoutBuilder.create()
                .margins(5, 0)
                .numColumns(2)
                .build());
        azureComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());

        azureKeyText = (Text) WidgetFactory2.PASSWORD_TEXT.create(azureComposite);
        azureKeyText.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        // Same rule as the OpenAI key: each insertion is sanitized and stripped, so surrounding
        // whitespace never enters the Azure key.
        azureKeyText.addVerifyListener( event ->
                event.text = TextUtils.sanitize(event.text).strip()
        );

        ToolBar azureToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(azureComposite);
        azureToolBar.setLayoutData(GridDataBuilder.create()
                .align(SWT.END, SWT.CENTER)
                .build());
        showAzureKeyItem = new ToolItem(azureToolBar, SWT.PUSH);
        showAzureKeyItem.setImage(ImageRegistry.getImage(IconName.ShowPassword));
        showAzureKeyItem.addSelectionListener( new ShowAzureKeyListener(this));

        if (revealDisabled) {
            showAzureKeyItem.setEnabled(false);
        }

        Composite azureTextComposite = new Composite(azureSection, SWT.NONE);
        azureTextComposite.setLayout(GridLayoutBuilder.create()
                .extendedMargins(3,3,3,3)
                .build());
        azureTextComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        filterPanel.addEntry(() -> {
            azureHelpLink = new Link(azureTextComposite, SWT.WRAP);
            azureHelpLink.setLayoutData(GridDataBuilder.create()
                    .grab(true, false)
                    .build());
            azureHelpLink.addSelectionListener(new HelpLinkListener(this));
            String text = "Provide an Azure AI API key, which requires a pre-existing account and can be generated <a href=\"https://portal.azure.com\">here</a>";
            azureHelpLink.setText(text);
            applyLinkFont(azureHelpLink);
            return new Pair<>(text, azureHelpLink);
        });

        // Two equal columns put the deployment name on the left and the endpoint on the right,
        // below the Azure key.
        Composite deploymentEndpointComposite = new Composite(azureSection, SWT.NONE);
        deploymentEndpointComposite.setLayout(GridLayoutBuilder.create()
                .extendedMargins(0,0,15,0)
                .margins(15, 0)
                .equalWidth(true)
                .numColumns(2)
                .build());

        deploymentEndpointComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());

        // Deployment name
        Composite deploymentComposite = new Composite(deploymentEndpointComposite, SWT.NONE);
        deploymentComposite.setLayout(GridLayoutBuilder.create()
                .extendedMargins(0, 0, 0 , 0)
                .margins(0, 0)
                .build());
        deploymentComposite.setLayoutData(GridDataBuilder
                .create()
                .grab(true, false)
                .build());

        filterPanel.addEntry(() -> {
            Composite deploymentLabelBox = new Composite(deploymentComposite, SWT.NONE);
            deploymentLabelBox.setLayout(GridLayoutBuilder.create()
                    .margins(0,0)
                    .extendedMargins(3, 3, 3, 3)
                    .build());
            deploymentLabelBox.setLayoutData(GridDataBuilder.create()
                    .grab(true, false)
                    .build());
            deploymentLabel = new Label(deploymentLabelBox, SWT.NONE);
            String text = "Deployment Name:";
            deploymentLabel.setText(text);
            return new Pair<>(text, deploymentLabel);
        });

        Composite deploymentTextComposite = new Composite(deploymentComposite, SWT.NONE);
        deploymentTextComposite.setLayout(GridLayoutBuilder.create()
                .margins(5, 0)
                .numColumns(1)
                .build());
        deploymentTextComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());

        deploymentText = (Text) WidgetFactory2.TEXT.create(deploymentTextComposite);
        deploymentText.setLayoutData(GridDataBuilder.create()
                .grab(false, false)
                .build());
        // Deployment names are filtered the same way as the keys, so a leading or trailing space
        // typed or pasted in is dropped.
        deploymentText.addVerifyListener( event ->
                event.text = TextUtils.sanitize(event.text).strip()
        );

        Composite deploymentHelpLinkComposite = new Composite(deploymentTextComposite, SWT.NONE);
        deploymentHelpLinkComposite.setLayout(GridLayoutBuilder.create()
                .extendedMargins(3,3,3,20)
                .margins(Platform.isMac() ? 2 : 4, 0)
                .margins(0, 0)
                .build());
        deploymentHelpLinkComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        filterPanel.addEntry(() -> {
            deploymentHelpLink = new Link(deploymentHelpLinkComposite, SWT.WRAP);
            deploymentHelpLink.setLayoutData(GridDataBuilder.create()
                    .grab(true, false)
                    .build());
            deploymentHelpLink.addSelectionListener(new HelpLinkListener(this));
            String text = "Refers to the user-defined name given to a specific model deployment, found <a href=\"https://oai.azure.com/resource/deployments\">here</a>";
            deploymentHelpLink.setText(text);
            applyLinkFont(deploymentHelpLink);
            return new Pair<>(text, deploymentHelpLink);
        });

        // Endpoint name

        Composite endpointComposite = new Composite(deploymentEndpointComposite, SWT.NONE);
        endpointComposite.setLayout(GridLayoutBuilder.create()
                .extendedMargins(0,0,0,0)
                .margins(0, 0)
                .build());
        endpointComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        filterPanel.addEntry(() -> {
            Composite endpointLabelBox = new Composite(endpointComposite, SWT.NONE);
            endpointLabelBox.setLayout(GridLayoutBuilder.create()
                    .margins(0,0)
                    .extendedMargins(3, 3, 3, 0)
                    .build());
            endpointLabelBox.setLayoutData(GridDataBuilder.create()
                    .grab(true, false)
                    .build());
            endpointLabel = new Label(endpointLabelBox, SWT.NONE);
            String text = "Azure AI API Endpoint:";
            endpointLabel.setText(text);
            return new Pair<>(text, endpointLabel);
        });

        Composite endpointTextComposite = new Composite(endpointComposite, SWT.NONE);
        endpointTextComposite.setLayout(GridLayoutBuilder.create()
                .margins(5, 0 )
                .numColumns(1)
                .build());
        endpointTextComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());

        endpointText = (Text) WidgetFactory2.TEXT.create(endpointTextComposite);
        endpointText.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        // The endpoint gets the same sanitize-and-strip filter, so a pasted endpoint arrives
        // without surrounding whitespace.
        endpointText.addVerifyListener( event ->
                event.text = TextUtils.sanitize(event.text).strip()
        );

        Composite endpointHelpLinkComposite = new  Composite(endpointTextComposite, SWT.NONE);
        endpointHelpLinkComposite.setLayout(GridLayoutBuilder.create()
                .extendedMargins(3,3,3,3)
                .margins(Platform.isMac() ? 2 : 4, 0)
                .margins(0, 0)
                .build());
        endpointHelpLinkComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .span(2, 1)
                .build());

        filterPanel.addEntry(() -> {
            endpointHelpLink = new Link(endpointHelpLinkComposite, SWT.WRAP);
            endpointHelpLink.setLayoutData(GridDataBuilder.create()
                    .grab(true, false)
                    .build());
            endpointHelpLink.addSelectionListener(new HelpLinkListener(this));
            String text = "Provide an Azure AI Endpoint key, which requires a pre-existing account and can be generated <a href=\"https://portal.azure.com\">here</a>";
            endpointHelpLink.setText(text);
            applyLinkFont(endpointHelpLink);
            return new Pair<>(text, endpointHelpLink);
        });

        // Data control notice

        azureNoticeBox = new Composite(azureSection, SWT.NONE);
        azureNoticeBox.setLayout(GridLayoutBuilder.create().build());
        azureNoticeBox.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .span(2, 1)
                .build());
        NotificationPanel azureInfoPanel = new NotificationPanel(azureNoticeBox,
                "Please note that the following information will be sent " +
                        "via HTTPS to Azure AI’s services on each AI Helper request: collection names, field names, and field types. " +
                        "Your documents and field values will remain local and will NOT be sent to Azure AI or to any third party.",
                NotificationStyle.INFO);
        filterPanel.addEntry(azureInfoPanel::getTextAndLink);
    }

    /**
     * OPENAI shows the OpenAI section, and every other model shows the Azure section; for example,
     * AZURE_OPENAI selects azureSection. The model must be non-null. Re-laying out is needed for
     * the newly chosen top control to appear.
     */
    private void updateTopControl(AiModel model) {
        if (model.equals(AiModel.OPENAI))
            stackLayout.topControl = openAiSection;
        else
            stackLayout.topControl = azureSection;
        layout(true, true);
    }

    /**
     * Input widgets and reveal buttons are really enabled or disabled. Labels and links only
     * change colour, so they still show but look faded. The notices then follow policy alone, not
     * the enabled flag. Every widget listed must already exist, so this may only run after
     * buildContent.
     */
    private void setAiHelperEnabled(boolean enabled) {
        Control[] controls = {
                modelCombo,
                temperatureCombo,
                openAiKeyText,
                azureKeyText,
                endpointText,
                deploymentText
        };

        ToolItem[] items = {
                showOpenAiKeyItem,
                showAzureKeyItem
        };

        Control[] labels = {
                defaultModelLabel,
                openAiHelpLink,
                azureHelpLink,
                modelForAllLink,
                defaultTempLabel,
                temperatureLink,
                openAiKeyLabel,
                azureKeyLabel,
                deploymentLabel,
                endpointLabel,
                deploymentHelpLink,
                endpointHelpLink
        };

        setControlsEnabled(controls, enabled);
        setItemsEnabled(items, enabled);
        setLabelsActive(labels, enabled);
        updateNoticeVisibility();
    }

    /**
     * Applies the same enabled flag to each control in turn. A null entry would throw, so every
     * array element must already be built.
     */
    private void setControlsEnabled(Control[] controls, boolean enabled) {
        for (Control control : controls) {
            control.setEnabled(enabled);
        }
    }

    /**
     * ToolItem is not a Control, so the reveal buttons need this separate loop.
     */
    private void setItemsEnabled(ToolItem[] items, boolean enabled) {
        for (ToolItem item : items) {
            item.setEnabled(enabled);
        }
    }

    /**
     * When enabled, each control takes its parent's foreground colour. When not, it takes the
     * theme colour named "text" passed through ColorUtils.fade with 100. The enabled state of the
     * control itself is left unchanged.
     */
    private void setLabelsActive(Control[] controls, boolean enabled) {
        for (Control control : controls) {
            Color foreground =
                    enabled ? control.getParent().getForeground() : ColorUtils.fade(Theme.getColor("text"), 100);
            control.setForeground(foreground);
        }
    }

    /**
     * The result depends only on the policy flag and the restricted state, never on the checkbox.
     * Setting exclude along with setVisible makes the hidden notice boxes take no space in the
     * grid. The casts rely on both boxes having GridData layout data, as set in
     * buildProviderSections. The hint bars and help links are disabled as well, so they cannot be
     * used while blocked.
     */
    private void updateNoticeVisibility() {
        if (AiHelperPolicy.isAiHelperDisabled() || AppInfo.getInstance().isRestricted()) {
            openAiNoticeBox.setVisible(false);
            azureNoticeBox.setVisible(false);
            ((GridData) openAiNoticeBox.getLayoutData()).exclude = true;
            ((GridData) azureNoticeBox.getLayoutData()).exclude = true;
            openAiHintBar.setEnabled(false);
            azureHintBar.setEnabled(false);
            openAiHelpLink.setEnabled(false);
            endpointHelpLink.setEnabled(false);
            deploymentHelpLink.setEnabled(false);
            azureHelpLink.setEnabled(false);
        } else {
            openAiNoticeBox.setVisible(true);
            azureNoticeBox.setVisible(true);
            ((GridData) openAiNoticeBox.getLayoutData()).exclude = false;
            ((GridData) azureNoticeBox.getLayoutData()).exclude = false;
            openAiHintBar.setEnabled(true);
            azureHintBar.setEnabled(true);
            openAiHelpLink.setEnabled(true);
            endpointHelpLink.setEnabled(true);
            deploymentHelpLink.setEnabled(true);
            azureHelpLink.setEnabled(true);
        }
        layout(true, true);
    }

    /**
     * Uses the first FontData of this panel's font and shrinks its height: by 3 on macOS and by 1
     * elsewhere. For example, 13 becomes 10 on macOS, and 9 becomes 8 elsewhere. The style is
     * forced to normal. Each call creates a new Font, which is disposed along with this panel. If
     * the panel's font has no FontData, the link keeps its current font.
     */
    public void applyLinkFont(Link link) {
        FontData[] fontDataArray = getFont().getFontData();
        if (fontDataArray.length > 0) {
            FontData fontData = fontDataArray[0];
            int smallerHeight = fontData.getHeight();
            if(Platform.isMac()) {
                smallerHeight -= 3;
            } else {
                smallerHeight -= 1;
            }
            Font smallerFont = new Font(Display.getDefault(), fontData.getName(), smallerHeight, SWT.NORMAL);
            addDisposeListener(e -> smallerFont.dispose());
            link.setFont(smallerFont);
        }
    }

    /**
     * Each getter returns the field's current text, which the verify listeners have already
     * sanitized and stripped one insertion at a time.
     */
    public String getOpenAiKeyText() {return openAiKeyText.getText();}
    public String getAzureKeyText() {return azureKeyText.getText();}
    public String getEndpointText() {return endpointText.getText();}
    public String getDeploymentText() {return deploymentText.getText();}

    /**
     * Returns false once the checkbox is null or disposed, so the getter can still be called after
     * the panel is gone.
     */
    public boolean isAiHelperEnabled() {
        if (SwtUtils.isNullOrDisposed(enableButton))
            return false;
        return enableButton.getSelection();
    }
    /**
     * Falls back to OPENAI, the same default that the combo starts with.
     */
    public AiModel getModel() {
        if (SwtUtils.isNullOrDisposed(modelCombo))
            return AiModel.OPENAI;
        return modelCombo.getSelected();
    }
    /**
     * Falls back to MEDIUM, the same default that the temperature combo starts with.
     */
    public Temperature getTemperature() {
        if (SwtUtils.isNullOrDisposed(temperatureCombo))
            return Temperature.MEDIUM;
        return temperatureCombo.getSelected();
    }

    /**
     * The API key entered for the service chosen.
     */
    public EncryptedSecret getApiKey() {
        // AZURE_OPENAI reads the Azure key field, and every other model reads the OpenAI key
        // field. The current field text is wrapped in a new EncryptedSecret, so an empty field
        // gives an empty character array.
        Text keyText = getModel() == AiModel.AZURE_OPENAI ? azureKeyText : openAiKeyText;
        return new EncryptedSecret(keyText.getText().toCharArray());
    }

    // Add separator line with padding
    protected void addSeparator(Composite parent) {
        // The separator is wrapped in its own full-width composite, and the padding comes from
        // that wrapper's layout spacing.
        Composite separator = new Composite(parent, SWT.NONE);
        separator.setLayout(GridLayoutBuilder.create()
                .spacing(5, 0)
                .build());
        separator.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        SwtUtils.createSeparator(separator);
    }

    /**
     * Gives each row label the same padded wrapper, so the default model and temperature labels
     * line up across the two columns.
     */
    private Composite createRowContainer(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create()
                .margins(0, 0)
                .extendedMargins(3, 3, 3, 10)
                .build());
        container.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        return container;
    }

}

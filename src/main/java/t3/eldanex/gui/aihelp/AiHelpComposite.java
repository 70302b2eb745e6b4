/*
 * Hosts an AI chat panel that turns a question about one or more selected collections into a
 * query. It sends the question together with a system prompt that lists the field types of those
 * collections. Collections are scanned asynchronously into fieldTypesByCollection, and both asking
 * and previewing wait for any unscanned collection before the prompt is built. When the limit
 * option is on, buildSystemMessage shrinks the schema text step by step: first by nesting depth,
 * then to top-level fields only, then one field at a time. The completion runs on a background
 * thread, and its results are handed back to the UI thread to update the chat panel and the input
 * panel. The header toolbar opens settings, pops the helper out or in through PopupManager, and
 * closes it; saveState and the restoring constructor carry the question, the conversation and the
 * collections across sessions.
 */
package t3.eldanex.gui.aihelp;

import com.azure.ai.openai.models.ChatChoice;
import com.azure.ai.openai.models.ChatCompletions;
import com.azure.ai.openai.models.ChatRequestSystemMessage;
import com.azure.ai.openai.models.ChatRequestUserMessage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.aihelp.chat.ChatPanel;
import t3.eldanex.gui.ai.AiHelperState;
import t3.eldanex.gui.aihelp.model.ChatEntry;
import t3.eldanex.gui.aihelper.service.ChatService;
import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.Feature;
import app.utils.AppInfo;
import app.utils.NamedThread;
import t3.utils.analytics.Analytics;
import app.utils.connman.OpenConnection;
import t3.utils.connman.aihelper.AiModel;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.utils.export.ExportSource;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.collections.CollectionItem;
import t3.utils.export.collections.CollectionScanner;
import app.utils.gui.ColorUtils;
import app.utils.gui.SharedImages;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.diagnostics.DialogLauncher;
import t3.utils.gui.license.profile.PreferenceCategory;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.PreferenceListener;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.state.StateMap;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.widgets.CaretUtil;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

@SuppressWarnings("unchecked")
public class AiHelpComposite extends Composite implements Stateful {

    /**
     * Stays null until setSource, the restoring constructor or the first scanCollection sets it;
     * the latter uses the loaded connection's id.
     */
    UUID sessionId = null;
    /**
     * Keyed by collection name only, so two items with the same collection name share one entry.
     * The presence of a key is how hasUnscannedCollections and reportUnscannedCollection decide
     * that a collection has been scanned.
     */
    Map<String, Map<String, FieldType>> fieldTypesByCollection = new HashMap<>(); // collection -> field path -> type
    /**
     * Despite the comment, each list holds "path(TYPE)" strings for top-level fields.
     * keepTopLevelFieldsOnly fills it, and removeOneField trims it while the prompt is being
     * shrunk.
     */
    Map<String, List<String>> fieldPathsByCollection = new HashMap<>(); // collection -> top-level fields with types
    /**
     * Written on the request thread and read inside the runSync block that follows, so the UI
     * thread sees the latest answer.
     */
    String lastAnswer;
    ChatService chatService;

    /**
     * Still null when the CollectionPanel is created. It is replaced on each scanCollection by the
     * connection loaded for that item, so after a multi-item scan it holds the last item's
     * connection.
     */
    private OpenConnection connection = null;
    Consumer callback;
    Runnable onClose;

    private final ChatPanel chatPanel;
    private final QueryInputPanel inputPanel;
    final CollectionPanel collectionPanel;
    private final Composite contentComposite;

    /**
     * Set to true by onPopIn and to false by onPopOut; the pop button's listener reads it to
     * choose between show and hide.
     */
    private boolean popped = false;
    private PopupManager popupManager;

    /**
     * Created per instance and disposed by a dispose listener registered in the constructor.
     */
    protected final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
    private ToolBar toolBar;
    private Label titleLabel;
    private ToolItem popItem;
    private ToolItem closeItem;

    private final Object caller;
    /**
     * Deepest path segment count seen in the last scan, for example 3 for "a.b.c". The value -1
     * means no field has been seen, and buildSchemaText treats that as "no fields".
     */
    private int maxDepth = -1;

    /**
     * Upper bound on estimateTokens of the schema text; it is only enforced when the limit-fields
     * option is selected.
     */
    private static final int MAX_TOKENS = 128000;
    private static final String TITLE = "AI Helper";
    private static final String COMPOSITE_ID = "AiHelpComposite";

    /**
     * Tries to restore a saved instance from a context holding the four constructor arguments.
     * Only when restore yields null does it build a fresh composite and call initState.
     */
    public static AiHelpComposite open(Composite parent, Consumer callback, Runnable onClose, Object caller) {
        TabContext context = new TabContext(
                "parent", parent,
                "callback", callback,
                "onClose", onClose,
                "caller", caller);
        AiHelpComposite composite = (AiHelpComposite) Stateful.restore(AiHelpComposite.class, context);
        if(composite == null) {
            composite = new AiHelpComposite(parent, callback, onClose, caller);
            composite.initState();
        }
        return composite;
    }

    /**
     * Rebuilds a composite from a state map written by saveState, using the same keys. The normal
     * constructor runs first, so all panels exist before they are filled.
     */
    AiHelpComposite(AiHelpStateMap state, TabContext context) {
        this((Composite) context.get("parent"), (Consumer) context.get("callback"),
                (Runnable) context.get("onClose"), context.get("caller"));
        // Unboxed directly, so the map must contain "limitTokens"; saveState always writes it.
        boolean limitTokens = (Boolean) state.get("limitTokens");
        inputPanel.setLimitFieldsSelected(limitTokens);
        String question = (String) state.get("question");
        if(StringUtils.isNotBlank(question)) {
            inputPanel.setQueryText(question);
        } else {
            inputPanel.unfocusQueryText();
        }
        sessionId = (UUID) state.get("uuid");
        collectionPanel.setSessionId(sessionId);
        String database = (String) state.get("database");
        // saveState writes "database" and "collections" together, so a saved database implies a
        // collection list. Each restored item takes sessionId as its connection id.
        if(database != null) {
            List<String> collections = (List<String>) state.get("collections");
            collections.forEach(col -> collectionPanel.getItems().add(new CollectionItem(sessionId, database, col)));
        }

        List<Map> chatConversations = (List<Map>) state.get("conversations");
        if(null != chatConversations) {
            List<ChatEntry> chatEntries = chatConversations.stream()
                    .map(ChatEntry::fromMap)
                    .toList();
            chatPanel.addEntries(chatEntries);
        }

        // Scans run in the background; until they finish, the restored collections count as
        // unscanned.
        if(AppPreferences.getInstance().isAiHelperEnabled()) {
            rescanAllCollections();
        }
        collectionPanel.load();
    }

    public AiHelpComposite(Composite parent, Consumer callback, Runnable onClose, Object caller) {
        // The single-column grid stacks children in creation order: header, chat panel, collection
        // panel, then input panel. Changing the order of the create calls below moves them on
        // screen.
        super(parent, SWT.NONE);
        addPaintListener(pe -> SwtUtils.paintBorder(pe.gc, this,
                Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY))));

        this.callback = callback;
        this.onClose = onClose;
        this.caller = caller;
        chatService = new ChatService(AppPreferences.getInstance());
        this.setLayout(GridLayoutBuilder.create()
                .columns(1).margins(1, 1).spacing(0, 0)
                .build());
        this.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());
        contentComposite = new Composite(this, SWT.NONE);
        contentComposite.setLayout(GridLayoutBuilder.create()
                .columns(1).spacing(0, 0)
                .build());
        contentComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());
        // Must run before the ChatPanel is created so the header sits above the chat.
        createHeader();
        chatPanel = new ChatPanel(contentComposite, this::onStateChanged, callback, caller);
        chatPanel.setLayout(GridLayoutBuilder.create()
                .build());
        chatPanel.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());
        chatPanel.updateScroll(false);
        SwtUtils.clearMargins(contentComposite);
        // Created before the input panel so that it sits between the chat and the question field.
        collectionPanel = createCollectionPanel();
        collectionPanel.setLayout(GridLayoutBuilder.create()
                .padding(-1, -1, -1, -5)
                .build());
        collectionPanel.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.END)
                .grab(true, false)
                .build());
        inputPanel = createInputPanel();
        inputPanel.setLayout(GridLayoutBuilder.create()
                .build());
        inputPanel.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());

        // Any preference change rebuilds the chat service, for example a new model or key, and
        // resets both panels. The listener is removed on dispose so that it does not outlive the
        // widget.
        PreferenceListener preferenceListener = list -> {
            resetChatService();
            refreshPanels();
        };
        AppPreferences.getInstance().addChangeListener(preferenceListener);
        addDisposeListener(e -> AppPreferences.getInstance().removeListener(preferenceListener));
        addDisposeListener(e -> handCursor.dispose());

        // Called last because it touches inputPanel, which does not exist until just above; it
        // replaces the service created at the start with an initialized one.
        resetChatService();
    }

    /**
     * Its change callback refreshes the "Source" line in the chat and, when the helper is enabled,
     * rescans every selected collection.
     */
    private CollectionPanel createCollectionPanel() {
        return new CollectionPanel(contentComposite, caller, connection,
                this::onStateChanged, () -> {
            updateSourceText();
            if(AppPreferences.getInstance().isAiHelperEnabled()) {
                rescanAllCollections();
            }
        });
    }

    /**
     * Appends the close button at the end of the toolbar, after the cog and pop items; onPopOut
     * calls it again to restore the button.
     */
    private void addCloseItem(ToolBar toolBar) {
        closeItem = new ToolItem(toolBar, SWT.PUSH);
        closeItem.setImage(SharedImages.loadImage(ThemeSettings.INSTANCE.getIconDirectory() + "Close.png"));
        closeItem.addListener(SWT.Selection, e -> onClose.run());
    }

    /**
     * Passed to PopupManager as its first callback. It marks the helper as popped, removes the
     * close button and shows the caller-specific title.
     */
    private void onPopIn() {
        popped = true;
        popItem.setImage(ImageRegistry.get(IconName.TabPopIn));
        popItem.setToolTipText("Pop in");
        if(!SwtUtils.isDisposedWidget(closeItem)) {
            closeItem.dispose();
        }
        titleLabel.setText(AiHelperState.getTitle(caller));
    }

    /**
     * Passed to PopupManager as its second callback. It undoes onPopIn: it recreates the close
     * button and puts back the default title.
     */
    private void onPopOut() {
        popped = false;
        popItem.setImage(ImageRegistry.get(IconName.TabPopOut));
        popItem.setToolTipText("Pop out");
        addCloseItem(toolBar);
        titleLabel.setText(TITLE);
    }

    public boolean isPopped() {
        return popped;
    }

    public void hidePopup() {
        popupManager.dismiss();
    }

    /**
     * Used by the preference listener so both panels redraw against the new settings.
     */
    private void refreshPanels() {
        chatPanel.refreshView();
        inputPanel.resetState();
    }

    /**
     * If any selected collection lacks field types, the preview and send controls are disabled
     * while all collections are scanned, and the preview opens on the UI thread once the scans
     * finish.
     */
    private void previewPrompt() {
        if(hasUnscannedCollections()) {
            inputPanel.setPromptLinkEnabled(false);
            inputPanel.setSendEnabled(false);
            // The disposed check covers the composite being closed while the scan was still
            // running.
            scanCollections().thenRun(() -> SwtUtils.runAsync(() -> {
                if (SwtUtils.isDisposedWidget(this)) {
                    return;
                }
                showPromptPreview();
                inputPanel.setPromptLinkEnabled(true);
                inputPanel.setSendEnabled(true);
            })).exceptionally(throwable -> {
                Logger.error(throwable);
                SwtUtils.runAsync(() -> {
                    if (SwtUtils.isDisposedWidget(this)) {
                        return;
                    }
                    inputPanel.setPromptLinkEnabled(true);
                    inputPanel.setSendEnabled(true);
                    DialogUtils.showError(getShell(),
                            "Error",
                            throwable);
                });
                return null;
            });
        } else {
            showPromptPreview();
        }
    }

    private void showPromptPreview() {
        // Checked again because a scan callback may not have stored its fields yet, even after the
        // futures complete.
        if(reportUnscannedCollection()) {
            return;
        }

        ChatRequestSystemMessage systemMessage = buildSystemMessage();
        // Null means buildSchemaText reported an error or the user declined to drop fields, so no
        // preview is shown.
        if(systemMessage == null) {
            return;
        }
        AiModel aiProvider = AppPreferences.getInstance().getModel();
        // The dialog shows exactly what sendQuestion would send: the system prompt, a blank line,
        // then the question. The provider name is "OpenAI" only for AiModel.OPENAI and "Azure AI"
        // for any other model.
        PromptPreviewDialog presenter = new PromptPreviewDialog(getShell(),
                "The following prompt will be sent to " +
                        (aiProvider.equals(AiModel.OPENAI)?"OpenAI":"Azure AI") +
                        " to generate a query based on your input ",
                systemMessage.getStringContent() + "\n\n" + inputPanel.getQueryText());
        presenter.open();
        inputPanel.focusQueryText();
    }

    /**
     * Wires the panel's send, state-change and prompt-preview actions to askQuestion,
     * onStateChanged and previewPrompt.
     */
    private QueryInputPanel createInputPanel() {
        return new ValidatingQueryInputPanel(this, contentComposite,
                this::askQuestion, this::onStateChanged, this::previewPrompt);
    }

    private void createHeader() {
        // A two-column grid: the title label grabs the spare width and the toolbar takes its
        // preferred size on the right.
        Composite header = new Composite(contentComposite, SWT.NONE);
        header.setBackground(headerBackground());
        header.setLayout(GridLayoutBuilder.createCompact()
                .columns(2).margins(6, 6)
                .build());
        header.setLayoutData(GridDataBuilder.createInline()
                .align(SWT.FILL, SWT.CENTER).grab(true, false)
                .build());

        header.addPaintListener(pe ->
                SwtUtils.paintGradient(pe.gc, header, AiHelperColors.GRADIENT, false, true, false, false));

        titleLabel = new Label(header, 1);
        titleLabel.setText(TITLE);
        titleLabel.setLayoutData(GridDataBuilder.createInline()
                .grab(true, false)
                .build());
        titleLabel.setBackground(headerBackground());
        // Each repaint of the title re-lays out the header, so the toolbar's position follows
        // title text changes made by onPopIn and onPopOut.
        titleLabel.addPaintListener(pe -> {
            // re-layout the header whenever the label is painted
            titleLabel.getParent().layout(true, true);
        });
        SwtUtils.markAsTitle(titleLabel);

        toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(header);
        toolBar.setBackground(headerBackground());
        toolBar.setLayoutData(GridDataBuilder.createInline().build());

        ToolItem configureItem = new ToolItem(toolBar, SWT.PUSH);
        configureItem.setImage(ImageRegistry.get(IconName.CogWheel));
        configureItem.setToolTipText("Configure");
        configureItem.addSelectionListener(new SettingsSelectionListener(this));

        popItem = new ToolItem(toolBar, SWT.PUSH);
        popItem.setImage(ImageRegistry.get(IconName.TabPopOut));
        popItem.setToolTipText("Pop out");

        addCloseItem(toolBar);

        toolBar.addListener(SWT.MouseEnter, event -> toolBar.setCursor(handCursor));

        // Manages contentComposite as a popup and reports state changes back through onPopIn and
        // onPopOut.
        popupManager = new PopupManager(contentComposite, TITLE, this::onPopIn, this::onPopOut);
        // When the caller is a widget, its disposal also disposes the popup manager, so the popup
        // does not outlive the view that opened it.
        if(caller instanceof Composite) {
            ((Composite) caller).addListener(SWT.Dispose, event -> popupManager.dispose());
        }
        // Either branch also runs onClose and re-lays out this composite, so the host can react to
        // the helper leaving or returning to its place.
        popItem.addListener(SWT.Selection, e -> {
            if(!popped) {
                popupManager.show(getDisplay());
            } else {
                popupManager.hide();
            }
            onClose.run();
            layout(true, true);
        });
    }

    public void setWidth(int width) {
        chatPanel.setWidth(width);
    }

    final void openSettings() {
        Analytics.INSTANCE.logAiHelperSettingsOpened(AiHelperState.getAnalyticsSource(this.caller));
        DialogLauncher.showDialogFor(getShell(), PreferenceCategory.AIHELPER);
    }

    /**
     * Builds and initializes a new service from the current preferences, then lets the input panel
     * re-evaluate whether sending is possible.
     */
    private void resetChatService() {
        chatService = new ChatService(AppPreferences.getInstance());
        chatService.initialize();
        this.inputPanel.updateSendEnabled();
    }

    private CompletableFuture<Void> scanCollections() {
        // Reset so that collectFieldTypes recomputes the deepest path from this scan only.
        this.maxDepth = -1; // re-set
        // One future per selected collection. allOf completes when all of them finish, and
        // completes at once for an empty list.
        List<CompletableFuture> futures = new ArrayList<>();
        ScanSettings scanSettings = AiHelperState.defaultScanSettings();
        for(CollectionItem cItem : collectionPanel.getItems()) {
            futures.add(scanCollection(cItem, scanSettings));
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
    }

    /**
     * Starts the scans and returns without waiting, so updateSendEnabled runs before any scan has
     * finished.
     */
    private void rescanAllCollections() {
        this.maxDepth = -1; // re-set
        ScanSettings scanSettings = AiHelperState.defaultScanSettings();
        for(CollectionItem cItem : collectionPanel.getItems()) {
            scanCollection(cItem, scanSettings);
        }
        inputPanel.updateSendEnabled();
    }

    private CompletableFuture scanCollection(CollectionItem item, ScanSettings scanSettings) {
        // Loads the item's connection and makes it current; with several items, the last scanned
        // one wins.
        this.connection = AppWindow.getInstance().getConnectionManager().loadConnection(item.getConnectionId(), false);
        collectionPanel.setConnection(this.connection);
        if(sessionId == null) {
            sessionId = this.connection.getId();
            collectionPanel.setSessionId(sessionId);
        }
        DocumentSource documentSource = item.toSource(connection, scanSettings);
        // Each node the scanner reports replaces the collection's whole field map with a fresh
        // collectFieldTypes result.
        return new CollectionScanner().scan(documentSource,
                (node, parent, depth) -> {
                    Map<String, FieldType> fields = collectFieldTypes(node);
                    fieldTypesByCollection.put(item.getCollectionName(), fields);
                },
                null);
    }

    /**
     * Walks every node below the root and maps each field path to its heaviest weighted type.
     * Because pop takes from the head and addAll appends to the tail, the walk is breadth-first.
     */
    private Map<String, FieldType> collectFieldTypes(RootNode node) {
        Deque<DocNode> stack = new ArrayDeque<>(node.getChildren());
        Map<String, FieldType> fields = new HashMap<>();
        while (!stack.isEmpty()) {
            DocNode current = stack.pop();
            List<Map.Entry<FieldType, Double>> typeWeights = SqlColumnMapping.getWeightedTypes(current);
            Map.Entry<FieldType, Double> maxValue = null;
            // Keeps the entry with the strictly highest weight, so on a tie the first one listed
            // wins. For example, STRING 0.7 and INT32 0.3 give STRING.
            for(Map.Entry<FieldType, Double> typeWeight : typeWeights) {
                if(maxValue == null) {
                    maxValue = typeWeight;
                    continue;
                }
                if(typeWeight.getValue() > maxValue.getValue()) {
                    maxValue = typeWeight;
                }
            }
            String fieldPath = current.getPath();
            fields.put(fieldPath, maxValue.getKey());
            // Segment count equals nesting depth: "address.city" splits into 2 parts and raises
            // maxDepth to at least 2.
            String[] fieldPathParts = fieldPath.split("\\.");
            if(maxDepth < fieldPathParts.length) {
                maxDepth = fieldPathParts.length;
            }
            // Only containers are expanded, so a leaf's path is recorded but nothing below it is
            // visited.
            if(current.isContainer()) {
                stack.addAll(current.getChildren());
            }
        }
        return fields;
    }

    /**
     * Stops early without the AI helper feature. Otherwise it logs the question, scans any
     * unscanned collections, then sends from the UI thread once the scans complete.
     */
    private void askQuestion() {
        if(!AppInfo.checkFeature(getShell(), Feature.AI_HELPER)) {
            return;
        }
        Analytics.INSTANCE.logAiHelperAskQuestion(AiHelperState.getAnalyticsSource(this.caller));

        if(hasUnscannedCollections()) {
            inputPanel.setPromptLinkEnabled(false);
            inputPanel.setSendEnabled(false);
            // The same pattern as previewPrompt: the controls are disabled during the scan and
            // re-enabled before sendQuestion, or on failure before the error dialog.
            scanCollections().thenRun(() ->
                    SwtUtils.runAsync(() -> {
                        if (SwtUtils.isDisposedWidget(this)) {
                            return;
                        }
                        inputPanel.setPromptLinkEnabled(true);
                        inputPanel.setSendEnabled(true);
                        sendQuestion();
                    })).exceptionally(throwable -> {
                        Logger.error(throwable);
                        SwtUtils.runAsync(() -> {
                            if (SwtUtils.isDisposedWidget(this)) {
                                return;
                            }
                            inputPanel.setPromptLinkEnabled(true);
                            inputPanel.setSendEnabled(true);
                            DialogUtils.showError(getShell(),
                                    "Error",
                                    throwable);
                        });
                        return null;
                    });
        } else {
            sendQuestion();
        }
    }

    /**
     * Disables input first; every early return below resets the panel so the controls come back.
     */
    private void sendQuestion() {
        inputPanel.disableInputs();
        if(reportUnscannedCollection()) {
            return;
        }
        String question = inputPanel.getQueryText();
        if(StringUtils.isBlank(question)) {
            inputPanel.reset(true);
            return;
        }

        ChatRequestSystemMessage systemMessage = buildSystemMessage();
        // Both a null result and an empty schema string stop the request.
        if(systemMessage == null || systemMessage.getStringContent().isEmpty()) {
            inputPanel.reset(true);
            return;
        }
        ChatRequestUserMessage promptMessage = new ChatRequestUserMessage(question);
        // The request holds just the system prompt and the new question; earlier chat entries are
        // not resent.
        List requestMessages = new ArrayList<>(List.of(systemMessage, promptMessage));
        chatPanel.addEntryAndRefresh(new ChatEntry(question, true));
        // The question moves into the chat as a user entry and the field is cleared before the
        // request starts.
        inputPanel.setQueryText("");

        chatPanel.setGenerating(true);
        requestCompletion(requestMessages);
    }

    private void requestCompletion(List requestMessages) {
        // The request runs on a named worker thread so the UI stays responsive. Results and errors
        // reach widgets only through runSync.
        new NamedThread(() -> {
            ChatCompletions completions = null;
            String errorMessage = StringUtils.EMPTY;
            try {
                // A null result returns here, but finally still runs, so the generating indicator
                // and the inputs are reset.
                completions = chatService.complete(requestMessages);
                if(null == completions) {
                    return;
                }
            } catch (Exception e) {
                // Falls back to toString when the exception has no message, so the error check
                // below sees a non-empty string.
                errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            } finally {
                String finalErrorMessage = errorMessage;
                // Runs on the UI thread and blocks this worker until it finishes. On error it logs
                // analytics, shows a dialog and adds the message as a chat entry; in every case it
                // ends the generating state.
                SwtUtils.runSync(() -> {
                    if(!finalErrorMessage.isEmpty()) {
                        SwtUtils.runIfAvailable(this, (Runnable) () -> {
                            Analytics.INSTANCE.logAiHelperError(AiHelperState.getAnalyticsSource(
                                            AiHelpComposite.this.caller),
                                    finalErrorMessage);
                            DialogUtils.showError(getShell(), "Something went wrong", finalErrorMessage);
                            chatPanel.addEntryAndRefresh(new ChatEntry(finalErrorMessage, false));
                        });
                    }

                    if(!isDisposed()) {
                        chatPanel.setGenerating(false);
                        inputPanel.reset(true);
                    }
                });
            }

            // Reached only after a successful call, because the error path leaves completions
            // null.
            if (null == completions || completions.getChoices().isEmpty()) {
                return;
            }
            // Only the first choice is used; the answer is formatted against the selected
            // collections and the source database before being shown.
            lastAnswer = ((ChatChoice) completions.getChoices().get(0)).getMessage().getContent();
            SwtUtils.runSync(() -> {
                if (!isDisposed()) {
                    String answer = AiHelperState.formatAnswer(lastAnswer,
                            collectionPanel.getItems(), getCollectionName(), caller);
                    chatPanel.addEntryAndRefresh(new ChatEntry(answer, false));
                    inputPanel.focusQueryText();
                }
            });
        }, "AiHelpComposite::askOpenAI").start();
    }

    /**
     * Appends the schema text to the caller's system prompt. With limiting on, it walks depth down
     * until the estimate fits MAX_TOKENS.
     */
    private ChatRequestSystemMessage buildSystemMessage() {
        String systemPrompt = AiHelperState.getSystemPrompt(caller);
        String schemaText = buildSchemaText(maxDepth);
        if(null == schemaText) {
            return null;
        }
        if(!inputPanel.isLimitFieldsSelected()) {
            return new ChatRequestSystemMessage(systemPrompt + schemaText);
        }
        int depth = maxDepth;
        // The estimate covers only the schema text. It exceeds 128000 from 381003 characters on
        // (381003/3 + 1000 = 128001).
        while (estimateTokens(schemaText) > MAX_TOKENS) {
            // At depth 1, after asking the user, it switches to the top-level list. Depth then
            // drops to 0, where each further pass removes one field. For example, maxDepth 3 tries
            // depths 3, 2 and 1 before removing fields.
            if(depth == 1) {
                if(!confirmRemoveFields()) {
                    return null;
                }
                keepTopLevelFieldsOnly();
            }
            // Keeps depth at 0 once reached, so later passes stay in the removal mode of
            // buildSchemaText.
            if(depth > 0) {
                depth--;
            }
            schemaText = buildSchemaText(depth);
            if(null == schemaText) {
                return null;
            }
        }
        return new ChatRequestSystemMessage(systemPrompt + schemaText);
    }

    /**
     * Yes/no dialog; declining makes buildSystemMessage return null, and nothing is sent or
     * previewed.
     */
    private boolean confirmRemoveFields() {
        return DialogUtils.confirmYesNo(getShell(),
                "Top-level fields",
                """
                DataDesk was not able to include all top-level fields to the question. Some of the fields will be removed. Do you wish to proceed?""");
    }

    /**
     * depthLimit 0 means top-level fields only. Each call at that level removes one field before
     * the first collection. It shows an error and returns null once every field is gone, so
     * buildSystemMessage returns null and nothing is sent.
     */
    private String buildSchemaText(int depthLimit) {
        if(depthLimit == -1) {
            warnNoFields();
            return null;
        }
        // Each collection adds a header line "Collection name: '" with its name, then "Fields:",
        // then its fields separated by spaces.
        String schemaText = "";
        StringBuilder schemaBuilder = new StringBuilder();
        // Ensures that only the first collection of each call triggers a removal.
        boolean isFirst = true;

        for(CollectionItem collection : collectionPanel.getItems()) {
            schemaBuilder.append("\n\nCollection name: '").append(collection.getCollectionName())
                    .append("\nFields:");
            if(depthLimit == 0) {
                isFirst = removeFieldIfFirst(isFirst);
                // Checked after the removal, so the error appears as soon as the last top-level
                // field is gone.
                if(this.fieldPathsByCollection.isEmpty()) {
                    DialogUtils.showError(getShell(), "No fields",
                            "All of the collections' fields have been removed but the question is still too long.\n" +
                                    "Consider removing some collections or make the question shorter.");
                    return null;
                }
                appendTopLevelFields(schemaBuilder, collection);
            } else {
                // Positive depths read the full scanned map, filtered by segment count.
                appendFieldsUpToDepth(schemaBuilder, collection, depthLimit);
            }
        }
        return schemaBuilder.toString();
    }

    private void warnNoFields() {
        DialogUtils.showError(getShell(),
                "No fields",
                "All of the selected collections have no fields.");
    }

    /**
     * Removes a field only on the first call and returns the new flag value, false afterwards.
     */
    private boolean removeFieldIfFirst(boolean isFirst) {
        if(isFirst) {
            removeOneField();
            return false; // Set isFirst to false after the first removal
        }
        return true;
    }

    /**
     * The entries already carry their "(TYPE)" suffix. A collection whose list was removed
     * contributes only its header.
     */
    private void appendTopLevelFields(StringBuilder schemaBuilder, CollectionItem collection) {
        List<String> fields = (List<String>) this.fieldPathsByCollection.get(collection.getCollectionName());
        if(fields != null) {
            for(String field : fields) {
                schemaBuilder.append(" ").append(field);
            }
        }
    }

    /**
     * Includes a field when its segment count is within the limit: limit 2 keeps "a" and "a.b" but
     * not "a.b.c". Each field is written as " path(TYPE)", in HashMap order.
     */
    private void appendFieldsUpToDepth(StringBuilder schemaBuilder, CollectionItem collection, int depthLimit) {
        Map<String, FieldType> fields = (Map<String, FieldType>) this.fieldTypesByCollection.get(collection.getCollectionName());
        // Assumes the collection was scanned; the callers check for unscanned collections before
        // building a message.
        for(Map.Entry<String, FieldType> field : fields.entrySet()) {
            String fieldPath = field.getKey();
            if(fieldPath.split("\\.").length <= depthLimit) {
                schemaBuilder.append(" ").append(fieldPath)
                        .append("(").append(field.getValue().toString()).append(")");
            }
        }
    }

    /**
     * Takes the collection with the most remaining entries and drops its first one. The
     * collection's key is removed once its list empties, which the isEmpty check in
     * buildSchemaText relies on.
     */
    private void removeOneField() {
        fieldPathsByCollection.entrySet().stream()
                .max(Comparator.comparingInt(entry -> entry.getValue().size()))
                .ifPresent(coll -> {
                    coll.getValue().remove(0);
                    if(coll.getValue().isEmpty()) {
                        fieldPathsByCollection.remove(coll.getKey());
                    }
                });
    }

    /**
     * Rebuilds the top-level list from the full scan on every call, so each new message starts
     * with all fields. Only single-segment paths are kept, for example "name(STRING)" but not
     * "name.first".
     */
    private void keepTopLevelFieldsOnly() {
        this.fieldPathsByCollection.clear();
        for(CollectionItem collection : collectionPanel.getItems()) {
            List<String> fields = new ArrayList<>();
            Map<String, FieldType> allFields = (Map<String, FieldType>) this.fieldTypesByCollection.get(collection.getCollectionName());
            for(Map.Entry<String, FieldType> field : allFields.entrySet()) {
                String fieldPath = field.getKey();
                if(fieldPath.split("\\.").length == 1) {
                    fields.add(fieldPath + "(" + field.getValue().toString() + ")");
                }
            }
            // Collections without any top-level field are left out, so removeOneField never picks
            // an empty list.
            if(!fields.isEmpty()) {
                this.fieldPathsByCollection.put(collection.getCollectionName(), fields);
            }
        }
    }

    private int estimateTokens(String systemMessage) {
        // Blank text counts as zero tokens; any other text costs at least the fixed 1000, for
        // example 3000 characters give 2000.
        if(StringUtils.isBlank(systemMessage)) {
            return 0;
        }
        // rough estimate: about three characters per token plus a fixed overhead
        return systemMessage.length()/3 + 1000;
    }

    private Color headerBackground() {
        // In a dark theme each channel is raised by 6. For example, the fallback 0xE3 (227) stays
        // 227 in a light theme and becomes 233 in a dark one.
        Color primaryBackground = Theme.getColor("primary-background", ColorUtils.rgb(0xE3, 0xE3, 0xE3));
        int brightness = ThemeSettings.INSTANCE.isDarkTheme() ? 6 : 0;
        return ColorUtils.fromRgb(primaryBackground.getRed() + brightness,
                primaryBackground.getGreen() + brightness,
                primaryBackground.getBlue() + brightness);
    }

    /**
     * Adds a line such as "Source : target > db > coll" to the chat. Null parts become empty
     * strings.
     */
    public void updateSourceText() {
        StyledString sourceText = new StyledString();
        ExportSource source = collectionPanel.getSource();
        sourceText.append("Source : ")
                .append(null != source.getTargetName() ? source.getTargetName() : "")
                .append(" > ")
                .append(null != source.getDatabaseName() ? source.getDatabaseName() : "")
                .append(" > ")
                .append(null != source.getCollectionName() ? source.getCollectionName() : "");
        StyleRange styleRange = new StyleRange();
        styleRange.start = 0;
        // Bolds only the 8 characters of "Source :", not the following space.
        styleRange.length = "Source :".length();
        styleRange.fontStyle = SWT.BOLD;
        CaretUtil.applyStyle(sourceText, styleRange);
        chatPanel.addStyledMessage(sourceText);
    }

    /**
     * Returns the source's database name, which requestCompletion passes to formatAnswer.
     */
    public String getCollectionName() {
        return this.collectionPanel.getSource().getDatabaseName();
    }

    /**
     * Reports the first collection with no stored field types, resets the input panel without its
     * argument flag, and returns true so the caller stops.
     */
    private boolean reportUnscannedCollection() {
        for(CollectionItem collection : collectionPanel.getItems()) {
            if(!this.fieldTypesByCollection.containsKey(collection.getCollectionName())) {
                DialogUtils.showError(getShell(), "Collection Scanning in progress",
                        "The collection " + collection.getCollectionName() + " has still not been scanned.");
                inputPanel.reset(false);
                return true;
            }
        }
        return false;
    }

    /**
     * The same check as reportUnscannedCollection, without any dialog or reset, used to decide
     * whether to scan first.
     */
    private boolean hasUnscannedCollections() {
        for(CollectionItem collection : collectionPanel.getItems()) {
            if(!this.fieldTypesByCollection.containsKey(collection.getCollectionName())) {
                return true;
            }
        }
        return false;
    }

    public void setSource(OpenConnection connection, String database, String collection) {
        // The session id follows the connection even when the database or collection is invalid;
        // the collection list is only replaced for a valid source.
        this.sessionId = connection.getId();
        this.collectionPanel.setSessionId(sessionId);
        if(isValidSource(database, collection)) {
            this.connection = connection;
            collectionPanel.setConnection(this.connection);
            CollectionItem collectionItem = new CollectionItem(connection.getId(), database, collection);
            // Replaces all selected collections with this single one.
            this.collectionPanel.getItems().clear();
            this.collectionPanel.getItems().add(collectionItem);
            collectionPanel.setConnection(this.connection, database, collection);
            if(AppPreferences.getInstance().isAiHelperEnabled()) {
                rescanAllCollections();
            }
            inputPanel.updateSendEnabled();
        }
        // Called in every case, so the saved state reflects the new session id.
        onStateChanged();
    }

    private boolean isValidSource(String database, String collection) {
        return database != null && collection != null && !collection.isEmpty();
    }

    public static String getSubordinateStateKey() {
        return "aiHelpComposite";
    }

    /**
     * Writes the keys the restoring constructor reads. The database comes from the first item
     * only, and every item's collection name is saved under it.
     */
    public AiHelpStateMap saveState() {
        AiHelpStateMap stateMap = new AiHelpStateMap();
        stateMap.put("limitTokens", inputPanel.isLimitFieldsSelected());
        // Saves the raw text, which may differ from what getQueryText returns for sending.
        stateMap.put("question", inputPanel.getRawQueryText());
        stateMap.put("conversations", chatPanel.getEntries().stream()
                .map(ChatEntry::toMap)
                .collect(Collectors.toList()));
        if(sessionId != null) {
            stateMap.put("uuid", sessionId);
        }
        List<CollectionItem> items = collectionPanel.getItems();
        if(!items.isEmpty() && items.get(0).getDatabaseName() != null) {
            stateMap.put("database", items.get(0).getDatabaseName());
            stateMap.put("collections", items.stream()
                    .map(CollectionItem::getCollectionName)
                    .collect(Collectors.toList()));
        }

        return stateMap;
    }

    @Override
    public StateMap getState() {
        return saveState();
    }
}

package t3.eldanex.gui.aihelp.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.aggregation.AggregationHost;
import t3.eldanex.gui.aihelp.AiHelperColors;
import t3.eldanex.gui.ai.AiHelperState;
import t3.eldanex.gui.aihelp.model.ChatEntry;
import t3.eldanex.gui.shell.ScriptEditor;
import t3.utils.analytics.Analytics;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.DpiScale;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ChatToolBars;
import t3.utils.widgets.PathTextField;
import app.utils.gui.AnimatedImageComposite;
import app.utils.gui.ColorUtils;
import app.utils.gui.BusyIndicatorFactory;
import t3.utils.gui.diagnostics.DialogLauncher;
import t3.utils.gui.license.profile.PreferenceCategory;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

public class ChatPanel extends Composite {

    // ---- Fields ----

    /** Accumulated chat entries for this session */
    private final List<ChatEntry> entries = new ArrayList<>();

    /** Stack layout that swaps between the prompt panel and the scroll area */
    StackLayout stackLayout = new StackLayout();

    /** Container composite that hosts the stack layout */
    Composite stackHost;
    /** Top panel shown when no entries exist */
    Composite topPanel;
    /** Scrollable area hosting the content panel */
    ScrolledComposite scrollArea;
    /** Content panel that displays entries in a vertical layout */
    Composite contentPanel;
    /** Spinner panel shown while generating */
    Composite spinnerPanel;

    /** Handler supplied by the host */
    Consumer onSelect;
    /** Callback run after entries are added */
    Runnable onUpdate;

    /** Owner object that identifies the current host context */
    Object owner;

    // ---- Construction ----

    public ChatPanel(Composite parent, Runnable updateHandler, Consumer selectHandler, Object owner) {
        // onUpdate is called later without a null check, so the update handler must be non-null.
        super(parent, SWT.NONE);
        this.onSelect = selectHandler;
        this.owner = owner;
        this.onUpdate = updateHandler;
        buildLayout(this);
    }

    // ---- Layout ----

    private void buildLayout(Composite parent) {
        // Zero margins let the stacked panels fill the whole host.
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;

        // create the stack host with stack layout
        stackHost = new Composite(parent, SWT.NONE);
        stackHost.setLayout(stackLayout);
        stackHost.setLayoutData(GridDataBuilder.create()
            .alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        // create the initial top panel inside stack host
        rebuildTopPanel(stackHost);
        // The prompt panel is the first top control. The scroll area created next stays hidden
        // until an entry or message switches to it.
        stackLayout.topControl = topPanel;
        stackHost.layout();

        // create scroll area for entry content
        scrollArea = new ScrolledComposite(stackHost, SWT.V_SCROLL);
        scrollArea.setLayoutData(GridDataBuilder.createFill()
            .alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        // create content panel for entries
        contentPanel = new Composite(scrollArea, SWT.NONE);
        contentPanel.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        contentPanel.setLayoutData(GridDataBuilder.createFill()
            .alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    }

    /**
     * The checks run in order: disabled first, then missing API key, then the chat prompt. A
     * disabled helper therefore shows its message even when no key is set.
     */
    private void rebuildTopPanel(Composite parent) {
        // remove existing top panel
        if (!DpiScale.isValid(topPanel))
            topPanel.dispose();

        // create the top panel
        topPanel = new Composite(parent, SWT.NONE);
        topPanel.setLayout(GridLayoutBuilder.create().spacing(-1, 5).build());
        topPanel.setLayoutData(GridDataBuilder.createFill()
            .alignment(SWT.CENTER, SWT.CENTER).grab(true, true).build());

        // AI Helper disabled — show link to enable it
        if (!AppPreferences.getInstance().isAiHelperEnabled()) {
            addPromptWithLink("AI Helper is disabled", "<a>Enable AI Helper</a>");
        }
        // no API key configured — show link to add one
        else if (!AiHelperState.isConfigured()) {
            String provider = AppPreferences.getInstance().getModel().getModel();
            // The embedded line break splits the prompt over two centered lines.
            addPromptWithLink(String.format("Add your %s API key to \nstart using the AI Helper", provider), "<a>Add API Key</a>");
        }
        else {
            addChatPrompt();
        }
        // The parent is laid out as well, so the newly created children get a size inside the
        // stack.
        topPanel.getParent().layout(true, true);
    }

    private void addPromptWithLink(String message, String linkLabel) {
        ToolBar toolBar = createToolBar(topPanel);
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(ImageRegistry.getImage(IconName.AiHelper));
        // add the prompt label
        Label label = new Label(topPanel, SWT.CENTER);
        label.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());
        label.setText(message);
        // add the link label
        Link link = new Link(topPanel, SWT.NONE);
        link.setLayoutData(GridDataBuilder.create().alignment(SWT.CENTER, SWT.BEGINNING).grab(true, true).build());
        link.setEnabled(true);
        link.setText(linkLabel);
        link.addSelectionListener(new OwnerActionListener(this));
    }

    private void addChatPrompt() {
        ToolBar toolBar = createToolBar(topPanel);
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(ImageRegistry.getImage(IconName.AiHelperChat));
        // add the prompt label
        Label label = new Label(topPanel, SWT.CENTER);
        label.setLayoutData(GridDataBuilder.create().grab(true, true).alignment(SWT.CENTER, SWT.BEGINNING).build());
        label.setText("Build your query by chatting \nwith the AI Helper");
    }

    private ToolBar createToolBar(Composite parent) {
        // add the tool bar
        ToolBar toolBar = (ToolBar) ChatToolBars.headerToolBar.create(parent);
        toolBar.setLayoutData(GridDataBuilder.create()
            .alignment(SWT.CENTER, SWT.END).grab(true, true).build());
        return toolBar;
    }

    // ---- Public API ----

    public void setGenerating(boolean active) {
        // Each true call appends a new spinner panel after the existing entries. The field keeps
        // only the latest one, so calls are expected to alternate.
        if (active) {
            // create the spinner panel at the bottom of content panel
            spinnerPanel = new Composite(contentPanel, SWT.NONE);
            spinnerPanel.setLayout(GridLayoutBuilder.create().columns(2).build());
            spinnerPanel.setLayoutData(GridDataBuilder.createFill()
                .alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
            // create the animated spinner image
            AnimatedImageComposite spinner = BusyIndicatorFactory.create(spinnerPanel, SWT.NONE, IconName.Spinner16x16);
            spinner.startAnimation();
            // add the status label
            Label label = new Label(spinnerPanel, SWT.NONE);
            label.setText("Generating your query...");
            spinner.setForeground(ColorUtils.adjust(spinnerPanel.getForeground(), 100));
            label.setForeground(ColorUtils.adjust(spinnerPanel.getForeground(), 100));
        }
        else {
            // remove the spinner panel when done
            if (!DpiScale.isValid(spinnerPanel))
                spinnerPanel.dispose();
        }
        // A false argument scrolls to the bottom, which keeps the spinner in view.
        updateScroll(false);
    }

    /**
     * onUpdate runs once per entry through addEntryAndRefresh and once more here, so n entries
     * give n + 1 calls. An empty list still rescrolls and notifies once.
     */
    public void addEntries(List<ChatEntry> chatEntries) {
       for (ChatEntry chatEntry : chatEntries)
           addEntryAndRefresh(chatEntry);
       // refresh the scroll layout
       updateScroll(false);
       this.layout(true, true);
       // notify the host
       onUpdate.run();
   }

    private void addEntry(ChatEntry chatEntry) {
        // if this is disposed, then return
        if (DpiScale.isValid(stackHost))
            return;
        // track the entry
        entries.add(chatEntry);
        // switch stack layout to scroll area after first entry
        if (stackLayout.topControl != scrollArea) {
            // This switch happens only once, when the first entry arrives. Later entries find the
            // scroll area already on top.
            stackLayout.topControl = scrollArea;
            stackHost.layout();
        }
        // create the entries content
        if (chatEntry.isCode())
            addTextEntry(chatEntry);
        else
            addCodeEntry(chatEntry);
    }

    /**
     * The host is notified before the scroll moves to the bottom and the tree is laid out again.
     */
    public void addEntryAndRefresh(ChatEntry chatEntry) {
        addEntry(chatEntry);
        onUpdate.run();
        updateScroll(false);
        this.layout(true, true);
    }

    /**
     * This returns the live list, so changes made by callers also change what refreshView sees.
     */
    public List<ChatEntry> getEntries() {
        return entries;
    }

    public void addStyledMessage(StyledString message) {
        // create a composite for the message with a grid layout
        Composite messageComposite = new Composite(contentPanel, SWT.NONE);
        messageComposite.setLayout(GridLayoutBuilder.create().columns(2).spacing(0, 0).build());
        messageComposite.setLayoutData(GridDataBuilder.createFill()
            .grab(true, false).alignment(SWT.FILL, SWT.FILL).build());
        // Styled messages are not added to entries, so refreshView still shows the prompt panel
        // when only messages exist.
        PathTextField messageText = new PathTextField(messageComposite, SWT.WRAP);
        messageText.setLayoutData(GridDataBuilder.createFill()
            .alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
        messageText.setForeground(ColorUtils.adjust(messageComposite.getForeground(), 100));
        messageText.setMessage(message);
        // refresh the scroll layout
        updateScroll(true);
        // switch stack layout to scroll area after first entry
        if (stackLayout.topControl != scrollArea) {
            stackLayout.topControl = scrollArea;
            stackHost.layout();
        }
    }

    public void setWidth(int width) {
        // update the entry panel width
        ((GridData) scrollArea.getLayoutData()).widthHint = Math.max(width, 500);
        ((GridData) scrollArea.getLayoutData()).minimumWidth = Math.max(width, 300);
        // Changing the width rewraps text, so the relative scroll position is kept instead of
        // jumping to the bottom.
        updateScroll(true);
    }

    private void addTextEntry(ChatEntry chatEntry) {
        // create a non-editable Text widget for word-wrapped chat response text
        Text textEntry = new Text(contentPanel, SWT.WRAP);
        textEntry.setLayoutData(GridDataBuilder.createFill()
            .alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        // populate the text and prevent user editing
        textEntry.setText(chatEntry.getText());
        // Read-only, with the panel background, the response looks like plain text but can still
        // be selected.
        textEntry.setEditable(false);
        textEntry.setBackground(contentPanel.getBackground());
        addScrollSupport(textEntry);
    }

    private void addCodeEntry(ChatEntry chatEntry) {
        // create an entry box row
        Composite entryRow = createEntryRow();
        // create the snippet text and row
        Text snippetText = createSnippetText(createEntryBox(entryRow), chatEntry.getText());
        // The action row is added after the box in the same row composite, so the buttons sit
        // below the snippet.
        addSnippetRow(entryRow, snippetText, chatEntry);
        // layout entry controls
        DpiScale.relayout(entryRow);
    }

    private Composite createEntryRow() {
        // create a new composite in the content panel for this code entry
        Composite entryComposite = new Composite(contentPanel, SWT.NONE);
        entryComposite.setLayout(GridLayoutBuilder.create().spacing(0, 0).build());
        entryComposite.setLayoutData(GridDataBuilder.createFill()
            .alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        return entryComposite;
    }

    private Composite createEntryBox(Composite entryRow) {
        // create a separate composite container for the box
        Composite entryBox = new Composite(entryRow, SWT.BORDER);
        entryBox.setLayout(GridLayoutBuilder.createCompact().margins(5, 5).build());
        entryBox.setLayoutData(GridDataBuilder.create()
            .alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        entryBox.setBackground(AiHelperColors.ENTRY_BACKGROUND);
        return entryBox;
    }

    private Text createSnippetText(Composite entryBox, String text) {
        // create a non-editable Text widget for word-wrapped snippet text
        Text snippetText = new Text(entryBox, SWT.WRAP);
        snippetText.setLayoutData(GridDataBuilder.createFill()
            .alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        // populate the text snippet
        snippetText.setEditable(false);
        snippetText.setText(text);
        // resize the snippet when it loses focus
        snippetText.addListener(SWT.FocusOut, event -> resizeSnippet(snippetText));
        snippetText.addMouseTrackListener(mouseTrackListener);
        addScrollSupport(snippetText);
        // set the editor colors
        snippetText.setBackground(entryBox.getBackground());
        snippetText.setForeground(AiHelperColors.ENTRY_FOREGROUND);
        return snippetText;
    }

    /**
     * Moves the scroll area by 20 pixels per wheel notch, clamped between 0 and content height
     * minus visible height. Example: origin 100 and count 3 give 40. If the content is shorter
     * than the view the upper bound is negative and the result stays 0.
     */
    private void addScrollSupport(Text snippetText) {
        // support redirecting mouse scroll callbacks to the scroll area
        snippetText.addMouseWheelListener(event -> {
            // adjust the scroll area origin directly
            int newY = Math.max(0, Math.min(scrollArea.getOrigin().y - (event.count * 20),
                    scrollArea.getContent().getSize().y - scrollArea.getClientArea().height));
            // set the updated origin to reposition
            scrollArea.setOrigin(scrollArea.getOrigin().x, newY);
        });
    }

    private void addSnippetRow(Composite entryRow, Text snippetText, ChatEntry chatEntry) {
        // create composite for copy and change actions
        Composite rowComposite = new Composite(entryRow, SWT.BORDER);
        rowComposite.setLayout(GridLayoutBuilder.create().columns(2).margins(5, 2).build());
        rowComposite.setLayoutData(GridDataBuilder.createFill()
            .alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        // The row and its toolbars take the snippet background so the box and its actions read as
        // one block.
        rowComposite.setBackground(snippetText.getBackground());

        // create a tool bar for the action items
        ToolBar copyToolBar = (ToolBar) ChatToolBars.rowToolBar.create(rowComposite);
        copyToolBar.setBackground(snippetText.getBackground());
        // add the copy and change toolitems to the shared tool bar
        addCopyButton(copyToolBar, snippetText);
        addChangeButton(copyToolBar, snippetText);

        // add the title item to second column
        ToolBar titleToolBar = (ToolBar) ChatToolBars.rowToolBar.create(rowComposite);
        titleToolBar.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.END, SWT.FILL).build());
        titleToolBar.setBackground(snippetText.getBackground());
        addTitleItem(titleToolBar, chatEntry);
    }

    private void addCopyButton(ToolBar copyToolBar, Text snippetText) {
        // add the copy item
        ToolItem copyItem = new ToolItem(copyToolBar, SWT.PUSH);
        copyItem.setImage(ImageRegistry.getImage(IconName.Copy));
        copyItem.setToolTipText("Copy snippet");
        copyItem.setBackground(snippetText.getBackground());
        // connect to copy snippet action listener
        copyItem.addSelectionListener(new CopyTextListener(this, snippetText));
    }

    private void addChangeButton(ToolBar copyToolBar, Text snippetText) {
        // add the change item
        ToolItem changeItem = new ToolItem(copyToolBar, SWT.PUSH);
        changeItem.setImage(ImageRegistry.getImage(IconName.AiHelperInsertCodeIcon));
        // The tooltip is fixed by the owner's type when the button is created. Owners other than
        // the two named types get the query wording.
        String label =
            this.owner instanceof AggregationHost ? "Change pipeline" :
            this.owner instanceof ScriptEditor ? "Change script" :
            "Change query";
        changeItem.setToolTipText(label);
        changeItem.setBackground(snippetText.getBackground());
        // connect to change snippet action listener
        changeItem.addSelectionListener(new ChangeSnippetListener(this, snippetText));
    }

    private void addTitleItem(ToolBar titleToolBar, ChatEntry chatEntry) {
        // add the title item
        ToolItem copyItem = new ToolItem(titleToolBar, SWT.PUSH);
        copyItem.setText(chatEntry.getTitle());
        // Disabled, the item only acts as a label beside the action buttons.
        copyItem.setEnabled(false);
        // The title is read again on every repaint of the toolbar, so later title changes on the
        // entry show up without rebuilding the row.
        copyItem.getParent().addListener(SWT.Paint, event -> refreshTitle(copyItem, chatEntry));
    }

    private static void refreshTitle(ToolItem copyItem, ChatEntry chatEntry) {
        // if disposed, then return
        if (DpiScale.isValid(copyItem))
            return;
        // update the title immediately
        copyItem.setText(chatEntry.getTitle());
    }

    public void updateScroll(boolean forceRight) {
        // save the vertical scroll position as a ratio of the maximum
        ScrollBar vScrollBar = scrollArea.getVerticalBar();
        // The ratio has to be read before setContent and setMinSize below, because they change the
        // scroll bar maximum it is measured against.
        double thumbRatio = 0.0;
        if (forceRight) {
            thumbRatio = scrollRatio(vScrollBar);
        }
        // force content to notify x, y resize
        scrollArea.setContent(contentPanel);
        scrollArea.setExpandHorizontal(true);
        scrollArea.setExpandVertical(true);
        // The height is computed at the panel's current width, so wrapped Text widgets report
        // their wrapped height. The extra 20 pixels leave room below the last entry.
        scrollArea.setMinSize(
            contentPanel.getSize().x - 10,
            contentPanel.computeSize(contentPanel.getSize().x, -1).y + 20
        );
        scrollArea.getParent().layout(true, true);
        // repair the vscroll
        int maxSize = vScrollBar.getMaximum();
        // Without forceRight the view jumps to the maximum, which keeps the newest entry or the
        // spinner in sight.
        int newY = maxSize;
        if (forceRight) {
            // Maps the saved ratio onto the new maximum, then steps back one thumb so the lower
            // edge lands where it was. Example: ratio 0.4, new maximum 1200, thumb 100 gives 480 -
            // 100 = 380. It is clamped at 0.
            newY = (int) (maxSize * thumbRatio);
            newY = Math.max(newY - vScrollBar.getThumb(), 0);
        }
        // adjust the scroll bar selection
        vScrollBar.setSelection(newY);
        scrollArea.setOrigin(0, newY);
    }

    private double scrollRatio(ScrollBar vScrollBar) {
        // position of the thumb's lower edge relative to the maximum
        int maxSize = vScrollBar.getMaximum(); int thumb = vScrollBar.getThumb();
        // This is the thumb's lower edge as a fraction of the maximum. Example: selection 300,
        // thumb 100, maximum 1000 gives 0.4.
        return (vScrollBar.getSelection() + thumb) / (double) maxSize;
    }

    /**
     * First the snippet is sized to the panel width. Then the panel height is recomputed at its
     * natural width. The relative scroll position is kept while this happens.
     */
    private void resizeSnippet(Text snippetText) {
        // resize both the snippet and the content composite
        int width = contentPanel.getSize().x;
        snippetText.setSize(width, snippetText.computeSize(width, -1).y);
        int height = contentPanel.computeSize(-1, -1).y;
        contentPanel.setSize(contentPanel.getSize().x, height);
        updateScroll(true);
    }

    /**
     * A single handler instance is shared by every snippet. Field initializers run before the
     * constructor body, so it exists before any snippet is created.
     */
    private final MouseTrackAdapter mouseTrackListener = new MouseTrackHandler(this);

    /**
     * The analytics event is logged with the context resolved from owner before the settings
     * dialog opens.
     */
    final void openSettings() {
        Analytics.INSTANCE.logAiHelperSettingsOpened(AiHelperState.resolveContext(owner));
        DialogLauncher.showDialogFor(getShell(), PreferenceCategory.AIHELPER);
    }

    /**
     * The scroll area is shown only when a chat is active and entries exist. Otherwise the prompt
     * panel is rebuilt on every call, so preference changes are picked up. Entries are kept either
     * way.
     */
    public void refreshView() {
        // check current state for entries and active chat
        boolean isActive = AiHelperState.isChatActive();
        boolean hasEntries = CollectionUtils.isNotEmpty(entries);
        // if active and has entries, then show scroll area; otherwise show the prompt panel
        if (isActive && hasEntries) {
            stackLayout.topControl = scrollArea;
        }
        else {
            // rebuild the prompt panel
            rebuildTopPanel(stackHost);
            stackLayout.topControl = topPanel;
        }
        stackHost.layout();
    }
}

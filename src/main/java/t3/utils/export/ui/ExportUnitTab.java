/*
 * Lays out an export unit as a vertical split: a scrolled settings column on top, filled by
 * subclasses in buildSettingsArea, and an output panel whose code editor shows preview text. The
 * constructor builds nothing, and until initLayout finishes, updateRunnable stays silent. Source
 * changes, config refreshes and filter panel callbacks all lead to updatePreview. updatePreview
 * waits briefly on a background thread, then either formats the cached documents with
 * buildPreviewText on the UI thread or runs them through a masking transfer. Loaded documents are
 * cached under a version counter, so a clear made during a load is not overwritten by the load's
 * results.
 */
package t3.utils.export.ui;

import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ControlledPanel;

/**
 * Base tab for an export unit: a scrollable settings area and an output preview, split by a sash.
 *
 * <p>Subclasses create the format-specific settings widgets in {@link #buildSettingsArea} and
 * render the preview text in {@link #buildPreviewText}. The preview is generated on a background
 * thread via {@link #schedulePreviewUpdate()} whenever options change.</p>
 */
public abstract class ExportUnitTab extends Composite implements ControlledPanel {

    /**
     * Splits the settings (scroller) from the output panel; its maximized control decides whether
     * the output panel is visible.
     */
    private t3.utils.widgets.SplitPane sashForm;
    /**
     * Scrolls the settings vertically; updateScrollSize recomputes its minimum size on resizes.
     */
    private org.eclipse.swt.custom.ScrolledComposite scroller;
    /**
     * Two-column grid built by createSettingsArea; an options view spans both columns and sets its
     * height hint.
     */
    private org.eclipse.swt.widgets.Composite settingsArea;

    /**
     * Built by createSettingsArea, so it stays null unless a subclass calls that from
     * buildSettingsArea.
     */
    protected ExportSourceSection sourceSection;
    protected ExportOptionsPanel optionsPanel;
    /**
     * Receives all subclass settings; its height plus 20 pixels becomes the scroller's minimum
     * height.
     */
    private org.eclipse.swt.widgets.Composite previewHolder;

    /** the options view of the current source type */
    private AbstractExportSource currentOptionsView;

    /** the document filter panel */
    protected t3.utils.export.incremental.IncrementalPanel documentSelector;

    /** the data masking panel */
    protected t3.utils.export.incremental.DataMaskingPanel warningBar;

    /**
     * True until the end of initLayout, or again after setInitializing(true); while true, the
     * wrapped updateRunnable does nothing.
     */
    private boolean initializing = true;

    /**
     * Header placed directly in the tab below the split; it is visible only while the output panel
     * is collapsed.
     */
    private org.eclipse.swt.widgets.Composite previewHeader;
    app.utils.gui.AnimatedImageComposite loadingSpinner;
    t3.utils.editor.code.CodeEditor previewText;
    /**
     * Set while a preview thread is waiting out its delay; requests made during that wait are
     * absorbed by that thread.
     */
    private java.util.concurrent.atomic.AtomicBoolean previewUpdating =
            new java.util.concurrent.atomic.AtomicBoolean(false);

    protected java.util.function.Supplier extraSupplier;
    protected java.util.function.Consumer extraConsumer;
    private t3.utils.code.CodeLanguage codeLanguage;
    /**
     * Cached documents of the source; null means not loaded yet or cleared. Guarded by
     * documentsLock.
     */
    private java.util.List documents;
    /**
     * Schema built from the cached documents, stored and cleared together with them.
     */
    private app.utils.sqlexport.schema.SchemaField documentSummary;
    /**
     * Guards documents, documentSummary and documentsVersion; it is held only briefly and never
     * while documents load.
     */
    private final Object documentsLock = new Object();
    /**
     * Serializes loads, so concurrent getDocuments calls do not query the source twice; a second
     * caller waits and then finds the cache.
     */
    private final Object loadLock = new Object();
    /**
     * Bumped by each clearDocuments; a load stores its result only if the counter has not changed
     * since the load started.
     */
    private int documentsVersion;
    /**
     * Each preview takes the next number; a plain preview writes to the editor only if its number
     * is still the latest.
     */
    private final java.util.concurrent.atomic.AtomicInteger previewSequence =
            new java.util.concurrent.atomic.AtomicInteger();

    /** runs when the options change */
    protected Runnable refreshCallback;

    /** supplies the current export scope */
    protected java.util.function.Supplier settingsSupplier;

    /** runs after changes made in the UI; suppressed while the tab is initializing */
    protected Runnable updateRunnable;

    /** confirms a change of the source; returns false to cancel it */
    protected java.util.function.Function applyFunction;
    /**
     * Connection used to load documents; null until loadConnection or a source change supplies
     * one.
     */
    private app.utils.connman.OpenConnection connection;

    protected t3.eldanex.gui.datamasking.datamaskinggui.editor.FieldMaskingEditorDialog maskingFilter;

    /**
     * Creates a new export unit tab with the given callbacks for state management.
     *
     * @param parent the parent composite
     * @param style  SWT style flags
     * @param refreshCallback   callback to refresh the UI when options change
     * @param updateRunnable    callback invoked after UI interactions, skipped while initializing
     * @param applyFunction     callback confirming a change of the source
     * @param settingsSupplier  supplies the current export scope
     * @param lang              code language for the preview viewer
     * @param extraSupplier     supplies extra data
     * @param extraConsumer     consumer for extra data
     */
    public ExportUnitTab(org.eclipse.swt.widgets.Composite parent, int style,
                         Runnable refreshCallback,
                         Runnable updateRunnable,
                         java.util.function.Function applyFunction,
                         java.util.function.Supplier settingsSupplier,
                         t3.utils.code.CodeLanguage lang,
                         java.util.function.Supplier extraSupplier,
                         java.util.function.Consumer extraConsumer) {

        super(parent, style);
        this.refreshCallback = refreshCallback;
        this.applyFunction = applyFunction;
        this.settingsSupplier = settingsSupplier;
        this.codeLanguage = lang;
        // The stored updateRunnable wraps the given callback and forwards only once initializing
        // is false, so widget events fired while the tab is being built are not reported as
        // changes.
        this.updateRunnable = () -> {
            if (!initializing) {
                updateRunnable.run();
            }
        };
        this.extraSupplier = extraSupplier;
        this.extraConsumer = extraConsumer;
    }

    /**
     * Builds the whole tab, and the order of steps matters. The connection is opened before
     * buildSettingsArea, so panels created there can use getConnection(). The views of the masking
     * configs are refreshed before the first preview, which may read them.
     */
    protected void initLayout() {
        setLayout(t3.utils.widgets.GridLayoutBuilder.create().build());
        setLayoutData(t3.utils.widgets.GridDataBuilder.create()
                .build());

        // The sash form fills the tab; its first child is the scroller, and its second is the
        // output panel added by createOutputPanel.
        sashForm = new t3.utils.widgets.SplitPane(this, org.eclipse.swt.SWT.VERTICAL);
        sashForm.setLayoutData(t3.utils.widgets.GridDataBuilder.create()
                .grabExcess(true, true)
                .build());

        scroller = new org.eclipse.swt.custom.ScrolledComposite(sashForm, org.eclipse.swt.SWT.V_SCROLL);
        scroller.setLayout(t3.utils.widgets.GridLayoutBuilder.createTight()
                .margins(0, 0, 0, 0)
                .spacing(0, 0)
                .padding(0, 0)
                .build());
        scroller.setLayoutData(t3.utils.widgets.GridDataBuilder.createDefault()
                .grabExcess(true, false)
                .alignment(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.TOP)
                .minSize(sashForm.getSashWidth(), 600)
                .build());
        // The expand flags, together with setMinSize in updateScrollSize, make the content fill
        // the viewport and scroll only when the viewport is smaller than the minimum.
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);

        // Create a composite inside the ScrolledComposite that will hold all controls
        org.eclipse.swt.widgets.Composite scrollContent = new org.eclipse.swt.widgets.Composite(scroller, org.eclipse.swt.SWT.NONE);
        scrollContent.setLayout(t3.utils.widgets.GridLayoutBuilder.create()
                .padding(5, 5)
                .build());
        scrollContent.setLayoutData(t3.utils.widgets.GridDataBuilder.createDefault().build());

        // Set the composite as the content of the ScrolledComposite
        scroller.setContent(scrollContent);

        // Recompute the scrollable size whenever the scroller is resized
        scroller.addListener(org.eclipse.swt.SWT.Resize, event -> updateScrollSize());

        // This holder is the container passed to buildSettingsArea, so every settings widget ends
        // up inside the scrolled content.
        previewHolder = new org.eclipse.swt.widgets.Composite(scrollContent, org.eclipse.swt.SWT.NONE);
        previewHolder.setLayout(t3.utils.widgets.GridLayoutBuilder.create()
                .spacing(0, 8)
                .build());
        previewHolder.setLayoutData(t3.utils.widgets.GridDataBuilder.createDefault()
                .grabExcess(true, false)
                .alignment(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.TOP)
                .build());
        loadConnection();
        buildSettingsArea(previewHolder);

        // The header is a child of the tab, not of the sash form, so it sits below the split and
        // plays no part in the weights.
        createPreviewHeader(this);
        createOutputPanel(sashForm);

        // showPreview maximizes the scroller, so the tab starts with the output panel collapsed
        // and the header visible.
        showPreview();
        // Weights are set per child: a single child gets 100, otherwise the settings get 70 and
        // the output 30; the split shows once the maximized control is cleared.
        final int previewDim = sashForm.getChildren().length;
        if (previewDim == 1) {
            sashForm.setWeights(100);
        } else {
            sashForm.setWeights(new int[]{70, 30});
        }

        onLayoutComplete();

        // Resizes of the tab itself also refresh the scroll minimum, not only resizes of the
        // scroller.
        t3.utils.widgets.SwtUtils.bindSizeListener(this, (Runnable) this::updateScrollSize);

        getExportOptions().getMaskingConfigs().refreshViews();
        schedulePreviewUpdate();

        // Cleared last, so callbacks fired anywhere during the build never reach the outer
        // updateRunnable.
        initializing = false;
    }

    public void updateScrollSize() {
        // The width is the current viewport width, so only vertical scrolling can occur; the
        // height is the holder's height plus 20, e.g. a 580-pixel holder gives a 600-pixel
        // minimum.
        int currentWidth = scroller.getClientArea().width;

        // Request minimum size of height for all controls based on layout or content size
        final int height = previewHolder.getSize().y + 20;
        scroller.setMinSize(currentWidth, height);
    }

    /** applies the given options to the UI */
    public void applyExportOptions(t3.utils.export.unit.ExportContext exportContext) {
        // Needs optionsPanel, which createSettingsArea builds.
        optionsPanel.setExportUnit(exportContext);
    }

    protected abstract void buildSettingsArea(org.eclipse.swt.widgets.Composite sourceForm);

    protected void createWarningBar(org.eclipse.swt.widgets.Composite warningGroup) {
        // The new warning bar is shown or hidden at once, according to the current source and
        // scope.
        warningBar = new t3.utils.export.incremental.DataMaskingPanel(warningGroup, this, getShell());
        updateWarningVisibility();
    }

    public void updateWarningVisibility() {
        if (warningBar != null) {
            // Masking is offered only when the source supports it and the scope enables the
            // integration; the result is also stored in the export options, so code reading them
            // sees the same visibility.
            final boolean maskingVisible = t3.eldanex.gui.datamasking.MaskingSupport.supportsMasking(getExportOptions().getSource())
                    && ((t3.utils.export.ExportScope) settingsSupplier.get()).showDataMaskingIntegration;

            warningBar.setVisible(maskingVisible);
            getExportOptions().setMaskingVisible(maskingVisible);
        }
    }

    public abstract void attachShell(org.eclipse.swt.widgets.Shell shell);

    protected void createFilterPanel(org.eclipse.swt.widgets.Composite previewContainer) {
        // Callbacks in order: a filter change reports to updateRunnable and reloads the preview
        // documents; a size change lays out the scroller and tab again and refreshes the scroll
        // minimum; another reloads the preview; the last supplies field paths.
        documentSelector = new t3.utils.export.incremental.IncrementalPanel(previewContainer, getExportOptions(),
                () -> {
                    updateRunnable.run();
                    updatePreview(true);
                },
                ((t3.utils.export.ExportScope) settingsSupplier.get()).showIncrementalExecution,
                true,
                () -> {
                    scroller.layout(true, true);
                    ExportUnitTab.this.layout(true, true);
                    updateScrollSize();
                },
                () -> updatePreview(true),
                () -> {
                    // Paths from all documents go into a LinkedHashSet, so each path appears once,
                    // in first-seen order; getDocuments may load documents on the calling thread
                    // when none are cached.
                    final java.util.Set fields = new java.util.LinkedHashSet();
                    for (final app.utils.document.RootNode document : (java.util.List<app.utils.document.RootNode>) getDocuments()) {
                        fields.addAll(app.utils.SqlExportFactory.getPaths(document));
                    }
                    return fields;
                });
        // Initial visibility follows the scope flag, further limited to selectable sources by
        // setFilterVisible.
        setFilterVisible(((t3.utils.export.ExportScope) settingsSupplier.get()).showIncrementalExecution);
    }

    public void onExportChanged(t3.utils.export.ExportJob exportJob) {
        // Only the document selector reacts to export changes; without one, the call does nothing.
        if (documentSelector != null) {
            documentSelector.updateVisibility();
        }
    }

    public void setFilterVisible(boolean visible) {
        if (documentSelector != null) {
            // The selector is shown only when the caller asks for it and the source reports
            // isSelectable.
            documentSelector.setVisible(visible && getExportOptions().getSource().isSelectable());
        }
    }

    protected void relayoutPanel(org.eclipse.swt.widgets.Composite composite) {
        // Lays the sections added so far out again, with their cached sizes flushed; the
        // sections stay.
        composite.layout(true, true);
    }

    /**
     * Delegates to {@link #createSettingsArea} with {@code showFilter=true}
     * to create the options section.
     */
    protected void createPanel(org.eclipse.swt.widgets.Composite parentComposite, t3.utils.export.unit.ExportContext exportContext) {
        createSettingsArea(parentComposite, exportContext, true);
    }

    /**
     * Creates the source section, options panel, and options view.
     */
    protected void createSettingsArea(org.eclipse.swt.widgets.Composite parentComposite, t3.utils.export.unit.ExportContext exportContext, boolean showFilter) {

        // the settings area wraps the source section (left) and the options panel (right)
        settingsArea = new org.eclipse.swt.widgets.Composite(parentComposite, org.eclipse.swt.SWT.NONE);
        // Two equal columns: the source section goes into the first, the options panel into the
        // second, and the options view then spans both.
        settingsArea.setLayout(t3.utils.widgets.GridLayoutBuilder.createColumns()
                .numColumns(2)
                .equalWidth(true)
                .padding(0, 0)
                .spacing(0, 10)
                .build());
        settingsArea.setLayoutData(t3.utils.widgets.GridDataBuilder.create()
                .grabExcess(true, false)
                .build());

        // createOptionsView casts settingsArea's layout data to GridData, so the area must get its
        // layout data before the view is built.
        createConfigPanel(settingsArea, exportContext);
        createOptionsPanel(settingsArea, showFilter);
        createOptionsView();
        settingsArea.layout();
    }

    protected void createConfigPanel(org.eclipse.swt.widgets.Composite panelContainer, t3.utils.export.unit.ExportContext exportContext) {
        // Changes made in the source section are routed to onOptionsChanged, cast to SourceChange.
        sourceSection = new ExportSourceSection(panelContainer, exportContext,
                listener -> onOptionsChanged((SourceChange) listener));
    }

    public void refreshConfigPanel() {
        sourceSection.refreshSourceView();
    }

    public void refreshOptionsPanel() {
        optionsPanel.refreshOptionsPanel();
    }

    protected void createOptionsPanel(org.eclipse.swt.widgets.Composite panelContainer, boolean showFilter) {
        optionsPanel = new ExportOptionsPanel(panelContainer, org.eclipse.swt.SWT.NONE, getExportOptions(),
                refreshCallback,
                settingsSupplier,
                applyFunction,
                showFilter);
    }

    /** tests whether the current options view can be both shown and closed */
    public boolean isOptionsViewActive() {
        // True only when the view implements both interfaces; showOptionsView and hideOptionsView
        // each need just one of them.
        return currentOptionsView instanceof t3.eldanex.gui.bookmarks.TabCloseHandler
                && currentOptionsView instanceof t3.eldanex.gui.bookmarks.TabHost;
    }

    public void showOptionsView() {
        if (currentOptionsView instanceof t3.eldanex.gui.bookmarks.TabHost) {
            ((t3.eldanex.gui.bookmarks.TabHost) currentOptionsView).show();
        }
    }

    public void hideOptionsView() {
        if (currentOptionsView instanceof t3.eldanex.gui.bookmarks.TabCloseHandler) {
            ((t3.eldanex.gui.bookmarks.TabCloseHandler) currentOptionsView).close();
        }
    }

    protected void createOptionsView() {
        final t3.utils.export.unit.ExportContext exportContext = getExportOptions();
        // The view type follows the source type, and only the query panel also gets the connection
        // supplier; for any other source, no view is created and currentOptionsView keeps its
        // value.
        if (exportContext.getSource() instanceof t3.utils.export.items.ExportQuerySettings) {
            currentOptionsView = new ExportQueryPanel(settingsArea, org.eclipse.swt.SWT.NONE,
                    exportContext,
                    this::onConfigRefresh, this::getConnection);
        } else if (exportContext.getSource() instanceof t3.utils.export.items.AggregateQueryItem) {
            currentOptionsView = new AggregateQueryPanel(settingsArea, org.eclipse.swt.SWT.NONE,
                    exportContext,
                    this::onConfigRefresh);
        } else if (exportContext.getSource() instanceof t3.utils.export.items.ExportListener) {
            currentOptionsView = new ListenerExportPanel(settingsArea, org.eclipse.swt.SWT.NONE,
                    exportContext, this::onConfigRefresh);
        }

        // A created view spans both columns; the settings area's height hint then becomes the
        // view's getSourceIndex value, or -1 (the default height) when there is no view.
        if (currentOptionsView != null) {
            ((org.eclipse.swt.layout.GridData) currentOptionsView.getLayoutData()).horizontalSpan = 2;
            currentOptionsView.layout();
        }

        ((org.eclipse.swt.layout.GridData) settingsArea.getLayoutData()).heightHint = currentOptionsView != null ? currentOptionsView.getSourceIndex() : -1;
    }

    protected void createPreviewHeader(org.eclipse.swt.widgets.Composite previewContainer) {

        // The header draws a top border only; double-clicking its title calls hidePreview, which
        // shows the output panel again.
        previewHeader = new org.eclipse.swt.widgets.Composite(previewContainer, org.eclipse.swt.SWT.NONE);
        previewHeader.setLayout(t3.utils.widgets.GridLayoutBuilder.createColumns()
                .numColumns(2)
                .margins(0, 0, 1, 0)
                .build());
        previewHeader.setLayoutData(t3.utils.widgets.GridDataBuilder.createDefault()
                .grabExcess(true, false)
                .alignment(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER)
                .build());
        previewHeader.addMouseListener(new DoubleClickOpenListener(this));
        previewHeader.addPaintListener(event -> t3.utils.widgets.SwtUtils.drawBorder(event.gc, previewHeader, true, false, false, false));

        final org.eclipse.swt.widgets.Label title = new org.eclipse.swt.widgets.Label(previewHeader, org.eclipse.swt.SWT.NONE);
        title.setText("Output preview");
        title.setLayoutData(t3.utils.widgets.GridDataBuilder.createDefault()
                .alignment(org.eclipse.swt.SWT.CENTER, org.eclipse.swt.SWT.CENTER)
                .grabExcess(true, false)
                .build());
        title.addMouseListener(new PreviewDoubleClickListener(this));

        final org.eclipse.swt.widgets.ToolBar buttonBar = t3.utils.widgets.WidgetFactory2.TOOLBAR
                .create(previewHeader);
        final org.eclipse.swt.widgets.ToolItem aboutButton = new org.eclipse.swt.widgets.ToolItem(buttonBar,
                org.eclipse.swt.SWT.PUSH);
        aboutButton.setImage(t3.utils.gui.images.ImageRegistry.get(t3.utils.gui.images.IconName.CollapseUp));
        aboutButton.addSelectionListener(new SelectOpenListener(this));

    }

    protected void createOutputPanel(org.eclipse.swt.widgets.Composite previewContainer) {

        // The output container is the sash form's second child: a title row holding spinner, label
        // and toolbar, with the editor showing the preview text below it.
        final org.eclipse.swt.widgets.Composite outputContainer = new org.eclipse.swt.widgets.Composite(previewContainer, org.eclipse.swt.SWT.NONE);
        outputContainer.setLayout(t3.utils.widgets.GridLayoutBuilder.create()
                .build());
        outputContainer.setLayoutData(t3.utils.widgets.GridDataBuilder.createDefault()
                .grabExcess(true, false)
                .alignment(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER)
                .build());

        final org.eclipse.swt.widgets.Composite titlePanel = new org.eclipse.swt.widgets.Composite(outputContainer, org.eclipse.swt.SWT.NONE);
        titlePanel.setLayout(t3.utils.widgets.GridLayoutBuilder.create()
                .numColumns(3)
                .padding(0, 1)
                .build());
        titlePanel.setLayoutData(t3.utils.widgets.GridDataBuilder.createDefault()
                .grabExcess(true, false)
                .alignment(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER)
                .build());
        titlePanel.addMouseListener(new PanelDoubleClickListener(this));
        titlePanel.addPaintListener(event -> {
            t3.utils.widgets.SwtUtils.drawBorder(event.gc, titlePanel, true, true, false, false);
        });

        // updatePreview starts the spinner only while this panel is visible; a plain preview stops
        // it once its text is written.
        loadingSpinner = app.utils.gui.BusyIndicatorFactory.create(titlePanel, org.eclipse.swt.SWT.NONE,
                t3.utils.gui.images.IconName.Spinner16x16);

        final org.eclipse.swt.widgets.Label title = new org.eclipse.swt.widgets.Label(titlePanel, org.eclipse.swt.SWT.NONE);
        title.setText("Output preview");
        title.setLayoutData(t3.utils.widgets.GridDataBuilder.createDefault()
                .alignment(org.eclipse.swt.SWT.CENTER, org.eclipse.swt.SWT.CENTER)
                .grabExcess(true, false)
                .build());
        title.addMouseListener(new PanelLabelListener(this));

        final org.eclipse.swt.widgets.ToolBar buttonBar = t3.utils.widgets.WidgetFactory2.TOOLBAR.create(titlePanel);
        final org.eclipse.swt.widgets.ToolItem aboutButton = new org.eclipse.swt.widgets.ToolItem(buttonBar,
                org.eclipse.swt.SWT.PUSH);
        aboutButton.setImage(t3.utils.gui.images.ImageRegistry.get(t3.utils.gui.images.IconName.ExpandDown));
        aboutButton.addSelectionListener(new FoldPreviewListener(this));

        final org.eclipse.swt.widgets.Composite previewPanel = new org.eclipse.swt.widgets.Composite(outputContainer, org.eclipse.swt.SWT.NONE);
        previewPanel.setLayout(t3.utils.widgets.GridLayoutBuilder.createTight()
                .padding(0, 0)
                .build());
        previewPanel.setLayoutData(t3.utils.widgets.GridDataBuilder.createDefault()
                .grabExcess(true, true)
                .alignment(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.FILL)
                .build());

        final org.eclipse.swt.widgets.Composite sourcePanel = new org.eclipse.swt.widgets.Composite(previewPanel, org.eclipse.swt.SWT.NONE);
        sourcePanel.setLayout(t3.utils.widgets.GridLayoutBuilder.createTight()
                .padding(0, 0)
                .build());
        sourcePanel.setLayoutData(t3.utils.widgets.GridDataBuilder.createDefault()
                .grabExcess(true, true)
                .alignment(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.FILL)
                .build());

        // editor style flags; the JSON language gets an additional flag
        int tweak = 1;
        if (codeLanguage == t3.utils.code.CodeLanguage.JAVA_JSON) {
            tweak |= 0x400;
        }
        // previewText must exist before a preview's UI step runs; initLayout builds it before it
        // schedules the first preview.
        previewText = new t3.utils.editor.code.CodeEditor(sourcePanel, org.eclipse.swt.SWT.NONE, codeLanguage, tweak);
        previewText.setLayoutData(t3.utils.widgets.GridDataBuilder.createDefault()
                .alignment(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.FILL)
                .span(2, 1)
                .grabExcess(true, true)
                .build());
    }

    protected void showPreview() {
        // Maximizing the scroller hides the output panel, while the header below the split comes
        // back with hint -1 (natural height); the full layout applies the changed hint.
        sashForm.setMaximizedControl(scroller);
        ((org.eclipse.swt.layout.GridData) previewHeader.getLayoutData()).heightHint = -1;
        previewHeader.setVisible(true);

        ExportUnitTab.this.layout(true, true);
    }

    protected void hidePreview() {
        // Clearing the maximized control shows both sash children again; a zero height hint plus
        // invisibility removes the header's space.
        sashForm.setMaximizedControl(null);
        ((org.eclipse.swt.layout.GridData) previewHeader.getLayoutData()).heightHint = 0;
        previewHeader.setVisible(false);

        ExportUnitTab.this.layout(true, true);
    }

    /** generates a preview from the given documents; runs on the UI thread */
    protected abstract String buildPreviewText(java.util.List documents);

    /** The text the writer makes of the documents, as the unit's file will hold it. */
    protected static String writePreview(t3.utils.export.textwriter.ExportWriter writer, java.util.List documents) {
        // The writer fills the builder between start and close, and each element must be a
        // RootNode; on IOException the partial text is dropped and only an error message is
        // returned.
        StringBuilder text = new StringBuilder();
        try {
            writer.start(text);
            for (Object document : documents) {
                writer.writeDocument((app.utils.document.RootNode) document);
            }
            writer.close();
        } catch (java.io.IOException e) {
            return "Error while writing the preview: " + e.getMessage();
        }
        return text.toString();
    }

    /** schedules an async generation of the preview */
    protected void schedulePreviewUpdate() {
        // Keeps the cached documents; updatePreview(true) reloads them instead.
        updatePreview(false);
    }

    /**
     * Generates the preview on a background thread.
     *
     * @param reloadSource drops the cached documents so that they are loaded again
     */
    protected void updatePreview(boolean reloadSource) {
        // Nothing happens for a disposed tab or while the options report busy; a requested reload
        // is skipped too, so the cache keeps its documents.
        if (isDisposed() || getExportOptions().isBusy()) return;
        // A null maximized control means the output panel is visible, the only case in which the
        // spinner runs.
        if (sashForm.getMaximizedControl() == null) {
            loadingSpinner.startAnimation();
        }
        // The cache is cleared before the pending check, so a reload requested while a thread
        // waits still makes that thread load fresh documents.
        if (reloadSource) {
            clearDocuments();
        }

        // an update is already pending; it will pick up the current state
        if (previewUpdating.get()) {
            return;
        }

        // The flag is set before the thread starts, so calls in the next 100 ms return early and
        // are served by this thread.
        previewUpdating.set(true);
        new app.utils.NamedThread(() -> {
            // short delay so that quick successive changes lead to a single update
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Resetting the flag before the state is read lets changes made while this preview is
            // built start a new thread instead of being lost; an interrupt only shortens the wait.
            previewUpdating.set(false);
            // The masked path runs only when the source supports masking and the options enable
            // it; both paths load documents on this background thread.
            final boolean isMaskable = t3.eldanex.gui.datamasking.MaskingSupport.supportsMasking(getExportOptions().getSource());
            final boolean needsMasking = isMaskable && getExportOptions().isMaskingEnabled();

            if (needsMasking) {
                showMaskedPreview();
            } else {
                showPlainPreview();
            }
        }, "ExportUnitTab::updatePreview").start();
    }

    private void showPlainPreview() {
        // A newer preview that takes a number before the UI step runs makes this text stale; e.g.
        // this call takes 5, a later request takes 6, and the step holding 5 returns without
        // writing.
        final int ticket = previewSequence.incrementAndGet();
        // Documents are loaded here, off the UI thread; a null result means the load failed, and
        // the editor then shows an error text.
        final java.util.List documents = getDocuments();

        t3.utils.widgets.SwtUtils.runOnUiThread(() -> {
            if (isDisposed() || ticket != previewSequence.get()) return;

            if (documents != null) {
                previewText.setText(buildPreviewText(documents));
            } else {
                previewText.setText("Error while loading preview documents ...");
            }
            loadingSpinner.stop();
        });
    }

    private void showMaskedPreview() {
        // Taking a number makes any plain preview still queued for the UI thread stale, so it
        // cannot overwrite the masked output.
        previewSequence.incrementAndGet();
        // masking
        final t3.utils.transfer.pipeline.source.DocumentSource readsource = new t3.utils.transfer.pipeline.source.DocumentSource(getDocuments());
        final t3.utils.transfer.pipeline.preview.PreviewSource writesource = new t3.utils.transfer.pipeline.preview.PreviewSource();

        final eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit configs =
                getExportOptions().getMaskingConfigs();

        // Starts empty, so the builder always gets a list, even without a config or masking
        // availability.
        java.util.List filterFields = new java.util.ArrayList();
        if (configs.getConfig() != null) {
            // Filter values are used only when a filter exists and the licence has data masking;
            // otherwise the list stays empty.
            if (app.task.DocumentLoader.isDataMaskingAvailable()) {
                filterFields = configs.getConfig().getRules();
            }
        }
        // builds the masking configuration that writes into the preview target
        final eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigBuilder options = eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigBuilder.create(writesource,
                filterFields, configs.getLogChannels());
        if (maskingFilter != null) {
            // The masking dialog's result is used as the strategy when present; with no dialog or
            // no result, enableFlagTwo is applied instead.
            maskingFilter.getResult().ifPresentOrElse(options::withStrategy, options::enableFlagTwo);
        } else {
            options.enableFlagTwo();
        }

        final t3.utils.transfer.DocumentTransfer transferservice = new t3.utils.transfer.DocumentTransfer(readsource, options.build());
        // PreviewCallbacks receives the preview target, and its callbacks are wrapped as
        // cancellable before the transfer runs.
        transferservice.setCallbacks(new t3.utils.transfer.CancellableCallbacks(new PreviewCallbacks(this, writesource)));
        transferservice.run();
    }

    private void loadConnection() {
        // A connection is loaded only if the manager knows the id and either there is no current
        // Stateful or no open connection has that id; otherwise the field keeps its value.
        final UUID connectionID = getExportOptions().getSource().getConnectionId();

        final app.utils.connman.ConnectionManager mongoApp = app.utils.connman.ConnectionManager.getInstance();
        if (app.utils.connman.ConnectionManager.getInstance().getConnection(connectionID) != null
                && (t3.utils.state.Stateful.current() == null || mongoApp.getOpenConnections().stream().noneMatch(open -> connectionID.equals(open.getId())))) {
            connection = mongoApp.loadConnection(connectionID, false);
        }
    }

    private void registerMaskingListener() {
        final eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit configs = getExportOptions().getMaskingConfigs();
        configs.addListener(this);

        // The registration is removed when the tab is disposed.
        this.addDisposeListener(e -> configs.removeListener(this));
    }

    protected void refreshWarnings() {
        warningBar.updateMaskingItemState();
    }

    protected void hideWarnings() {
        warningBar.updateStatusText()
        ;
    }

    protected java.util.List getDocuments() {
        // Only one caller loads at a time; a second caller waits here and then returns the cached
        // list.
        synchronized (loadLock) {
            final int version;
            synchronized (documentsLock) {
                if (documents != null) return documents;
                // The version is read together with the null check, so a clear made between here
                // and the store is detected.
                version = documentsVersion;
            }
            // The load runs outside documentsLock, so clearDocuments is never blocked by a slow
            // source.
            final java.util.List loaded = getExportOptions().loadDocuments(getConnection(),
                    (t3.utils.export.ExportScope) settingsSupplier.get());
            final app.utils.sqlexport.schema.SchemaField summary = loaded == null ? null : app.utils.SqlExportFactory.buildSchema("", loaded, true, true, true);
            synchronized (documentsLock) {
                // Stored only if no clear happened meanwhile; e.g. version 3 is read, a clear
                // bumps it to 4, and the list goes to this caller but is not cached. A null result
                // leaves the cache empty too, so the next call loads again.
                if (version == documentsVersion) {
                    documents = loaded;
                    documentSummary = summary;
                }
            }
            return loaded;
        }
    }

    private void clearDocuments() {
        synchronized (documentsLock) {
            // Bumping the version keeps a load in progress from storing its now stale result.
            documentsVersion++;
            documents = null;
            documentSummary = null;
        }
    }

    public void reloadFilter() {
        optionsPanel.reloadFilter();
    }

    /**
     * delegates to the listener export panel, if that is the current options view
     */
    public void handleEvent(t3.utils.aq.tabfolder.ContainerTabItem buttonCallbacks) {
        if (currentOptionsView instanceof ListenerExportPanel) {
            ((ListenerExportPanel) currentOptionsView).handleEvent(buttonCallbacks);
        }
    }

    protected void setInitializing(boolean initializing) {
        // Passing true silences updateRunnable until false is passed again.
        this.initializing = initializing;
    }

    protected void onLayoutComplete() {
        // hook for subclasses
    }

    public abstract t3.utils.export.unit.ExportContext getExportOptions();

    protected app.utils.connman.OpenConnection getConnection() {
        // May be null when nothing was loaded or the last source change supplied no connection.
        return connection;
    }


    // Perform action on data source change
    protected void onOptionsChanged(SourceChange listener) {
        // The new connection is taken first, so the options view and the preview reload below both
        // use it.
        connection = listener.getConnection();

        // A rebuild disposes the old view and lets createOptionsView choose one for the new source
        // type; otherwise the existing view updates itself in place.
        if (listener.requiresRebuild()) {
            // the options view must be recreated
            if (currentOptionsView != null) {
                currentOptionsView.dispose();
                currentOptionsView = null;
            }
            createOptionsView();
        } else {
            // the existing options view is updated in place
            currentOptionsView.update();
        }

        // Lays the tab out after the view changes so the new widgets are sized before the preview
        // work starts.
        this.layout(true, true);

        // The source changed, so the cached documents are dropped and loaded again.
        updatePreview(true);

        registerMaskingListener();
        // Warnings are refreshed only when the tab created a warning bar.
        if (warningBar != null) {
            warningBar.updateStatusText();
            updateWarningVisibility();
        }

        refreshCallback.run();

        // The options panel is reset first and then given the flags that came with the change.
        optionsPanel.resetState();
        optionsPanel.applyFlags(listener.getFlags());

        // Subclasses that implement Refreshable get a final refresh after every other update.
        if (this instanceof app.utils.Refreshable) {
            ((app.utils.Refreshable) this).refresh();
        }
    }

    protected void onConfigRefresh() {
        // Unlike updatePreview(true), this clears the documents even when the preview is skipped
        // because the options are busy, so the next preview loads fresh data.
        sourceSection.refreshSourceView();
        refreshCallback.run();
        clearDocuments();
        schedulePreviewUpdate();
    }
}

/*
 * Shows a list of text documents one at a time in a code editor. It has previous and next buttons,
 * a one-based position label, and an optional preview-size combo, progress bar and caller-supplied
 * margin. Setting documents switches the editor to JSON highlighting, while an error message
 * replaces the list with a single plain-text entry. The position is an index that refreshDocument
 * wraps into range, so paging past either end cycles around. getPreviewSize reads the combo on the
 * UI thread and falls back to the PageSize default for blank or unparsable text.
 */
package t3.utils.export.ui3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.Platform;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class DocumentPreview extends Composite {
    private final Composite container;
    private final ProgressBar progressBar;
    private final Label documentNumberLabel;
    private final Label titleLabel;
    /**
     * Null unless built with showPreviewSize; addPreviewChangeListener, getPreviewSize and
     * PreviewSizeFocusListener all dereference it.
     */
    Combo previewSizeCombo;
    private List<String> documents;
    /**
     * May point outside the list between calls; refreshDocument folds it into range before use,
     * and it is kept across setDocuments calls.
     */
    private int documentIndex = 0;

    private final CodeEditor editor;

    public DocumentPreview(Composite parent, int style) {
        // A bare null can only match the Consumer overload, so this builds a preview with no
        // progress bar, no preview-size combo and no extra margin.
        this(parent, style, false, null);
    }

    public DocumentPreview(Composite parent, int style, boolean showProgress, boolean showOptions) {
        this(parent, style, showProgress, showOptions, null);
    }

    public DocumentPreview(Composite parent, int style, boolean showProgress, Consumer<Composite> additionalMargin) {
        this(parent, style, showProgress, false, additionalMargin);
    }

    public DocumentPreview(Composite parent, int style, boolean showProgress, boolean showPreviewSize, Consumer<Composite> additionalMargin) {
        super(parent, style);

        documents = new ArrayList<>();
        setLayout(GridLayoutBuilder.createDefault().build());

        Composite topFrame = new Composite(this, SWT.NONE);
        topFrame.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // Columns hold the title, the optional preview-size frame and the navigation container;
        // the progress bar and margin, when present, wrap onto the following row.
        topFrame.setLayout(GridLayoutBuilder.create().margins(5, 5).numColumns(showPreviewSize ? 3 : 2).build());

        titleLabel = new Label(topFrame, SWT.NONE);
        titleLabel.setText("JSON output preview");
        titleLabel.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).build());

        if (showPreviewSize) {
            Composite previewSizeLabelFrame = new Composite(topFrame, SWT.NONE);
            previewSizeLabelFrame.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).grab(true, false).build());
            previewSizeLabelFrame.setLayout(GridLayoutBuilder.create().numColumns(2).build());
            new Label(previewSizeLabelFrame, SWT.NONE).setText("Preview size: ");
            previewSizeCombo = (Combo) WidgetFactory2.COMBO.create(previewSizeLabelFrame);
            previewSizeCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).hint(3 * previewSizeCombo.getTextHeight(), SWT.DEFAULT).build());
            previewSizeCombo.addVerifyListener(new NumericInputValidator(this));
            previewSizeCombo.addFocusListener(new PreviewSizeFocusListener(this));
            String[] items = EnumSet.allOf(PageSize.class).stream()
                    .map(PageSize::getSizeAsString).toArray(String[]::new);
            previewSizeCombo.setItems(items);
            // Selection is by position, so getIndex must follow the constants' declaration order,
            // which is the order EnumSet.allOf iterates in.
            previewSizeCombo.select(PageSize.getDefaultSize().getIndex());
        }

        container = new Composite(topFrame, SWT.NONE);
        container.setLayoutData(GridDataBuilder.create().build());
        container.setLayout(GridLayoutBuilder.create().numColumns(4).build());

        Label documentNumberCaptionLabel = new Label(container, SWT.NONE);
        documentNumberCaptionLabel.setText("Document number: ");
        documentNumberCaptionLabel.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        addPageButton(container, true, this::previousDocument);

        documentNumberLabel = new Label(container, SWT.NONE);
        documentNumberLabel.setText("-");
        Point extent = documentNumberLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // The hint is the width of the "-" placeholder times 6 on Linux and 4 elsewhere, leaving
        // room for multi-digit numbers; a 5-pixel dash gives 30 or 20 pixels.
        documentNumberLabel.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).hint(extent.x * (Platform.isLinux() ? 6 : 4), SWT.DEFAULT).build());
        documentNumberLabel.setAlignment(SWT.CENTER);
        addPageButton(container, false, this::nextDocument);

        if (showProgress) {
            progressBar = new ProgressBar(topFrame, SWT.INDETERMINATE);
            progressBar.setVisible(false);
        } else {
            progressBar = null;
        }

        if (additionalMargin != null) {
            Composite margin = new Composite(topFrame, SWT.NONE);
            margin.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).grab(true, false).build());
            margin.setLayout(GridLayoutBuilder.create().build());
            additionalMargin.accept(margin);
        }

        SwtUtils.adapt(this);
        editor = new CodeEditor(this, SWT.NONE, CodeLanguage.NO_LANGUAGE, 1029);
        showJsonPartition();
        editor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    }

    private void showJsonPartition() {
        applyPartition(CodeLanguage.JAVA_JSON);
    }

    private void showPlainPartition() {
        applyPartition(CodeLanguage.NO_LANGUAGE);
    }

    /**
     * Each call builds a fresh partitioner for the new language and connects it to the current
     * document before installing it; unconfigure clears the previous viewer configuration so
     * configure can be applied again.
     */
    private void applyPartition(CodeLanguage language) {
        editor.setLanguage(language);
        IDocumentPartitioner partitioner = editor.createDocumentPartitioner();
        partitioner.connect(editor.getDocument());
        editor.getDocument().setDocumentPartitioner(partitioner);
        SourceViewerConfiguration sourceViewerConfiguration = editor.createConfiguration(4);
        editor.getSourceViewer().unconfigure();
        editor.getSourceViewer().configure(sourceViewerConfiguration);
    }

    public void setDocuments(List<String> documents) {
        // The caller's list is held as given and the old index is kept; refreshDocument wraps that
        // index into the new list size.
        this.documents = documents;
        showJsonPartition();
        refreshDocument();
    }

    /** The import tabs' name for {@link #setDocuments(List)}. */
    public void setRows(List<String> documents) {
        setDocuments(documents);
    }

    public void setErrorMessage(String errorMessage) {
        // A single-element list shows the message as document 1, and paging stays on it; plain
        // partitioning keeps JSON highlighting off the message.
        documents = Collections.singletonList(errorMessage);
        showPlainPartition();
        refreshDocument();
    }

    public void clear() {
        setDocuments(Collections.emptyList());
    }

    public void setProgressVisible(boolean visible) {
        if (!SwtUtils.isDisposed(progressBar)) {
            progressBar.setVisible(visible);
        }
    }

    /** The import tabs' name for {@link #setProgressVisible(boolean)}. */
    public void setLoading(boolean loading) {
        setProgressVisible(loading);
    }

    public void addPreviewChangeListener(Runnable runnable) {
        // Requires the preview-size combo; every modification of its text runs the callback.
        previewSizeCombo.addModifyListener(e -> runnable.run());
    }

    public int getPreviewSize() {
        // The single-element array lets the UI-thread lambda hand back a value, since a captured
        // local cannot be reassigned.
        int[] previewSize = new int[1];
        // syncExec lets callers on other threads read the combo; the call waits until the lambda
        // has run.
        SwtUtils.syncExec(previewSizeCombo, (Runnable) () -> {
            try {
                String text = previewSizeCombo.getText();
                if (StringUtils.isBlank(text)) {
                    previewSize[0] = PageSize.getDefaultSizeAsInt();
                } else {
                    // Text that passes the numeric filter can still overflow int, for example
                    // "99999999999"; the exception is logged and the default is used.
                    previewSize[0] = Integer.parseInt(text);
                }
            } catch (Exception e) {
                Logger.error(e);
                previewSize[0] = PageSize.getDefaultSizeAsInt();
            }
        });
        return previewSize[0];
    }

    private void nextDocument() {
        // With no documents the index is left unchanged and the refresh only shows the empty
        // state.
        if (!documents.isEmpty()) {
            documentIndex = documentIndex + 1;
        }
        refreshDocument();
    }

    private void previousDocument() {
        if (!documents.isEmpty()) {
            // Stepping back from 0 gives -1, which refreshDocument wraps to the last document:
            // with 3 documents the index becomes 2 and the label shows 3.
            documentIndex = documentIndex - 1;
        }
        refreshDocument();
    }

    private void refreshDocument() {
        // Skips all work once any of these widgets is disposed.
        if (SwtUtils.anyDisposed(documentNumberLabel, editor, container)) {
            return;
        }
        if (documents.isEmpty()) {
            documentNumberLabel.setText("-");
            editor.setText("");
        } else {
            // floorMod keeps the result non-negative, unlike %: with 3 documents, 5 becomes 2 and
            // -1 becomes 2.
            documentIndex = Math.floorMod(documentIndex, documents.size());
            editor.setText(documents.get(documentIndex));
            documentNumberLabel.setText("" + (documentIndex + 1));
        }
        // The label text can change width, so the container is laid out again.
        container.layout(true, true);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * Each arrow gets its own one-item toolbar whose push runs the given action.
     */
    private static void addPageButton(Composite parent, boolean left, Runnable action) {
        ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(parent);
        toolBar.setLayoutData(GridDataBuilder.create().build());
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        if (left) {
            item.setImage(ImageRegistry.getImage(IconName.PrevPage));
        } else {
            item.setImage(ImageRegistry.getImage(IconName.NextPage));
        }
        item.addSelectionListener(new RunnableSelectionAdapter(action));
    }
}

package t3.utils.editor.code;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;

import app.utils.gui.ColorUtils;
import t3.eldanex.gui.banner.MessageId;
import t3.utils.code.CodeLanguage;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The code editor of the query, shell, aggregation and SQL screens: a JFace source viewer in the
 * text font, coloured by its {@link CodeLanguage} (keywords, strings, numbers and comments).
 * <p>
 * The {@code flags} of the constructor choose the editor's options: {@link #READ_ONLY},
 * {@link #CONTENT_ASSIST}, {@link #SCROLL_BARS} and {@link #WORD_WRAP}; other bits are ignored.
 */
public class CodeEditor extends Composite {

    /** The text can't be edited (logs, previews). */
    public static final int READ_ONLY = 1;

    /** Ctrl+Space proposes completions from the assistant given to the constructor. */
    public static final int CONTENT_ASSIST = 2;

    /** Horizontal and vertical scroll bars. */
    public static final int SCROLL_BARS = 4;

    /** Long lines wrap. */
    public static final int WORD_WRAP = 16;

    private static final String[] JSON_WORDS = {"true", "false", "null", "undefined", "new", "function", "var", "let",
        "const", "return", "if", "else", "for", "while", "ObjectId", "ISODate", "Date", "NumberLong", "NumberInt",
        "NumberDecimal", "Timestamp", "BinData", "UUID", "RegExp", "DBRef", "MinKey", "MaxKey", "db", "this"};
    private static final String[] SQL_WORDS = {"select", "from", "where", "and", "or", "not", "in", "like", "is",
        "null", "as", "join", "left", "right", "inner", "outer", "on", "group", "by", "order", "having", "limit",
        "offset", "asc", "desc", "distinct", "count", "sum", "avg", "min", "max", "insert", "into", "values", "update",
        "set", "delete", "create", "table", "drop", "alter", "between", "case", "when", "then", "else", "end",
        "union", "all", "exists", "true", "false"};
    private static final String[] CSHARP_WORDS = {"using", "namespace", "class", "public", "private", "static", "void",
        "var", "new", "return", "if", "else", "for", "foreach", "in", "while", "true", "false", "null", "string",
        "int", "long", "double", "bool", "await", "async"};
    private static final String[] PHP_WORDS = {"function", "echo", "return", "if", "else", "foreach", "as", "new",
        "true", "false", "null", "array", "require", "use", "class", "public", "private", "static"};
    private static final String[] PYTHON_WORDS = {"def", "return", "if", "elif", "else", "for", "in", "while",
        "import", "from", "as", "True", "False", "None", "class", "with", "print", "and", "or", "not"};
    private static final String[] RUBY_WORDS = {"def", "end", "return", "if", "elsif", "else", "do", "require",
        "true", "false", "nil", "class", "module", "puts", "each", "and", "or", "not"};

    private final Map<MessageId, Label> banners = new LinkedHashMap<>();
    private final SourceViewer viewer;
    private final Document document = new Document();
    private final int flags;
    private Object assistant;
    private boolean hintControllerSet;
    private final List<ModifyListener> modifyListeners = new ArrayList<>();
    private CodeLanguage language;
    private boolean listenersEnabled = true;
    private Font font;

    public CodeEditor(Composite parent, int style, CodeLanguage language, int flags) {
        this(parent, style, language, flags, null);
    }

    /**
     * @param assistant the completion source; when it is an {@link IContentAssistProcessor} and
     *        {@link #CONTENT_ASSIST} is set, Ctrl+Space proposes from it
     */
    public CodeEditor(Composite parent, int style, CodeLanguage language, int flags, Object assistant) {
        super(parent, SWT.NONE);
        this.language = language;
        this.flags = flags;
        this.assistant = assistant;
        setLayout(GridLayoutBuilder.createCompact().spacing(0, 0).build());

        int textStyle = SWT.MULTI | (style & SWT.BORDER);
        if ((flags & SCROLL_BARS) != 0) {
            textStyle |= SWT.H_SCROLL | SWT.V_SCROLL;
        }
        viewer = new SourceViewer(this, null, textStyle);
        viewer.getControl().setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        viewer.configure(createConfiguration(flags));
        viewer.setDocument(document);
        viewer.setEditable((flags & READ_ONLY) == 0);

        StyledText text = viewer.getTextWidget();
        // the editor font of the preferences; a copy, as the shared one is disposed when another is chosen
        font = new Font(getDisplay(), FontFactory.getFont(FontKey.EDITOR_FONT, getDisplay()).getFontData());
        text.setFont(font);
        text.setWordWrap((flags & WORD_WRAP) != 0);
        // The document, not the widget, reports changes, so that text set as a whole counts too.
        document.addDocumentListener(new IDocumentListener() {
            @Override
            public void documentAboutToBeChanged(DocumentEvent event) {
                // only the change itself is reported
            }

            @Override
            public void documentChanged(DocumentEvent event) {
                Event swtEvent = new Event();
                swtEvent.widget = viewer.getTextWidget();
                swtEvent.display = getDisplay();
                fireModified(new ModifyEvent(swtEvent));
            }
        });
        text.addListener(SWT.KeyDown, event -> {
            if (event.character == ' ' && (event.stateMask & SWT.MOD1) != 0
                    && viewer.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS)) {
                viewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
                event.doit = false;
            }
        });
        text.addListener(SWT.MenuDetect, event -> getContextMenu());
        addDisposeListener(event -> {
            if (font != null) {
                font.dispose();
            }
        });
    }

    private void fireModified(ModifyEvent event) {
        if (listenersEnabled) {
            for (ModifyListener listener : new ArrayList<>(modifyListeners)) {
                listener.modifyText(event);
            }
        }
    }

    /**
     * The context menu the editor keeps: by default the given one filled with the standard edit
     * items by {@link #createContextMenu(Menu)}. Subclasses that fill the menu themselves return it
     * as it is.
     */
    protected Menu keepMenu(Menu menu) {
        return createContextMenu(menu);
    }

    /** Adds Cut, Copy, Paste and Select All to the menu. */
    protected Menu createContextMenu(Menu menu) {
        addItem(menu, "Cu&t", ITextOperationTarget.CUT);
        addItem(menu, "&Copy", ITextOperationTarget.COPY);
        addItem(menu, "&Paste", ITextOperationTarget.PASTE);
        new MenuItem(menu, SWT.SEPARATOR);
        addItem(menu, "Select &All", ITextOperationTarget.SELECT_ALL);
        return menu;
    }

    private void addItem(Menu menu, String text, int operation) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, event -> viewer.doOperation(operation));
        menu.addListener(SWT.Show, event -> {
            if (!item.isDisposed()) {
                item.setEnabled(viewer.canDoOperation(operation));
            }
        });
    }

    /** The menu shown on right-click in the text, made on first use by {@link #keepMenu(Menu)}. */
    public Menu getContextMenu() {
        StyledText text = viewer.getTextWidget();
        if (text.getMenu() == null) {
            text.setMenu(keepMenu(new Menu(text)));
        }
        return text.getMenu();
    }

    /** A partitioner that keeps the whole text in the default partition. */
    public IDocumentPartitioner createDocumentPartitioner() {
        return new FastPartitioner(new RuleBasedPartitionScanner(), new String[0]);
    }

    /** The viewer configuration of the editor's language for the given option flags. */
    public SourceViewerConfiguration createConfiguration(int options) {
        return new Configuration(options);
    }

    /** Colours the text by the editor's language and, when asked, proposes completions. */
    private final class Configuration extends SourceViewerConfiguration {
        private final int options;

        Configuration(int options) {
            this.options = options;
        }

        @Override
        public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
            PresentationReconciler reconciler = new PresentationReconciler();
            DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(createScanner());
            reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
            reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
            return reconciler;
        }

        @Override
        public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
            IContentAssistProcessor processor = getContentAssistProcessor();
            if ((options & CONTENT_ASSIST) == 0 || processor == null) {
                return null;
            }
            ContentAssistant contentAssistant = new ContentAssistant();
            contentAssistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
            contentAssistant.enableAutoInsert(true);
            contentAssistant.enableAutoActivation(true);
            return contentAssistant;
        }
    }

    private IToken token(RGB light, RGB dark, int style) {
        RGB rgb = ThemeSettings.INSTANCE.isDarkTheme() ? dark : light;
        return new Token(new TextAttribute(ColorUtils.getColor(rgb), null, style));
    }

    /** The scanner that colours the text of the current language. */
    private RuleBasedScanner createScanner() {
        RuleBasedScanner scanner = new RuleBasedScanner();
        if (language == null || language == CodeLanguage.NO_LANGUAGE) {
            return scanner;
        }
        IToken keyword = token(new RGB(0x7F, 0x00, 0x55), new RGB(0xCC, 0x78, 0x32), SWT.BOLD);
        IToken string = token(new RGB(0x2A, 0x00, 0xFF), new RGB(0x6A, 0x87, 0x59), SWT.NORMAL);
        IToken number = token(new RGB(0x09, 0x86, 0x58), new RGB(0x68, 0x97, 0xBB), SWT.NORMAL);
        IToken comment = token(new RGB(0x3F, 0x7F, 0x5F), new RGB(0x80, 0x80, 0x80), SWT.ITALIC);

        List<IRule> rules = new ArrayList<>();
        String[] words;
        boolean ignoreCase = false;
        switch (language) {
            case SQL:
                rules.add(new EndOfLineRule("--", comment));
                rules.add(new MultiLineRule("/*", "*/", comment));
                rules.add(new SingleLineRule("'", "'", string, '\\'));
                rules.add(new SingleLineRule("\"", "\"", string, '\\'));
                words = SQL_WORDS;
                ignoreCase = true;
                break;
            case PYTHON:
            case RUBY:
                rules.add(new EndOfLineRule("#", comment));
                rules.add(new SingleLineRule("\"", "\"", string, '\\'));
                rules.add(new SingleLineRule("'", "'", string, '\\'));
                words = language == CodeLanguage.PYTHON ? PYTHON_WORDS : RUBY_WORDS;
                break;
            case PHP:
                rules.add(new EndOfLineRule("#", comment));
                rules.add(new EndOfLineRule("//", comment));
                rules.add(new MultiLineRule("/*", "*/", comment));
                rules.add(new SingleLineRule("\"", "\"", string, '\\'));
                rules.add(new SingleLineRule("'", "'", string, '\\'));
                words = PHP_WORDS;
                break;
            case CSHARP:
                rules.add(new EndOfLineRule("//", comment));
                rules.add(new MultiLineRule("/*", "*/", comment));
                rules.add(new SingleLineRule("\"", "\"", string, '\\'));
                words = CSHARP_WORDS;
                break;
            default:
                rules.add(new EndOfLineRule("//", comment));
                rules.add(new MultiLineRule("/*", "*/", comment));
                rules.add(new SingleLineRule("\"", "\"", string, '\\'));
                rules.add(new SingleLineRule("'", "'", string, '\\'));
                words = JSON_WORDS;
                break;
        }
        WordRule wordRule = new WordRule(new Words(), Token.UNDEFINED, ignoreCase);
        for (String word : words) {
            wordRule.addWord(word, keyword);
        }
        rules.add(wordRule);
        rules.add(new NumberRule(number));
        scanner.setRules(rules.toArray(new IRule[0]));
        return scanner;
    }

    /** Words are letters, digits, '_' and '$', starting with a letter, '_' or '$'. */
    private static final class Words implements IWordDetector {
        @Override
        public boolean isWordStart(char c) {
            return Character.isLetter(c) || c == '_' || c == '$';
        }

        @Override
        public boolean isWordPart(char c) {
            return Character.isLetterOrDigit(c) || c == '_' || c == '$';
        }
    }

    /** Switches the colouring to the language. */
    public void setLanguage(CodeLanguage language) {
        this.language = language;
        refreshStyling();
    }

    /** Colours the whole text again (after a change of language or theme). */
    public void refreshStyling() {
        viewer.unconfigure();
        viewer.configure(createConfiguration(hintControllerSet ? flags | CONTENT_ASSIST : flags));
        viewer.setDocument(document);
    }

    /** The completion source given to the constructor, when it is a content assist processor. */
    public IContentAssistProcessor getContentAssistProcessor() {
        return assistant instanceof IContentAssistProcessor ? (IContentAssistProcessor) assistant : null;
    }

    /** The completion source given to the constructor. */
    public Object getHint() {
        return assistant;
    }

    /**
     * Makes the processor the completion source of the editor in place of the one it has, with
     * Ctrl+Space proposing from it.
     */
    public void setHintController(IContentAssistProcessor processor) {
        this.assistant = processor;
        hintControllerSet = true;
        viewer.unconfigure();
        viewer.configure(createConfiguration(flags | CONTENT_ASSIST));
    }

    // ---- banners over the text ----

    /**
     * Shows the message in a strip above the text, until {@link #hideBanner} removes it. A
     * message of the same id replaces the one shown.
     */
    public void showBanner(MessageId id, String message) {
        Label banner = banners.get(id);
        if (banner == null || banner.isDisposed()) {
            banner = new Label(this, SWT.WRAP);
            banner.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            banner.setBackground(ColorUtils.hintBackground());
            banner.setForeground(ColorUtils.hintForeground());
            banner.moveAbove(viewer.getControl());
            banners.put(id, banner);
        }
        banner.setText(message);
        layout(true, true);
    }

    /** Removes the strip of the message id, if shown. */
    public void hideBanner(MessageId id) {
        Label banner = banners.remove(id);
        if (banner != null && !banner.isDisposed()) {
            banner.dispose();
            layout(true, true);
        }
    }

    public void showMessage(MessageId id, String message) {
        showBanner(id, message);
    }

    public void hideMessage(MessageId id) {
        hideBanner(id);
    }

    // ---- viewer, widget and document ----

    public SourceViewer getSourceViewer() {
        return viewer;
    }

    public SourceViewer getViewer() {
        return viewer;
    }

    public SourceViewer getTextViewer() {
        return viewer;
    }

    public SourceViewer getEditorPane() {
        return viewer;
    }

    public StyledText getTextWidget() {
        return viewer.getTextWidget();
    }

    public StyledText getTextControl() {
        return getTextWidget();
    }

    public IDocument getDocument() {
        return document;
    }

    public IDocument getContents() {
        return document;
    }

    // ---- text ----

    public String getText() {
        return document.get();
    }

    public void setText(String text) {
        document.set(text == null ? "" : text);
    }

    public void setCodeText(String text) {
        setText(text);
    }

    public void loadText(String text) {
        setText(text);
    }

    /**
     * Replaces the text; with {@code notify} false the modify listeners don't hear of it.
     */
    public void replaceText(String text, boolean notify) {
        boolean enabled = listenersEnabled;
        listenersEnabled = notify;
        try {
            setText(text);
        } finally {
            listenersEnabled = enabled;
        }
    }

    /** Pretty-prints the JSON text. */
    public void format() {
        setText(QueryFormatter.format(getText(), QueryFormatter.DEFAULT_INDENT));
    }

    public void formatText() {
        format();
    }

    /** Whether modify listeners hear of changes. */
    public void setListenersEnabled(boolean enabled) {
        listenersEnabled = enabled;
    }

    public void addModifyListener(ModifyListener listener) {
        modifyListeners.add(listener);
    }

    public void addTextModifyListener(ModifyListener listener) {
        addModifyListener(listener);
    }

    public void addListener(ModifyListener listener) {
        addModifyListener(listener);
    }

    // ---- focus and keys: the text widget is what gets them ----

    @Override
    public void addFocusListener(FocusListener listener) {
        viewer.getTextWidget().addFocusListener(listener);
    }

    public void addEditorFocusListener(FocusListener listener) {
        addFocusListener(listener);
    }

    public void addEditorListener(FocusListener listener) {
        addFocusListener(listener);
    }

    public void addListener(FocusListener listener) {
        addFocusListener(listener);
    }

    @Override
    public void addKeyListener(KeyListener listener) {
        viewer.getTextWidget().addKeyListener(listener);
    }

    @Override
    public boolean setFocus() {
        // the viewer lets go of its text widget on dispose, before SWT moves the focus off a closing editor
        StyledText text = viewer.getTextWidget();
        return text != null && text.setFocus();
    }

    /** Gives the editor the focus with the caret at the end, ready for typing. */
    public void openEditor() {
        setFocus();
        viewer.getTextWidget().setCaretOffset(document.getLength());
    }

    // ---- editability ----

    public void setEditable(boolean editable) {
        viewer.setEditable(editable);
    }

    public void setEditorEnabled(boolean enabled) {
        viewer.getTextWidget().setEnabled(enabled);
        viewer.setEditable(enabled && (flags & READ_ONLY) == 0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        viewer.getTextWidget().setEnabled(enabled);
    }

    /** True while the text can't be edited. */
    public boolean isLocked() {
        return !viewer.isEditable();
    }

    // ---- look ----

    /** The editor font at the given point size. */
    public void setFontSize(int size) {
        FontData[] data = FontFactory.getFont(FontKey.EDITOR_FONT, getDisplay()).getFontData();
        for (FontData item : data) {
            item.setHeight(size);
        }
        Font old = font;
        font = new Font(getDisplay(), data);
        viewer.getTextWidget().setFont(font);
        if (old != null) {
            old.dispose();
        }
    }

    public int getLineHeight() {
        return viewer.getTextWidget().getLineHeight();
    }

    public int getLineCount() {
        return viewer.getTextWidget().getLineCount();
    }

    public boolean isWordWrap() {
        return viewer.getTextWidget().getWordWrap();
    }

    public boolean isWordWrapEnabled() {
        return isWordWrap();
    }

    // ---- caret and selection ----

    public void select(int offset, int length) {
        viewer.setSelectedRange(offset, length);
        viewer.revealRange(offset, length);
    }

    public void setSelection(int start, int end) {
        viewer.getTextWidget().setSelection(start, end);
    }

    /** Selects from {@code start} to {@code end} (exclusive). */
    public void selectRange(int start, int end) {
        select(start, end - start);
    }

    /** The selection as {offset, length}. */
    public int[] getSelectionRange() {
        org.eclipse.swt.graphics.Point range = viewer.getSelectedRange();
        return new int[] {range.x, range.y};
    }

    public void setSelectionRange(int[] range) {
        select(range[0], range[1]);
    }

    /** Puts the caret at the 1-based line and column. */
    public void selectLineColumn(int line, int column) {
        try {
            int offset = document.getLineOffset(Math.max(0, line - 1)) + Math.max(0, column - 1);
            select(Math.min(offset, document.getLength()), 0);
        } catch (BadLocationException e) {
            select(document.getLength(), 0);
        }
    }

    /** Marks the error position (1-based line and column) by selecting the rest of that line. */
    public void highlightError(int line, int column) {
        try {
            int lineIndex = Math.max(0, line - 1);
            int start = document.getLineOffset(lineIndex) + Math.max(0, column - 1);
            int end = document.getLineOffset(lineIndex) + document.getLineLength(lineIndex);
            start = Math.min(start, end);
            select(start, Math.max(1, end - start));
        } catch (BadLocationException e) {
            select(document.getLength(), 0);
        }
        setFocus();
    }

    public int getCaretPosition() {
        return viewer.getTextWidget().getCaretOffset();
    }

    public void setCaretPosition(int offset) {
        viewer.getTextWidget().setCaretOffset(Math.min(offset, document.getLength()));
    }

    public void setPosition(int offset) {
        setCaretPosition(offset);
        viewer.getTextWidget().showSelection();
    }

    public void setTopIndex(int index) {
        viewer.getTextWidget().setTopIndex(index);
    }

    /** The caret offset and the top line, to be given back to {@link #restoreState(int[])}. */
    public int[] getCaretAndScroll() {
        StyledText text = viewer.getTextWidget();
        return new int[] {text.getCaretOffset(), text.getTopIndex()};
    }

    public void restoreState(int[] state) {
        setCaretPosition(state[0]);
        setTopIndex(state[1]);
    }
}

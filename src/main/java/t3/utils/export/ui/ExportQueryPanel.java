/*
 * Lets the user edit the find query behind a query-based export; the query lives in the unit's
 * ExportQuerySettings. buildControls builds a toolbar (bookmarks, copy, paste) above a
 * FindOptionsPanel. The change callback given to that panel writes every field back into the
 * settings and fires onChanged, while update pushes the settings back into the fields. Pasted
 * text, chosen bookmarks and the copy action all read or write that same settings object.
 * buildControls must run before update, applyContent, applyBookmark or refreshSource, because they
 * use the widgets it creates.
 */
package t3.utils.export.ui;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.LoadQueryButton;
import app.utils.AppInfo;
import app.utils.ClipboardUtil;
import app.utils.DocumentUtils;
import app.utils.FileTypeGroup;
import app.utils.Feature;
import app.utils.FindOptionsPanel;
import app.utils.Platform;
import app.utils.QueryFilter;
import t3.eldanex.gui.bookmarks.TabCloseHandler;
import t3.eldanex.gui.bookmarks.TabHost;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.dialogs.errors.QueryErrorDialog;
import t3.utils.bookmark.HistoryBookmarkManagerWindow;
import t3.utils.bookmark.TabKind;
import t3.utils.bookmark.TabType;
import t3.utils.collectionview.FindScriptParser;
import t3.utils.collectionview.QueryBookmarkType;
import t3.utils.collectionview.QueryBookmarkStore;
import t3.utils.export.ExportFormat;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ExportQuerySettings;
import t3.utils.export.unit.ExportContext;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.query.FindQuery;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.format.json.parser.JsonParser;

public class ExportQueryPanel extends AbstractExportSource implements TabHost, TabCloseHandler {
    /**
     * Kept as fields, like pasteItem, because update() re-enables them when the connection
     * changes; the copy item stays local because it is never disabled.
     */
    private LoadQueryButton bookmarkToolbar;
    private FindOptionsPanel queryFields;
    private ToolItem pasteItem;
    /**
     * Snapshot of the unit's source, taken in buildControls and used only by exportSelection; the
     * other methods re-read exportUnit.getSource() each time.
     */
    ExportQuerySettings exportSettings;
    /**
     * Matches the whole text when it starts with '{' and ends with '}', with only whitespace
     * around them; DOTALL lets the body span lines. For example, " {a: 1}\n" matches, but
     * "db.c.find({})" does not and goes to the script parser.
     */
    private final Pattern jsonPattern = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL);

    public ExportQueryPanel(Composite parent, int style,
            ExportContext exportUnit,
            Runnable onChanged, Supplier connectionSupplier)
    {
        super(parent, style, exportUnit, onChanged, connectionSupplier);
    }

    @Override
    public void buildControls() {
        // The unit's source must be an ExportQuerySettings, or this cast throws
        // ClassCastException.
        exportSettings = (ExportQuerySettings) exportUnit.getSource();

        boolean hasConnection = exportSettings.getConnection() != null;
        // The flag is false only for the MONGODUMP format and is handed to the FindOptionsPanel
        // constructor.
        boolean encodeDataAllowed = !exportUnit.getFormat().equals(ExportFormat.MONGODUMP);

        ToolBar queryToolbar = WidgetFactory2.TOOLBAR.createToolBar(this);

        // Both the open-bookmarks action and a chosen item lead to applyBookmark, so a bookmark
        // fills the fields the same way from either path.
        bookmarkToolbar = new LoadQueryButton(queryToolbar,
                SourceRegistry.fileSource,
                this::openBookmarks, this::exportSelection,
                item -> applyBookmark((QueryBookmarkType) item));

        bookmarkToolbar.setEnabled(hasConnection);

        ToolItem copyItem = new ToolItem(queryToolbar, SWT.PUSH);
        copyItem.setImage(ImageRegistry.getImage(IconName.Copy));
        copyItem.setText("Copy to clipboard");
        copyItem.addSelectionListener(new CopyQueryListener(this));

        pasteItem = new ToolItem(queryToolbar, SWT.PUSH);
        pasteItem.setImage(ImageRegistry.getImage(IconName.Paste));
        pasteItem.setText("Paste from clipboard");
        pasteItem.setEnabled(hasConnection);
        pasteItem.addSelectionListener(new FindQueryListener(this, queryToolbar));

        // The callback re-reads exportUnit.getSource() instead of using exportSettings, so it
        // writes into whatever source the unit holds when the change happens. All seven values,
        // including disk use and collation, are copied before onChanged runs.
        queryFields = new FindOptionsPanel(this, encodeDataAllowed, () -> {
            ExportQuerySettings settings = (ExportQuerySettings) exportUnit.getSource();
            settings.setQuery(queryFields.getQuery());
            settings.setProjection(queryFields.getProjection());
            settings.setSort(queryFields.getSort());
            settings.setSkip(queryFields.getSkip());
            settings.setLimit(queryFields.getLimit());
            settings.setAllowDiskUse(queryFields.isDiskUseAllowed());
            settings.setCollationDoc(DocumentUtils.toDocument(queryFields.getCollation()));
            this.onChanged.run();
        }, sourceSupplier);
        // Seeds the fields from the stored settings. This runs after queryFields is assigned,
        // which the callback above needs.
        queryFields.setValues(exportSettings.getQuery(),
                exportSettings.getProjection(),
                exportSettings.getSort(),
                exportSettings.getSkip(),
                exportSettings.getLimit(),
                exportSettings.isDiskUseAllowed(),
                DocumentUtils.toCollation(exportSettings.getCollationDoc()));
    }

    @Override
    public void update() {
        // The source is re-read here, so a source replaced after buildControls is picked up.
        ExportQuerySettings settings = (ExportQuerySettings) exportUnit.getSource();

        boolean hasConnection = settings.getConnection() != null;

        bookmarkToolbar.setEnabled(hasConnection);
        pasteItem.setEnabled(hasConnection);

        queryFields.setValues(settings.getQuery(),
                settings.getProjection(),
                settings.getSort(),
                settings.getSkip(),
                settings.getLimit(),
                settings.isDiskUseAllowed(),
                DocumentUtils.toCollation(settings.getCollationDoc()));
        // Runs after setValues so the option widgets' state reflects the values just loaded.
        queryFields.updateQueryOptionsState();
    }

    @Override
    public int getSourceIndex() {
        // Height for the query options, scaled up on Linux
        double factor = Platform.isLinux() ? 1.2 : 1;
        // Worked example: on Linux a non-MONGODUMP format gives (int)(1.2 * 215) = 258 and
        // MONGODUMP gives (int)(1.2 * 170) = 204; on other platforms the results are 215 and 170.
        return (int) (factor * (exportUnit.getFormat().equals(ExportFormat.MONGODUMP) ? 170 : 215));
    }

    @Override
    protected void importFromFile(ExportItem exportItem) {
        // If the feature check fails, the method returns and nothing is imported.
        if (!AppInfo.checkFeature(getShell(), Feature.EXPORT_FIND_QUERY)) {
            return;
        }
        super.importFromFile(exportItem);
    }

    @Override
    public void refreshSource() {
        // Invalid fields are reported instead of being copied
        Map<QueryFilter, ?> errors = queryFields.collectErrors();
        // Any error key blocks the copy, but only QUERY, PROJECTION and SORT add text. For
        // example, a bad query and a bad sort give source text "<query>, <sort>" and two error
        // lines joined by a newline.
        if (!errors.isEmpty()) {
            String sourceText = "";
            String errorText = "";
            if (errors.containsKey(QueryFilter.QUERY)) {
                sourceText += queryFields.getQuery();
                errorText += QueryFilter.QUERY.getDescription() + ": " + errors.get(QueryFilter.QUERY);
            }
            if (errors.containsKey(QueryFilter.PROJECTION)) {
                sourceText += (sourceText.isEmpty() ? "" : ", ") + queryFields.getProjection();
                errorText += (errorText.isEmpty() ? "" : "\n") + QueryFilter.PROJECTION.getDescription() + ": "
                        + errors.get(QueryFilter.PROJECTION);
            }
            if (errors.containsKey(QueryFilter.SORT)) {
                sourceText += (sourceText.isEmpty() ? "" : ", ") + queryFields.getSort();
                errorText += (errorText.isEmpty() ? "" : "\n") + QueryFilter.SORT.getDescription() + ": "
                        + errors.get(QueryFilter.SORT);
            }

            new QueryErrorDialog(
                    SwtUtils.getDisplay().getActiveShell(),
                    "Failed to copy",
                    "Failed to copy query\n\nSyntax Error:\n" + errorText,
                    sourceText)
                    .open();
            return;
        }

        ExportQuerySettings settings = (ExportQuerySettings) exportUnit.getSource();
        // The clipboard text comes from the settings, not the widgets; the panel's change callback
        // keeps the two in step.
        ClipboardUtil.copy(settings.toClipboardText());
    }

    @Override
    public void applyContent(UUID tabId, String text) {
        try {
            // A plain JSON object is taken as the query; anything else is parsed as a find script
            if (jsonPattern.matcher(text).matches()) {
                // The parse is used only to throw on invalid JSON, and its result is not kept.
                // Only the query is replaced, so the settings' projection, sort, skip, limit, disk
                // use and collation are reloaded into the fields unchanged.
                new JsonParser().parse(text, true);
                ExportQuerySettings settings = (ExportQuerySettings) exportUnit.getSource();
                settings.setQuery(text);
                queryFields.setValues(settings.getQuery(),
                        settings.getProjection(),
                        settings.getSort(),
                        settings.getSkip(),
                        settings.getLimit(),
                        settings.isDiskUseAllowed(),
                        DocumentUtils.toCollation(settings.getCollationDoc()));

            } else {
                FindQuery query = FindScriptParser.parseScript(text);
                if (query == null) {
                    // A script the parser cannot read returns null. This bare exception sends it
                    // to the catch block, whose dialog then shows just "java.lang.Exception".
                    throw new Exception();
                } else {
                    // By default the current collection name is kept. SWITCH takes the pasted
                    // script's collection name instead, and CANCEL leaves without changing the
                    // fields or calling onChanged.
                    String queryText = exportUnit.getSource().getCollectionName();
                    PasteCollectionChoice choice = resolvePasteConflict(tabId, query.getCollectionName());
                    switch (choice) {
                    case SWITCH:
                        queryText = query.getCollectionName();
                        break;
                    case CANCEL:
                        return;
                    default:
                    }

                    // The parsed query is loaded into the fields first. applyQueryText then copies
                    // those field values back into the settings, so this order matters.
                    queryFields.setDescriptor(query);
                    applyQueryText(queryText);
                }
            }
            // Reached only when parsing succeeds and the paste is not cancelled; a failed paste
            // never fires onChanged.
            onChanged.run();
        } catch (Exception e) {
            Logger.error("A paste from clipboard error occured");
            new QueryErrorDialog(
                    SwtUtils.getDisplay().getActiveShell(),
                    "Failed to paste",
                    "Failed to paste query" + "\n\nSyntax Error:\n" + e,
                    text)
                    .open();
        }
    }

    /**
     * Copies only the query text and five fields (query, projection, sort, skip, limit) into the
     * settings; disk use and collation there are left as they are.
     */
    private void applyQueryText(String queryText) {
        ExportQuerySettings settings = (ExportQuerySettings) exportUnit.getSource();
        settings.setQueryText(queryText);
        settings.setQuery(queryFields.getQuery());
        settings.setProjection(queryFields.getProjection());
        settings.setSort(queryFields.getSort());
        settings.setSkip(queryFields.getSkip());
        settings.setLimit(queryFields.getLimit());
    }

    @Override
    public FileTypeGroup getFileChooserDescriptor() {
        return FileTypeGroup.QUERY;
    }

    private void applyBookmark(QueryBookmarkType queryBookmark) {
        queryFields.setValues(queryBookmark.getQuery(),
                queryBookmark.getProjection(),
                queryBookmark.getSort(),
                queryBookmark.getSkip(),
                queryBookmark.getLimit(),
                queryBookmark.isDiskUseAllowed(),
                DocumentUtils.toCollation(queryBookmark.getCollationDoc()));
        // A bookmark keeps the export's current collection name rather than carrying its own.
        applyQueryText(exportUnit.getSource().getCollectionName());
        onChanged.run();
    }

    public void openBookmarks() {
        // Unlike importFromFile, this uses hasFeature and returns silently when the feature is
        // absent.
        if (!AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        new HistoryBookmarkManagerWindow(getShell(),
                TabType.EXPORT_QUERY_TAB,
                TabKind.BOOKMARK,
                Optional.empty(),
                QueryBookmarkStore.getInstance(),
                SourceRegistry.fileSource,
                (item, isDoubleClick) -> applyBookmark((QueryBookmarkType) item),
                null,
                null)
                .open();
    }

    public void exportSelection() {
        // exportSettings is null until buildControls runs, so calling this earlier does nothing.
        // Otherwise it goes through the same feature gate in importFromFile.
        if (exportSettings != null) {
            importFromFile(exportSettings);
        }
    }
}

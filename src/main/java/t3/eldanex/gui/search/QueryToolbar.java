/*
 * Builds a query editing strip: a toolbar with a load button plus copy and paste items, followed
 * by a FindOptionsPanel holding filter, projection, sort, skip, limit, disk use and collation. The
 * constructor builds every control at once, and the getters, setQuery, setLive and getParams all
 * delegate to that panel. Queries come in through pasteQuery (clipboard text or a file picked in
 * openFile), applyEntry (a bookmark) or setQuery; the first two end by running onChange, setQuery
 * does not. copyQuery goes the other way, formatting the panel values and the querySupplier value
 * into clipboard text.
 */
package t3.eldanex.gui.search;

import com.mongodb.client.model.Collation;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.LoadQueryButton;
import t3.eldanex.gui.dialogs.errors.QueryErrorDialog;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.SourceRegistry;
import app.utils.AppInfo;
import app.utils.ClipboardUtil;
import app.utils.DocumentUtils;
import app.utils.Feature;
import app.utils.FileType;
import app.utils.FileTypeGroup;
import app.utils.FindOptionsPanel;
import app.utils.QueryCodeFormatter;
import app.utils.QueryFilter;
import t3.utils.bookmark.TabKind;
import t3.utils.bookmark.HistoryBookmarkManagerWindow;
import t3.utils.bookmark.TabType;
import t3.utils.collectionview.FindScriptParser;
import t3.utils.collectionview.QueryBookmarkStore;
import t3.utils.collectionview.QueryBookmarkType;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.ThemeRegistry;
import t3.utils.query.FindQuery;
import t3.utils.widgets.FileDialogWrapper;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class QueryToolbar {

	/**
	 * Package-visible so PasteQueryListener can reach its shell; removed by dispose.
	 */
	Composite container;
	
	private FindOptionsPanel queryPanel;
	
	// Callbacks
	private Supplier querySupplier;
	private Runnable onChange;

	/**
	 * Matches text whose first and last non-blank characters are braces, with DOTALL letting the
	 * body span lines: "  {a: 1}" followed by a newline matches, while "db.c.find({})" does not
	 * and goes to the script parser.
	 */
	private final Pattern jsonPattern = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL);
	
	// Controls
	private LoadQueryButton queryActions;
	/**
	 * Held as a field so setEnabled can toggle it with the load button and panel; the copy item
	 * stays enabled.
	 */
	private ToolItem pasteItem;
	
	
	public QueryToolbar(Composite parent, Runnable onChange, Supplier querySupplier) {
		this.querySupplier = querySupplier;
		this.onChange = onChange;
		
		// Create the controls
		createControls(parent);
	}
	
	
	public void createControls(Composite parent) {
		// Container
		container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create()
				.margins(0, 0).build());
		container.setLayoutData(GridDataBuilder.create()
				.align(4, 4)
				.grab(true, true)
				.span(2, 1)
				.build());
		container.setBackground(ThemeRegistry.getBackground());
		
		
		//////////////////////
		// Query buttons
		ToolBar toolbar = (ToolBar)WidgetFactory2.TOOLBAR.create(container);
		toolbar.setBackground(ThemeRegistry.getBackground());
		
		// The load button calls back into saveQuery, openFile and applyEntry; the cast gives the
		// method reference its Consumer target type.
		queryActions = new LoadQueryButton(toolbar,
				SourceRegistry.fileSource,
				this::saveQuery,
				this::openFile,
				(Consumer<QueryBookmarkType>)this::applyEntry
			);

		ToolItem copyItem = new ToolItem(toolbar, SWT.PUSH);
		copyItem.setImage(ImageRegistry.getImage(IconName.Copy));
		copyItem.setText("Copy query to clipboard");
		copyItem.addSelectionListener(new CopyQueryListener(this));
		
		pasteItem = new ToolItem(toolbar, SWT.PUSH);
		pasteItem.setImage(ImageRegistry.getImage(IconName.Paste));
		pasteItem.setText("Paste query from clipboard");
		pasteItem.addSelectionListener(new PasteQueryListener(this));

		SwtUtils.addSeparator(container);
		queryPanel = new FindOptionsPanel(container, true, false, onChange, ThemeRegistry.getBackground(), null);
	}

	
	/**
	 * Needs the VALUE_SEARCH feature; any exception from the dialog, the file read or onChange is
	 * shown in an error dialog and logged.
	 */
	public void openFile() {
		if (!AppInfo.checkFeature(container.getShell(), Feature.VALUE_SEARCH)) {
			return;
		}
		
		final FileTypeGroup fileType = FileTypeGroup.QUERY;
		FileType[] filterExtensions = fileType.getFileTypes();
		
		// Import file
		try {
			FileDialogWrapper dialog = new FileDialogWrapper(SwtUtils.getDisplay().getActiveShell(), "Open " + fileType.getName());
			File file = ((FileDialogWrapper)dialog.withFilters(filterExtensions))
					.openFile();
			
			// Parse query from a file
			if (file != null) {
				// Decoded with the platform default charset; paste errors are handled inside
				// pasteQuery, not by the catch below.
				String content = Files.readString(file.toPath(), Charset.defaultCharset());
				pasteQuery(content);
			}
			
			// Runs even when the dialog is cancelled, and after a successful paste it runs a
			// second time, since pasteQuery already ran it.
			onChange.run();
		}
		catch(Exception ex) {
			DialogUtils.showError(
					SwtUtils.getDisplay().getActiveShell(),
					"Execution Error", "Could not execute the operation. Please try again.",
					ex);
			Logger.error(ex, "Could not execute the operation. Please try again.");
		}
	}
	
	
	/**
	 * Parse query content and populate fields
	 * 
	 * @param value - Text with query
	 */
	final void pasteQuery(String value) {
		// JSON-shaped text replaces only the filter and keeps the other fields; other text must
		// parse as a find script, whose descriptor replaces the panel contents. Any failure,
		// including a null value making the matcher throw, skips onChange and opens
		// QueryErrorDialog with the exception and the original text.
		try {
			Matcher matcher = jsonPattern.matcher(value);
			
			if (matcher.matches()) {
				// JSON-like value
				
				// Simple check using parser
				JsonParser parser = new JsonParser();
				// The result is not used: the call only rejects malformed JSON by throwing before
				// the panel changes.
				parser.parse(value, true);
				
				// Apply parsed content
				queryPanel.setValues(
						value,
						queryPanel.getProjection(),
						queryPanel.getSort(),
						queryPanel.getSkip(),
						queryPanel.getLimit(),
						queryPanel.isDiskUseAllowed(),
						queryPanel.getCollation()
					);
			}
			else {
				// Search script
				FindQuery query = FindScriptParser.parseScript(value);
				
				if (query != null) {
					// Paste parsed query
					queryPanel.setDescriptor(query);
				}
				else {
					// A null from the parser is turned into an exception so it reaches the same
					// dialog as JSON syntax errors.
					throw new Exception();
				}
			}
			
			onChange.run();
		}
		catch(Exception ex) {
			String errorMessage = "Failed to paste";
			Logger.error("A paste from clipboard error occured");
			QueryErrorDialog dialog = new QueryErrorDialog(
					SwtUtils.getDisplay().getActiveShell(),
					errorMessage, "Failed to paste query\n\nSyntax Error:\n" + ex, value);
	        dialog.open();
		}
	}
	
	
	public void copyQuery() {
		// The map is keyed by QueryFilter; empty means every field is valid and the query is
		// copied.
		Map errors = queryPanel.collectErrors();
		
		// Does query have syntax errors?
		if (errors.isEmpty()) {
			// No syntax errors, write a query as text
			
			ClipboardUtil.copyText(
					QueryCodeFormatter.formatFind(
							(String)querySupplier.get(),
							queryPanel.getQuery(),
							queryPanel.getProjection(),
							queryPanel.getSort(),
							queryPanel.getSkip(),
							queryPanel.getLimit(),
							queryPanel.isDiskUseAllowed(),
							queryPanel.getCollation()
						));
		}
		else {
			// Have syntax errors, create query text manually and show it along with errors
			String errorMessage = "Failed to copy";
			
			// Only fields with errors are gathered, texts joined by a comma and messages by
			// newlines: errors in QUERY and SORT give "query, sort" and two message lines. Errors
			// on other keys stop the copy but add nothing here.
			String text = "";
			String error = "";
			
			if (errors.containsKey(QueryFilter.QUERY)) {
				text += queryPanel.getQuery();
				error += QueryFilter.QUERY.getDescription() + ": " + errors.get(QueryFilter.QUERY);
			}
			if (errors.containsKey(QueryFilter.PROJECTION)) {
				text += (text.isEmpty()
						? ""
						: ", ")
					+ queryPanel.getProjection();
				error += (error.isEmpty()
						? ""
						: "\n")
					+ QueryFilter.PROJECTION.getDescription() + ": " + errors.get(QueryFilter.PROJECTION);
			}
			if (errors.containsKey(QueryFilter.SORT)) {
				text += (text.isEmpty()
							? ""
							: ", ")
						+ queryPanel.getSort();
				error += (error.isEmpty()
							? ""
							: "\n")
						+ QueryFilter.SORT.getDescription() + ": " + errors.get(QueryFilter.SORT);
			}

			
			QueryErrorDialog dialog = new QueryErrorDialog(
					SwtUtils.getDisplay().getActiveShell(),
					errorMessage, "Failed to copy query\n\nSyntax Error:\n" + error, text);
	        dialog.open();
		}
	}
	
	
	public void dispose() {
		// The check lets dispose be called again after the container is gone.
		if (!SwtUtils.isDisposed(container)) {
			container.dispose();
		}
	}
	
	
	public void setQuery(String query, String projection, String sort, int skip, int limit, boolean diskUse, Collation collation) {
		queryPanel.setValues(query, projection, sort, skip, limit, diskUse, collation);
	}
	
	public String getQueryText() {
		return queryPanel.getQuery();
	}
	
	public String getProjection() {
		return queryPanel.getProjection();
	}
	
	public String getSort() {
		return queryPanel.getSort();
	}
	
	public int getSkip() {
		return queryPanel.getSkip();
	}
	
	public int getLimit() {
		return queryPanel.getLimit();
	}
	
	public void setLive(boolean value) {
		queryPanel.setEditable(value);
	}

	/**
	 * Returns the panel's error map, not query parameters; an empty map means no syntax errors.
	 */
	public Map getParams() {
		return queryPanel.collectErrors();
	}

	public void setEnabled(boolean value) {
		queryActions.setEnabled(value);
		pasteItem.setEnabled(value);
		queryPanel.setControlsEnabled(value);
	}
	
	
	/**
	 * Copies every bookmark field into the panel, turning its collation document into a Collation,
	 * then runs onChange; used by the load button and the save dialog.
	 */
	private void applyEntry(QueryBookmarkType entry) {
		queryPanel.setValues(
				entry.getQuery(),
				entry.getProjection(),
				entry.getSort(),
				entry.getSkip(),
				entry.getLimit(),
				entry.isAllowDiskUse(),
				DocumentUtils.toCollation(entry.getCollationDocument())
			);
		onChange.run();
	}
	
	
	public void saveQuery() {
		if (!AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}
		
		// Save query to bookmarks
		HistoryBookmarkManagerWindow saveQueryDialog = new HistoryBookmarkManagerWindow(
				container.getShell(), TabType.EXPORT_QUERY_TAB, TabKind.BOOKMARK,
				Optional.empty(),
				QueryBookmarkStore.getInstance(),
				SourceRegistry.fileSource,
				(BiConsumer<AbstractHistoryItem, Boolean>)(item, isNew) -> applyEntry((QueryBookmarkType)item),
				null, null);
		// Any item the dialog reports, new or not, is cast to QueryBookmarkType and applied via
		// applyEntry.
		saveQueryDialog.open();
	}
	
}

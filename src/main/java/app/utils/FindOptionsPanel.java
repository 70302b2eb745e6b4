/*
 * Builds an SWT panel for editing a find query. The query field is always present; projection,
 * sort, skip and limit fields exist only when extendedOptions is set. Disk use and collation are
 * not shown as fields but kept in a FindOptions object that a dialog replaces. Every edit
 * re-validates all parts and updates a status indicator, and when an onChange callback is given,
 * user edits trigger it, while programmatic filling through setValues does not. The getters
 * substitute "{}" or 0 for empty or absent fields, and the query-options button is enabled only
 * for connections at server 4.4 or later.
 */
package app.utils;

import com.mongodb.client.model.Collation;
import com.mongodb.internal.client.model.FindOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.connman.OpenConnection;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.collectionview.FindOptionsDialog;
import app.utils.gui.ClipboardTextField;
import app.utils.gui.StatusIndicator;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.ThemeRegistry;
import t3.utils.json.JsonParseException2;
import t3.utils.json.JsonFormatter;
import t3.utils.json.JsonUtils;
import t3.utils.json.JsonValidator;
import t3.utils.query.FindQuery;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.validation.DigitsVerifyListener;

public class FindOptionsPanel implements JsonValidator {

	/**
	 * The projection, sort, skip and limit fields stay null unless extendedOptions is set, so
	 * every use of them is guarded by that flag or a null check.
	 */
	private Text projectionText;
	private Text sortText;
	private Text skipText;
	private Text limitText;
    QueryTextField queryEditor;

	/**
	 * Holds the disk-use flag and collation; setValues writes into it, and openFindOptionsDialog
	 * replaces it with the dialog's result.
	 */
	private com.mongodb.internal.client.model.FindOptions findOptions;

	private final boolean extendedOptions;
	private final boolean showQueryOptionsButton;
	/**
	 * A null callback makes skip and limit read-only and means no change listener is registered.
	 */
	private final Runnable onChange;

	private StatusIndicator validationIndicator;
	/**
	 * True only while setValues writes the fields, so the change listener can skip those modify
	 * events.
	 */
	private boolean updatingText = false;
	private final Color background;
	/**
	 * Expected to supply an OpenConnection, since updateQueryOptionsState casts its result; it may
	 * itself be null.
	 */
	private Supplier connectionSupplier;
	private ToolItem openEditorItem, queryOptionsItem;
	
	public FindOptionsPanel(Composite parent, boolean extendedOptions, Runnable onChange,
							Supplier connectionSupplier) {
		// Shows the query-options button and uses no custom background.
		this(parent, extendedOptions, true, onChange, null, connectionSupplier);
	}

	public FindOptionsPanel(Composite parent, boolean extendedOptions, boolean showQueryOptionsButton,
			Runnable onChange, Color background, Supplier connectionSupplier) {

		this.extendedOptions = extendedOptions;
		this.showQueryOptionsButton = showQueryOptionsButton;
		this.onChange = onChange;
		this.background = background;
		this.findOptions = new FindOptions();
		// Must be assigned before buildControls, because updateQueryOptionsState reads it during
		// construction.
		this.connectionSupplier = connectionSupplier;

		buildControls(parent);
	}
	
	private void buildControls(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		// Two equal columns: the query group spans both, and the extended groups fill the rows as
		// projection and sort, then skip and limit.
		root.setLayout(GridLayoutBuilder.create().columns(2).equalWidth(true).build());
		root.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		Composite queryGroup = new Composite(root, SWT.NONE);
		queryGroup.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(3).equalWidth(false).build());
		queryGroup.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build());
				
		// Applies only to skip and limit; the query, projection and sort fields remain editable
		// even without a callback.
		int editable = onChange != null ? SWT.NONE : SWT.READ_ONLY;

		Label queryLabel = new Label(queryGroup, SWT.NONE);
		queryLabel.setText("Query");

		ClipboardTextField queryTextField = 
				new ClipboardTextField(queryGroup, SWT.BORDER);	

		queryEditor = new QueryTextField(queryTextField);

		queryTextField.getTextWidget().setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		
		ToolBar nToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(queryGroup);
		nToolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(false, false).build());

		openEditorItem = new ToolItem(nToolBar, SWT.NONE);
		openEditorItem.setImage(ImageRegistry.getImage(IconName.MultiLineEditor));
		openEditorItem.setToolTipText("Open multi-line query editor");
		openEditorItem.addSelectionListener(
				new RescanListener(this, parent));
		
		if (showQueryOptionsButton) {
			queryOptionsItem = new ToolItem(nToolBar, SWT.NONE);
			queryOptionsItem.setImage(ImageRegistry.getImage(IconName.FindQueryOptions));
			queryOptionsItem.setToolTipText("Query Options (available only for servers 4.4 and higher)");
			queryOptionsItem.addSelectionListener(new ScanMethodListener(this, parent));
			
			// Sets the button's initial state from the connection at build time; callers can call
			// this again to refresh it.
			updateQueryOptionsState();
		}

		if (extendedOptions) {

			Composite projectionGroup = new Composite(root, SWT.NONE);
			projectionGroup.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
			projectionGroup.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

			Label projectionLabel = new Label(projectionGroup, SWT.NONE);
			projectionLabel.setText("Projection");

			projectionText = new Text(projectionGroup, SWT.BORDER);
			projectionText.setLayoutData(
					GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
			
			Composite sortGroup = new Composite(root, SWT.NONE);
			sortGroup.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
			sortGroup.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

			Label sortLabel = new Label(sortGroup, SWT.NONE);
			sortLabel.setText("Sort");

			sortText = new Text(sortGroup, SWT.BORDER);
			sortText.setLayoutData(
					GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

			Composite skipGroup = new Composite(root, SWT.NONE);
			skipGroup.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
			skipGroup.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

			Label skipLabel = new Label(skipGroup, SWT.NONE);
			skipLabel.setText("Skip");
			skipLabel.setToolTipText("Skip this number of documents");
			
			skipText = new Text(skipGroup, SWT.BORDER | editable);
			skipText.setLayoutData(
					GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
			
			skipText.addVerifyListener(new DigitsVerifyListener());
			
			Composite limitGroup = new Composite(root, SWT.NONE);
			limitGroup.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
			limitGroup.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

			Label limitLabel = new Label(limitGroup, SWT.NONE);
			limitLabel.setText("Limit");
			limitLabel.setToolTipText("Number of documents to display");
			
			limitText = new Text(limitGroup, SWT.BORDER | editable);
			limitText.setLayoutData(
					GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

			limitText.addVerifyListener(new DigitsVerifyListener());
			// Measures label text so that the left-hand labels line up: query, projection and skip
			// are hinted to the width of "Projection", and sort is hinted to the width of "Limit".
			// Without extended options, the query label keeps its default size.
			GC gc = new GC(root);

			int labelWidth = gc.textExtent(projectionLabel.getText()).x;
			queryLabel.setLayoutData(GridDataBuilder.create().hint(labelWidth, SWT.DEFAULT).build());
			skipLabel.setLayoutData(GridDataBuilder.create().hint(labelWidth, SWT.DEFAULT).build());
			labelWidth = gc.textExtent(limitLabel.getText()).x;
			// A GC holds a native resource in SWT, so it is released as soon as the widths are
			// taken.
			gc.dispose();
			sortLabel.setLayoutData(GridDataBuilder.create().hint(labelWidth, SWT.DEFAULT).build());


			if (background != null) {
				projectionGroup.setBackground(background);
				projectionLabel.setBackground(background);
				skipGroup.setBackground(background);
				skipLabel.setBackground(background);
				limitGroup.setBackground(background);
				limitLabel.setBackground(background);
				sortGroup.setBackground(background);
				sortLabel.setBackground(background);

				nToolBar.setBackground(background);
			}
		}

		// Change listeners are registered before validation listeners, and SWT notifies in that
		// order, so onChange runs before the indicator updates on each edit.
		addChangeListeners();
		listenForChanges();

		validationIndicator = new StatusIndicator(
				root, "Valid query!", IconName.TickGreen, (e) -> {}, ThemeRegistry.getDefault());
		
		if (background != null) {
			root.setBackground(background);
			queryGroup.setBackground(background);
			queryLabel.setBackground(background);
		}

		// Starts in the valid state before any text has been checked.
		validationIndicator.setIcon(IconName.TickGreen);
	}

	/**
	 * Replaces the options only when the dialog returns OK and reports a change. The callback is
	 * run here because dialog changes do not pass through any text field's modify listener.
	 */
	final void openFindOptionsDialog(Composite parent) {

		FindOptionsDialog findOptionsDialog = new FindOptionsDialog(parent.getShell(), findOptions);
		if (Window.OK == findOptionsDialog.open() && findOptionsDialog.isModified()) {
			findOptions = findOptionsDialog.getFindOptions();
			if (onChange != null) {
				onChange.run();
			}
		}
	}

	/**
	 * Each watched field re-validates every part, not just itself, so the indicator always
	 * reflects the whole query.
	 */
	private void listenForChanges() {

		addValidationListener(queryEditor.getTextControl());
		
		if (extendedOptions) {
			addValidationListener(projectionText);
			addValidationListener(sortText);

			skipText.addModifyListener(event -> {
				showErrors(collectErrors());
			});

			limitText.addModifyListener(event -> {
				showErrors(collectErrors());
			});
		}
	}

	private void addValidationListener(Text queryText) {
		queryText.addModifyListener(event -> {
			// SWT throws on reading text from a disposed widget, so late modify events are
			// ignored.
			if (SwtUtils.isDisposed(queryText)) {
				return;
			}

			JsonParseException2 error = null;

			try {
				JsonUtils.validateQuery(queryText.getText());
			} catch (JsonParseException2 e) {
				error = e;
			}

			showErrors(collectErrors());
		});
	}


	private void addChangeListeners() {
		if (onChange != null) {
			ModifyListener modifyListener = event -> {
				// Events caused by setValues are suppressed here; validation listeners still run
				// for them.
				if (!updatingText) {
					onChange.run();
				}
			};

			queryEditor.getTextControl().addModifyListener(modifyListener);

			if (extendedOptions) {
				projectionText.addModifyListener(modifyListener);
				sortText.addModifyListener(modifyListener);
				skipText.addModifyListener(modifyListener);
				limitText.addModifyListener(modifyListener);
			}
		}
	}

	/**
	 * A null descriptor resets everything to empty documents, zero skip and limit, no disk use and
	 * no collation. Otherwise projection and sort are normalized and formatted before display.
	 */
	public void setDescriptor(FindQuery descriptor) {

		String query;
		String projection;
		String sort;
		int skip;
		int limit;
		boolean diskUseAllowed;
		Collation collation;

		if (descriptor != null) {
			query = descriptor.toJson();
			projection = JsonFormatter.format(JsonFormatter.normalize(descriptor.getProjection()));
			sort = JsonFormatter.format(JsonFormatter.normalize(descriptor.getSort()));
			skip = descriptor.getSkip();
			limit = descriptor.getLimit();
			diskUseAllowed = descriptor.isAllowDiskUse();
			collation = descriptor.getCollation();
		} else {

			query = "{}";
			projection = "{}";
			sort = "{}";
			skip = 0;
			limit = 0;
			diskUseAllowed = false;
			collation = null;
		}


		setValues(query, projection, sort,
			skip,
			limit,
			diskUseAllowed,
			collation);
	}

	public void setValues(final String query, final String projection, final String sort,
			final int skip, final int limit, boolean diskUseAllowed, final Collation collation) {

		// Raising the flag around the field writes keeps onChange from firing once per field
		// during a bulk update.
		updatingText = true;

		queryEditor.setText(query);

		// Without extended options, projection, sort, skip and limit are ignored; disk use and
		// collation are stored in either case.
		if (extendedOptions) {
			projectionText.setText(projection);
			sortText.setText(sort);
			skipText.setText(String.valueOf(skip));
			limitText.setText(String.valueOf(limit));
		}
		
		updatingText = false;

		findOptions.allowDiskUse(diskUseAllowed);
		findOptions.collation(collation);
	}

	/**
	 * Passes null projection and sort when there are no extended fields, which makes validateParts
	 * check only the query.
	 */
	public Map collectErrors() {
		if (extendedOptions) {

			return validateParts(getQuery(), projectionText.getText(), sortText.getText());
		} else {

			return validateParts(getQuery(), null, null);
		}
	}

	/**
	 * Returns a map from QueryFilter to the parse exception, and an empty map means everything is
	 * valid. Projection and sort are checked only when both are non-null. Callers pass the query
	 * through getQuery, so an empty query becomes "{}", but projection and sort text is passed
	 * raw.
	 */
	public static Map validateParts(String query, String projection, String sort) {
		Map errors = new HashMap<>();
		try {
			JsonUtils.validateQuery(query);
		} catch (JsonParseException2 e) {

			errors.put(QueryFilter.QUERY, e);
		}

		if (projection != null && sort != null) {

			try {
				JsonUtils.validateProjection(projection);
			} catch (JsonParseException2 e) {

				errors.put(QueryFilter.PROJECTION, e);
			}

			try {
				JsonUtils.validateSort(sort);

			} catch (JsonParseException2 e) {

				errors.put(QueryFilter.SORT, e);
			}
		}
		return errors;
	}

	public void showErrors(Map errors) {
		if (SwtUtils.isDisposed(validationIndicator )) {
			return;
		}

		if (errors.isEmpty()) {
			validationIndicator.setIcon(IconName.TickGreen);
			validationIndicator.setMessage("Valid query!");
		} else {
			// Joins each failing part's lower-cased description with ", ". The map is a HashMap,
			// so the order of parts in the message is not fixed.
			StringBuilder text = new StringBuilder();
			for (Map.Entry errorEntry: (Set<Map.Entry>) errors.entrySet()) {
				text.append((text.length() == 0 ? "" : ", ") + 
						((QueryFilter) errorEntry.getKey()).getDescription().toLowerCase());  
			}
			validationIndicator.setIcon(IconName.Warning);
			validationIndicator.setMessage("There are errors in: " + text.toString() + ".");
		}
	}

	public String getQuery() {
		// an empty query field is treated as an empty query document
		return queryEditor.getText().isEmpty() ? "{}" : queryEditor.getText();
	}

	public String getProjection() {
		// Returns "{}" both when the field does not exist and when it is empty.
		return extendedOptions && !projectionText.getText().isEmpty()
				? projectionText.getText() : "{}";
	}

	public String getSort() {
		return extendedOptions && !sortText.getText().isEmpty() ? sortText.getText() : "{}";
	}

	public int getSkip() {

		// A null field means no extended options. An empty field also gives 0.
		if (skipText == null) {
			return 0;
		} else {

			String text = skipText.getText();
			// Integer.parseInt throws NumberFormatException for text it cannot parse, such as a
			// number above 2147483647.
			return text.isEmpty() ? 0 : Integer.parseInt(text);
		}
	}

	public int getLimit() {

		if (limitText == null) {
			return 0;
		} else {

			String text = limitText.getText();
			return text.isEmpty() ? 0 : Integer.parseInt(text);
		}
	}

	public boolean isDiskUseAllowed() {
		return findOptions.isAllowDiskUse();
	}
	
	public Collation getCollation() {
		return findOptions.getCollation();
	}
	
	/**
	 * Never returns false: invalid JSON is reported only through the thrown exception.
	 */
	@Override
	public boolean validateJson(String json, boolean displayError) throws JsonParseException2 {

		// displayError is not used here
		
		// throws if the JSON is not valid
		JsonParser parser = new JsonParser();
		parser.parse(json, true);

		return true;
	}

	/**
	 * Toggles the enabled state only; the READ_ONLY style given to skip and limit at build time is
	 * unchanged.
	 */
	public void setEditable(boolean editable) {
		queryEditor.getTextControl().setEnabled(editable);
		if (extendedOptions) {
			projectionText.setEnabled(editable);
			sortText.setEnabled(editable);
			skipText.setEnabled(editable);
			limitText.setEnabled(editable);
		}
	}
	
	/**
	 * Disables the button when there is no supplier or no connection; otherwise it is enabled
	 * exactly when the server is at least 4.4.
	 */
	public void updateQueryOptionsState() {
		
		if (SwtUtils.isDisposed(queryOptionsItem)) {
			return;
		}
		
		OpenConnection nConnection = connectionSupplier != null ? (OpenConnection) connectionSupplier.get() : null;
		
		if (nConnection == null ) {
			queryOptionsItem.setEnabled(false);
			return;
		}
		
		queryOptionsItem.setEnabled(nConnection.isAtLeast(MongoServerVersion.ofMajorMinor(4, 4)));
	}
	
	/**
	 * Enabling here sets the query-options button without the version check;
	 * updateQueryOptionsState applies that check again.
	 */
	public void setControlsEnabled(boolean enable) {
		
		openEditorItem.setEnabled(enable);
		if (showQueryOptionsButton) {
			queryOptionsItem.setEnabled(enable);
		}
	}
}

/*
 * Abstract SWT header that shows a breadcrumb of user name, server, database and collection,
 * followed by either an index row or a bookmark or file row. The constructor only stores the
 * connection and names; a subclass must then call build, which creates the rows in that fixed
 * order and asks the subclass for each detail composite. Controls are hidden with setExcluded,
 * which also drops GridData cells from layout, and updateVisibility collapses the collection block
 * when no collection name is set. setFilePath and setBookmark switch the last row between file and
 * bookmark, and setDirty adds or strips a trailing star on the shown name.
 */
package app.eldanex.gui;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;
import java.util.Optional;

import org.apache.tika.utils.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.AggregationBookmarkType;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import t3.eldanex.gui.sql.QueryBookmark;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.NameUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionIcons;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.collectionview.QueryBookmarkType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PathTextField;
import t3.utils.widgets.SwtUtils;
import t3.utils.bookmark.QueryFolderHelper;

public abstract class NodeHeader extends Composite {
	protected NodeHeader (final Composite parent, final int style,
						final Connection2 connection, final String dbName, final String collName,
						final Optional<String> queryText) {
		super(parent, style);
		
		this.connection = connection;
		this.dbName = dbName;
		this.collName = collName;
		// No rows exist yet here, so setExcluded skips each null control and only the layouts run.
		updateVisibility();

		// An empty Optional leaves queryText null, which later makes build create the bookmark row
		// instead of the index row.
		queryText.ifPresent(qt -> this.queryText = qt);
	}
	
	protected void build (final CollectionNodeType nodeType) {
		// Rows are added to this composite in this order, so their cell order follows these calls.
		this.nodeType = nodeType;

		buildTitleRow();
		buildServerRow();
		buildDatabaseRow();
		buildTypeRow(nodeType);
		if (queryText != null)
			buildIndexRow();
		else
			buildBookmarkRow();
		
		// dispose everything manually if needed
		addDisposeListener(evt -> clear());
	}
	
	private void buildTitleRow () {
		userIconLabel = new Label(this, SWT.NONE);
		userIconLabel.setImage(ImageRegistry.get(IconName.UserColor));
		userIconLabel.setLayoutData(GridDataBuilder.create().build());
		
		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(0, 1).grab(false, false).build());
		nameMenu = SwtUtils.createContextMenu(nameLabel);
		
		nameSeparator = createSeparator();
		
		// horizontal alignment service
		createEmptyLabel();
		
		refreshName();
	}
	
	private void buildServerRow () {
		serverLabel = new Label(this, SWT.NONE);
		refreshServerImage();
		serverComposite = createServerComposite();
		
		serverSeparator = createSeparator();
		// horizontal alignment service
		createEmptyLabel();
		
		// Without a database name nothing follows the server, so its trailing separator is hidden.
		if (Strings.isNullOrEmpty(dbName)) {
			setExcluded(serverSeparator, true);
		}
	}

	private void buildDatabaseRow () {
		databaseLabel = new Label(this, SWT.NONE);
		databaseLabel.setImage(ImageRegistry.get(IconName.Database));
		databaseComposite = createDatabaseComposite();
		if (Strings.isNullOrEmpty(dbName)) {
			setExcluded(databaseLabel, true);
		}
		
		databaseSeparator = createSeparator();
		// This cell is a plain label, not a separator image, and it carries no layout data.
		collectionSeparator = createEmptyLabel();
		
		// Called now because databaseSeparator and collectionSeparator exist only from this point.
		updateVisibility();
	}
	
	/**
	 * Disposes the server row.
	 */
	public void removeServerRow () {
		// Disposes only the server row's label, composite and separator; other rows keep their
		// cells.
		serverLabel.dispose();
		disposeChildren(serverComposite);
		serverSeparator.dispose();
	}
	
	public boolean isServerRowDisposed () {
		// The server separator serves as the marker: it is disposed only by removeServerRow or by
		// disposal of the header.
		return serverSeparator.isDisposed();
	}
	
	/** Show the server and db breadcrumb separators */
	public void showSeparators() {
		setExcluded(serverSeparator, false);
		setExcluded(databaseSeparator, false);
	}
	
	/**
	 * Note that these <code>Label</code>s won't be disposed automatically.
	 */
	private Label createSeparator () {
		final Label separator = new Label(this, SWT.NONE);
		separator.setImage(ImageRegistry.get(IconName.BreadcrumbSeparator));
		separator.setLayoutData(GridDataBuilder.create().build());
		return separator;
	}
	
	private Label createEmptyLabel () {
		// Such labels get no layout data, so setExcluded on them only toggles visibility and their
		// cell still takes space.
		return new Label(this, SWT.NONE);
	}
	
	public Boolean getReadOnly() {
		// Null means not yet known; refreshCollectionImage fills it from the connection on first
		// use.
		return readOnly;
	}
	
	public void setReadOnly(final Boolean readOnly) {
		this.readOnly = readOnly;
	}

	private void buildTypeRow (final CollectionNodeType nodeType) {
		collectionLabel = new Label(this, SWT.NONE);
		// A null or any type other than the collection or view types falls through to the GridFS
		// bucket icon.
		if (CollectionNodeType.COLLECTION.equals(nodeType) ||
				CollectionNodeType.COLLECTION_MODIFIABLE.equals(nodeType)) {
			refreshCollectionImage();
		} else if (CollectionNodeType.VIEW.equals(nodeType)) {
			collectionLabel.setImage(ImageRegistry.get(IconName.View));
		} else {
			collectionLabel.setImage(ImageRegistry.get(IconName.GridFsBucket));
		}
		collectionComposite = createCollectionComposite(nodeType);
		updateVisibility();
	}
	
	private void buildIndexRow() {
		// The separator and icon made here are not kept in fields, so nothing hides them later.
		createSeparator();
		createEmptyLabel();

		new Label(this, SWT.NONE).setImage(ImageRegistry.get(IconName.Index));
	
		indexComposite = createIndexComposite();
	}

	private void buildBookmarkRow () {
		// Bookmark row
		filePrefixSeparator = createSeparator();
		// horizontal alignment service
		createEmptyLabel();

		final Composite bookmarkBlock = new Composite(this, SWT.NONE);
		// Three columns: the bookmark icon, the path composite and the lock icon.
		bookmarkBlock.setLayout(GridLayoutBuilder.createColumns().columns(3).build());
		bookmarkBlock.setLayoutData(GridDataBuilder.create().build());
		bookmarkLabel = new Label(bookmarkBlock, SWT.NONE);
		bookmarkLabel.setImage(ImageRegistry.get(IconName.LoadBookmark));
		bookmarkComposite = createBookmarkComposite(bookmarkBlock);
		lockLabel = new Label(bookmarkBlock, SWT.NONE);
		lockLabel.setImage(ImageRegistry.get(IconName.LockLocked));
		
		// hide the bookmark block until a bookmark or file is set
		setExcluded(filePrefixSeparator, true);
		setExcluded(bookmarkLabel, true);
		setExcluded(lockLabel, true);
	}
	
	/**
	 * Create UI block for displaying server details for a particular node.
	 */
	protected abstract Composite createServerComposite();
	
	/**
	 * @see #createServerComposite()
	 */
	protected abstract Composite createDatabaseComposite();
	
	/**
	 * @see #createServerComposite()
	 */
	protected abstract Composite createCollectionComposite (final CollectionNodeType nodeType);
	
	/**
	 * @see #createServerComposite()
	 */
	protected abstract Composite createIndexComposite ();

	/**
	 * Refreshes the subclass-specific content of the header.
	 */
	public abstract void updateContent();

	/**
	 * @see #createServerComposite()
	 */
	protected Composite createBookmarkComposite (final Composite bookmarkBlock) {
		final Composite bookmarkComposite = new Composite(bookmarkBlock, SWT.NONE);
		// setFilePath, setBookmark and setDirty all write to the field set here.
		pathField = new PathTextField (bookmarkComposite, SWT.NONE);
		pathField.setLayoutData(GridDataBuilder.createGrow().align(SWT.FILL, SWT.CENTER).build());

		bookmarkComposite.setLayout(GridLayoutBuilder.create().build());
		SwtUtils.createContextMenu(pathField);
		
		return bookmarkComposite;
	}
	
	/**
	 * Changes the underlying connection.
	 * 
	 * @param connection
	 */
	public abstract void onConnectionChanged (final Connection2 connection);
	
	protected String resolveName () {
		// Example: with a connection whose server description exists, its address wins; with none,
		// the last name stored by setName is used, or an empty string if none was.
		return connection != null && connection.getServerDescription() != null
																? connection.getServerDescription().getAddress()
																: Objects.requireNonNullElse(name, "");
	}
	
	protected void refreshName () {
		setName(resolveName());
	}
	
	protected void setName (final String name) {
		// An empty name hides the icon, label and separator and drops the context menu, but leaves
		// the stored name, so a later refreshName without a connection shows it again.
		if (Strings.isNullOrEmpty(name)) {
			nameLabel.setText("");
			setExcluded(userIconLabel, true);
			setExcluded(nameLabel, true);
			setExcluded(nameSeparator, true);
			if (nameMenu != null)
				nameMenu.dispose();
			nameMenu = null;
		} else {
			this.name = name;
			nameLabel.setText(name);
			setExcluded(userIconLabel, false);
			setExcluded(nameLabel, false);
			setExcluded(nameSeparator, false);
			if (nameMenu == null)
				nameMenu = SwtUtils.createContextMenu(nameLabel);
		}
	}
	
	/**
	 * A null control is ignored; visibility always changes, but the cell is only dropped from
	 * layout when the layout data is a GridData, and the caller must still lay out again.
	 */
	protected void setExcluded (final Control control, final boolean excluded) {
		if (control == null)
			return;
		control.setVisible(!excluded);
		if (! (control.getLayoutData() instanceof GridData))
			return;
		((GridData)control.getLayoutData()).exclude = excluded;
	}
	
	private void clear () {
		// Model fields are reset before widgets are disposed; setCollName here also runs
		// updateVisibility.
		nodeType = null;
		
		setConnection(null);
		setDbName(null);
		setCollName(null);
		setQueryText(null);
		
		userIconLabel.dispose();
		nameLabel.dispose();
		serverLabel.dispose();
		databaseLabel.dispose();
		collectionLabel.dispose();
		
		if (nameMenu != null)
			nameMenu.dispose();
		disposeChildren(serverComposite);
		disposeChildren(databaseComposite);
		disposeChildren(collectionComposite);
		disposeChildren(indexComposite);
		disposeChildren(bookmarkComposite);
	}
	
	private void disposeChildren(Composite composite) {
		// Null or already disposed composites are skipped; otherwise children go first, then the
		// composite itself.
		if (composite == null || composite.isDisposed())
			return;
		for (Control child : composite.getChildren())
			child.dispose();
		composite.dispose();
	}
	
	public void refreshServerImage () {
		// The label is gone after removeServerRow, so the icon is left alone then.
		if (serverLabel.isDisposed())
			return;
		// The locked server icon is asked for only when the read-only lock feature is on and the
		// connection holds that lock.
		if (connection != null)
			serverLabel.setImage(ConnectionIcons.getServerIcon(
					AppInfo.hasFeature(Feature.READ_ONLY_LOCK) && connection.isReadOnlyLock()));
		else
			serverLabel.setImage(ImageRegistry.get(IconName.Server));
	}
	
	public void refreshCollectionImage () {
		// The looked-up value is cached; without a connection it stays null and the lookup is
		// tried again next time.
		if (readOnly == null && connection != null)
			readOnly = connection.isReadOnly(dbName, collName);
		setCollectionIcon(readOnly);
	}
	
	private void setCollectionIcon (final Boolean readOnly) {
		collectionLabel.setImage(ImageRegistry.get(IconName.Collection));
	}

	protected static int rowHeight = 18;
	
	public Connection2 getConnection() { return connection; }
	public String getDbName() { return dbName; }
	public String getCollName() { return collName; }
	public String getQueryText() { return queryText; }
	public String getBookmarkName() { return bookmarkName; }
	public boolean hasFile () { return hasFile; }
	public AbstractHistoryItem getBookmark () { return bookmark; }
	
	protected String getConnectionLabel() {
		// An explicitly set label wins. If it is null or empty, the connection's display name is used,
		// and the result stays null without a connection.
		if (Strings.isNullOrEmpty(connectionLabel) && connection != null)
			return connection.getDisplayName();
		else 
			return connectionLabel;
	}
	protected Composite getServerComposite () { return serverComposite; }
	protected Composite getDatabaseComposite () { return databaseComposite; }
	protected Composite getCollectionComposite () { return collectionComposite; }
	protected Composite getIndexComposite () { return indexComposite; }
	
	protected Label getServerLabel() { return serverLabel; }
	protected Label getDatabaseLabel () { return databaseLabel; }
	protected Label getCollectionLabel () { return collectionLabel; }

	protected CollectionNodeType getNodeType() { return nodeType; }
	
	protected void setConnection (final Connection2 connection) { this.connection = connection; }
	public void setDbName (final String dbName) { this.dbName = dbName; }
	/**
	 * Only the collection name drives the collection block, so only this setter lays out again.
	 */
	protected void setCollName (final String collName) { this.collName = collName; updateVisibility(); }
	protected void setQueryText (final String queryText) { this.queryText = queryText; }
	protected void setConnectionLabel (final String connectionLabel) { this.connectionLabel = connectionLabel; }
	protected void updateVisibility() {
		// Example: a null or empty collName hides the collection composite, its icon and both
		// separators around it.
		final boolean hideCollectionBlock = Strings.isNullOrEmpty(collName);
		setExcluded(collectionComposite, hideCollectionBlock);
		setExcluded(collectionLabel, hideCollectionBlock);
		setExcluded(databaseSeparator, hideCollectionBlock);
		setExcluded(collectionSeparator, hideCollectionBlock);
		
		// Lays out again with caches flushed across all descendants, so hidden or excluded cells
		// collapse; the ancestors then give the header the height its rows now take.
		layout(true, true);
		getShell().layout(new Control[] { this });
	}

	/**
	 * @param path - a not blank path shows the file block;
	 *   <code>null</code> or a blank string hides it.
	 */
	public void setFilePath (final String path) {
		// Any earlier dirty star disappears with the text replaced below, so the flag is reset to
		// match.
		dirty = false;
		if (StringUtils.isBlank(path)) {
			this.hasFile = false;
			setExcluded(filePrefixSeparator, true);
			setExcluded(bookmarkLabel, true);
			setExcluded(lockLabel, true);
			pathField.setText("");
			bookmarkName = null;
			layout(true, true);
			updateContent();
			
			return;
		}
		
		this.hasFile = true;
		// A file and a bookmark never show together: this clears the bookmark, and setBookmark
		// clears hasFile.
		bookmark = null;
		
		setExcluded(filePrefixSeparator, false);
		setExcluded(bookmarkLabel, false);
		setExcluded(lockLabel, false);
		
		// Example: for a path ending in q.js the field shows q.js, while bookmarkName keeps the
		// sanitized form of that name.
		bookmarkName = new File(path).getName();
		pathField.setText(bookmarkName);
		bookmarkName = NameUtils.sanitize(bookmarkName);
		bookmarkLabel.setImage(ImageRegistry.get(IconName.File));
		// Files get no lock icon, though the lock cell stays visible.
		lockLabel.setImage(null);

		updateContent();
		updateVisibility();
	}
	
	/**
	 * @param bookmark - if set, the bookmark block is shown;
	 *   <code>null</code> hides it.
	 */
	public void setBookmark (final AbstractHistoryItem bookmark) {
		IconName iconName;

		dirty = false;
		hasFile = false;
		this.bookmark = bookmark;
		if (bookmark == null) {
			setExcluded(filePrefixSeparator, true);
			setExcluded(bookmarkLabel, true);
			setExcluded(lockLabel, true);

			pathField.setText("");
			bookmarkName = null;
			layout(true, true);
			updateContent();

			return;
		}
		
		setExcluded(filePrefixSeparator, false);
		setExcluded(bookmarkLabel, false);
		setExcluded(lockLabel, false);
		
		// The escaped name is kept for later use, while the field shows the bookmark's plain name.
		bookmarkName = bookmark.getEscapedName();
		pathField.setText(bookmark.getName());
		iconName = IconName.LoadBookmark;
		// The icon follows the resource type; an unmatched type keeps the generic load-bookmark
		// icon.
		if (QueryBookmarkType.queryType().equals(bookmark.getResourceType()))
			iconName = IconName.Query;
		else if (QueryBookmark.sqlQueryType().equals(bookmark.getResourceType()))
			iconName = IconName.SQL;
		else if (AggregationBookmarkType.aggregationType().equals(bookmark.getResourceType()))
			iconName = IconName.Aggregation;
		else if (IntelliShellBookmarkType.intelliShellType().equals(bookmark.getResourceType()))
			iconName = IconName.IntelliShell;
		bookmarkLabel.setImage(ImageRegistry.get(iconName));
		// Bookmarks whose holder cannot be locked get no lock image.
		lockLabel.setImage(QueryFolderHelper.isNotLockable(bookmark.getHolder()) ? null :ImageRegistry.get(IconName.LockLocked));
		
		updateContent();
		updateVisibility();
	}

	/**
	 * Appends or strips the trailing "*" marker of the shown name.
	 * 
	 * @param dirty
	 */
	public void setDirty (final boolean dirty) {
		final String text = pathField.getText();
		
		// if no modification performed - do nothing
		if (this.dirty == dirty || StringUtils.isBlank(text))
			return;

		this.dirty = dirty;
		if (dirty) {
			pathField.setText(pathField.getText() + "*");
		} else 
			pathField.setText(text.substring(0, text.length() - 1));
		
		layout(true, true);
	}
	
	
	private Composite serverComposite;
	private Composite databaseComposite;
	private Composite collectionComposite;
	private Composite indexComposite;
	// Bookmark/File
	private Composite bookmarkComposite;
	
	private PathTextField pathField;

	private Label userIconLabel;
	private Label nameLabel;
	private Label nameSeparator;
	private Label serverLabel;
	protected Label serverSeparator;
	private Label databaseLabel;
	protected Label databaseSeparator;
	private Label collectionLabel;
	protected Label collectionSeparator;
	private Label bookmarkLabel;
	private Label lockLabel;
	// separator in front of the bookmark block
	private Label filePrefixSeparator;
	private Menu nameMenu;
	
	private Connection2 connection;
	private String name;
	private String dbName;
	private String collName;
	private String queryText;
	private String bookmarkName;
	private AbstractHistoryItem bookmark;
	private Boolean readOnly;
	private String connectionLabel;
	
	/**
	 * True only while a file path, not a bookmark, is shown.
	 */
	private boolean hasFile = false;
	private boolean dirty;
	
	private CollectionNodeType nodeType;
}

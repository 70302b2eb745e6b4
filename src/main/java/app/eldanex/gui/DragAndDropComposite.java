/*
 * Shows one row with the server, database, collection and extra-info path of a content piece, then
 * a clickable title zone that also accepts dropped text and, when asked, a dropdown menu for
 * rescan, scan-method and copy-path actions. setContentPiece stores the piece and updates icons,
 * colors and menu states, but the path text is filled by adjustLabelSize. adjustLabelSize is
 * queued through requestLabelResize on every resize and content change. It measures the free
 * width, lets chooseDisplayLayout pick the parts that fit, hides or shortens the rest and sets the
 * row's width hint. A paint listener then draws a dashed border around the used width.
 */
package app.eldanex.gui;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import t3.utils.gui.theming.Theme;
import app.utils.gui.ColorUtils;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.images.IconName;
import app.utils.connman.ConnectionIcons;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextField;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.CaretUtil;

public class DragAndDropComposite extends Composite {
	/**
	 * Creates the row with no rescan, scan-method or copy-path action and without the dropdown
	 * menu icon.
	 */
	public DragAndDropComposite(Composite parent, ComponentActionType type, Supplier descriptionSupplier, Runnable clickAction, Consumer onDropHandler) {
		this(parent, type, descriptionSupplier, clickAction, null, null, null, onDropHandler, false, false, false);
	}
	
	/**
	 * Like the basic form plus a copy-path action; with the menu icon off, a non-null action makes
	 * initialize attach a one-item context menu to the path labels instead of the full dropdown.
	 */
	public DragAndDropComposite(Composite parent, ComponentActionType type, Supplier descriptionSupplier, Runnable clickAction, Runnable copyPathAction, Consumer onDropHandler) {
		this(parent, type, descriptionSupplier, clickAction, null, null, copyPathAction, onDropHandler, false, false, false);
	}
	
	/**
	 * Turns the full dropdown menu on, with neither rescan nor scan method flagged as in progress.
	 */
	public DragAndDropComposite(Composite parent, ComponentActionType type, Supplier descriptionSupplier, Runnable clickAction, Runnable rescanAction, Runnable scanMethodAction, Runnable copyPathAction, Consumer onDropHandler) {
		this(parent, type, descriptionSupplier, clickAction, rescanAction, scanMethodAction, copyPathAction, onDropHandler, false, false, true);
	}
	public DragAndDropComposite(Composite parent, ComponentActionType type, Supplier descriptionSupplier, Runnable clickAction, Runnable rescanAction, Runnable scanMethodAction, Runnable copyPathAction, Consumer onDropHandler, boolean scanMethodInProgress, boolean rescanInProgress) {
		this(parent, type, descriptionSupplier, clickAction, rescanAction, scanMethodAction, copyPathAction, onDropHandler, scanMethodInProgress, rescanInProgress, true);
	}
	/**
	 * Stores the actions, flags, supplier and component before initialize runs, because
	 * initialize, populateMenu and updateTooltip read them; field initializers such as handCursor
	 * and the theme colors have already run by this point.
	 */
	public DragAndDropComposite(Composite parent, ComponentActionType type, Supplier descriptionSupplier, Runnable clickAction, Runnable rescanAction, Runnable scanMethodAction, Runnable copyPathAction, Consumer onDropHandler, boolean scanMethodInProgress, boolean rescanInProgress, boolean showMenuIcon) {
		super(parent, SWT.NONE);
		this.rescanAction = rescanAction;
		this.copyPathAction = copyPathAction;
		this.rescanInProgress = rescanInProgress;
		this.scanMethodAction = scanMethodAction;
		this.scanMethodInProgress = scanMethodInProgress;
		this.tooltipSupplier = descriptionSupplier;
		this.component = type;
		initialize(type, clickAction, onDropHandler, showMenuIcon);
	}

	/**
	 * Hand cursor shared by the drag zone and the menu icon; this composite owns it and disposes
	 * it in its own dispose listener.
	 */
	private final Cursor handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
	/**
	 * Stays null until setContentPiece; until then adjustLabelSize only logs a warning with the
	 * current stack trace and returns.
	 */
	private t3.utils.export.ContentPiece contentPiece;
	private Composite labelRow;
	private Label serverLabel, serverArrow;
	private TextField databaseLabel;
	private Label databaseArrow;
	private TextField collectionLabel;
	private Label collectionArrow;
	private Label cancelIcon, additionalInfoLabel;
	
	private Label spacerLabel;
	private Composite dragZone;
	Label menuIcon;
	private Label replaceIcon;
	Label titleLabel;
	
	private Label serverIcon;
	
	private Label databaseIcon;
	
	private Label collectionIcon;
	
	boolean dirty;
	
	/**
	 * Raw Supplier whose result updateTooltip casts to StyledString, so any other value fails
	 * there with a ClassCastException.
	 */
	private Supplier tooltipSupplier;
	private ComponentActionType component;
	
	Runnable rescanAction;
	private MenuItem rescanItem;
	private boolean rescanInProgress;
	
	Runnable scanMethodAction;
	private MenuItem scanMethodItem;
	private boolean scanMethodInProgress;
	
	final Runnable copyPathAction;
	
	/**
	 * Border color used by the paint listener; setContentPiece switches it between the theme link
	 * color and staleBorderColor for export items.
	 */
	private Color linkColor = Theme.getColor("links", ColorUtils.rgb(68, 128, 234));
	
	private final Color staleBorderColor =
			Theme.getColor("stale-source-border", ColorUtils.rgb(147, 79, 79));
	private final Color staleBackgroundColor =
			Theme.getColor("stale-source-background", ColorUtils.rgb(233, 212, 212));
	
	/**
	 * Rebuilt on every updateTooltip call as a fixed hint followed by the supplier's current
	 * description.
	 */
	StyledString tooltipText;
	
	private void initialize(ComponentActionType descriptor, Runnable clickAction, Consumer onDropHandler, boolean showMenuIcon) {
	
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).create());
		setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(5, 0, 0, 0).spacing(0, 0).numColumns(5).equalWidth(false).create());

		// labelRow holds, left to right, the server, database and collection groups of icon, label
		// and arrow, then the cancel icon and the extra-info label, which makes its 11 columns.
		labelRow = new Composite(this, SWT.NONE);
		labelRow.setLayout(GridLayoutBuilder.fillDefaults().numColumns(11).margins(0, 0)
				.extendedMargins(0, 9, 0, 0).spacing(5, 0).create());
		labelRow.setLayoutData(new GridData());
		
		serverIcon = new Label(labelRow, SWT.NONE);
		serverIcon.setImage(ImageRegistry.get(IconName.Server));
		serverIcon.setLayoutData(new GridData());
		
		//
		// add server label
		//
		serverLabel = new Label(labelRow, SWT.NONE);
		serverLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		
		serverArrow = new Label(labelRow, SWT.NONE);
		serverArrow.setImage(ImageRegistry.get(IconName.ExpandRight));
		serverArrow.setLayoutData(new GridData());

		//
		// add database icon and label
		//
		databaseIcon = new Label(labelRow, SWT.NONE);
		databaseIcon.setImage(ImageRegistry.get(IconName.Database));
		databaseIcon.setLayoutData(new GridData());
		databaseLabel = new TextField(labelRow, SWT.NONE);
		databaseLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		databaseArrow = new Label(labelRow, SWT.NONE);
		databaseArrow.setImage(ImageRegistry.get(IconName.ExpandRight));
		databaseArrow.setLayoutData(new GridData());
		
		//
		// collection icon and label
		//
		collectionIcon = new Label(labelRow, SWT.NONE);
		collectionIcon.setImage(ImageRegistry.get( IconName.Collection));
		collectionIcon.setLayoutData(new GridData());
		collectionLabel = new TextField(labelRow, SWT.NONE);
		collectionLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());	
		collectionArrow = new Label(labelRow, SWT.NONE);
		collectionArrow.setImage(ImageRegistry.get(IconName.ExpandRight));
		collectionArrow.setLayoutData(new GridData());
		
		//
		// auxiliary icon and label
		//
		cancelIcon = new Label(labelRow, SWT.NONE);
		cancelIcon.setImage(ImageRegistry.get(IconName.Cancel));
		cancelIcon.setLayoutData(new GridData());
		
		additionalInfoLabel = new Label(labelRow, SWT.NONE);
		additionalInfoLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		
		//
		// add the spacer
		//
		SwtUtils.createSeparator(this, GridDataBuilder.fillDefaults().size(1, 16).create());
		
		//
		// initialize label listener and drag target
		// 

		dragZone = new OwnedComposite(this, this, SWT.NONE);
		// The drag zone holds the replace icon and the title link; the zone's own mouse listener,
		// the icon's and the title's are each handed clickAction.
		dragZone.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(0, 0)
				.extendedMargins(9, 5, 0, 0).spacing(3, 0).create());
		dragZone.setLayoutData(
				GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false)
				.minSize(30, -1).create());
		dragZone.setCursor(handCursor);
		
		dragZone.addMouseListener(new RunOnMouseDownListener(this, clickAction));

		
		replaceIcon = new Label(dragZone, SWT.NONE);
		replaceIcon.setImage(ImageRegistry.get(IconName.ReplaceColored));
		replaceIcon.addMouseListener(new RunnableMouseListener(this, clickAction));
		replaceIcon.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
		
		titleLabel = new Label(dragZone, SWT.NONE);
		// The title reads the component type followed by its applicable component; setComponent
		// rewrites it the same way.
		titleLabel.setText(descriptor.getType() + " "
				+ descriptor.getApplicableComponent());
		titleLabel.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
		titleLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(false, true).align(SWT.LEFT, SWT.CENTER).create());
		titleLabel.addMouseListener(new RunOnMouseDownListener(this, clickAction));
		titleLabel.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
		
		
		//
		// update the tool tip and apply it to all the parts
		//
		updateTooltip();
				
		//
		// initialize the drag and drop listeners
		//
		DropTarget target = new DropTarget(this, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		// Only plain text is accepted as drop data, and the drop handler is passed on to
		// DropHighlightListener together with this composite.
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(new DropHighlightListener(this, this, onDropHandler));
		
		// With the menu icon the full menu from populateMenu is used; otherwise a copy-path action
		// alone yields a one-item menu, and with neither the row has no context menu at all.
		if (showMenuIcon) {
			// The menu is created on the shell, so this dispose listener removes it with this
			// composite instead of leaving it alive until the shell closes.
			Menu menu = new Menu(getShell());
			addDisposeListener(e -> menu.dispose());
			
			populateMenu(menu);
			
			// The menu is set on labelRow and on every child it has at this point, so
			// right-clicking any part of the path opens it.
			labelRow.setMenu(menu);
			for (Control child : labelRow.getChildren()) {
				child.setMenu(menu);
			}
			
			// The menu icon's mouse listener is given the same menu, and its image width is
			// counted in both the paint width and the free-width calculation.
			menuIcon = new Label(this, SWT.NONE);
			menuIcon.setImage(ImageRegistry.get(IconName.ExpandDown));
			menuIcon.addMouseListener(
					new ShowMenuOnMouseDownListener(this, menu));
			menuIcon.setCursor(handCursor);
		}
		else if (this.copyPathAction != null) {
			Menu menu = new Menu(getShell());
			addDisposeListener(e -> menu.dispose());
			
			// Only this item exists here, so rescanItem and scanMethodItem stay null and their
			// setters update nothing.
			MenuItem copyPathItem = new MenuItem(menu, SWT.NONE);
			copyPathItem.setText("Copy " + descriptor.getApplicableComponent() + " path");
			copyPathItem.addSelectionListener(new RunnableSelectionListener(this));
			
			labelRow.setMenu(menu);
			for (Control child : labelRow.getChildren()) {
				child.setMenu(menu);
			}
		}
		
		addDisposeListener(e -> {
			if (! handCursor.isDisposed()) {
				handCursor.dispose();
			}
		});
		
		addPaintListener(e -> {
			Rectangle clientArea = getBounds();
			
			e.gc.setAntialias(SWT.ON);
			e.gc.setLineStyle(SWT.LINE_DASH);
			e.gc.setLineWidth(2);
			e.gc.setForeground(linkColor);
			
			
			// ownWidth adds labelRow, the drag zone and the menu image to this layout's margins,
			// spacing per child and one scaled pixel; the dashed border covers just that width and
			// the area right of it is filled with the parent's background, so only the used part
			// looks framed.
			int ownWidth =
					(labelRow.getBounds().width)
					+ dragZone.getBounds().width
					+ (menuIcon != null ? menuIcon.getImage().getBounds().width : 0) 
					+ ((GridLayout) getLayout()).marginLeft
					+ ((GridLayout) getLayout()).marginRight
					+ 2 * ((GridLayout) getLayout()).marginWidth
					+ ((GridLayout) getLayout()).horizontalSpacing * getChildren().length
					+ SwtUtils.scale(1)
					;
			
			e.gc.drawRectangle(0, 0, ownWidth, clientArea.height);
			
			//
			// paint the area after the control with the parent's background
			//
			e.gc.setBackground(getParent().getBackground());
			e.gc.fillRectangle(ownWidth, 0, clientArea.width - ownWidth, clientArea.height);
		});
		
		// Every resize queues a new fit of the labels to the new width.
		addListener(SWT.Resize, e -> requestLabelResize());
		
		requestLabelResize();
	}
	
	/**
	 * Rescan and scan method are each enabled only when their action exists and they are not
	 * flagged in progress, the same rule the two setters reapply later.
	 */
	protected void populateMenu(Menu menu) {
		rescanItem = new MenuItem(menu, SWT.NONE);
		rescanItem.setText("Rescan " + component.getApplicableComponent());
		rescanItem.addSelectionListener(new RunnableActionAdapter(this));
		rescanItem.setEnabled(! isRescanInProgress()
				&& (rescanAction != null));
		
		scanMethodItem = new MenuItem(menu, SWT.NONE);
		scanMethodItem.setText("Change scan method");
		scanMethodItem.addSelectionListener(new ScanMethodSelectionListener(this));
		scanMethodItem.setEnabled(! isScanMethodInProgress()
				&& (scanMethodAction != null));
		
		MenuItem copyPathItem = new MenuItem(menu, SWT.NONE);
		copyPathItem.setText("Copy " + component.getApplicableComponent() + " path");
		copyPathItem.addSelectionListener(new RunActionListener(this));		
	}

	/**
	 * Called with each new content piece: refreshes the icons, stale styling and menu states, then
	 * queues the label fit, which is where the path text is actually set.
	 */
	public void setContentPiece(t3.utils.export.ContentPiece ep) {
		contentPiece = ep;
		
		// The server icon variant depends on the read-only lock feature being on and the piece
		// being disabled; the collection icon below is reset to the default, discarding any image
		// from setCollectionImage.
		serverIcon.setImage(ConnectionIcons.getServerIcon(
				(AppInfo.hasFeature(Feature.READ_ONLY_LOCK) && (ep.isDisabled()))));
		
		//
		// initialize the collection icon
		//
		collectionIcon.setImage(ImageRegistry.get(IconName.Collection));
		
		// Only export items change the menu flags and colors; any other piece keeps the styling
		// set before.
		if (ep instanceof t3.utils.export.items.ExportItem) {
			t3.utils.export.items.ExportItem exportItem = (t3.utils.export.items.ExportItem) ep;
			// Scan method is flagged in progress, which disables its menu item, when the export
			// item allows neither selecting nor configuring a scan method.
			setScanMethodInProgress(! exportItem.isScanMethodSelectable()
					&& ! exportItem.isScanMethodConfigurable());
			// A stale item disables rescan and switches to the stale border and background; a
			// fresh one restores the theme link color and the parent's background.
			if (exportItem.isStale()) {
				setRescanInProgress(true);
				
				layout(true, true);
				redraw();
				
				this.setLinkColor(staleBorderColor);
				this.setBackground(staleBackgroundColor);
			}
			else {
				setRescanInProgress(false);
				this.setLinkColor(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
				this.setBackground(getParent().getBackground());
			}
		}
		
		requestLabelResize();
		
		layout(true, true);
	}

	/**
	 * Hands adjustLabelSize to SwtUtils.asyncExec for this composite instead of measuring inline;
	 * resize, setComponent and setContentPiece all go through here.
	 */
	public void requestLabelResize() {
		SwtUtils.asyncExec(this, (Runnable) this::adjustLabelSize);
	}
	
	/**
	 * Fits the path into the free width: measures with a GC on labelRow, fills the visible labels,
	 * decides the arrows, writes labelRow's width hint, then lays out and redraws.
	 */
	public void adjustLabelSize() {
		if (contentPiece == null) {
			Logger.warn("DragAndDropComposite::adjustLabelSizeImpl - contentPiece is null\n"
					+ Arrays.toString(Thread.currentThread().getStackTrace()));
			
			return;
		}
		
		// Without a connection the labels keep their previous text and the width hint is left
		// unchanged.
		if (contentPiece.getConnection() == null) {
			return;
		}

		String server = contentPiece.getServerLabel();
		StyledString database = contentPiece.getStyledDatabase();
		StyledString collection = contentPiece.getStyledCollection();
		String auxLabel = contentPiece.getAdditionalInfo();
		
		// The GC is only used to measure text and is disposed in finally, even when measuring
		// throws.
		GC gc = new GC(labelRow);
		try {
			//
			// calculate the horizontal space available to fit the labels in
			//
			
			int parentWidth = getBounds().width
					- dragZone.getBounds().width
					- (menuIcon != null ? menuIcon.getImage().getBounds().width : 0)
					- ((GridLayout) labelRow.getLayout()).marginLeft
					- ((GridLayout) labelRow.getLayout()).marginRight
					- 2 * ((GridLayout) labelRow.getLayout()).marginWidth
					- ((GridLayout) labelRow.getLayout()).horizontalSpacing * getChildren().length
					- (((GridLayout) getLayout()).marginLeft
							+ ((GridLayout) getLayout()).marginRight
							+ 2 * ((GridLayout) getLayout()).marginWidth
							+ ((GridLayout) getLayout()).horizontalSpacing * getChildren().length)
					- SwtUtils.scale(1)
				- SwtUtils.scale(5)
					;

			// parentWidth above is this composite's width minus the drag zone, the menu image,
			// both layouts' margins, spacing per child of this composite and small scaled
			// allowances; chooseDisplayLayout turns it into the set of parts to show.
			ShareScope layout = chooseDisplayLayout(gc, parentWidth);
			// Sums icon and text widths of every shown part; arrows and spacing are added after
			// the switch.
			int required = 0;
			switch (layout) {
				// Everything fits, so each non-null part is shown in full from server to extra
				// info.
				case SERVER:
				default:
					setServerVisible(server != null);
					setDatabaseVisible(database != null);
					setCollectionVisible(collection != null);
					setAdditionalInfoVisible(auxLabel != null);
					
					if (server != null) {
						serverLabel.setText(server);
						required += serverIcon.getBounds().width
								+ gc.textExtent(server).x;
					}
					if (database != null) {
						databaseLabel.setStyledText(database);
						required += databaseIcon.getBounds().width
								+ gc.textExtent(database.toString()).x;
					}
					if (collection != null) {
						collectionLabel.setStyledText(collection);
						required += collectionIcon.getBounds().width
								+ gc.textExtent(collection.toString()).x;
					}
					if (auxLabel != null) {
						additionalInfoLabel.setText(auxLabel);
						required += (cancelIcon.getVisible()
							? cancelIcon.getBounds().width
							: 0)
								+ gc.textExtent(auxLabel).x;
					}
					break;
				// The server is dropped; database, collection and extra info are shown in full.
				case DATABASE:

					setServerVisible(false);
					setDatabaseVisible(database != null);
					setCollectionVisible(collection != null);
					setAdditionalInfoVisible(auxLabel != null);
					
					if (auxLabel != null) {
						additionalInfoLabel.setText(auxLabel);
						required += (cancelIcon.getVisible()
								? cancelIcon.getBounds().width
								: 0)
								+ gc.textExtent(auxLabel).x;
					}
					if (collection != null) {
						collectionLabel.setStyledText(collection);
						required += collectionIcon.getBounds().width
								+ gc.textExtent(collection.toString()).x;
					}
					if (database != null) {
						databaseLabel.setStyledText(database);
						required += databaseIcon.getBounds().width
								+ gc.textExtent(database.toString()).x;
					}
					
					break;
				// Server and database are dropped; collection and extra info are shown in full.
				case COLLECTION:

					setServerVisible(false);
					setDatabaseVisible(false);
					setCollectionVisible(collection != null);
					setAdditionalInfoVisible(auxLabel != null);
					
					if (auxLabel != null) {
						additionalInfoLabel.setText(auxLabel);
						required += (cancelIcon.getVisible()
								? cancelIcon.getBounds().width
								: 0)
								+ gc.textExtent(auxLabel).x;
					}
					if (collection != null) {
						collectionLabel.setStyledText(collection);
						required += collectionIcon.getBounds().width
								+ gc.textExtent(collection.toString()).x;
					}

					break;
				// Only the extra info remains, because it fits only once the collection is
				// dropped.
				case ADDITIONAL_INFO:

					setServerVisible(false);
					setDatabaseVisible(false);
					setCollectionVisible(false);
					setAdditionalInfoVisible(auxLabel != null);
					
					if (auxLabel != null) {
						additionalInfoLabel.setText(auxLabel);
						required += (cancelIcon.getVisible()
								? cancelIcon.getBounds().width
								: 0)
								+ gc.textExtent(auxLabel).x;
					}

					break;
					
				// Only a server exists and it alone is wider than the free width.
				case SERVER_REDACTED:

					setServerVisible(server != null);
					setDatabaseVisible(false);
					setCollectionVisible(false);
					setAdditionalInfoVisible(false);
					
					if (server != null) {
						// shorten the server text until it fits the available width
						String redactedServer = server;
						int i = 0;
						redactedServer = TextUtils.truncate(
								server, server.length() - i);
						// Each pass truncates the original to one character fewer; with free width
						// 150 and a full text measuring 180, trimming goes on until the text
						// measures at most 148, or until i reaches the length, so the loop runs at
						// most length passes.
						while (gc.textExtent(redactedServer).x > parentWidth - 2 && i < server.length()) {
							i = i + 1;
							redactedServer = TextUtils.truncate(
									server, server.length() - i);
						} ;
							
						serverLabel.setText(redactedServer);
						required += serverIcon.getBounds().width
								+ gc.textExtent(redactedServer).x;
					}

					break;

				// Only a database exists and it is too wide, so CaretUtil.shorten gets the full
				// free width for it.
				case DATABASE_REDACTED:

					setServerVisible(false);
					setDatabaseVisible(database != null);
					setCollectionVisible(false);
					setAdditionalInfoVisible(false);
					
					if (database != null) {
						StyledString redacted = CaretUtil.shorten(gc, database, parentWidth); 
						databaseLabel.setStyledText(redacted);
						required += databaseIcon.getBounds().width
								+ gc.textExtent(redacted.getString()).x;
					}

					break;
					
				// Only a collection exists and it is too wide, so CaretUtil.shorten gets the full
				// free width for it.
				case COLLECTION_REDACTED:

					setServerVisible(false);
					setDatabaseVisible(false);
					setCollectionVisible(collection != null);
					setAdditionalInfoVisible(false);
					
					if (collection != null) {
						StyledString redacted = CaretUtil.shorten(gc, collection, parentWidth); 
						collectionLabel.setStyledText(redacted);
						required += collectionIcon.getBounds().width
								+ gc.textExtent(redacted.getString()).x;
					}

					break;

				// The extra info alone is wider than the free width, so every other part is hidden
				// and it is cut like the server text.
				case ADDITIONAL_INFO_REDACTED:

					setServerVisible(false);
					setDatabaseVisible(false);
					setCollectionVisible(false);
					setAdditionalInfoVisible(auxLabel != null);
					
					if (auxLabel != null) {
						// shorten the additional info until it fits the available width
						String redactedAux = auxLabel;
						int i = 0;
						redactedAux = TextUtils.truncate(
								auxLabel, auxLabel.length() - i);
						// Same bound as the server loop: at most length passes, stopping once the
						// text is no wider than parentWidth minus 2.
						while (gc.textExtent(redactedAux).x > parentWidth - 2 && i < auxLabel.length()) {
							i = i + 1;
							redactedAux = TextUtils.truncate(
									auxLabel, auxLabel.length() - i);
						} ;
							
						additionalInfoLabel.setText(redactedAux);
						required += gc.textExtent(redactedAux).x
								+ (cancelIcon.getVisible()
										? cancelIcon.getBounds().width
										: 0);
					}

					break;
				}
			
			//
			// set the visibility of the arrows
			//

			setCollectionArrowVisible(additionalInfoLabel.getVisible()
					&& (collectionLabel.getVisible()
							|| databaseLabel.getVisible()
							|| serverLabel.getVisible()));
			
			// Arrows are decided only after every part's visibility is final, overriding what
			// setServerVisible and setDatabaseVisible set; an arrow shows when a later part and
			// some earlier part are both visible, so in the COLLECTION layout with extra info the
			// collection arrow shows and the database arrow does not.
			setDatabaseArrowVisible(collectionLabel.getVisible()
					&& (databaseLabel.getVisible()
							|| serverLabel.getVisible()));
			
			setServerArrowVisible(databaseLabel.getVisible()
					&& serverLabel.getVisible());
			
			// The per-case sums leave out arrow widths, so the visible arrows are added here.
			if (collectionArrow.getVisible()) {
				required += collectionArrow.getBounds().width;
			}
			if (databaseArrow.getVisible()) {
				required += databaseArrow.getBounds().width;
			}
			if (serverArrow.getVisible()) {
				required += serverArrow.getBounds().width;
			}

			//
			// count the number of visible items
			//
			int numVisible = 0;
			// Hidden controls are skipped, so spacing is reserved only for visible ones.
			for (Control child : labelRow.getChildren()) {
				if (child.getVisible()) {
					numVisible = numVisible + 1;
				}
			}

			// Example: required 250, spacing 5 and seven visible controls give 285, and the hint
			// adds two scaled pixels.
			int widthHint = required
					+ ((GridLayout) labelRow.getLayout()).horizontalSpacing * numVisible;
			((GridData) labelRow.getLayoutData()).widthHint = widthHint + SwtUtils.scale(2);
			// Refreshing the tooltip here keeps it in step with the supplier's description after
			// every fit.
			updateTooltip();
		}
		finally {
			gc.dispose();
		}
		
		layout(true, true);
		redraw();
	}

	// decides which parts of the path still fit into the available width
	private ShareScope chooseDisplayLayout(GC gc, int parentWidth) {

		// Adds widths from the right end of the path: extra info first, then collection, database
		// and server, each with its icon and arrow, returning at the first overflow. If the
		// overflowing part is the first one counted, a redacted scope shortens it; otherwise the
		// scope keeps the parts that fit. Example: free width 300, no extra info, collection 146,
		// database 126, server 106: 272 still fits, 378 does not, so DATABASE hides the server.
		int required = 0;
		
		if (contentPiece.getAdditionalInfo() != null) {
			required = gc.textExtent(contentPiece.getAdditionalInfo()).x
					+ cancelIcon.getBounds().width;
			
			if (required > parentWidth) {
				return ShareScope.ADDITIONAL_INFO_REDACTED;
			}
		}
		if (contentPiece.getCollection() != null) {
			required += gc.textExtent(contentPiece.getStyledCollection().getString()).x
					+ collectionArrow.getBounds().width
					+ collectionIcon.getBounds().width;
			
			if (contentPiece.getAdditionalInfo() == null) {
				if (required > parentWidth) {
					return ShareScope.COLLECTION_REDACTED;
				}
			}
			else {
				if (required > parentWidth) {
					return ShareScope.ADDITIONAL_INFO;
				}
			}
		}
		if (contentPiece.getDatabase() != null) {
			required += gc.textExtent(contentPiece.getStyledDatabase().getString()).x
					+ databaseArrow.getBounds().width
					+ databaseIcon.getBounds().width;
			
			if (contentPiece.getAdditionalInfo() == null
					&& contentPiece.getCollection() == null) {
				if (required > parentWidth) {
					return ShareScope.DATABASE_REDACTED;
				}
			}
			else {
				if (required > parentWidth) {
					return ShareScope.COLLECTION;
				}
			}
		}
		if (contentPiece.getServerLabel() != null) {
			required += gc.textExtent(contentPiece.getServerLabel()).x
					+ serverArrow.getBounds().width
					+ serverIcon.getBounds().width;

			if (contentPiece.getAdditionalInfo() == null
					&& contentPiece.getCollection() == null
					&& contentPiece.getDatabase() == null) {
				if (required > parentWidth) {
					return ShareScope.SERVER_REDACTED;
				}
			}
			else {
				if (required > parentWidth) {
					return ShareScope.DATABASE;
				}
			}
		}

		// No overflow, so every present part is shown.
		return ShareScope.SERVER;
	}

	//
	// setter
	//

	public void setCollectionImage(Image image) {
		// Lasts only until the next setContentPiece, which restores the default collection icon.
		collectionIcon.setImage(image);
		layout(true, true);
		redraw();
	}
	
	public void setComponent(ComponentActionType type) {
		// Passing the same type does nothing; otherwise the title is rewritten, and the queued fit
		// rebuilds the tooltip for the new component once a content piece with a connection is
		// set.
		if (component != type) {
			component = type;
			titleLabel.setText(component.getType() + " "
					+ component.getApplicableComponent());
			
			requestLabelResize();
		}
	}
	
	public boolean isScanMethodInProgress() {
		return scanMethodInProgress;
	}

	/**
	 * Updates scanMethodItem only when it exists, that is when the menu was populated.
	 */
	public void setScanMethodInProgress(boolean scanMethodInProgress) {
		this.scanMethodInProgress = scanMethodInProgress;
		
		if (scanMethodItem != null) {
			scanMethodItem.setEnabled(! isScanMethodInProgress()
					&& (scanMethodAction != null));
		}
	}
	
	public boolean isRescanInProgress() {
		return rescanInProgress;
	}

	/**
	 * Updates rescanItem only when it exists, that is when the menu was populated.
	 */
	public void setRescanInProgress(boolean rescanInProgress) {
		this.rescanInProgress = rescanInProgress;
		
		if (rescanItem != null) {
			rescanItem.setEnabled(! isRescanInProgress()
					&& (rescanAction != null));
		}
	}

	@Override
	public void setBackground(Color color) {
		// Pushes the color to every part so a stale background covers the whole row; members that
		// may not exist yet are checked for null, and the spacer is left alone on Linux.
		super.setBackground(color);
		labelRow.setBackground(color);
		serverIcon.setBackground(color);
		serverLabel.setBackground(color);
		databaseIcon.setBackground(color);
		databaseLabel.setBackground(color);
		collectionIcon.setBackground(color);
		collectionLabel.setBackground(color);
		serverArrow.setBackground(color);
		databaseArrow.setBackground(color);
		collectionArrow.setBackground(color);
		additionalInfoLabel.setBackground(color);
		cancelIcon.setBackground(color);
		if (spacerLabel != null) {
			if (! Platform.isLinux()) {
				spacerLabel.setBackground(color);
			}
		}
		if (dragZone != null) {
			dragZone.setBackground(color);
		}
		if (titleLabel != null) {
			titleLabel.setBackground(color);
		}
		if (replaceIcon != null) {
			replaceIcon.setBackground(color);
		}
		if (menuIcon != null) {
			menuIcon.setBackground(color);
		}
	}

	public void setLinkColor(Color linkColor) {
		// Only stored here; the border picks it up on the next paint, such as the redraw at the
		// end of adjustLabelSize.
		this.linkColor = linkColor;
	}
	
	//
	// helpers
	//
	private void addHoverTracking(Control control, int index) {
		// A listener stored under hoverTrack by an earlier call is removed first, so repeated
		// tooltip updates replace the listener instead of stacking them.
		Object previous = control.getData("hoverTrack");
		if (previous instanceof HoverTrackListener) {
			control.removeMouseTrackListener((HoverTrackListener) previous);
		}
		HoverTrackListener listener = new HoverTrackListener(this, control, index);
		control.addMouseTrackListener(listener);
		control.setData("hoverTrack", listener);
	}
	private void trackHover(int index) {
		// labelRow and each of its children get a listener that carries the hint length.
		addHoverTracking(labelRow, index);
		for (Control child : labelRow.getChildren()) {
			addHoverTracking(child, index);
		}
	}
	
	
	private void updateTooltip() {
		tooltipText = new StyledString(component.getType() + " "
				+ component.getApplicableComponent() + ", or drag and drop from the connection tree. Current "
				+ component.getApplicableComponent() + ": ");
		// hintLength marks where the supplied description starts inside tooltipText and is passed
		// to the hover listeners.
		int hintLength = tooltipText.length();
		tooltipText.append((StyledString) tooltipSupplier.get());
		
		trackHover(hintLength);
	}
	
	private void setServerVisible(boolean visible) {
		// Each setter below pairs setVisible with GridData.exclude, so hidden parts also give up
		// their layout space; the server and database setters toggle their arrows too, which
		// adjustLabelSize recomputes afterwards.
		serverIcon.setVisible(visible);
		((GridData) serverIcon.getLayoutData()).exclude = ! visible;
		serverLabel.setVisible(visible);
		((GridData) serverLabel.getLayoutData()).exclude = ! visible;
		serverArrow.setVisible(visible);
		((GridData) serverArrow.getLayoutData()).exclude = ! visible;
	}
	private void setDatabaseVisible(boolean visible) {
		databaseIcon.setVisible(visible);
		((GridData) databaseIcon.getLayoutData()).exclude = ! visible;
		databaseLabel.setVisible(visible);
		((GridData) databaseLabel.getLayoutData()).exclude = ! visible;
		databaseArrow.setVisible(visible);
		((GridData) databaseArrow.getLayoutData()).exclude = ! visible;
	}
	private void setCollectionVisible(boolean visible) {
		// The collection arrow is not touched here; setCollectionArrowVisible decides it.
		collectionIcon.setVisible(visible);
		((GridData) collectionIcon.getLayoutData())
				.exclude = ! visible;
		collectionLabel.setVisible(visible);
		((GridData) collectionLabel.getLayoutData())
			.exclude = ! visible;
	}
    private void setAdditionalInfoVisible(boolean visible) {
		// The cancel icon shows only for a stale export item whose extra info is visible;
		// adjustLabelSize reads its visibility right after this call to decide whether its width
		// counts.
		if (contentPiece instanceof t3.utils.export.items.ExportItem) {
			boolean cancellable = ((t3.utils.export.items.ExportItem)
					contentPiece).isStale();
			cancelIcon.setVisible(cancellable && visible);	
			((GridData) cancelIcon.getLayoutData()).exclude =
					(! cancellable || ! visible);
		}
		else {
			cancelIcon.setVisible(false);	
			((GridData) cancelIcon.getLayoutData()).exclude = true;
		}
		
		additionalInfoLabel.setVisible(visible);
		((GridData) additionalInfoLabel.getLayoutData())
			.exclude = ! visible;
	}
	

	private void setServerArrowVisible(boolean visible) {
		serverArrow.setVisible(visible);
		((GridData) serverArrow.getLayoutData()).exclude = ! visible;
	}
	private void setDatabaseArrowVisible(boolean visible) {
		databaseArrow.setVisible(visible);
		((GridData) databaseArrow.getLayoutData()).exclude = ! visible;
	}
	private void setCollectionArrowVisible(boolean visible) {
		collectionArrow.setVisible(visible);
		((GridData) collectionArrow.getLayoutData()).exclude = ! visible;
	}
}

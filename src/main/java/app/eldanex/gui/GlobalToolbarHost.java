/*
 * Builds and keeps the main window's global toolbar, with all state held in static fields shared
 * by every method. attach must run first: it loads icon and label settings, creates a holder
 * composite, and then uses either the shell's native toolbar or a toolbar of its own inside the
 * holder. It fills the toolbar with feature items, applies the saved visibility and listens for
 * feature or license changes. Rebuilds dispose the items and repopulate them, and on Linux they
 * recreate the toolbar itself. Hiding the toolbar on older Mac versions also disposes the items
 * and swaps a native view field by reflection.
 */
package app.eldanex.gui;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.License;
import t3.common.license.LicenseManager;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.Feature;
import app.utils.FeatureRegistry;
import app.utils.Platform;
import t3.utils.fields.CommandId;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.ColorUtils;
import app.utils.gui.ImageLoader;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.PreferenceKey;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class GlobalToolbarHost {

    /**
     * Platform flags are computed once at class load; the Monterey, Ventura and Sonoma group
     * counts as one case that never uses the shell's native toolbar.
     */
    private static final boolean onWindows = Platform.isWindows();
    private static final boolean onLinux = Platform.isLinux();
    private static final boolean onMac = Platform.isMac();
    private static final boolean onModernMac = Platform.isMacOsMonterey() || Platform.isMacOsVentura()
            || Platform.isMacOsSonoma();

    /**
     * Package-visible so the pop-up menus of toolbar items can place themselves below the toolbar:
     * 0 pixels on Windows, 4 elsewhere.
     */
    static final int edgeMargin = onWindows ? 0 : 4;
    /**
     * Width of the plain separators that trimTrailingSeparator adds on Windows, and the side
     * margins of the holder on modern Mac; addSpacer declares a local variable with the same name
     * that hides this one.
     */
    private static final int gap = 8;
	/**
	 * Spacer width used by addSpacer on every platform except modern Mac, which uses 25.
	 */
	private static final int separatorWidth = onWindows ? 25 : 10;
	/**
	 * Set by attach and read directly by the item listeners, so it must be set before any item can
	 * be clicked.
	 */
	static AppWindow appWindow;
	/**
	 * Either the shell's native toolbar or one created in the holder; a Linux rebuild replaces it,
	 * so code must read this field again rather than keep an old reference.
	 */
	static ToolBar toolBar;
	private static Composite toolBarHolder;
	/**
	 * License snapshot taken by each populateItems call; onFeatureChange compares it with the
	 * current license.
	 */
	private static License licenseState;
	/**
	 * True only while the toolbar is hidden on an older Mac with its items disposed; the next show
	 * repopulates the items and clears it.
	 */
	private static boolean toolBarSuspended;
	/**
	 * The toolbar's own native view object while it is swapped for the holder's; it is restored on
	 * show or when the shell closes.
	 */
	private static Object savedView;
	static InfoPopup tooltip;
	/**
	 * Maps each feature ToolItem to its FeatureHolder and is replaced on every populate;
	 * separators are never added, so they get no tooltip.
	 */
	private static Map itemInfo;
	/**
	 * Read once at class load; only an empty value adds value search, the administration and
	 * feedback group, per-feature enabling and the locked icons.
	 */
	private final static String toolbarVariant = AppPreferences.getInstance()
			.getString(PreferenceKey.GlobalToolbar);
	private static final String globalToolbarKey = "globalToolbar";

	/**
	 * The order matters: loadSettings runs before setupToolBar so the first population uses the
	 * saved icon size and labels. Items must exist before setVisibility, which may dispose them on
	 * older Macs. The feature listener is registered last, after populateItems has set
	 * licenseState.
	 */
	public static void attach(AppWindow appWindow) {
		GlobalToolbarHost.appWindow = appWindow;
		boolean visible = loadSettings();

		createContainer();
		setupToolBar();

		// Apply the loaded visibility state to the new toolbar.
		setVisibility(visible);

		// Registered only after the first populate, so onFeatureChange never reads a null
		// licenseState.
		AppInfo.getFeatureNotifier().addListener(GlobalToolbarHost::onFeatureChange);
	}

	/**
	 * The holder fills the shell's grid cell horizontally; its zero-margin layout is replaced by
	 * setupToolBar when the toolbar is created inside it.
	 */
	private static void createContainer() {
		toolBarHolder = new ThemedComposite(appWindow.getShell(), SWT.NONE);
		toolBarHolder.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.FILL)
						.span(1, 1).grab(true, false).build());
		toolBarHolder.setLayout(
				GridLayoutBuilder.create().margins(0, 0, 0, 0).build());
	}

	/**
	 * Uses the shell's native toolbar when the shell offers one, except on modern Mac, where the
	 * native toolbar is never requested; a null result leads to a toolbar created inside the
	 * holder.
	 */
	private static void setupToolBar() {
		if (!onModernMac) {
			toolBar = appWindow.getShell().getToolBar();
		}
		// Toolbar of its own: the holder gets platform margins, a border painter and a new toolbar
		// from recreateToolBar.
		if (null == toolBar) {
			if (onModernMac) {
				toolBarHolder
						.setLayout(GridLayoutBuilder.create()
								.margins(10, 1, gap, gap).build());
			} else {
				toolBarHolder
						.setLayout(GridLayoutBuilder.create()
								.margins(0, 0, 4, 4).build());
			}
			// On Windows and modern Mac the holder paints a border in the theme's smooth-border
			// color, with a fixed RGB fallback; while the toolbar is hidden it uses the holder's
			// background, so the border disappears.
			toolBarHolder.addPaintListener(e -> {
				if (onWindows || onModernMac) {
					Color m = Theme.getColor("smooth-border", ColorUtils.rgb(0xcb, 0xca, 0xcb));
					SwtUtils.drawBorder(e.gc, toolBarHolder,
							toolBar.isVisible() ? m : toolBarHolder.getBackground(), false, true, false, false);
				}
			});
			recreateToolBar();
		} else {
			// Native toolbar path: dark themes need a custom drop-down arrow, and closing the
			// shell needs the original view restored.
			toolBar.setForeground(ColorUtils.getForeground());
			// In dark themes, draws the dark arrow image over every DROP_DOWN item, 5 scaled
			// pixels in from the item's right edge, with a vertical offset of 2 scaled pixels on
			// Catalina or earlier and 1 otherwise.
			toolBar.addPaintListener(e -> {
				if (ThemeSettings.current.isDark()) {
					for (ToolItem item : toolBar.getItems()) {
						Rectangle b = item.getBounds();
						if ((item.getStyle() & SWT.DROP_DOWN) != 0) {
							Image i = ImageLoader.load("t3/utils/Icons8/dark/Dropdown-arrow.png");
							Rectangle ib = i.getBounds();
							e.gc.drawImage(i, //
									ib.x, ib.y, ib.width, ib.height, //
									b.x + b.width - ib.width - SwtUtils.scaleX(5),
									toolBar.getBounds().height / 2 - ib.height + //
											SwtUtils.scaleY(Platform.isMacCatalinaOrEarlier() ? 2 : 1),
									9, 6);
						}
					}
				}
			});
			toolBar.setLayoutData(
					GridDataBuilder.create().align(SWT.FILL, SWT.FILL)
							.span(1, 1).grab(true, false).build());

			// Redraws on every shell resize so the painted arrows follow the item positions.
			appWindow.getShell().addListener(SWT.Resize, e -> {
				toolBar.redraw();
			});

			// Puts back the toolbar's own view before the shell closes if it is still swapped; any
			// reflection failure is ignored.
			appWindow.getShell().addListener(SWT.Close, e -> {
				if (savedView != null) {
					try {
						FieldUtils.writeField(toolBar, "view", savedView);
					} catch (Exception e2) {
					}
				}
			});
			attachDefaultMenu(toolBar);
		}
		// Hover and click handlers go on both kinds of toolbar; rebuildToolBar adds them again
		// after recreating the toolbar on Linux.
		toolBar.addMouseTrackListener(new ToolBarHoverTracker());
		toolBar.addMouseListener(new ToolBarMouseHandler());

		populateItems(toolBar);
	}

	/** Recreate the global toolbar as needed. */
	private static void recreateToolBar() {
		// Nothing to do before the container has been created
		if (toolBarHolder == null) {
			return;
		}
		// The holder is laid out before the new toolbar is created; the toolbar grabs space in
		// both directions and uses the holder's background color.
		toolBarHolder.layout(true, true);
		toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolBarHolder);
		toolBar.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.FILL)
						.grab(true, true).build());
		toolBar.setBackground(toolBarHolder.getBackground());
		attachDefaultMenu(toolBar);
	}

	/**
	 * Sets the text of the given tool item; on Linux with hidden icons the text is wrapped.
	 *
	 * @param item the given tool item
	 * @param text the given text
	 */
	private static void setItemText(ToolItem item, String text) {
		if (onLinux && ToolbarIconSettings.isIconsHidden()) {
			item.setText(new String(new char[] {}) + text + new String(new char[] {}));
		} else {
			item.setText(text);
		}
	}

	/**
	 * Should be called when this feature/license data has changed.
	 */
	public static void onFeatureChange() {
		// Nothing to do until the toolbar has been created.
		if (toolBar == null || toolBar.isDisposed() || appWindow.isClosing()) {
			return;
		}
		// Detect major license changes and rebuild accordingly.
		if (licenseState.getEdition() == Edition.FREE || //
				AppInfo.getLicense().getEdition() == Edition.FREE || //
				licenseState.getEdition() != AppInfo.getLicense().getEdition() || //
				licenseState.isLicensed() || //
				AppInfo.getLicense().isLicensed()) {
			rebuildToolBar();
		}
	}

	/**
	 * Disposes all items and child controls of the toolbar.
	 */
	public static void disposeItems(ToolBar tb) {
		// Items are disposed before child controls; the separator controls created by
		// SwtUtils.addSeparator are children of the toolbar and would otherwise stay. The toolbar
		// itself is kept.
		for (ToolItem item : tb.getItems()) {
			item.dispose();
		}
		for (Control c : tb.getChildren()) {
			c.dispose();
		}
	}

	/**
	 * Clears and repopulates the toolbar.
	 */
	private static void rebuildToolBar() {
		// Expects attach to have created the toolbar. Redraw is turned off on the parent for the
		// whole rebuild, and the parent and shell are laid out afterwards because item sizes may
		// have changed.
		toolBar.getParent().setRedraw(false);
		disposeItems(toolBar);
		// On Linux a new toolbar replaces the disposed one, so its listeners and the height hint
		// must be applied again.
		if (onLinux) {
			// On Linux the toolbar itself is recreated.
			toolBar.dispose();
			recreateToolBar();
			toolBar.addMouseTrackListener(new ToolBarHoverTracker());
			toolBar.addMouseListener(new ToolBarMouseHandler());
			// Re-apply the height hint for the new toolbar.
			resetHeight(toolBar);
		}
		populateItems(toolBar);
		toolBar.getParent().setRedraw(true);
		toolBar.getParent().layout(true, true);
		toolBar.getParent().redraw();

		appWindow.getShell().layout(true, true);
		if (appWindow.getTabManager() != null) {
			appWindow.getTabManager().redraw();
		}
		appWindow.refreshLayout();
	}

	/**
	 * Adds all items to the toolbar.
	 */
	private static void populateItems(ToolBar tb) {
		// A fresh map makes sure no disposed item from an earlier build stays in itemInfo.
		licenseState = AppInfo.getLicense();
		itemInfo = new HashMap();

		// Groups are divided by spacers; inside a group, trimTrailingSeparator follows each item
		// so that skipped features never leave two separators in a row.
		addConnectItem(tb);
		// Older Mac versions get an explicit separator after the connect item.
		if (onMac && !onModernMac) {
			new ToolItem(tb, SWT.SEPARATOR);
		}
		addSpacer(tb);

		// collections:
		addCollectionItem(tb);
		trimTrailingSeparator(tb);

		addIntelliShellItem(tb);
		trimTrailingSeparator(tb);
		addSqlItem(tb);
		trimTrailingSeparator(tb);
		addAggregateItem(tb);
		trimTrailingSeparator(tb);
		addQueryProfilerItem(tb);
		trimTrailingSeparator(tb);
		if (toolbarVariant.equals("")){
			addValueSearchItem(tb);
		}
		addSpacer(tb);

		// database management:
		addCompareItem(tb);
		trimTrailingSeparator(tb);
		addSchemaItem(tb);
		trimTrailingSeparator(tb);
		addReschemaItem(tb);
		addSpacer(tb);

		// background tasks:
		addTasksItem(tb);
		trimTrailingSeparator(tb);
		addExportItem(tb);
		trimTrailingSeparator(tb);
		addImportItem(tb);
		trimTrailingSeparator(tb);
		addDataMaskingItem(tb);
		trimTrailingSeparator(tb);
		addSqlMigrationItem(tb);
		if (toolbarVariant.equals("")) {
			addSpacer(tb);

			// administration:
			addUsersItem(tb);
			trimTrailingSeparator(tb);
			addRolesItem(tb);
			trimTrailingSeparator(tb);
			addSpacer(tb);

			// feedback and licensing:
			addFeedbackItem(tb);
		}
		// The trial item is added only for the FREE edition, at the very end.
		if (licenseState.getEdition() == Edition.FREE) {
			trimTrailingSeparator(tb);
			addTrialItem(tb);
		}
	}

	/**
	 * Both helpers set text only when labels are shown; addItemWithText goes through setItemText,
	 * which treats Linux with hidden icons differently.
	 */
	private static ToolItem addItem(ToolBar tb, int style, String name) {
		ToolItem ti = new ToolItem(tb, style);
		if (ToolbarIconSettings.showText) {
			ti.setText(name);
		}
		return ti;
	}

	private static ToolItem addItemWithText(ToolBar tb, int style, String name) {
		ToolItem ti = new ToolItem(tb, style);
		if (ToolbarIconSettings.showText) {
            setItemText(ti, name);
        }
		return ti;
	}

	/**
	 * Always present, with no Feature to check; the null Feature in its holder is only read by
	 * tooltipTextFor for disabled items, and this item is never disabled here.
	 */
	private static void addConnectItem(ToolBar tb) {
		ToolItem ti = addItem(tb, SWT.DROP_DOWN, FeatureRegistry.CONNECT.getName());
		ti.setImage(getIcon(IconName.GlobalToolBarConnect));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.CONNECT, null));
		ti.addSelectionListener(new ConnectionMenu(ti, tb));
	}

	private static void addCollectionItem(ToolBar tb) {
		// Each optional item returns before creating anything when its feature is hidden, so no
		// item or itemInfo entry exists for it.
		if (!AppInfo.isFeatureVisible(Feature.COLLECTION_TAB)) {
			return;
		}
		ToolItem ti = addItem(tb, SWT.PUSH, FeatureRegistry.COLLECTION.getName());
		// The icon is chosen before setEnabled runs, so a locked collection item always gets the
		// enabled edition-tag icon.
		ti.setImage(getIcon(isFeatureLocked(Feature.COLLECTION_TAB) ? IconName.GlobalToolBarCollectionEditionTag : IconName.GlobalToolBarCollection));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.COLLECTION, Feature.COLLECTION_TAB));
		ti.addSelectionListener(new GlobalToolbarListener());
		if(toolbarVariant.equals("")){
			ti.setEnabled(AppInfo.hasFeature(Feature.COLLECTION_TAB));
		}
	}

	private static void addIntelliShellItem(ToolBar tb) {
		if (!AppInfo.isFeatureVisible(Feature.INTELLISHELL)) {
			return;
		}
		ToolItem ti = addItem(tb, SWT.PUSH, FeatureRegistry.INTELLISHELL.getName());
		ti.setImage(getIcon(IconName.GlobalToolBarIntelliShell));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.INTELLISHELL, Feature.INTELLISHELL));
		ti.addSelectionListener(new GlobalToolbarIntelliShellListener());
	}

	private static void addSqlItem(ToolBar tb) {
		if (!AppInfo.isFeatureVisible(Feature.SQL_QUERY)) {
			return;
		}
		ToolItem ti = addItemWithText(tb, SWT.PUSH, FeatureRegistry.SQL.getName());
		// setEnabled runs before the icon choice because the icon reads getEnabled.
		if(toolbarVariant.equals("")) {
			ti.setEnabled(AppInfo.hasFeature(Feature.SQL_QUERY));
		}
		// Locked and enabled gives the edition-tag icon, locked and disabled gives the disabled
		// edition-tag icon, and an unlocked feature gives the plain icon.
		ti.setImage(getIcon(isFeatureLocked(Feature.SQL_QUERY) ? ti.getEnabled() ? IconName.GlobalToolBarSQLEditionTag : IconName.GlobalToolBarSQLEditionTagDisabled : IconName.GlobalToolBarSQL));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.SQL, Feature.SQL_QUERY));
		ti.addSelectionListener(new GlobalToolbarSqlListener());
	}

	private static void addAggregateItem(ToolBar tb) {
		if (!AppInfo.isFeatureVisible(Feature.AGGREGATION_EDITOR)) {
			return;
		}
		ToolItem ti = addItem(tb, SWT.PUSH, FeatureRegistry.AGGREGATE.getName());
		ti.setImage(getIcon(isFeatureLocked(Feature.AGGREGATION_EDITOR) ? IconName.GlobalToolBarAggregationEditionTag : IconName.GlobalToolBarAggregation));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.AGGREGATE, Feature.AGGREGATION_EDITOR));
		ti.addSelectionListener(new AggregationAction());
		if(toolbarVariant.equals("")) {
			ti.setEnabled(AppInfo.hasFeature(Feature.AGGREGATION_EDITOR));
		}
	}

	private static void addQueryProfilerItem(ToolBar tb) {
		if (!AppInfo.isFeatureVisible(Feature.QUERY_PROFILER)) {
			return;
		}
		ToolItem ti = addItemWithText(tb, SWT.PUSH, FeatureRegistry.QUERY_PROFILER.getName());
		ti.setImage(getIcon(IconName.GlobalToolBarQueryProfiler));
		if(toolbarVariant.equals("")) {
			ti.setEnabled(AppInfo.hasFeature(Feature.QUERY_PROFILER));
		}
		// This second setImage replaces the first one; it is the one that reflects the locked and
		// enabled state.
		ti.setImage(getIcon(isFeatureLocked(Feature.QUERY_PROFILER) ? ti.getEnabled() ? IconName.GlobalToolBarQueryProfilerEditionTag : IconName.GlobalToolBarQueryProfilerEditionTagDisabled : IconName.GlobalToolBarQueryProfiler));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.QUERY_PROFILER, Feature.QUERY_PROFILER));
		ti.addSelectionListener(new QueryProfilerAction());
	}

	private static void addValueSearchItem(ToolBar tb) {
		if (!AppInfo.isFeatureVisible(Feature.VALUE_SEARCH)) {
			return;
		}
		ToolItem ti = addItem(tb, SWT.PUSH, FeatureRegistry.VALUE_SEARCH.getName());
		ti.setImage(getIcon(isFeatureLocked(Feature.VALUE_SEARCH) ? IconName.GlobalToolBarSearchEditionTag: IconName.GlobalToolBarSearch));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.VALUE_SEARCH, Feature.VALUE_SEARCH));
		ti.addSelectionListener(new ValueSearchListener());
		// Enabled without checking the variant, because populateItems calls this only when the
		// variant is empty.
		ti.setEnabled(AppInfo.hasFeature(Feature.VALUE_SEARCH));
	}

	private static void addCompareItem(ToolBar tb) {
		if (!AppInfo.isFeatureVisible(Feature.COMPARE_AND_SYNC)) {
			return;
		}
		ToolItem ti = addItemWithText(tb, SWT.PUSH, FeatureRegistry.COMPARE.getName());
		if(toolbarVariant.equals("")) {
			ti.setEnabled(AppInfo.hasFeature(Feature.COMPARE_AND_SYNC));
		}
		ti.setImage(getIcon(isFeatureLocked(Feature.COMPARE_AND_SYNC) ? ti.getEnabled() ? IconName.GlobalToolBarDCSEditionTag : IconName.GlobalToolBarDCSEditionTagDisabled : IconName.GlobalToolBarDCS));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.COMPARE, Feature.COMPARE_AND_SYNC));
		ti.addSelectionListener(new CompareToolbarListener());
	}

	private static void addSchemaItem(ToolBar tb) {
		if (!AppInfo.isFeatureVisible(Feature.SCHEMA_EXPLORER)) {
			return;
		}
		ToolItem ti = addItemWithText(tb, SWT.PUSH, FeatureRegistry.SCHEMA.getName());
		if(toolbarVariant.equals("")) {
			ti.setEnabled(AppInfo.hasFeature(Feature.SCHEMA_EXPLORER));
		}
		ti.setImage(getIcon(isFeatureLocked(Feature.SCHEMA_EXPLORER) ? ti.getEnabled() ? IconName.GlobalToolBarSchemaEditionTag : IconName.GlobalToolBarSchemaEditionTagDisabled : IconName.GlobalToolBarSchema));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.SCHEMA, Feature.SCHEMA_EXPLORER));
		ti.addSelectionListener(new SchemaToolbarListener());
	}

	private static void addReschemaItem(ToolBar tb) {
		if (!AppInfo.isFeatureVisible(Feature.RESCHEMA)) {
			return;
		}
		// SWT makes a tool item with none of the kind styles a push item, so SWT.NONE behaves like
		// SWT.PUSH here.
		ToolItem ti = addItemWithText(tb, SWT.NONE, FeatureRegistry.RESCHEMA.getName());
		if(toolbarVariant.equals("")) {
			ti.setEnabled(AppInfo.hasFeature(Feature.RESCHEMA));
		}
		ti.setImage(getIcon(isFeatureLocked(Feature.RESCHEMA) ? ti.getEnabled() ?
				IconName.GlobalToolBarReschemaEditionTag : IconName.GlobalToolBarReschemaEditionTagDisabled :
				IconName.GlobalToolBarReschema));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.RESCHEMA, Feature.RESCHEMA));
		ti.addSelectionListener(new ReschemaToolbarListener());
	}

	private static void addTasksItem(ToolBar tb) {
		if (!AppInfo.isFeatureVisible(Feature.TASKS)) {
			return;
		}
		ToolItem ti = addItem(tb, SWT.PUSH, FeatureRegistry.TASKS.getName());
		ti.setImage(getIcon(isFeatureLocked(Feature.TASKS) ? IconName.GlobalToolBarTasksEditionTag : IconName.GlobalToolBarTasks));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.TASKS, Feature.TASKS));
		ti.addSelectionListener(new TasksAction());
		if(toolbarVariant.equals("")) {
			ti.setEnabled(AppInfo.hasFeature(Feature.TASKS));
		}
	}

	private static void addExportItem(ToolBar tb) {
		ToolItem ti = addItemWithText(tb, SWT.NONE, FeatureRegistry.EXPORT.getName());
		ti.setImage(getIcon(IconName.GlobalToolBarExport));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.EXPORT, null));
		ti.addSelectionListener(new ExportAction());
	}

	private static void addImportItem(ToolBar tb) {
		ToolItem ti = addItemWithText(tb, SWT.NONE, FeatureRegistry.IMPORT.getName());
		ti.setImage(getIcon(IconName.GlobalToolBarImport));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.IMPORT, null));
		ti.addSelectionListener(new ImportAction());
	}

	private static void addDataMaskingItem(ToolBar tb) {
		if (!AppInfo.isFeatureVisible(Feature.DATA_MASKING)) {
			return;
		}
		ToolItem ti = addItem(tb, SWT.PUSH, FeatureRegistry.DATAMASKING.getName());
		if(toolbarVariant.equals("")) {
			ti.setEnabled(AppInfo.hasFeature(Feature.DATA_MASKING));
		}
		ti.setImage(getIcon(isFeatureLocked(Feature.DATA_MASKING) ? ti.getEnabled() ? IconName.GlobalToolBarDataMaskingEditionTag : IconName.GlobalToolBarDataMaskingEditionTagDisabled : IconName.GlobalToolBarDataMasking));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.DATAMASKING, Feature.DATA_MASKING));
		ti.addSelectionListener(new DataMaskingAction());
	}

	private static void addSqlMigrationItem(ToolBar tb) {
		if (!AppInfo.isFeatureVisible(Feature.SQL_MIGRATION)) {
			return;
		}
		// A drop-down item; its listener gets the item and toolbar to show a menu.
		ToolItem ti = addItem(tb, SWT.DROP_DOWN, FeatureRegistry.SQLMIGRATION.getName());
		if(toolbarVariant.equals("")) {
			ti.setEnabled(AppInfo.hasFeature(Feature.SQL_MIGRATION));
		}
		ti.setImage(getIcon(isFeatureLocked(Feature.SQL_MIGRATION) ? ti.getEnabled() ? IconName.GlobalToolBarSQLMigrationEditionTag : IconName.GlobalToolBarSQLMigrationEditionTagDisabled : IconName.GlobalToolBarSQLMigration));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.SQLMIGRATION, Feature.SQL_MIGRATION));
		ti.addSelectionListener(new ToolItemMenuListener(ti, tb));
	}

	private static void addUsersItem(ToolBar tb) {
		if (!AppInfo.isFeatureVisible(Feature.USERS_TAB)) {
			return;
		}
		ToolItem ti = addItemWithText(tb, SWT.PUSH, FeatureRegistry.USERS.getName());
		ti.setImage(getIcon(IconName.GlobalToolBarUsers));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.USERS, Feature.USERS_TAB));
		ti.addSelectionListener(new UsersToolbarAdapter());
	}

	private static void addRolesItem(ToolBar tb) {
		if (!AppInfo.isFeatureVisible(Feature.ROLES_TAB)) {
			return;
		}
		ToolItem ti = addItemWithText(tb, SWT.PUSH, FeatureRegistry.ROLES.getName());
		ti.setImage(getIcon(IconName.GlobalToolBarRoles));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.ROLES, Feature.ROLES_TAB));
		ti.addSelectionListener(new RolesToolbarListener());
	}

	private static void addFeedbackItem(ToolBar tb) {
		ToolItem ti = addItem(tb, SWT.PUSH, FeatureRegistry.FEEDBACK.getName());
		ti.setImage(getIcon(IconName.GlobalToolBarFeedback));
		itemInfo.put(ti, new FeatureHolder(FeatureRegistry.FEEDBACK, null));
		ti.addSelectionListener(new FeedbackAction());
	}

	private static void addTrialItem(ToolBar tb) {
        // A new LicenseManager is made on each populate; a disabled one shows the resume-trial
        // entry, otherwise the want-more entry, both with the same icon.
        LicenseManager lm = new LicenseManager();
		FeatureRegistry feature = lm.isDisabled() ? FeatureRegistry.RESUME_TRIAL : FeatureRegistry.WANT_MORE;
		ToolItem ti = addItem(tb, SWT.PUSH, feature.getName());
		ti.setImage(getIcon(IconName.GlobalToolBarResumeTrial));
		itemInfo.put(ti, new FeatureHolder(feature, null));
		ti.addSelectionListener(new ToolbarLicenseListener(lm, tb));
	}


	/**
	 * Appends a separator after the last item, unless the last item already is one,
	 * on the platforms that need one.
	 */
	private static void trimTrailingSeparator(ToolBar tb) {
		// Adds nothing to an empty toolbar or after an existing separator. Windows, and Linux with
		// hidden icons, get an 8-wide separator; modern Mac gets a 6-wide one; other Linux and
		// older Mac get nothing.
		final int numItems = tb.getItemCount();
		if (numItems != 0 && (tb.getItem(numItems - 1).getStyle() & SWT.SEPARATOR) == 0) {
			if (!onWindows && //
					(!onLinux || !ToolbarIconSettings.isIconsHidden())) {
				if (onModernMac) {
					attachDefaultMenu(SwtUtils.addSeparator(tb, 6, false)
							.getControl());
				}
			} else {
				attachDefaultMenu(SwtUtils.addSeparator(tb, gap, true)
						.getControl());
			}
		}
	}

	/** Inserts the fixed-width spacer at the end of the toolbar. */
	private static void addSpacer(ToolBar tb) {
		// A spacer is never the first item.
		final int numItems = tb.getItemCount();
		if (numItems == 0) {
			return; // Nothing to space from
		}
		final ToolItem lastItem = tb.getItem(numItems - 1);
		// Example: on Windows the width is 25, so an 8-wide trailing separator is widened to 25
		// instead of getting a second separator after it.
		int gap = onModernMac ? 25 : separatorWidth;
		if ((lastItem.getStyle() & SWT.SEPARATOR) == 0) { // No separator at the end: create a spacer.
			attachDefaultMenu(SwtUtils.addSeparator(tb, gap, !onModernMac).getControl());
		} else if (lastItem.getWidth() != gap) {
			lastItem.setWidth(gap);
		}
	}

	public static Image getIcon(IconName image) {
		// A null image leaves each item with only its text.
		if (ToolbarIconSettings.isIconsHidden()) {
			return null;
		}
		return ImageRegistry.getImage(ImageRegistry.getPath(image)
				.replaceAll("", "".formatted(ToolbarIconSettings.iconSize.getSize(),
						ToolbarIconSettings.iconSize.getSize())));
	}

	/**
	 * The no-op refresh is enough because setIconSize and setShowLabels already rebuild the
	 * toolbar.
	 */
	private static void attachDefaultMenu(Control c) {
		attachContextMenu(c, true, () -> {});
	}

	public static void attachContextMenu(Control c, boolean withHideItem, Runnable refreshFromPreferences) {
		if (c == null) {
			return;
		}
		// The menu belongs to the control's shell, so it is disposed together with the control
		// rather than left behind.
		Menu menu = new Menu(c.getShell());
		c.addListener(SWT.Dispose, e -> menu.dispose());
		MenuItem largeIconItem = new MenuItem(menu, SWT.CHECK);
		largeIconItem.setText("Show large icons");
		largeIconItem.addListener(SWT.Selection, e -> {
			setIconSize(IconSize.LARGE_ICONS);
			refreshFromPreferences.run();
		});
		MenuItem smallIconItem = new MenuItem(menu, SWT.CHECK);
		smallIconItem.setText("Show small icons");
		smallIconItem.addListener(SWT.Selection, e -> {
			setIconSize(IconSize.SMALL_ICONS);
			refreshFromPreferences.run();
		});
		MenuItem noIconItem = new MenuItem(menu, SWT.CHECK);
		noIconItem.setText("Don't show icons");
		noIconItem.addListener(SWT.Selection, e -> {
			setIconSize(IconSize.NO_ICONS);
			refreshFromPreferences.run();
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem showLabels = new MenuItem(menu, SWT.CHECK);
		showLabels.setText("Show labels");
		showLabels.addListener(SWT.Selection, e -> {
			setShowLabels(showLabels.getSelection());
			refreshFromPreferences.run();
		});
		// Only the toolbar's own controls offer the hide entry; other callers can leave it out.
		if (withHideItem) {
			new MenuItem(menu, SWT.SEPARATOR);
			MenuItem hideMenuItem = new AcceleratorMenuItem(menu, SWT.NONE);
			hideMenuItem.setText("Hide global toolbar");
			hideMenuItem.setAccelerator(CommandId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.getFirstAccelerator());
			hideMenuItem.addListener(SWT.Selection, e -> {
				toggleVisibility();
			});
		}
		// The check marks are set again on every right-click because the settings can change after
		// the menu is built.
		c.addListener(SWT.MouseUp, e -> {
			if (e.button == 3) {
				largeIconItem.setSelection(ToolbarIconSettings.iconSize == IconSize.LARGE_ICONS);
				smallIconItem.setSelection(ToolbarIconSettings.iconSize == IconSize.SMALL_ICONS);
				noIconItem.setSelection(ToolbarIconSettings.iconSize == IconSize.NO_ICONS);
				showLabels.setSelection(ToolbarIconSettings.showText);
				// These two rules keep icons or labels on screen: labels can't be toggled while
				// icons are hidden, and icons can't be hidden while labels are hidden.
				showLabels.setEnabled(!ToolbarIconSettings.isIconsHidden());
				noIconItem.setEnabled(!ToolbarIconSettings.isTextHidden());
				menu.setVisible(true);
			}
		});
	}

	/**
	 * Resets the height of the given toolbar by re-applying the existing icon size + padding as a hint
	 *
	 * @param tb the given {@link ToolBar}
	 */
	public static void resetHeight(ToolBar tb) {
		// Height is the configured icon size plus padding, as returned by ToolbarIconSettings.
		setHeightHint(tb, ToolbarIconSettings.getIconSizeWithPadding());
	}

	/**
	 * Sets the height of the given toolbar's parent by the given height hint
	 *
	 * @param tb the given {@link ToolBar}
	 * @param heightHint the given hint
	 */
	private static void setHeightHint(ToolBar tb, int heightHint) {
		// The hint goes on the parent's GridData; other layout data is left unchanged, but the
		// shell is still laid out again.
		Object layoutData = tb.getParent().getLayoutData();
		if (layoutData instanceof GridData) {
			((GridData) layoutData).heightHint = heightHint;
		}
		tb.getParent().redraw();
		appWindow.getShell().layout(true, true);
		appWindow.refreshLayout();
	}

	private static void setVisibility(boolean visible) {
		// Store the visibility state in the preferences.
		saveShellVisibility(visible);
		// First we save the window bounds.
		Rectangle b = appWindow.getShell().getFullScreen() ? null : appWindow.getShell().getBounds();
		// Older Macs dispose the items and swap the native view while hidden; the next show swaps
		// it back and repopulates the items.
		if (!visible && onMac && !onModernMac) {
			disposeItems(toolBar);
			toolBarSuspended = true;
			swapView(false);
		} else if (visible && toolBarSuspended) {
			toolBarSuspended = false;
			swapView(true);
			disposeItems(toolBar);
			populateItems(toolBar);
		}
		toolBar.setVisible(visible);
		// Restore the window bounds.
		if (b != null) {
			appWindow.getShell().setBounds(b);
		}
		// Apply the height hint and force a layout().
		int hint = visible ? SWT.DEFAULT : SwtUtils.scaleX(onMac ? 0 : 5);
		setHeightHint(toolBar, hint);

		if (appWindow.getTabManager() != null) {
			appWindow.getTabManager().redraw();
		}
	}

    public static boolean isToolBarVisible() {
        if (toolBar == null || toolBar.isDisposed()) {
            return false;
        }
        return toolBar.isVisible();
	}

	/**
	 * Toggles the visibility of the toolbar.
	 */
	public static void toggleVisibility() {
		if (toolBar == null || toolBar.isDisposed()) {
			return;
		}
        // Redraw is turned off only on non-Windows platforms, but it is turned back on everywhere.
        if (!onWindows) {
            toolBar.setRedraw(false);
        }
        setVisibility(!toolBar.isVisible());
		toolBar.setRedraw(true);
		// Hiding shows a dismissible notice naming the shortcut that brings the toolbar back.
		if (!toolBar.isVisible()) {
			NotificationManager.INSTANCE.showDismissible(appWindow.getShell(),
					NotificationType.INFO, "The global toolbar has been hidden and can be re-enabled through the View menu, or using the shortcut " + CommandId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.formatFirstKeyCombination());
		}
	}

	/**
	 * Saves the toolbar visibility state in the preferences.
	 */
	private static void saveShellVisibility(boolean visible) {
        // The stored flag is the inverse of visibility; with no stored value, loadSettings
        // defaults to false, which means the toolbar is shown.
        AppPreferences.getInstance().getState().setBoolean("AppWindow.shell.", !visible);
	}

	/**
	 * Loads the toolbar icon settings and returns whether the toolbar is visible.
	 */
	private static boolean loadSettings() {
		// Sets the icon size and label flags and returns the toolbar's visibility; it does not
		// touch the toolbar itself.
		ToolbarIconSettings.setIconSize(IconSize.fromInt(AppPreferences.getInstance().getToolbarIconSize()));
		ToolbarIconSettings.setTextVisible(AppPreferences.getInstance().getToolbarShowLabels());
		return !AppPreferences.getInstance().getState()
				.getBoolean("AppWindow.shell.", false);
	}

	/**
	 * Reloads the toolbar settings from the preferences.
	 */
	public static void reloadSettings() {
		// Only the static settings change; existing items keep their appearance until the next
		// rebuild.
		loadSettings();
	}

	/**
	 * Swaps the MacOS 'view' field in the toolbar container with that in the
	 * toolbar.
	 *
	 * @param restore if true, restore the toolbar 'view' otherwise set the toolbar
	 *               'view' to the container 'view'
	 */
	@SuppressWarnings("restriction")
	private static void swapView(boolean restore) {
		// A no-op when the toolbar is missing or disposed, or when not on an older Mac.
		if (toolBar == null || toolBar.isDisposed() || !onMac || onModernMac) {
			return; // Only on Mac versions other than Monterey, Ventura and Sonoma
		}
		try {
			// On hide, keeps the toolbar's own view and gives the toolbar the holder's view; on
			// restore, puts the saved view back and clears it so that a second restore does
			// nothing.
			if (!restore) {
				Field field = Control.class.getDeclaredField("view");
				field.setAccessible(true);
				savedView = field.get(toolBar);
				Object v = field.get(toolBarHolder);
				FieldUtils.writeField(toolBar, "view", v);
			} else if (savedView != null) {
				FieldUtils.writeField(toolBar, "view", savedView);
				savedView = null;
			}
		} catch (Exception e) {
			// Don't care
		}
	}

	/**
	 * Shows custom tooltips, mostly for greyed-out tool items.
	 */
	static void showTooltip(MouseEvent e) {
		// Any earlier popup is removed first, so at most one is shown; nothing appears over
		// separators or over items without an itemInfo entry.
		hideTooltip();
		ToolItem item = toolBar.getItem(new Point(e.x, e.y));
		if (item != null) {
			String txt = tooltipTextFor(item);
			if (txt != null) {
				tooltip = new InfoPopup(toolBar.toDisplay(e.x, e.y),
						toolBar.getShell(), txt,
						!item.isEnabled());
			}
		}
	}

	private static String tooltipTextFor(ToolItem p_item) {
		FeatureHolder featureHolder = (FeatureHolder) itemInfo.get(p_item);
		if (featureHolder == null) {
			return null;
		}
		FeatureRegistry feature = featureHolder.getProvider();
		Feature appFeature = featureHolder.getAppFeature();
		// An enabled item shows just the feature's tooltip text; a disabled one also gets a
		// sentence naming the minimum edition that enables its feature.
		return feature.getToolTipText() + (p_item.isEnabled() ? ""
				: ".\n\nThis tool is available from DataForge "
						+ appFeature.minimumEnablingEdition().displayString() + ".");
	}

	/**
	 * Hides the custom tooltip.
	 */
	public static void hideTooltip() {
		if (tooltip != null) {
			tooltip.dispose();
		}
	}

	/**
	 * Determines whether a given feature should be shown as locked in the toolbar.
	 */
	private static boolean isFeatureLocked(Feature p_feature) {
		// Only the empty variant ever locks. Within it, a feature is locked when the license
		// isLicensed or the feature is not available; for example, an unavailable feature on an
		// unlicensed license is locked.
		return toolbarVariant.equals("")
				&& (AppInfo.getLicense().isLicensed() || !AppInfo.hasFeature(p_feature));
	}

	/**
	 * Change global toolbar icon size.
	 *
	 * @param size the new icon size
	 */
	public static void setIconSize(IconSize size) {
		// Rebuilds immediately, so the toolbar must already exist.
		ToolbarIconSettings.setIconSize(size);
		rebuildToolBar();
	}

	/** Returns the IconSize for the toolbar. */
	public static IconSize getIconSize() {
		return ToolbarIconSettings.iconSize;
	}

	/**
	 * Change global toolbar labels visibility.
	 *
	 * @param showLabels - toggle labels visibility
	 */
	public static void setShowLabels(boolean showLabels) {
		// Also rebuilds immediately, so it needs attach to have run.
		ToolbarIconSettings.setTextVisible(showLabels);
		rebuildToolBar();
	}

	public static boolean isShowLabels() {
		return ToolbarIconSettings.isTextVisible();
	}
}

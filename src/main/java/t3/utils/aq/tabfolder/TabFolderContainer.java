/*
 * Lays out the tab folders of one shell as a tree of split panes and keeps that tree, its tabs and
 * the window bounds in session state. The constructor registers listener factories, which
 * attachListeners applies to each folder when initFolder creates it. Tab operations (add, move,
 * split, detach, remove) change the widget tree, then call persistState and notifyChanged.
 * removeTab disposes empty folders and collapses empty or single-child sashes. On save,
 * serializeSash walks the tree from rootSash into nested maps. On restore, deserializeSash
 * rebuilds it, and each tab's content is created later through a deferred task while a progress
 * view is on top.
 */
package t3.utils.aq.tabfolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ContentFactory;
import app.utils.ArrayUtils;
import app.utils.CTabFolderCloseListener;
import app.utils.ExceptionUtils;
import app.utils.Platform;
import app.utils.Refreshable;
import app.utils.StateMap;
import t3.utils.state.SessionManager;
import t3.utils.state.StateContext;
import t3.utils.state.StateSection;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutRegistry;
import app.utils.gui.PageTraversalTab;
import app.utils.gui.ColorUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;

/**
 * Manages the tab folders of one shell, arranged in nested sash forms,
 * and saves and restores their layout and tabs.
 */
public abstract class TabFolderContainer {
	
	private static final boolean verbose = true;
	/**
	 * Static registry with one container per shell, filled at the end of the constructor; a second
	 * container built on the same shell replaces the first entry.
	 */
	private static HashMap<Shell, TabFolderContainer> managersByShell = new HashMap<>();
	private final Composite rootComposite;
	/**
	 * Every sash made through createSash or restored by deserializeSash, so removeTab can find
	 * empty or redundant sashes; disposed ones are dropped there.
	 */
	private List<SplitPane> sashes = new ArrayList<>();
	/**
	 * Folders managed by this container, in creation order; getActiveFolder falls back to the
	 * first non-disposed one.
	 */
	final List<ContainerTabFolder> folders = new ArrayList<>();
	private final ContainerRegistration stateHolder = new ContainerRegistration(this);
	/**
	 * Last tab set through setActiveTab; getActiveFolder uses it when focus is outside every
	 * folder, and removeTab clears it when that tab goes.
	 */
	private ContainerTabItem activeTab = null;
	private SplitPane rootSash;
	@Deprecated
	final List deprecatedFolders = new ArrayList<>();
	/**
	 * Applied to folders created by detachTab, and by deserializeFolder when the shell has no menu
	 * bar.
	 */
	private final Consumer folderInitializer;
	/**
	 * Non-null only while this container was built for a restored session; its StackLayout shows
	 * either the progress view or rootComposite.
	 */
	private Composite restoreContainer = null;
	private StackLayout restoreLayout = null;
	Label restoreLabel;
	ProgressBar restoreProgress;
	private Timer restoreTimer;
	static boolean restoreFlag = false;
	/**
	 * Set by cancelRestore; deserializeFolder stops adding tabs once it is true, and deferred tab
	 * loads then mark split tabs pending.
	 */
	private boolean restoreCancelled;
	/**
	 * Listener factories kept so that folders created later get the same listeners as existing
	 * ones; each list is applied in attachListeners.
	 */
	private List<SelectionListenerFactory> selectionListeners = new ArrayList<>();
	private List<FocusListenerFactory> focusListeners = new ArrayList<>();
	private List<MouseListenerFactory> mouseListeners = new ArrayList<>();
	private List<FolderListenerFactory> listenerPairs = new ArrayList<>();
	private List<PaintListenerFactory> paintListeners = new ArrayList<>();
	private List<CTabListenerFactory> ctabListeners = new ArrayList<>();
	private List<TabMapper> shellListeners = new ArrayList<>();
	private List<DisposeListenerFactory> disposeListeners = new ArrayList<>();
	private List<TabInitializer> tabBindings = new ArrayList<>();
	List<TabDisposeListenerFactory> tabDisposeBindings = new ArrayList<>();
	
	/**
	 * Creates a stackable content area based on the given parent composite.
	 *
	 * @param parent            the root composite
	 * @param folderInitializer a hook that configures newly created tab folders
	 */
	protected TabFolderContainer(Composite parent, Consumer<ContainerTabFolder> folderInitializer) {
		this.folderInitializer = folderInitializer;
		StateSection section = Stateful.getCurrentSection();
		// Only the primary and undocked composite section types get the progress overlay; any
		// other section, or none, puts rootComposite straight into parent.
		if (section != null && (section.getType().equals("PrimaryDTabFolderComposite") || section.getType().equals("UndockedDTabFolderComposite"))) {
			// while a session is restored, a progress view is stacked above the real content
			restoreContainer = new Composite(parent, SWT.NONE);
			this.restoreContainer.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
			this.restoreLayout = new StackLayout();
			this.restoreContainer.setLayout(this.restoreLayout);
			this.rootComposite = new Composite(this.restoreContainer, SWT.NONE);
			// The cancel shortcut works only until restore is cancelled; the bound action returns
			// false.
			ShortcutRegistry.INSTANCE.getShortcutTable().createForBinding(CommandId.SESSION_RESTORE_CANCEL).enabledWhen(() -> !this.restoreCancelled).bind(() -> {
				this.cancelRestore();
				return false;
			});
			Composite created = this.createRestoreControl(this.restoreContainer);
			this.restoreLayout.topControl = created;
			// The timer runs on a daemon thread, so it never keeps the JVM alive;
			// RestoreProgressTask first runs after 100 ms, then every 50 ms, until endRestore or
			// root disposal cancels it.
			this.restoreTimer = new Timer("Restoration Progress Timer", true);
			this.restoreTimer.scheduleAtFixedRate(new RestoreProgressTask(this, created), 100L, 50L);
			this.rootComposite.addDisposeListener(event -> this.restoreTimer.cancel());
		} else {
			this.rootComposite = new Composite(parent, SWT.NONE);
		}
		// Disposing the root also disposes the registration held in stateHolder.
		this.rootComposite.addDisposeListener(event -> this.stateHolder.dispose());
		this.rootComposite.setLayout(GridLayoutBuilder.defaultBuilder().build());
		this.rootComposite.setLayoutData(GridDataBuilder.fillBuilder().grab(true, true).build());
		Shell shell = this.rootComposite.getShell();
		// The root sash is created before any listener factory is registered; this is harmless
		// because createSash makes no folder.
		this.rootSash = this.createSash(this.rootComposite, SWT.HORIZONTAL);
		this.rootSash.setLayoutData(GridDataBuilder.fillBuilder().grab(true, true).build());
		// These factories are stored now, while folders is still empty, and are applied later by
		// attachListeners as each folder is created.
		this.addSelectionListener((SelectionListenerFactory) folder -> new TabActivateListener(this, shell));
		this.addFocusListener((FocusListenerFactory) folder -> new FolderFocusListener(this));
		this.addMouseListener((MouseListenerFactory) folder -> new TabMouseListener(this, folder));
		// One shared listener for every tab: when a tab is disposed while the main window is open,
		// the current state is saved and the UI refreshed.
		DisposeListener listener = event -> {
			if (AppWindow.getInstance().isOpen()) {
				this.saveCurrentState();
				this.updateUi(false, false);
			}
		};
		this.addTabDisposeBinding((TabDisposeListenerFactory) tab -> listener);
		// The listener is registered for an event type given as a raw number rather than a named
		// SWT constant.
		this.addListenerPair((FolderListenerFactory) folder -> new Pair(35, new TabMenuListener(this, folder)));
		this.addPaintListener((PaintListenerFactory) folder -> event -> TabPainter.paintTabColors(folder, event));
		this.addCTabListener((CTabListenerFactory) folder -> new CTabFolderCloseListener());
		this.addShellListener2((TabMapper) folder -> new ShellCloseListener(this, folder));
		this.addListenerPair((FolderListenerFactory) folder -> new Pair(11, (Listener) event -> folder.getContainer().persistState()));
		// Because each folder's dispose listener calls removeFolder, disposing a folder takes it
		// out of folders straight away; removeTab relies on this.
		this.addDisposeListener2((DisposeListenerFactory) folder -> event -> this.removeFolder(folder));
		managersByShell.put(this.rootComposite.getShell(), this);
	}
	
	public abstract void notifyChanged();
	
	/**
	 * Does nothing for containers built without the progress overlay. Otherwise it stops the
	 * timer, shows rootComposite and relayouts; outside macOS, redraw is switched off for the
	 * relayout and switched back on through SwtUtils.runWithoutRedraw.
	 */
	protected void endRestore() {
		if (this.restoreContainer != null) {
			this.restoreTimer.cancel();
			this.restoreLayout.topControl = this.rootComposite;
			if (!Platform.isMac()) {
				this.restoreContainer.setRedraw(false);
			}
			this.restoreContainer.layout(true, true);
			if (!Platform.isMac()) {
				SwtUtils.runWithoutRedraw(this.restoreContainer, (Runnable) () -> this.restoreContainer.setRedraw(true));
			}
		}
	}
	
	/**
	 * Builds the progress view: a footer row with a fixed 150-pixel bar ranging 0..100, a status
	 * label and an abort button, placed at the bottom of a filling composite.
	 */
	private Composite createRestoreControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		content.setLayout(GridLayoutBuilder.builderEqual().columns(1).build());
		Composite footer = new Composite(content, SWT.NONE);
		footer.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.BOTTOM).span(1, 1).grab(true, true).build());
		footer.setLayout(GridLayoutBuilder.builderEqual().columns(3).equalWidth(false).spacing(8, 0).margins(0, 0).insets(0, 0, 0, 0).build());
		this.restoreProgress = new ProgressBar(footer, SWT.HORIZONTAL);
		this.restoreProgress.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.CENTER).size(150, -1).span(1, 1).grab(false, false).build());
		this.restoreProgress.setVisible(true);
		this.restoreProgress.setMinimum(0);
		this.restoreProgress.setMaximum(100);
		this.restoreLabel = new Label(footer, SWT.NONE);
		this.restoreLabel.setLayoutData(GridDataBuilder.builder().alignment(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).build());
		this.restoreLabel.setText("Restoring tabs ...");
		ToolBar toolBar = new ToolBar(footer, SWT.FLAT | SWT.LEFT);
		ToolItem abortItem = new ToolItem(toolBar, SWT.NONE);
		abortItem.setToolTipText("Abort Session Restore");
		abortItem.setImage(ImageRegistry.get(IconName.Cancel));
		abortItem.addSelectionListener(new CancelRestoreListener(this));
		return content;
	}
	
	/**
	 * Only sets the flag; the restore loops and deferred tab loads check it themselves.
	 */
	protected void cancelRestore() {
		this.restoreCancelled = true;
	}
	
	/**
	 * Before saving, focus inside the active content is reset if it supports page traversal, and
	 * it is refreshed if it is Refreshable.
	 */
	protected void saveCurrentState() {
		AbstractTabContent activeContent = this.getActiveContent();
		if (activeContent instanceof PageTraversalTab) {
			((PageTraversalTab) activeContent).resetFocusTab();
		}
		if (activeContent instanceof Refreshable) {
			((Refreshable) activeContent).refresh();
		}
		this.persistState();
	}
	
	protected abstract Shell getWindowShell();
	
	public abstract void updateUi(boolean createEditorArea, boolean editorDirty);
	
	/**
	 * The base class has no default folder; with null, isNotSameFolder never blocks a move.
	 */
	protected ContainerTabFolder findDefaultFolder() {
		return null;
	}
	
	/**
	 * Creates a new folder in the root sash.
	 *
	 * @return the new folder
	 */
	protected ContainerTabFolder createRootFolder() {
		return this.buildFolder(this.rootSash);
	}
	
	/**
	 * Adds a new folder and preserves the proportions of the parent sash
	 */
	private ContainerTabFolder buildFolder(SplitPane parentSash) {
		int[] weights = TabPainter.computeWeights(parentSash);
		ContainerTabFolder result = createFolder(parentSash);
		parentSash.setWeights(weights);
		return result;
	}
	
	public ContainerTabItem addTabAt(ContainerTabFolder folder, int index, boolean canBeRenamed) {
		// Tabs may only be added to folders this container manages; a folder of another container
		// is rejected.
		if (!folders.contains(folder)) {
			throw new IllegalArgumentException("Parent CTabFolder does not belong here");
		}
		// A negative index means append, e.g. -1 on a folder with 3 items gives index 3.
		if (index < 0) {
			index = folder.getItemCount();
		}
		debugReport();
		ContainerTabItem item = new ContainerTabItem(folder, index, canBeRenamed);
		// Runs every registered tab initializer and dispose binding, including the shared
		// save-on-dispose listener from the constructor.
		this.bindTab(item);
		this.notifyChanged();
		item.addDisposeListener(event -> this.notifyChanged());
		return item;
	}
	
	public ContainerTabItem addTabAtEnd(ContainerTabFolder folder) {
		return this.addTabAt(folder, -1, true);
	}
	
	public ContainerTabItem addTab(ContainerTabFolder folder, boolean canBeRenamed) {
		return this.addTabAt(folder, -1, canBeRenamed);
	}
	
	/**
	 * Tidies the layout after a tab is gone: it drops empty folders, then simplifies the sash
	 * tree, then relayouts and saves.
	 */
	protected void removeTab(ContainerTabItem tab) {
		if (activeTab == tab) {
			activeTab = null;
		}
		// Empty, unpinned folders are disposed only while at least two folders remain, so the last
		// folder survives even when empty.
		for (int i = 0; i < folders.size() && folders.size() >= 2; i++) {
			ContainerTabFolder folder = folders.get(i);
			if (!folder.isPinned() && !folder.isDisposed() && folder.getItemCount() < 1) {
				folder.dispose();
				// Disposal fires the folder's dispose listener, which removes it from folders at
				// once; stepping back keeps the next folder from being skipped.
				i--;
			}
		}
		// Removes any disposed folders the dispose listeners left in place.
		folders.removeIf((Predicate<ContainerTabFolder>) Widget::isDisposed);
		int previousSize = -1;
		// Repeats until a pass disposes no sash. For example, sash A holds only sash B, and B's
		// last folder was disposed: pass one disposes B, which leaves all of A's children
		// disposed, so pass two disposes A.
		while (previousSize != sashes.size()) {
			previousSize = sashes.size();
			// dispose sashes whose children are all disposed
			sashes.stream().filter(sash -> !sash.isDisposed()).filter(sash -> Arrays.asList(sash.getChildren()).stream().allMatch(Widget::isDisposed)).forEach(new EmptySashDisposer(this));
			// collapse nested sashes that only hold a single sash
			sashes.stream().filter(sash -> !sash.isDisposed()).filter(sash -> sash.getParent() != rootComposite).filter(sash -> sash.getChildren().length == 1).filter(sash -> sash.getChildren()[0] instanceof SplitPane).forEach(sash -> {
				// The sash is replaced by its only child. The grandparent's weights are read
				// first; after reparenting and disposal it has the same number of children again,
				// so the same weights fit.
				Composite parent = sash.getParent();
				int[] weights = null;
				if (parent instanceof SplitPane) {
					weights = ((SplitPane) parent).getWeights();
				}
				SplitPane child = (SplitPane) sash.getChildren()[0];
				child.setParent(parent);
				// The child takes the sash's place in the grandparent's order before the sash is
				// disposed.
				child.moveBelow(sash);
				sash.dispose();
				if (weights != null) {
					((SplitPane) parent).setWeights(weights);
				}
			});
			sashes.removeIf((Predicate<SplitPane>) Widget::isDisposed);
		}
		// Each remaining sash is laid out again, because children changed or moved.
		sashes.forEach((Consumer<SplitPane>) Composite::layout);
		debugReport();
		persistState();
	}
	
	/**
	 * Goes through each container and brings its shell forward, stopping at the first whose tabs
	 * are not all saved. On a false result, that container's shell is the last one activated.
	 */
	public static boolean allClean() {
		for (TabFolderContainer mgr : managersByShell.values()) {
			if (!SwtUtils.isDisposedOrNull(mgr.getShell())) {
				mgr.getShell().setActive();
			}
			if (!ArrayUtils.allSaved(mgr.getAllTabs())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns false only for index 0 in the container's own default folder. With no default
	 * folder, as in this base class, it returns true.
	 */
	private boolean isNotSameFolder(ContainerTabFolder folder, int index) {
		ContainerTabFolder defaultFolder = folder.getContainer().findDefaultFolder();
		return defaultFolder == null || folder != defaultFolder || index != 0;
	}
	
	/**
	 * After the move, the target's shell and container become active, and both the target
	 * container and this one are saved and notified, since the tab may have crossed windows.
	 */
	public void moveTab(ContainerTabItem tab, ContainerTabFolder targetFolder, int targetIndex) {
		if (!isNotSameFolder(targetFolder, targetIndex)) {
			return;
		}
		tab.moveTo(targetFolder, targetIndex);
		this.updateUi(false, false);
		SwtUtils.activate(targetFolder.getShell());
		AppWindow.getInstance().setActiveContainer(targetFolder.getContainer());
		targetFolder.getContainer().persistState();
		targetFolder.getContainer().notifyChanged();
		notifyChanged();
	}
	
	/**
	 * The given bounds describe the client area; computeTrim enlarges them to outer shell bounds.
	 * With null bounds the shell keeps its default size.
	 */
	protected Shell createShell(Rectangle bounds) {
		Shell shell = new Shell(this.rootSash.getDisplay(), SWT.SHELL_TRIM);
		shell.setImages(Window.getDefaultImages());
		shell.setText(rootSash.getShell().getText());
		shell.setLayout(new GridLayout());
		if (bounds != null) {
			shell.setBounds(shell.computeTrim(bounds.x, bounds.y, bounds.width, bounds.height));
		}
		return shell;
	}
	
	/**
	 * Opens a new undocked window holding only this tab. By default it covers the tab content's
	 * current screen rectangle.
	 */
	public void detachTab(ContainerTabItem tab, Point mouseCursorOnDrop) {
		Display display = this.rootSash.getDisplay();
		Control content = tab.getControl();
		Rectangle screenBounds = display.map(tab.getFolder(), null, content.getBounds());
		// When dropped at a point, the window is centred on the cursor using the tab header size,
		// e.g. cursor (500,300) and header 120x30 give x=440, y=285.
		if (mouseCursorOnDrop != null) {
			Rectangle tabBounds = tab.getBounds();
			screenBounds.x = mouseCursorOnDrop.x - tabBounds.width / 2;
			screenBounds.y = mouseCursorOnDrop.y - tabBounds.height / 2;
		}
		Control previousFocusChild = display.getFocusControl();
		Shell shell = this.createShell(screenBounds);
		ContainerTabFolder folder = new UndockedTabFolderContainer(shell, this.folderInitializer).getFolder();
		tab.setFolder(folder);
		this.folderInitializer.accept(folder);
		shell.open();
		this.updateUi(false, false);
		SwtUtils.activate(shell);
		if (getActiveFolder() != null) {
			AppWindow.getInstance().setActiveContainer(getActiveFolder().getContainer());
		}
		// Focus goes back to the previously focused control only if that control now sits in the
		// new shell, i.e. it moved with the tab.
		if (previousFocusChild != null && !previousFocusChild.isDisposed() && previousFocusChild.getShell() == shell) {
			previousFocusChild.setFocus();
		}
		// Detaching by drag-and-drop skips the save here.
		if (mouseCursorOnDrop == null) {
			this.persistState();
		}
		notifyChanged();
	}
	
	/**
	 * Tabs are collected before any is disposed, so disposal callbacks don't run while folders is
	 * being walked.
	 */
	protected void disposeAllTabs() {
		List<ContainerTabItem> tabs = new ArrayList<>();
		for (ContainerTabFolder folder : folders) {
			if (folder.isDisposed()) {
				continue;
			}
			Collections.addAll(tabs, folder.getTabs());
		}
		for (ContainerTabItem tab : tabs) {
			tab.dispose();
		}
	}
	
	/**
	 * Moves the tab into a new folder next to its current one. If orientation matches the parent
	 * sash, the new folder is added as a sibling just after the current folder. Otherwise a child
	 * sash with that orientation takes the current folder's place, holding it and the new folder.
	 */
	public void splitTab(ContainerTabItem tabToSplit, int orientation) {
		ContainerTabFolder curFolder = tabToSplit.getFolder();
		Composite parent = curFolder.getParent();
		ContainerTabFolder newFolder = null;
		if (parent instanceof SplitPane) {
			SplitPane curSash = (SplitPane) parent;
			if (orientation == curSash.getOrientation()) {
				newFolder = this.buildFolder(curSash);
				newFolder.moveBelow(curFolder);
			} else {
				// The outer sash keeps its child count, because the current folder is replaced by
				// the child sash, so its saved weights can be reapplied.
				int[] weights = curSash.getWeights();
				SplitPane childSash = this.createSash(curSash, orientation);
				childSash.moveAbove(curFolder);
				curFolder.setParent(childSash);
				newFolder = this.buildFolder(childSash);
				curSash.setWeights(weights);
			}
			if (newFolder != null) {
				tabToSplit.setFolder(newFolder);
				this.notifyChanged();
			} else {
				Logger.error("Something went wrong...");
			}
			this.persistState();
		} else {
			Logger.error("Unexpected: folder of tabToSplit is not in a DpiSashForm");
		}
	}
	
	public void debugReport() {
		boolean debug = false;
		if (debug && Logger.getLevel().compareTo(Level.DEBUG) >= 0) {
			StringBuilder builder = new StringBuilder();
			builder.append("Report for " + getClass() + "." + this.hashCode() + "\n");
			builder.append("Sashes:\n");
			this.sashes.forEach((Consumer<SplitPane>) sash -> {
				builder.append("\t in " + sash + " --> " + Arrays.asList(sash.getChildren()) + "\n");
			});
			builder.append("Folders:\n");
			this.folders.forEach((Consumer<ContainerTabFolder>) folder -> {
				builder.append("\t in " + folder + " --> " + Arrays.asList(folder.getTabs()).stream().map(tab -> tab.isDisposed() ? "*disposed" : tab.getText()).collect(Collectors.toList()) + "\n");
			});
			Logger.debug(builder);
		}
	}
	
	void setActiveTab(ContainerTabItem item) {
		this.activeTab = item;
	}
	
	/**
	 * Must run on the UI thread, since Display.getCurrent() is null elsewhere. It tries three
	 * sources in turn: the nearest managed folder among the focus control's ancestors, the folder
	 * of activeTab if both are alive, and the first non-disposed folder; it returns null if none
	 * exists or the container is disposed.
	 */
	public ContainerTabFolder getActiveFolder() {
		if (this.isDisposed()) {
			return null;
		}
		Control ctrl = Display.getCurrent().getFocusControl();
		while (ctrl != null) {
			if (ctrl instanceof ContainerTabFolder && this.folders.contains(ctrl)) {
				return (ContainerTabFolder) ctrl;
			}
			ctrl = ctrl.getParent();
		}
		if (this.activeTab != null && !this.activeTab.isDisposed() && !this.activeTab.getFolder().isDisposed()) {
			return this.activeTab.getFolder();
		}
		for (ContainerTabFolder folder : this.folders) {
			if (folder.isDisposed()) {
				continue;
			}
			return folder;
		}
		return null;
	}
	
	/**
	 * Returns the content of the active tab, but only if it is an instance of the given class.
	 *
	 * @param ofInstance the class the active content is tested against
	 * @return the active content if it is an instance of `ofInstance`; otherwise null
	 */
	public Object getContentOfType(Class ofInstance) {
		AbstractTabContent activeContent = this.getActiveContent();
		if (ofInstance.isInstance(activeContent)) {
			return activeContent;
		}
		return null;
	}
	
	/**
	 * Folders that are disposed or null are skipped when counting.
	 */
	public int countTabs() {
		int tabCount = 0;
		for (ContainerTabFolder folder : this.folders) {
			if (SwtUtils.isDisposedOrNull(folder)) {
				continue;
			}
			tabCount += folder.getItemCount();
		}
		return tabCount;
	}
	
	public ContainerTabItem getActiveTabItem() {
		ContainerTabFolder folder = this.getActiveFolder();
		return folder == null ? null : folder.getSelectedTab();
	}
	
	/**
	 * Goes through getActiveFolder and that folder's selected tab.
	 */
	public AbstractTabContent getActiveContent() {
		ContainerTabItem item = getActiveTabItem();
		// A disposed selected tab, or one whose content is disposed, counts as no active content.
		return item == null || item.isDisposed() || item.getContent() == null || item.getContent().isDisposed() ? null : item.getContent();
	}
	
	/**
	 * Contents are compared by identity, and the first match in folder order wins; null means no
	 * live tab holds this content.
	 */
	public ContainerTabItem findTab(AbstractTabContent content) {
		for (ContainerTabFolder folder : this.folders) {
			if (folder.isDisposed()) {
				continue;
			}
			for (ContainerTabItem item : folder.getTabs()) {
				if (item.isDisposed()) {
					continue;
				}
				if (item.getContent() == content) {
					return item;
				}
			}
		}
		return null;
	}
	
	/**
	 * Unlike countTabs and findTab, this does not skip disposed folders or tabs.
	 */
	public ContainerTabItem[] getAllTabs() {
		List<ContainerTabItem> result = new ArrayList<>();
		this.folders.forEach((Consumer<ContainerTabFolder>) folder -> {
			result.addAll(Arrays.asList(folder.getTabs()));
		});
		return result.toArray(new ContainerTabItem[result.size()]);
	}
	
	/**
	 * Selecting also saves state through saveCurrentState, so the active content is refreshed
	 * first.
	 */
	public void selectTab(ContainerTabItem item) {
		item.getFolder().setSelection(item);
		this.saveCurrentState();
	}
	
	public void selectContent(AbstractTabContent content) {
		ContainerTabItem item = this.findTab(content);
		if (item != null) {
			this.selectTab(item);
		}
	}
	
	/**
	 * Each add method stores its factory and applies it to current folders, so each folder,
	 * existing or created later, gets one listener from every factory.
	 */
	public void addSelectionListener(SelectionListenerFactory factory) {
		this.selectionListeners.add(factory);
		this.folders.forEach((Consumer<ContainerTabFolder>) folder -> folder.addSelectionListener((SelectionListener) factory.apply(folder)));
	}
	
	public void addFocusListener(FocusListenerFactory factory) {
		this.focusListeners.add(factory);
		this.folders.forEach((Consumer<ContainerTabFolder>) folder -> folder.addFocusListener((FocusListener) factory.apply(folder)));
	}
	
	public void addMouseListener(MouseListenerFactory factory) {
		this.mouseListeners.add(factory);
		this.folders.forEach((Consumer<ContainerTabFolder>) folder -> folder.addMouseListener((MouseListener) factory.apply(folder)));
	}
	
	public void addListenerPair(FolderListenerFactory factory) {
		this.listenerPairs.add(factory);
		this.folders.forEach((Consumer<ContainerTabFolder>) folder -> {
			Pair<Integer, Listener> pair = factory.apply(folder);
			folder.addListener(pair.getFirst(), pair.getSecond());
		});
	}
	
	public void addPaintListener(PaintListenerFactory factory) {
		this.paintListeners.add(factory);
		this.folders.forEach((Consumer<ContainerTabFolder>) folder -> folder.addPaintListener((PaintListener) factory.apply(folder)));
	}
	
	public void addCTabListener(CTabListenerFactory factory) {
		this.ctabListeners.add(factory);
		this.folders.forEach((Consumer<ContainerTabFolder>) folder -> folder.addCTabFolder2Listener((CTabFolder2Listener) factory.apply(folder)));
	}
	
	/**
	 * The listener goes on the folder's shell, so a shell with several folders receives one
	 * listener per folder.
	 */
	public void addShellListener2(TabMapper factory) {
		this.shellListeners.add(factory);
		this.folders.forEach((Consumer<ContainerTabFolder>) folder -> folder.getShell().addShellListener((ShellListener) factory.apply(folder)));
	}
	
	private void addDisposeListener2(DisposeListenerFactory factory) {
		this.disposeListeners.add(factory);
		this.folders.forEach((Consumer<ContainerTabFolder>) folder -> folder.addDisposeListener((DisposeListener) factory.apply(folder)));
	}
	
	/**
	 * Mirrors the add methods for one new folder; it is called only from initFolder, which also
	 * registers the folder.
	 */
	private void attachListeners(ContainerTabFolder folder) {
		this.selectionListeners.forEach((Consumer<SelectionListenerFactory>) factory -> folder.addSelectionListener(factory.apply(folder)));
		this.focusListeners.forEach((Consumer<FocusListenerFactory>) factory -> folder.addFocusListener(factory.apply(folder)));
		this.mouseListeners.forEach((Consumer<MouseListenerFactory>) factory -> folder.addMouseListener((MouseListener) factory.apply(folder)));
		this.listenerPairs.forEach((Consumer<FolderListenerFactory>) factory -> {
			Pair<Integer, Listener> pair = factory.apply(folder);
			folder.addListener(pair.getFirst(), pair.getSecond());
		});
		this.paintListeners.forEach((Consumer<PaintListenerFactory>) factory -> folder.addPaintListener((PaintListener) factory.apply(folder)));
		this.ctabListeners.forEach((Consumer<CTabListenerFactory>) factory -> folder.addCTabFolder2Listener((CTabFolder2Listener) factory.apply(folder)));
		this.shellListeners.forEach((Consumer<TabMapper>) factory -> folder.getShell().addShellListener((ShellListener) factory.apply(folder)));
		this.disposeListeners.forEach((Consumer<DisposeListenerFactory>) factory -> folder.addDisposeListener(factory.apply(folder)));
	}
	
	public void addTabBinding(TabInitializer func) {
		this.tabBindings.add(func);
	}
	
	private void addTabDisposeBinding(TabDisposeListenerFactory func) {
		this.tabDisposeBindings.add(func);
	}
	
	/**
	 * Tab bindings are not replayed on existing tabs; addTabBinding affects only tabs created
	 * afterwards.
	 */
	private void bindTab(ContainerTabItem item) {
		this.tabBindings.forEach((Consumer<TabInitializer>) item::applyBinding);
		this.tabDisposeBindings.forEach((Consumer<TabDisposeListenerFactory>) item::applyDisposeBinding);
	}
	
	public boolean isDisposed() {
		return this.rootComposite.isDisposed();
	}
	
	/**
	 * Returns null once the root composite is disposed or absent; static helpers here check for
	 * this.
	 */
	public Shell getShell() {
		if (SwtUtils.isDisposedOrNull(this.rootComposite)) {
			return null;
		}
		return this.rootComposite.getShell();
	}
	
	public ContainerRegistration getStateHolder() {
		return this.stateHolder;
	}
	
	/**
	 * Returns a copy, so callers can iterate while containers register or unregister.
	 */
	public static Collection<TabFolderContainer> getAllManagers() {
		return new ArrayList<TabFolderContainer>(managersByShell.values());
	}
	
	/**
	 * Disposed and null containers are skipped; the resulting list cannot be modified.
	 */
	public static List<ContainerTabItem> getAllOpenTabs() {
		return getAllManagers().stream().filter(Objects::nonNull).filter(ExceptionUtils.negate((Predicate<TabFolderContainer>) TabFolderContainer::isDisposed)).flatMap(m -> Arrays.stream(m.getAllTabs())).toList();
	}
	
	public static TabFolderContainer getManager(Shell shell) {
		return managersByShell.get(shell);
	}
	
	public static void redrawAll() {
		for (TabFolderContainer mgr : managersByShell.values()) {
			mgr.redraw();
		}
	}
	
	public static void unregister(Shell key) {
		managersByShell.remove(key);
	}
	
	/**
	 * A shell that fails to dispose is logged and the loop goes on; any other exception ends the
	 * loop and is logged.
	 */
	public static void disposeAllShells() {
		try {
			for (TabFolderContainer container : managersByShell.values()) {
				if (container != null) {
					Shell shell = container.getShell();
					if (!SwtUtils.isDisposedOrNull(shell)) {
						try {
							shell.dispose();
						} catch (Exception ex) {
							Logger.debug("Couldn't dispose shell: ", ex);
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.debug("Failed to dispose all shells: ", ex);
		}
	}
	
	/**
	 * Every sash must go through here or registerSash so that removeTab can later tidy it.
	 */
	protected SplitPane createSash(Composite parent, int orientation) {
		SplitPane sash = new SplitPane(parent, orientation);
		this.registerSash(sash);
		return sash;
	}
	
	private void registerSash(SplitPane sash) {
		this.sashes.add(sash);
	}
	
	/**
	 * The folder is added to folders and given all registered listeners before it is returned.
	 */
	private ContainerTabFolder createFolder(SplitPane parent) {
		ContainerTabFolder folder = new ContainerTabFolder(this, parent);
		this.initFolder(folder);
		return folder;
	}
	
	private void initFolder(ContainerTabFolder folder) {
		this.addFolder(folder);
		this.attachListeners(folder);
	}
	
	public void redraw() {
		if (SwtUtils.isDisposedOrNull(this.rootComposite)) {
			return;
		}
		this.rootComposite.redraw();
		this.folders.forEach((Consumer<ContainerTabFolder>) Control::redraw);
	}
	
	List getFolders() {
		return this.folders;
	}
	
	public void addFolder(ContainerTabFolder folder) {
		this.folders.add(folder);
	}
	
	public void removeFolder(ContainerTabFolder folder) {
		this.folders.remove(folder);
		this.persistState();
	}
	
	protected Composite getRootComposite() {
		return this.rootComposite;
	}
	
	/**
	 * While the progress overlay exists, it is the outermost control, so layout data belongs on it
	 * rather than on rootComposite.
	 */
	protected Composite getContentArea() {
		if (SwtUtils.isDisposedOrNull(this.restoreContainer)) {
			return this.rootComposite;
		}
		return this.restoreContainer;
	}
	
	/**
	 * The base class reports no split support.
	 */
	protected boolean canSplit() {
		return false;
	}
	
	public abstract boolean isMainWindow();
	
	/**
	 * Saves the window shell's bounds, full-screen and maximized flags under fixed keys; with no
	 * live shell nothing is written.
	 */
	protected void saveBounds(StateContext context) {
		Shell shell = this.getWindowShell();
		if (SwtUtils.isDisposedOrNull(shell)) {
			return;
		}
		Rectangle bounds = shell.getBounds();
		StateMap map = context.getState();
		map.put("window.bounds.x", bounds.x);
		map.put("window.bounds.y", bounds.y);
		map.put("window.bounds.width", bounds.width);
		map.put("window.bounds.height", bounds.height);
		map.put("window.fullScreen", shell.getFullScreen());
		map.put("window.maximized", shell.getMaximized());
	}
	
	/**
	 * An empty map means no saved bounds, and the shell is left alone. Otherwise all six keys must
	 * be present, since each value is unboxed. Location is always applied; maximized takes
	 * precedence over full screen, and the size is set only when neither flag is set.
	 */
	protected void restoreBounds(StateContext context) {
		StateMap map = context.getState();
		if (map.isEmpty()) {
			return;
		}
		int x = (Integer) map.get("window.bounds.x");
		int y = (Integer) map.get("window.bounds.y");
		int width = (Integer) map.get("window.bounds.width");
		int height = (Integer) map.get("window.bounds.height");
		boolean fullScreen = (Boolean) map.get("window.fullScreen");
		boolean maximized = (Boolean) map.get("window.maximized");
		Shell shell = this.getWindowShell();
		shell.setLocation(x, y);
		if (maximized) {
			shell.setMaximized(true);
		} else if (fullScreen) {
			shell.setFullScreen(true);
		} else {
			shell.setSize(width, height);
		}
		shell.requestLayout();
	}
	
	/**
	 * The whole sash tree is stored under "form"; restoreLayout reads the same key back.
	 */
	protected void saveLayout(StateSection section) {
		if (!SwtUtils.isDisposedOrNull(this.rootSash)) {
			section.put("form", this.serializeSash(this.rootSash, section));
		}
	}
	
	protected void restoreLayout(StateSection section) {
		if (!SwtUtils.isDisposedOrNull(this.rootSash)) {
			this.deserializeSash(this.rootSash, new StateMap((Map) section.get("form")));
		}
	}
	
	@SuppressWarnings("unchecked")
	private Map serializeSash(SplitPane sash, StateSection parent) {
		StateMap result = new StateMap();
		Control[] children = sash.getChildren();
		int[] weights = sash.getWeights();
		List<Map> data = new ArrayList<>();
		List<Integer> weightsList = new ArrayList<>();
		int index = 0;
		for (int i = 0; i < children.length; i++) {
			Control child = children[i];
			if (child instanceof SplitPane) {
				StateMap record = new StateMap();
				record.put("type", "form");
				record.put("form", this.serializeSash((SplitPane) child, parent));
				data.add(record.toMap());
			} else {
				// Controls that are neither sash nor folder are skipped without using a weight,
				// which is why index is kept apart from i.
				if (!(child instanceof ContainerTabFolder)) {
					continue;
				}
				StateMap record = new StateMap();
				record.put("type", "folder");
				record.put("folder", this.serializeFolder((ContainerTabFolder) child, parent));
				data.add(record.toMap());
			}
			weightsList.add(weights[index++]);
		}
		// Any orientation without the VERTICAL bit is stored as horizontal.
		result.put("orientation", (sash.getOrientation() & SWT.VERTICAL) == 0 ? "horizontal" : "vertical");
		result.put("children", data);
		result.put("weights", weightsList);
		return result.toMap();
	}
	
	/**
	 * Creates all children first, applies the weights, then restores each child's content.
	 */
	@SuppressWarnings("unchecked")
	private void deserializeSash(SplitPane sash, StateMap data) {
		// Only the exact value "vertical" yields a vertical sash; anything else, including a
		// missing value, gives horizontal.
		sash.setOrientation("vertical".equals(data.get("orientation")) ? SWT.VERTICAL : SWT.HORIZONTAL);
		List<Map> children = (List<Map>) data.get("children");
		List<Pair<Control, StateMap>> postponedLoadList = new ArrayList<>();
		// All child widgets are created before weights are set, so the sash has its full child
		// count when setWeights runs.
		for (Map child : children) {
			StateMap entry = new StateMap(child);
			String type = (String) entry.get("type");
			if ("form".equals(type)) {
				StateMap subform = new StateMap((Map) entry.get("form"));
				// Nested sashes start horizontal; the recursive call sets their stored
				// orientation.
				postponedLoadList.add(Pair.create(new SplitPane(sash, SWT.HORIZONTAL), subform));
			} else if ("folder".equals(type)) {
				StateMap folder = new StateMap((Map) entry.get("folder"));
				postponedLoadList.add(Pair.create(new ContainerTabFolder(this, sash), folder));
			}
		}
		List<Integer> weightsList = (List<Integer>) data.get("weights");
		int[] weights = new int[weightsList.size()];
		for (int i = 0; i < weightsList.size(); i++) {
			weights[i] = weightsList.get(i);
		}
		sash.setWeights(weights);
		// Children are registered, given listeners and filled only after the weights are set,
		// depth first in stored order.
		for (Pair<Control, StateMap> pair : postponedLoadList) {
			Control child = pair.getFirst();
			StateMap entry = pair.getSecond();
			if (child instanceof SplitPane) {
				this.registerSash((SplitPane) child);
				this.deserializeSash((SplitPane) child, entry);
			} else if (child instanceof ContainerTabFolder) {
				this.initFolder((ContainerTabFolder) child);
				this.deserializeFolder((ContainerTabFolder) child, entry);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private Map serializeFolder(ContainerTabFolder folder, StateSection parent) {
		StateMap result = new StateMap();
		result.put("tabs", Arrays.asList(folder.getTabs()).stream().filter(tab -> this.isValidTab(tab)).map(tab -> this.serializeTab(tab, parent, tab == folder.getSelectedTab())).collect(Collectors.toList()));
		return result.toMap();
	}
	
	private boolean isValidTab(ContainerTabItem tab) {
		return !SwtUtils.isDisposedOrNull(tab) && tab.getContent() != null;
	}
	
	@SuppressWarnings("unchecked")
	private void deserializeFolder(ContainerTabFolder folder, StateMap data) {
		// The folder initializer runs here only when the shell has no menu bar yet.
		if (folder.getShell().getMenuBar() == null) {
			this.folderInitializer.accept(folder);
		}
		folder.addSelectionListener(new RestoredTabSelectionListener(this));
		List<Map> tabs = (List<Map>) data.get("tabs");
		for (Map tab : tabs) {
			// After a cancel, the remaining tabs of this folder are not created at all.
			if (this.restoreCancelled) {
				break;
			}
			this.addTabFromState(folder, new StateMap(tab), true);
		}
	}
	
	/**
	 * The state node must hold canBeRenamed, since it is unboxed; a missing value throws.
	 */
	public void addTabFromState(ContainerTabFolder targetFolder, StateMap stateNode, boolean split) {
		ContainerTabItem tab = this.addTab(targetFolder, (Boolean) stateNode.get("canBeRenamed"));
		this.deserializeTab(tab, stateNode, split);
	}
	
	/**
	 * The tab's fields are added to the map returned by the content's own serialize. Style ranges
	 * are flattened into indexed keys: two ranges give rangesLength 2 plus start0, length0,
	 * fontStyle0, start1, length1, fontStyle1. The colour is stored as an int only when set.
	 */
	private Map serializeTab(ContainerTabItem tab, StateSection parent, boolean selected) {
		Map dataMap = tab.getContent().serialize(parent);
		StyleRange[] ranges = tab.getStyleRanges();
		int l = ranges == null ? 0 : ranges.length;
		dataMap.put("rangesLength", l);
		for (int i = 0; i < l; ++i) {
			dataMap.put("start" + i, ranges[i].start);
			dataMap.put("length" + i, ranges[i].length);
			dataMap.put("fontStyle" + i, ranges[i].fontStyle);
		}
		dataMap.put("text", tab.getText());
		dataMap.put("canBeRenamed", tab.isCanBeRenamed());
		dataMap.put("showClose", tab.getShowClose());
		dataMap.put("selected", selected);
		if (tab.getColor() != null) {
			dataMap.put("color", SwtUtils.rgbToInt(tab.getColor().getRGB()));
		}
		return dataMap;
	}
	
	/**
	 * Describes a tab without serializing its content, using the id of the content's session
	 * descriptor instead.
	 */
	public Map describeTab(ContainerTabItem tab, boolean selected) {
		Map dataMap = new HashMap();
		dataMap.put("id", tab.getContent().getSessionContext().getDescriptor().getId());
		dataMap.put("text", tab.getText());
		dataMap.put("canBeRenamed", tab.isCanBeRenamed());
		dataMap.put("showClose", tab.getShowClose());
		dataMap.put("selected", selected);
		if (tab.getColor() != null) {
			dataMap.put("color", SwtUtils.rgbToInt(tab.getColor().getRGB()));
		}
		return dataMap;
	}
	
	/**
	 * Header fields are restored at once, and the content is created later in a deferred task.
	 * Here showClose and selected must be present because they are unboxed, while colour and
	 * rangesLength may be missing; a missing rangesLength means no ranges.
	 */
	protected void deserializeTab(ContainerTabItem item, StateMap data, boolean split) {
		ContainerTabFolder folder = item.getFolder();
		item.setText((String) data.get("text"));
		item.setShowClose((Boolean) data.get("showClose"));
		if (data.get("color") != null) {
			item.setColor(ColorUtils.getColor(SwtUtils.intToRgb((Integer) data.get("color"))));
		}
		int l = data.get("rangesLength") == null ? 0 : (Integer) data.get("rangesLength");
		StyleRange[] ranges = new StyleRange[l];
		for (int i = 0; i < l; ++i) {
			StyleRange range = new StyleRange();
			range.start = (Integer) data.get("start" + i);
			range.length = (Integer) data.get("length" + i);
			range.fontStyle = (Integer) data.get("fontStyle" + i);
			// Each range takes the shared font of its style from the JFace resource manager, which
			// keeps it for the session, so a tab moved to another window keeps a live font.
			range.font = JFaceResources.getResources().createFont(JFaceResources.getDefaultFontDescriptor().setStyle(range.fontStyle));
			ranges[i] = range;
		}
		item.setRanges(ranges);
		// the content itself is created later, once the restore reaches this tab
		((Stateful) this).runDeferred(() -> {
			// A tab created by a split restore after a cancel is only marked pending, and its
			// content is never loaded.
			if (this.restoreCancelled && split) {
				item.setPending(true);
			} else {
				StateSection section = SessionManager.getInstance().load((String) data.get("id"));
				TabContext context = new TabContext("appWindow", AppWindow.getInstance(), "parent", folder, "tabItem", item);
				AbstractTabContent content = (AbstractTabContent) Stateful.createContent(AbstractTabContent.class, section, context);
				// When the stored section yields no content, ContentFactory builds a fallback, and
				// that tab always shows a close button.
				if (content == null) {
					content = ContentFactory.create(folder, section, context);
					item.setShowClose(true);
				}
				item.setControl(content);
				if ((Boolean) data.get("selected")) {
					folder.setSelection(item);
					// A synthetic Selection event carrying the item lets the folder's selection
					// listeners react as if the user had picked the tab.
					Event dummy = new Event();
					dummy.item = item;
					folder.notifyListeners(SWT.Selection, dummy);
					AppWindow.getInstance().setActiveContainer(this);
				}
			}
		});
	}
	
	/**
	 * Nothing is written while the main window is missing or not open. Saving goes through the
	 * same Stateful cast as deserializeTab.
	 */
	public void persistState() {
		if (AppWindow.getInstance() != null && AppWindow.getInstance().isOpen()) {
			((Stateful) this).saveState();
		}
	}
	
	/**
	 * Changes to tabs without content do not trigger a save.
	 */
	public void onTabChanged(ContainerTabItem item) {
		if (item.getContent() != null) {
			this.persistState();
		}
	}
	
}

/*
 * Abstract SWT dialog that shows saved connections and folders in a tree, with a toolbar, context
 * menus and keyboard shortcuts to create, edit, duplicate, delete, import, export and open them.
 * Subclasses supply the tree panel, the manager that holds and changes the data, the settings key
 * and the column-layout storage. Every selection change goes through updateButtonStates, which
 * builds a SelectionState and enables toolbar items and OK from its flags. Connecting runs
 * connectSelected, then connectTo, which tries plugin handlers, then the resolver, then the
 * manager with a progress dialog. The resulting Future is awaited on a background thread, and the
 * dialog closes with OK once a connection arrives. Column widths are loaded in initializeValues
 * and saved in close.
 */
package app.utils.connman;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.ConcurrentUtils;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.GlobalToolbarHost;
import app.eldanex.gui.MenuHelper;
import app.eldanex.gui.ToolbarIconSettings;
import app.sharing.ResourceNode;
import t3.sharing.FolderNode;
import app.query.tree.SharingTreeProvider;
import app.query.tree.TreeNode;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.FeatureToggle;
import app.utils.NamedThread;
import app.utils.Platform;
import t3.utils.policy.AiHelperPolicy;
import t3.utils.analytics.Analytics;
import t3.utils.connman.ids.IdGenerator;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.preferences.AppPreferences;
import t3.utils.prefs.WindowSettings;
import t3.utils.text.StringEscapers;
import t3.utils.widgets.ColorPickerMenu;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Subclasses implement createTree, getManager, getSettingsKey, saveLayout and loadLayout.
 * createDialogArea must run before initializeValues, because the latter uses connectionTree and
 * treeActions, which are set there.
 */
public abstract class ConnectionManagerDialog extends BaseDialog {

   /**
    * Written by the background thread in awaitConnection from the Future's result. A non-null
    * value makes the dialog close with OK, and callers read it through getConnection.
    */
   protected OpenConnection connection = null; 
   /**
    * Tree provider taken from connectionTree in createDialogArea. It drives the expand and
    * collapse actions, the menus and the shortcuts.
    */
   protected AbstractTreeRefresher treeActions;
   protected ConnectionManagerPanel connectionTree;
   private Composite dialogComposite;
   private Composite toolBarComposite;
   private ToolBar toolBar;
   private ToolItem newConnectionItem;
   private ToolItem newFolderItem;
   private ToolItem newSharedFolderItem;
   private ToolItem editItem;
   private ToolItem deleteItem;
   private ToolItem duplicateItem;
   private ToolItem toUriItem;
   private ToolItem importItem;
   private ToolItem exportItem;
   /**
    * Each element is cast to ItemActionHandler. The first handler whose isSupported accepts a node
    * takes over that node in handlePlugins, and also colours its label and supplies its tooltip.
    * The foreground and tooltip providers treat null as having no handlers.
    */
   private List pluginHandlers = new ArrayList();
   /**
    * Applied to a node's UUID and cast to OpenConnection in resolveConnection. A non-null result
    * skips the progress dialog and the manager.
    */
   private Function connectionResolver;
   static String lastClipboardText;
   // Whether the dialog had no child shells when it last lost focus; see ClipboardPromptListener.
   boolean noChildShells;
   /**
    * Node preset by setSelectedNode before the tree exists. getSelectedNode returns it until
    * connectionTree is created; createDialogArea then selects it, and initializeValues expands it
    * if it is a group.
    */
   private ConnectionInfoBase selectedNode;
   /**
    * Controls whether OK is visible, whether the Connect menu item can be enabled, and whether
    * connectTo does anything.
    */
   private boolean connectAllowed;
   /**
    * Connecting is allowed by default; setConnectAllowed can turn it off.
    */
   public ConnectionManagerDialog(Shell shell)
   {
      // Close never discards anything: the manager saves each change as it is made.
      super(shell, false);
      connectAllowed = true;
   }

   /**
    * Update button states.
    * 
    * @param bSelectionChange
    *           The b selection change flag.
    */
   void updateButtonStates(boolean bSelectionChange)
   {
      // Also called from async callbacks (the progress dialog close listener and awaitConnection),
      // which can run after the shell is gone. Touching disposed widgets would throw, so it
      // returns early.
      if (SwtUtils.isShellDisposed(getShell()))
      {
         return;
      }
      // All the rules below combine this state's flags. For example, Duplicate and To URI need
      // exactly one selected item, with both hasMatchingItems and anyNullAuth false.
      SelectionState state = new SelectionState(this, bSelectionChange);
      SwtUtils.setItemEnabled(newConnectionItem, state.allAuthValid);
      SwtUtils.setItemEnabled(newFolderItem, state.singleSelection);
      SwtUtils.setItemEnabled(editItem, state.singleSelection && !state.anyNullAuth && (!state.allMatchingItems || state.allAuthValid));
      SwtUtils.setItemEnabled(deleteItem, state.anySelection && !state.anyNullAuth && state.allAuthValid);
      SwtUtils.setItemEnabled(duplicateItem, (state.singleSelection && !state.hasMatchingItems && !state.anyNullAuth));
      SwtUtils.setItemEnabled(importItem, state.allAuthValid);
      SwtUtils.setItemEnabled(exportItem, state.anySelection && !state.anyNullAuth);
      SwtUtils.setItemEnabled(toUriItem, state.singleSelection && !state.hasMatchingItems && !state.anyNullAuth );

      // OK is hidden whenever connecting is not allowed; when it is shown, it is enabled only for
      // a selection that passes the checks below.
      getButton(OK).setVisible(isConnectAllowed());
      // ConnectionPicker dialogs allow OK for a selection of any size; all others need exactly one
      // selected item.
      if (this instanceof ConnectionPicker)
         getButton(OK).setEnabled(state.anySelection && !state.hasMatchingItems && isConnectAllowed());
      else 
         getButton(OK).setEnabled(state.singleSelection && !state.hasMatchingItems && isConnectAllowed());
   }

   /**
    * Read selected items.
    */
   @Override
   protected void initializeValues()
   {
      // Expanded folder keys are stored per settings key. A null set means none were stored, so
      // every folder is expanded instead.
      WindowSettings settings = AppPreferences.getInstance().getWindowSettings();
      Set expandedKeys = settings.getExpandedKeys(getSettingsKey());
      if(expandedKeys == null) {
         treeActions.expandAllFolders();
      }
      else {
         Set keysToExpand = expandedKeys == null ? new HashSet<String>() : new HashSet<String>(expandedKeys);
         // Also, if the selected node is a folder, make sure to expand it
         if (selectedNode != null)
         {
            if (selectedNode.isGroup())
               keysToExpand.add(selectedNode.getId().toString());
         }

         // Expansion waits for the asynchronous tree load. runIfAlive skips the work if the panel
         // was disposed before loading finished.
         connectionTree.loadTree().thenRun(() -> SwtUtils.runIfAlive(connectionTree, () -> {
            connectionTree.expandKeys(keysToExpand);
            connectionTree.refreshNodes();
            connectionTree.refreshLabels();
         }
         ));
         // keysToExpand is a new HashSet built from the stored keys, so clearing the stored set
         // here leaves the pending expansion intact.
         settings.clearExpanded(getSettingsKey());
      }

      // Cancel is relabelled Close because the dialog was created without discarding changes.
      // Column widths are restored after the tree exists.
      updateButtonStates(true);
      getButton(CANCEL).setText("Close");
      loadColumnWidths();
   }

   /**
    * Creates the dialog area.
    */
   
   @Override
   protected Control createDialogArea(Composite parent)
   {
      // The shell listener is attached before the area is built; attachShellListener skips this
      // when there is no shell yet.
      attachShellListener();
      dialogComposite = (Composite) super.createDialogArea(parent);
      // Minimum width is 750 on Linux and 700 elsewhere, with a 300-pixel height hint.
      dialogComposite.setLayoutData(GridDataBuilder.create().grab(true, true).minSize(Platform.isLinux() ? 750 : 700, 300).hint(SWT.DEFAULT, 300).build());
      dialogComposite.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build());

      toolBarComposite = new Composite(dialogComposite, SWT.NONE);
      toolBarComposite.setLayout(GridLayoutBuilder.create().margins(0, 0).insets(10, 1, 8, 0).columns(1).build());
      toolBarComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      createToolBar();
      addToolItems(toolBar);

      connectionTree = createTree(dialogComposite);
      connectionTree.setLayoutData(GridDataBuilder.create().span(1, 1).grab(true, true).build());
      Color defaultColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
      // Nodes that any plugin handler supports are drawn in system dark grey; all other nodes keep
      // the colour passed in.
      connectionTree.setForegroundProvider((connection,selected)-> {
         if (pluginHandlers == null)
            return selected;

         boolean flag = pluginHandlers.stream().anyMatch( x-> ((ItemActionHandler) x).isSupported(connection) );
         return flag ? defaultColor : selected;
      });
      // The tooltip comes from the first handler that supports the node, or is null if none does.
      connectionTree.setTooltipProvider(x-> {
         if (pluginHandlers == null)
            return null;
         for (Iterator iter = pluginHandlers.iterator(); iter.hasNext();)
         {
            ItemActionHandler descriptor = (ItemActionHandler) iter.next();
            if (descriptor.isSupported(x))
               return descriptor.describe(x);
         }
         return null;
      });                                                            
      connectionTree.setSelectionHandler(this::updateButtonStates);
      connectionTree.setDoubleClickAction(this::connectSelected);
      connectionTree.setRemoveAction(this::removeSelected);
      connectionTree.setMenuBuilder(this::fillConnectionMenu);
      // This must follow createTree, because registerActions below binds shortcuts to treeActions.
      treeActions = connectionTree.getTreeProvider();

      // Preselection is deferred until the dialog is built. runLaterIfAlive drops it if the parent
      // is disposed first.
      SwtUtils.runLaterIfAlive(parent, () -> {
         if (selectedNode != null)
            this.setSelectedItems(Collections.singletonList(selectedNode));                              
      });
      registerActions();
      // Focus goes to the tree so that the shortcuts attached to it work immediately.
      connectionTree.getTree().forceFocus();
      return dialogComposite;     
   }

   /**
    * One ShortcutTable is shared by the tree and the toolbar. Any letter key connects to the
    * selection. The remove shortcut is live only while the Delete toolbar item exists and is
    * enabled, so it follows the same rules as the button.
    */
   private void registerActions()
   {
      ShortcutTable table = new ShortcutTable();
      Tree tree = connectionTree.getTree();
      table.createForBinding(CommandId.GENERAL_SELECT_ALL).bindRunnable(this::selectAll);
      table.create(ShortcutBinder.letterKeyMatcher()).bindRunnable(this::connectSelected);
      table.createForBinding(CommandId.GENERAL_REMOVE_ITEM).enabledWhen(()->SwtUtils.isItemPresent(deleteItem) && deleteItem.getEnabled()).bindRunnable(this::removeSelected);
      table.createForBinding(CommandId.GENERAL_EXPAND_ALL).bindRunnable(treeActions::expandAllTree);
      table.createForBinding(CommandId.GENERAL_COLLAPSE_ALL).bindRunnable(treeActions::collapseAllTree);
      ShortcutListeners.attach(tree, table);
      ShortcutListeners.attach(toolBar, table);
   }

   /**
    * The toolbar gets the shared context menu, whose action rebuilds it through rebuildToolBar.
    */
   private void createToolBar()
   {
      toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolBarComposite);
      toolBar.setLayoutData(GridDataBuilder.createWithMargins().margins(4, 4).span(1, 1).grab(true, false).build());
      addToolBarControl(toolBar);
   }

   /**
    * Items are created in display order, and each time the toolbar is rebuilt. Labels appear only
    * when toolbar text is enabled, and '&' marks the mnemonic. The shared-folder item exists only
    * when TEAM_SHARING is on. Edit, Duplicate and Delete start disabled until updateButtonStates
    * runs.
    */
   private void addToolItems(ToolBar toolBar)
   {
      newConnectionItem = new ToolItem(toolBar, SWT.PUSH);
      if (ToolbarIconSettings.isTextVisible())
         newConnectionItem.setText("&New connection");
      newConnectionItem.setImage(GlobalToolbarHost.getIcon(IconName.ConnectionManagerNewConnection));
      newConnectionItem.setData("@@_3T_COMPONENT_ID_@@", "NEW_CONNECTION_BUTTON");//$NON-NLS$
      newConnectionItem.addSelectionListener(new NewConnectionListener(this));

      addToolBarSeparator(toolBar);

      if(FeatureToggle.TEAM_SHARING.isEnabled()) {
         newSharedFolderItem = new ToolItem(toolBar, SWT.PUSH);
         if (ToolbarIconSettings.isTextVisible())
            newSharedFolderItem.setText("New shared folder");
         newSharedFolderItem.setImage(GlobalToolbarHost.getIcon(IconName.TeamSharingFolderBig));
         newSharedFolderItem.addSelectionListener(new NewSharedFolderListener(this));
      }

      newFolderItem = new ToolItem(toolBar, SWT.PUSH);
      if (ToolbarIconSettings.isTextVisible())
         newFolderItem.setText("New folder");
      newFolderItem.setImage(GlobalToolbarHost.getIcon(IconName.ConnectionManagerNewGroup));
      newFolderItem.setData("@@_3T_COMPONENT_ID_@@", "NEW_CONNECTION_GROUP_BUTTON");//$NON-NLS$
      newFolderItem.addSelectionListener(new AddFolderSelectionListener(this));

      // Spacers are 25 pixels on Mac and 30 elsewhere. Their controls also get the context menu,
      // so right-clicking a gap opens it.
      addToolBarControl(SwtUtils.createSpacer(toolBar, Platform.isMac() ? 25 : 30, false).getControl());

      editItem = new ToolItem(toolBar, SWT.PUSH);
      if (ToolbarIconSettings.isTextVisible())
         editItem.setText("&Edit");
      SwtUtils.setItemEnabled(editItem, false);
      editItem.setImage(GlobalToolbarHost.getIcon(IconName.ConnectionManagerEdit));
      editItem.addSelectionListener(new EditItemListener(this));

      addToolBarSeparator(toolBar);

      duplicateItem = new ToolItem(toolBar, SWT.PUSH);
      if (ToolbarIconSettings.isTextVisible())
         duplicateItem.setText("&Duplicate");
      SwtUtils.setItemEnabled(duplicateItem, false);
      duplicateItem.setImage(GlobalToolbarHost.getIcon(IconName.ConnectionManagerClone));
      duplicateItem.addSelectionListener(new DuplicateItemListener(this));

      deleteItem = new ToolItem(toolBar, SWT.PUSH);
      if (ToolbarIconSettings.isTextVisible())
         deleteItem.setText("&Delete");
      SwtUtils.setItemEnabled(deleteItem, false);
      deleteItem.setImage(GlobalToolbarHost.getIcon(IconName.ConnectionManagerDelete));
      deleteItem.addSelectionListener(new RemoveSelectionAdapter(this));

      addToolBarSeparator(toolBar);

      addToolBarControl(SwtUtils.createSpacer(toolBar, Platform.isMac() ? 25 : 30, false).getControl());

      importItem = new ToolItem(toolBar, SWT.PUSH);
      if (ToolbarIconSettings.isTextVisible())
         importItem.setText("&Import");
      SwtUtils.setItemEnabled(importItem, true);
      importItem.setImage(GlobalToolbarHost.getIcon(IconName.ConnectionManagerImportConnection));
      importItem.addSelectionListener(new ImportItemListener(this));

      addToolBarSeparator(toolBar);

      exportItem = new ToolItem(toolBar, SWT.PUSH);
      if (ToolbarIconSettings.isTextVisible())
         exportItem.setText("E&xport");
      SwtUtils.setItemEnabled(exportItem, true);
      exportItem.setImage(GlobalToolbarHost.getIcon(IconName.ConnectionManagerExportConnection));
      exportItem.addSelectionListener(new ReloadSelectionListener(this));

      addToolBarSeparator(toolBar);

      toUriItem = new ToolItem(toolBar, SWT.PUSH);
      if (ToolbarIconSettings.isTextVisible())
         toUriItem.setText("To &URI");
      toUriItem.setImage(GlobalToolbarHost.getIcon(IconName.ConnectionManagerExportToUri));
      toUriItem.addSelectionListener(new ExportUriListener(this));
   }

   /**
    * Creates a folder under the current selection after asking for its name, then selects the new
    * folder.
    */
   protected void addConnectionFolder()
   {
      // The validator returns a non-null message for whitespace-only input, which keeps OK
      // disabled in InputDialog.
      InputDialog addFolderDlg = new InputDialog(getShell(), "Add Connection Folder", "Please enter your connection folder name", "",
            x -> x.trim().isEmpty() ? "" : null);

      int okPressed = addFolderDlg.open();
      if (okPressed != Window.OK)
      {
         return;
      }

      String folderName = addFolderDlg.getValue();

      if (StringUtils.isBlank(folderName))
      {
         return;
      }

      // The name is trimmed and escaped before the duplicate check, so the check and the stored
      // folder use the same escaped form.
      String name = StringEscapers.NAME_ESCAPER.escape(folderName.trim());

      // The parent is the selected folder itself, or the selected connection's parent. It falls
      // back to the root id when nothing is selected or the parent id is null.
      UUID parentId = null;
      ConnectionInfoBase parentNode = getSelectedNode();

      if (parentNode != null)
      {
         if (parentNode.isGroup())
         {
            parentId = parentNode.getId();
         }
         else
         {
            parentId = parentNode.getParentId();
         }
      }

      if (parentId == null)
      {
         parentId = IdGenerator.rootId();
      }

      // check that the folder does not already exists
      if (this.getManager().folderExists(parentId, name, getManager().getDefaultLevel())  )
      {
         MessageDialog.openInformation(this.getShell(), "Add Connection Folder", "A folder by the name of '" + name + "' already exists at this level.");

         return;
      }

      ConnectionInfoBase node = getManager().createFolder(name, parentId);
      // The last argument is true at this point, because any other dialog result returned earlier.
      if (AiHelperPolicy.isAiHelperEnabled())
      {
         ActionTracker.track(ZonedDateTime.now(), "Connection Manager", name, "New Folder", okPressed == Window.OK);
      }
      connectionTree.selectNode(node);
   }

   /**
    * Redraw is turned off during the rebuild to avoid flicker. On Linux the whole toolbar is
    * disposed and recreated (createToolBar reassigns the field) and its height reset. Elsewhere
    * only the items are disposed and re-added. Both parent and dialog composite are laid out again
    * so the new item sizes take effect.
    */
   private void rebuildToolBar()
   {
      toolBar.getParent().setRedraw(false);
      GlobalToolbarHost.disposeItems(toolBar);
      if(Platform.isLinux())
      {
         toolBar.dispose();
         createToolBar();
         GlobalToolbarHost.resetHeight(toolBar);
      }
      addToolItems(toolBar);
      toolBar.getParent().setRedraw(true);
      toolBar.getParent().layout(true,true);
      toolBar.getParent().redraw();
      dialogComposite.layout(true, true);
      dialogComposite.redraw();
   }

   /**
    * Every toolbar control gets the same context menu, which rebuilds the toolbar when it is used.
    */
   private void addToolBarControl(Control control)
   {
      GlobalToolbarHost.attachContextMenu(control, false, this::rebuildToolBar);
   }
   protected abstract ConnectionManagerPanel createTree(Composite parent);

   /**
    * The gap is 8 pixels on Windows, and on Linux when icons are hidden; it is 6 pixels on Mac.
    * Linux with icons shown gets no spacer.
    */
   private void addToolBarSeparator(ToolBar toolbar)
   {
      if(Platform.isWindows() || (Platform.isLinux() && ToolbarIconSettings.isIconsHidden()))
         addToolBarControl(SwtUtils.createSpacer(toolbar, 8, false).getControl());
      else if(Platform.isMac())
         addToolBarControl(SwtUtils.createSpacer(toolbar, 6, false).getControl());
   }

   boolean unusedFlag = true;
   private void attachShellListener()
   {
      Shell shell = getShell();
      if ( shell == null ) return;
      shell.addShellListener(new ClipboardPromptListener(this, shell));
   }

   /**
    * True only when this dialog is a ConnectionPicker.
    */
   final boolean isFolderView()
   {
      return this instanceof ConnectionPicker;
   }

   /**
    * Fills the connection menu.
    * 
    * @param menu
    *           The menu.
    */

   protected void fillConnectionMenu(Menu menu)
   {
      for (MenuItem item : menu.getItems())
         item.dispose();

      SelectionState state = new SelectionState(this, true);

      MenuItem connectItem = new MenuItem(menu, SWT.PUSH);
      MenuHelper.clearMenu(menu);
      MenuItem editItem = new MenuItem(menu, SWT.PUSH);
      MenuItem deleteItem = new MenuItem(menu, SWT.PUSH);
      MenuItem duplicateItem = new MenuItem(menu, SWT.PUSH);

      connectItem.setText("&Connect");
      editItem.setText("&Edit...");
      deleteItem.setText("&Delete...    ");
      duplicateItem.setText("&Duplicate...");

      connectItem.setImage(ImageRegistry.get(IconName.Connect));
      editItem.setImage(ImageRegistry.get(IconName.DocumentEdit));
      deleteItem.setImage(ImageRegistry.get(IconName.Delete));
      duplicateItem.setImage(ImageRegistry.get(IconName.Duplicate));

      // Connect is the default item of the menu.
      menu.setDefaultItem(connectItem);
      connectItem.addSelectionListener(new ConnectItemListener(this));
      editItem.addSelectionListener(new EditItemListener(this));
      deleteItem.addSelectionListener(new RemoveSelectionAdapter(this));
      duplicateItem.addSelectionListener(new DuplicateItemListener(this));

      // last menu
      MenuHelper.clearMenu(menu);
      AcceleratorMenuItem toUri = new AcceleratorMenuItem(menu, SWT.PUSH);
      AcceleratorMenuItem export = new AcceleratorMenuItem(menu, SWT.PUSH);

      toUri.setText("&To URI...");
      toUri.applyIcon();
      export.setText("&Export...");
      export.applyIcon();

      // Add the listeners for each of the menu items
      toUri.addSelectionListener(new ExportUriListener(this));
      export.addSelectionListener(new ReloadSelectionListener(this));

      // create enabled status
      SwtUtils.setMenuItemEnabled(toUri, state.singleSelection && !state.hasMatchingItems);
      SwtUtils.setMenuItemEnabled(export, state.anySelection && !state.anyNullAuth);

      // The colour submenu appears only when a FolderNode is selected and CONNECTION_COLORING is
      // available. When a colour is picked, it checks the feature again, applies the colour,
      // refreshes this tree and the main window tree, and saves the window state. The current
      // colour is read by casting the folder to Connection2.
      ConnectionInfoBase sec = getSelectedNode();
      if(sec instanceof FolderNode)
      {
         final FolderNode element = (FolderNode) sec;
         if(AppInfo.hasFeature(Feature.CONNECTION_COLORING))
         {
            MenuHelper.clearMenu(menu);
            SwtUtils.setMenuItemEnabled(ColorPickerMenu.createColorMenu(menu, (Consumer<Color>) color -> {
               if (!AppInfo.checkFeature(menu.getShell(), Feature.CONNECTION_COLORING))
                  return;
               Analytics.INSTANCE.logColorCodeConnection();
               this.getManager().setColor(element, color);
               this.connectionTree.refresh();
               AppWindow.getInstance().getConnectionTree().refresh();
               AppWindow.getInstance().saveState();
            },
                  () -> ((Connection2) element).getColorSettings().getColor()),
                  state.singleSelection);



         }
      }

      // Edit, Duplicate and Delete all require that no selected item has a null auth.
      boolean canAllEdit = !state.anyNullAuth;
      SwtUtils.setMenuItemEnabled(duplicateItem, state.singleSelection && !state.hasMatchingItems && canAllEdit);
      SwtUtils.setMenuItemEnabled(deleteItem, state.anySelection && canAllEdit && state.allAuthValid);
      SwtUtils.setMenuItemEnabled(editItem, state.singleSelection && canAllEdit && (!state.hasMatchingItems || state.allAuthValid));
      SwtUtils.setMenuItemEnabled(connectItem, state.singleSelection && !state.hasMatchingItems && isConnectAllowed());
   }


   /**
    * Returns without changing the menu unless the selection is a folder or container. With one
    * item selected, it offers an expand/collapse toggle, plus a recursive variant when a child has
    * children. A container also gets expand-all and collapse-all entries.
    */
   protected void fillFolderMenu(Menu menu)
   {
      ConnectionInfoBase item = getSelectedNode();

      if (item == null || (!item.isFolder() && !item.isContainer()))
         return; 

      MenuHelper.clearMenu(menu);
      TreeViewer tree = connectionTree.getTreeViewer();
      boolean multiFolderSelection = connectionTree.getTree().getSelectionCount() > 1; 
      AbstractTreeRefresher treePanel = connectionTree.getTreeProvider();
      if (!multiFolderSelection)
      {
         TreeNode section = getSelectedSection();
         //create expand collapse   folder menu
         // If any child element has children, there is something available to expand above this level.
         boolean anyChildHasChildren = Arrays.stream(treePanel.getChildren(section)).anyMatch(treePanel::hasChildren);
         // The expanded state is captured when the menu is built; the listeners act on this
         // snapshot, not on the state at click time.
         boolean isExpanded = tree.getExpandedState(section);
         AcceleratorMenuItem expand = new AcceleratorMenuItem(menu, SWT.NONE);
         expand.setText(isExpanded ? "&Collapse" : "&Expand"); // no recursion here
         expand.addSelectionListener(SelectionListener.widgetSelectedAdapter((event ->
         {
            if (isExpanded)
            {
               treePanel.collapseNode(section);
            }
            else
            {
               treePanel.expandNode(section);
            }
         })));
         ShortcutBinder.applyAccelerator(expand, isExpanded ? CommandId.GENERAL_COLLAPSE : CommandId.GENERAL_EXPAND);
         // Only show expand recursively/collapse recursively if something actually can be expanded /
         // collapsed.
         if (anyChildHasChildren)
         {
            AcceleratorMenuItem expandTree = new AcceleratorMenuItem(menu, SWT.NONE);
            expandTree.setText(isExpanded ? "&Collapse recursively" : "&Expand recursively");
            expandTree.addSelectionListener(SelectionListener.widgetSelectedAdapter((event ->
            {
               if (isExpanded)
               {
                  treePanel.collapseSelectedRecursively();
               }
               else
               {
                  treePanel.expandSelectedRecursively();
               }
            })));
            ShortcutBinder.applyAccelerator(expandTree,
                  isExpanded ? CommandId.GENERAL_COLLAPSE_RECURSIVELY : CommandId.GENERAL_EXPAND_RECURSIVELY);
         }

      }
      if (item.isContainer())
      {
         Object[] expandedElements = tree.getExpandedElements();
         // "Expand all folders" is shown only when some visible folder is still collapsed. For
         // example, with 5 visible folders and 3 expanded elements, 5 > 3 and the item appears.
         if (treePanel.getVisibleFolders().size() > expandedElements.length)
         {
            // create expand all folders menu
            AcceleratorMenuItem expandFolder = new AcceleratorMenuItem(menu, SWT.NONE);
            expandFolder.setText("&Expand all folders");
            expandFolder.addSelectionListener(SelectionListener.widgetSelectedAdapter((event -> treePanel.expandAllTree())));
            ShortcutBinder.applyAccelerator(expandFolder, CommandId.GENERAL_EXPAND_ALL);
         }

         // "Collapse all folders" is shown whenever at least one element is expanded.
         if (expandedElements.length > 0)
         {
            // create collapse all folder menu
            AcceleratorMenuItem collapseFolder = new AcceleratorMenuItem(menu, SWT.NONE);
            collapseFolder.setText("&Collapse all folders");
            collapseFolder.addSelectionListener(SelectionListener.widgetSelectedAdapter((event -> treePanel.collapseAllTree())));
            ShortcutBinder.applyAccelerator(collapseFolder, CommandId.GENERAL_COLLAPSE_ALL);
         }
      }
   }

   /**
    * Sets the selected node.
    * 
    * @param node
    *           the node to select.
    */
   public void setSelectedNode(ConnectionInfoBase node)
   {
      selectedNode = node;
   }

   /**
    * Sets the connect allowed.
    * 
    * @param b
    *           the new connect allowed
    */
   public void setConnectAllowed(boolean b)
   {
      connectAllowed = b;
   }

   /**
    * Checks if is connect allowed.
    * 
    * @return true, if is connect allowed
    */
   public boolean isConnectAllowed()
   {
      return connectAllowed;
   }

   /**
    * Selects the given nodes.
    * 
    * @param selectedNodes
    *           the nodes to select
    */
   public void setSelectedItems(Collection selectedNodes)
   {
      if (connectionTree == null)
         return;

      SwtUtils.runLaterIfAlive(connectionTree, () -> {
         Set keys = (Set)((Collection<ResourceNode>) selectedNodes).stream().map(ResourceNode::getIdString).collect(Collectors.toSet());
         connectionTree.setExpandedKeys(keys);
         connectionTree.selectNodes(selectedNodes);          
      });         
      updateButtonStates(true);
   }

   /**
    * Refresh selection.
    * 
    * @param selected
    *           the selected
    */
   public void refreshSelection(Collection selected)
   {
      if (connectionTree == null)
         return;

      Set keys = (Set)((Collection<ResourceNode>) selected).stream().map(ResourceNode::getIdString).collect(Collectors.toSet());
      connectionTree.expandKeys(keys);
   }

   protected ProgressTrackerDialog createProgressMonitor()
   {
      return new ProgressTrackerDialog(this.getShell());
   }

   /**
    * Reload node.
    * 
    * @param node
    *           the node
    */
   public void refreshNode(ConnectionInfoBase node)
   {
      if (connectionTree == null)
         return;

      if (node != null)
         connectionTree.selectNode(node);

      updateButtonStates(true);
   }

   public OpenConnection getConnection()
   {
      return connection;
   }

   public void setPluginHandlers(List handlers)
   {
      pluginHandlers = handlers;
   }

   /**
    * The function receives a node's UUID and must return an OpenConnection or null, as
    * resolveConnection uses it.
    */
   public void setConnectionResolver(Function resolver)
   {
      connectionResolver = resolver;

   }

   void setNewConnectionEnabled(boolean enabled)
   {
      if (SwtUtils.isShellDisposed(getShell()))
         return;
      SwtUtils.setItemEnabled(newConnectionItem, enabled);
   }

   protected ConnectionInfoBase findNode(UUID id)
   {
      return getManager().findNode(id);
   }

   protected List getFolders()
   {
      return getManager().getFolders();
   }

   protected List getConnections()
   {
      return getManager().getConnections();
   }

   /**
    * Uses the same parent rule as addConnectionFolder, but with no root fallback. When nothing is
    * selected it passes null, and what findFolder returns then is up to the manager.
    */
   protected ConnectionInfoBase getParentFolder()
   {
      UUID parentId = null;
      ConnectionInfoBase parentNode = getSelectedNode();

      if (parentNode != null)
      {
         if (parentNode.isGroup())
         {
            parentId = parentNode.getId();
         }
         else
         {
            parentId = parentNode.getParentId();
         }
      }

      return getManager().findFolder(parentId);
   }

   /**
    * The selection is copied into a new list before it is handed to the manager.
    */
   protected void removeSelected()
   {
      List selectedNodes = connectionTree.getSelectedValues();
      getManager().removeConnections(new ArrayList<>(selectedNodes));
   }

   /**
    * Buttons are updated explicitly, because a selection made in code sends no SWT selection
    * event.
    */
   protected void selectAll()
   {
      connectionTree.getTree().selectAll();
      updateButtonStates(true);
   }

   /**
    * Does nothing unless exactly one item is selected.
    */
   protected void openSelectedFolder()
   {
      List selectedNodes = connectionTree.getSelectedValues();
      if (selectedNodes.size() != 1)
         return;
      ConnectionInfoBase openNode = (ConnectionInfoBase) selectedNodes.get(0);
      getManager().openFolder(openNode.getId());
   }

   /**
    * With no selection, it only refreshes the buttons. A group is renamed through a dialog, and
    * the tree refreshes only if the manager accepts the put. A connection is edited by the
    * manager; on success the main window's tree and connections are reloaded and its state saved.
    */
   protected void editSelected()
   {
      ConnectionInfoBase selectedNode = getSelectedNode();
      if (selectedNode == null)
         updateButtonStates(false);
      else if (selectedNode.isGroup()) {
         Connection2 folder = getManager().getConnectionTree().get(selectedNode.getId());
         RenameInputDialog dialog = new RenameInputDialog(getManager(), getShell(), "Edit Folder", "Folder name:", selectedNode.getName(), null, selectedNode);
         // The rename dialog opens only when the folder was found in the manager's tree.
         if (folder != null && dialog.open() == Window.OK) {
            folder.setName(dialog.getValue());
            if (getManager().getConnectionTree().put(folder))
               connectionTree.refresh();
         }
      }
      else if( getManager().editConnection(selectedNode.getId(), getConnections() )) {
         AppWindow.getInstance().getConnectionTree().refresh();
         AppWindow.getInstance().reloadConnections();
         AppWindow.getInstance().saveState();
      }
   }

   /**
    * The copy goes into the folder given by getParentFolder, and the tree refreshes only when the
    * manager reports success.
    */
   void duplicateNode(ConnectionInfoBase selectedNode)
   {
      if (getManager().duplicate(selectedNode, getParentFolder()))
         connectionTree.refresh();
   }

   /**
    * getOpenableNode returns null unless exactly one item is selected and hasMatchingItems is
    * false, so the analytics event is logged only for real attempts.
    */
   protected void connectSelected()
   {
      ConnectionInfoBase connection = getOpenableNode();
      if (connection != null)
      {
         Analytics.INSTANCE.logOpenedConnectionFromConnectionManagerList();

         connectTo(connection);
      }
   }

   /**
    * Disables the buttons and New Connection during the attempt. Each path turns them back on: a
    * plugin takes over, no future is produced, the progress dialog closes, or awaitConnection gets
    * a null connection. It tries, in order, plugin handlers, the resolver, and then the manager's
    * CONNECT action.
    */
   protected void connectTo(ConnectionInfoBase node)
   {
      if (!isConnectAllowed())
      {
         return;
      }

      updateButtonStates(false);
      setNewConnectionEnabled(false);
      Future future = null;

      try
      {
         // The node is cast to Connection2. Any exception on this path is caught and logged below,
         // and with no future the buttons are turned back on.
         if (handlePlugins((Connection2) node))
         {
            updateButtonStates(true);
            setNewConnectionEnabled(true);
            return;
         }
         OpenConnection result = resolveConnection(node);
         if (result != null)
         {
            // A connection the resolver already returned is wrapped in a completed future, so it
            // takes the same await path as a live connect.
            future = ConcurrentUtils.constantFuture(result);
         }
         else
         {
            ProgressTrackerDialog dlg = createProgressMonitor();
            // Cancelling in the progress dialog asks the manager to cancel the connect.
            dlg.addCancelHandler(() -> getManager().cancelConnect());
            dlg.addCloseListener(() -> {
               if (!SwtUtils.isShellDisposed(getShell()))
               {
                  updateButtonStates(true);
                  setNewConnectionEnabled(true);
               }
            });

            if (node instanceof Connection2)
            {
               dlg.setIcon(ConnectionIcons.lockIcon(AppInfo.hasFeature(Feature.READ_ONLY_LOCK)
                     && ((Connection2) node).isReadOnly()));
            }
            dlg.setConnectionTarget(node);
            future = getManager().startAction(node, ConnectionAction.CONNECT, dlg);
         }
      }
      catch (Exception milk)
      {
         Logger.error(milk, "Unexpected Exception while attempting to connect.");
      }
      if (future != null)
         awaitConnection(future);
      else{
         updateButtonStates(true);
         setNewConnectionEnabled(true);
      }
   }

   /**
    * @param future
    */
   public void awaitConnection(Future future)
   {
      (new NamedThread(() -> {

         try
         {
            connection = (OpenConnection) future.get();
            Display.getDefault().asyncExec(() -> {
               if (connection != null)
               {
                  setReturnCode(Window.OK);
                  close();
               }
               else
               {
                  updateButtonStates(true);
                  setNewConnectionEnabled(true);
               }
            });
         }
         catch (InterruptedException | ExecutionException milk)
         {
            Logger.error(milk);
         }
      }, "ConnectionManagerWindow::beginConnect.getConnection")).start();

   }

   /**
    * Returns null when there is no resolver or the resolver yields null, which makes connectTo use
    * the manager.
    */
   private OpenConnection resolveConnection(ConnectionInfoBase node)
   {
      OpenConnection connection = null;
      if (connectionResolver != null)
         connection = (OpenConnection) connectionResolver.apply(node.getId());
      return connection;
   }

   /**
    * Called from the Ok button.
    */
   @Override
   protected void okPressed()
   {
      connectSelected();
   }

   protected abstract String getSettingsKey();

   /**
    * Widths are saved before super.close disposes the widgets, because saveColumnWidths reads the
    * tree's columns.
    */
   @Override
   public boolean close()
   {
      saveColumnWidths();
      return super.close();
   }

   /**
    * Called from the Cancel button
    */
   @Override
   protected void cancelPressed()
   {
      Logger.debug("Cancel pressed. manager is connection: {0}", getManager().isConnected());
      if (getManager().isConnected())
      {
         getManager().cancelConnect();
         updateButtonStates(true);
         setNewConnectionEnabled(true);
      }
      else
      {
         super.cancelPressed();
      }
   }

   /**
    * Builds the export list. Selected groups expand to all their descendants, with folders
    * skipped. The LinkedHashMap keyed by id removes duplicates and keeps first-seen order. For
    * example, selecting folder A (which holds c1) and c1 itself exports c1 once.
    */
   protected void showSelectedInfo()
   {
      List nodes = connectionTree.getSelectedValues();
      Map connections = new LinkedHashMap<>();
      for (Iterator iterator = nodes.iterator(); iterator.hasNext();)
      {
         ConnectionInfoBase node = (ConnectionInfoBase) iterator.next();
         if (node.isGroup())
         {
            List childConnections = getManager().getConnectionTree().getChildren(node, true);
            for (Iterator iterator1 = childConnections.iterator(); iterator1.hasNext();)
            {
               ConnectionInfoBase item = (ConnectionInfoBase) iterator1.next();
               if (!item.isFolder() && !connections.containsKey(item.getId()))
               {
                  connections.put(item.getId(), item);
               }
            }

         }
         else
         {
            if (!connections.containsKey(node.getId()))
            {
               connections.put(node.getId(), node);
            }
         }
      }

      ConnectionExportAction action = new ConnectionExportAction(getShell(), getManager());
      action.setConnections(connections.values());
      action.open();
   }

   /**
    * The import target is the selected group, or the parent folder of the selected connection, or
    * the root folder when neither is found. It is cast to Connection2 for ConnectionImportAction.
    */
   protected void showProperties(ConnectionInfoBase node)
   {
      ConnectionInfoBase folder = null;

      if (node != null)
         if (node.isGroup())
            folder = node;
         else
            folder = findNode(node.getParentId());

      if (folder == null)
      {
         folder = getManager().getConnectionTree().getRootFolder();
      }

      ConnectionImportAction action = new ConnectionImportAction(getShell(), getManager(), (Connection2) folder );
      action.open();
   }

   /**
    * Opens the URI export only for a single selected item; any other selection size does nothing.
    */
   protected void exportUri()
   {
      ExportUriDialog dlg;

      List selected = connectionTree.getSelectedValues();
      if (selected.size() == 1)
      {
         dlg = new ExportUriDialog(getShell(), false);
         dlg.setExportSource((ConnectionInfoBase) selected.get(0));
         dlg.setConnection(getManager());
         dlg.setDialogTitle("Export URI");
         dlg.open();
      }
   }

   protected abstract ConnectionManagerBase getManager();

   /**
    * @param holder
    */
   protected boolean handlePlugins(Connection2 holder)
   {
      for (Iterator iter = pluginHandlers.iterator(); iter.hasNext();)
      {
         ItemActionHandler descriptor = (ItemActionHandler) iter.next();
         if (descriptor.isSupported(holder))
         {
            descriptor.configure(this.getShell(), holder);
            return true;
         }
      }
      return false;
   }

   /**
    * Before the tree is created it returns the node preset by setSelectedNode; afterwards it
    * returns the tree's current selection.
    */
   final ConnectionInfoBase getSelectedNode()
   {

      if (connectionTree == null)
         return selectedNode;

      return connectionTree.getSelectedEntry();
   }
   private TreeNode getSelectedSection()
   {
      if (connectionTree == null)
         return null;

      return connectionTree.getSelectedSection();
   }

   protected final ConnectionInfoBase getOpenableNode()
   {
      SelectionState state = new SelectionState(this, true);
      if (!state.singleSelection || state.hasMatchingItems)
        return null;

      return getSelectedNode();
   }

   /**
    * Needs a selection that does not consist only of matching items.
    */
   protected boolean canExport()
   {
      SelectionState state = new SelectionState(this, true);
      return state.anySelection && !state.allMatchingItems;
   }

   protected boolean canEdit()
   {
      SelectionState state = new SelectionState(this, true);
      return state.anySelection && !state.hasMatchingItems && isConnectAllowed();
   }

   protected abstract void saveLayout(Map widths, AppPreferences prefs);
   protected abstract Map loadLayout(AppPreferences prefs);

   /**
    * Starts from the widths loaded earlier, so entries for columns not shown now are kept, and
    * current columns overwrite them by header text. For example, loaded {Name=200, Host=150} plus
    * Name now at 250 gives {Name=250, Host=150}. The preferences are then saved.
    */
   private void saveColumnWidths()
   {
      Map widths = columnWidths != null ? new HashMap(columnWidths) : new HashMap();
      for (TreeColumn column : connectionTree.getColumns())
         widths.put(column.getText(), column.getWidth());

      AppPreferences prefs = AppPreferences.getInstance();
      saveLayout(widths, prefs);

      prefs.save();
   }

   /**
    * The loaded map is kept in columnWidths so that saveColumnWidths can merge into it later.
    */
   private void loadColumnWidths()
   {
      columnWidths = loadLayout(AppPreferences.getInstance());
      connectionTree.restoreColumnWidths(columnWidths);
   }

   /**
    * Null until loadColumnWidths runs; saveColumnWidths then starts from an empty map.
    */
   protected Map columnWidths;

   public void refreshTree() {
      connectionTree.refresh();
   }


}

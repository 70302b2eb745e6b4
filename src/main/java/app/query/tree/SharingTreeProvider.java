/*
 * Feeds a JFace tree viewer with a list of root nodes and keeps it current. The roots are optional
 * quick-share and folder-invite nodes, a connections root and one node per shared folder. The
 * constructor starts loading the roots in the background and subscribes to connection managers,
 * the app window, bookmark sources, caches and invitation updates; each subscription is removed
 * when the tree is disposed. An update reloads the affected node or section, then calls
 * refreshViewer, which re-queries the viewer on the UI thread unless a runUpdate batch is running.
 * Expansion calls are passed on to an optional decorator that applyFilter builds.
 */
package app.query.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.common.license2.UsageTokenStore;
import t3.common.license.dialogs.EmailVerificationDialog;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.bookmarks.SelectionTracker;
import t3.eldanex.gui.bookmarks.TreeDecorator;
import t3.eldanex.gui.history.SourceRegistry;
import app.sharing.Connection2;
import app.sharing.ConnectionType;
import app.sharing.ResourcePositionCache;
import app.sharing.ShareTarget;
import t3.sharing.cache.CacheUpdateListener;
import t3.sharing.cache.FolderCache;
import t3.sharing.cache.ResourceCache;
import t3.sharing.cache.ResourceChange;
import app.share.ui.InvitationManager;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.events.ConnectionListener;
import app.utils.gui.FindReplaceBar;
import app.utils.gui.HintPopup;
import t3.utils.widgets.SwtUtils;
import t3.utils.swt.TreeExpansion;
import t3.utils.bookmark.TabType;

public class SharingTreeProvider implements ITreeContentProvider, SelectionTracker {

   /**
    * Root nodes in display order, touched from background and UI threads. Single calls are
    * synchronized by the wrapper, but iteration and find-then-remove sequences lock on the list
    * itself.
    */
   private final List<TreeNode> items = Collections.synchronizedList(new ArrayList());
   private final AppWindow appWindow;
   private final ConnectionType filterType;
   protected final TreeViewer viewer;
   protected final Tree tree;
   /**
    * The hint shown most recently to an unverified user; each showVerifyPopup call closes it
    * before making a new one.
    */
   HintPopup popup;
   /**
    * Completes when loadRoots has finished on the common pool; getLoadFuture hands it out so
    * callers can wait for the first load.
    */
   private final CompletableFuture loadFuture;
   /**
    * The quick-share and invite nodes are only created for an unfiltered tree and stay null
    * otherwise.
    */
   protected QuickShareFolderNode quickShareNode;
   protected DataTreeEditor folderInvitesNode;
   /**
    * Null until loadRoots assigns it, so the refresh methods check for null before using it.
    */
   protected RootNode connectionsNode;
   /**
    * True while runUpdate runs its action; refreshViewer returns at once during that time, and
    * runUpdate refreshes once at the end.
    */
   private boolean updating;
   /**
    * Null until applyFilter runs; the notify and update methods do nothing while it is null.
    */
   private TreeDecorator decorator;
   /**
    * Folder-change listeners, called in the order they were added; adding the same listener twice
    * keeps one entry.
    */
   private final Set<BiConsumer> changeListeners = Collections.synchronizedSet( new LinkedHashSet<>() );
   private Searchable filter;


   public SharingTreeProvider( AppWindow appWindow, TreeViewer viewer, ConnectionType filterType ) {
      this.viewer = viewer;
      this.appWindow = appWindow;
      this.filterType = filterType;
      // loadRoots runs on another thread, so the listeners bound below can fire before
      // connectionsNode is set. The refresh methods skip a null node for this reason.
      loadFuture = CompletableFuture.runAsync( this::loadRoots );

      bindMongoListener( this::refreshMongo );
      bindSqlListener( this::refreshSql );
      bindAppListener( this::refreshTask );
      bindBookmarkListeners( this::refreshBookmark );

      bindCacheUpdates();
      bindQuickShareUpdates();
      bindFolderInvitationUpdates();

      // Both cache listeners are kept in locals so the dispose listener removes the same instances
      // it added.
      CacheUpdateListener<ShareTarget> folderListener = buildCacheListener();
      CacheUpdateListener<Connection2> resourceListener = this::applyResourceChanges;

      FolderCache.INSTANCE.addCacheUpdatedListener( folderListener );
      ResourceCache.INSTANCE.addCacheUpdatedListener( resourceListener );

      tree = viewer.getTree();

      tree.addDisposeListener( ( x ) -> {
         FolderCache.INSTANCE.removeCacheUpdatedListener( folderListener );
         ResourceCache.INSTANCE.removeCacheUpdatedListener( resourceListener );
      } );

      // For unverified users, rows for the quick-share and invite nodes get SWT.HOT cleared from
      // the erase event, so no hover highlight is drawn on them. Verified users get default
      // painting.
      tree.addListener( SWT.EraseItem, ( event ) -> {
            if( UsageTokenStore.isVerified() ){
               return;
            }
            TreeItem item = tree.getItem( new Point( event.x, event.y ) );
            if( item == null ) return;
            Object data = item.getData();
            //should only trigger for items we disable. e.g. quick share.
            boolean show = data instanceof QuickShareFolderNode || data instanceof DataTreeEditor;
            if( show ){
               event.detail &= ~SWT.HOT;
            }
        }
      );

      tree.addMouseTrackListener( new DataPanel( this ) );
   }

   /**
    * Any earlier hint is closed first. For an unverified user hovering over the quick-share or
    * invite row, a hint is opened at the mouse position in display coordinates, and its link opens
    * the email verification dialog. Any other row, empty space or a verified user gets no popup.
    */
   void showVerifyPopup( MouseEvent event ) {
      closePopup();
      if( UsageTokenStore.isVerified() ){
         return;
      }
      TreeItem item = tree.getItem( new Point( event.x, event.y ) );
      if( item == null ) return;
      Object data = item.getData();
      if( data instanceof QuickShareFolderNode ){
         popup = new HintPopup( tree.toDisplay( event.x, event.y ), tree.getShell(), "To receive Quick Share requests\n"
                                                                                              + "you need to verify your email.\n"
                                                                                              + "To continue, <a>click here</a>.", ( ) -> {
            EmailVerificationDialog.requireVerification( AppWindow.getInstance().getShell(), "Receive Quick Share requests", "receive Quick Share requests",
                                                                                    "Quick Share requests" );
         } );
      } else if( data instanceof DataTreeEditor ){
         popup = new HintPopup( tree.toDisplay( event.x, event.y ), tree.getShell(), "To be invited to join a shared folder\n"
                                                                                               + "you need to verify your email.\n"
                                                                                               + "To continue, <a>click here</a>.", ( ) -> {
            EmailVerificationDialog.requireVerification( AppWindow.getInstance().getShell(), "Join shared folder invites", "be invited to join a shared folder",
                                                                                    "Shared folder invites" );
         } );
      }
   }

   public void closePopup() {
      if( popup != null ){
         popup.close();
      }
   }

   /**
    * Tab names are joined with single spaces into one pattern: tabs named "A" and "B" give "A B",
    * and no tabs give an empty pattern.
    */
   public void applyTabs( boolean forceExpansion, TabType ... filterTabs ) {
      String filterPattern = Stream.of( filterTabs ).map( TabType::getTabName ).collect( Collectors.joining( " " ) );
      applyFilter( forceExpansion, filterPattern );
   }

   public void applyFilter( boolean forceExpansion, String filterPattern ) {
      // Replaces any previous decorator with a new ExpandCacheLoader built over a copy of the
      // current root items.
      decorator = new ExpandCacheLoader( this, viewer, getRootItems(), filterPattern, forceExpansion );
   }

   public CompletableFuture getLoadFuture() {
      return loadFuture;
   }

   /**
    * The find bar whose text filters the tree; see {@link #getFilter()}.
    */
   public void setFilterBar( FindReplaceBar filterBar ) {
      filter = new ResourceLabelAdapter( this, filterBar );
   }

   /**
    * The filter set with setFilterBar, or null when the tree is not filtered.
    */
   public Searchable getFilter() {
      return filter;
   }

   /**
    * Collects the keys of expanded ResourceSections whose parent, as getParent reports it, is also
    * expanded. Returns an empty set when there is no viewer or the tree is disposed.
    */
   public Set<String> getExpandedFolderIds() {
      Set<String> ids = new HashSet<>();
      if( viewer == null || viewer.getTree().isDisposed() )
         return ids;
      for( Object o : viewer.getExpandedElements() ){
         if( o instanceof ResourceSection ){
            ResourceSection rn = (ResourceSection)o;
            if( viewer.getExpandedState( getParent( rn ) ) )
               ids.add( rn.getKey() );
         }
      }
      return ids;
   }

   /**
    * Binds only when the tree is unfiltered or filtered to MongoDB, and unbinds when the tree is
    * disposed; the SQL and bookmark bindings below follow the same rule for their types.
    */
   private void bindMongoListener( ConnectionListener listener ) {
      if( this.filterType == null || this.filterType == ConnectionType.MONGODB_CONNECTION ){
         ConnectionManager.getInstance().listeners().addListener( listener );
         this.viewer.getTree()
                    .addDisposeListener(
                       ( dispose ) -> ConnectionManager.getInstance().listeners().removeListener( listener ) );
      }
   }

   private void bindSqlListener( ConnectionListener listener ) {
      if( this.filterType == null || this.filterType == ConnectionType.SQL_CONNECTION ){
         SqlConnectionManager.getInstance().listeners().addListener( listener );
         this.viewer.getTree()
                    .addDisposeListener(
                       ( dispose ) -> SqlConnectionManager.getInstance().listeners().removeListener( listener ) );
      }
   }

   /**
    * Bound whatever the filter type; refreshTaskNode itself ignores the call unless the tree is
    * unfiltered or filtered to TASK.
    */
   private void bindAppListener( Runnable listener ) {
      this.appWindow.addListener( listener );
      this.viewer.getTree().addDisposeListener( ( dispose ) -> this.appWindow.removeListener( listener ) );
   }

   private void bindBookmarkListeners( Runnable listener ) {
      if( this.filterType == null || this.filterType == ConnectionType.BOOKMARK ){
         // All five sources share one listener, and the same immutable list is reused to remove it
         // on dispose.
         List<SourceRegistry> sources = List.of( SourceRegistry.rootSource, SourceRegistry.remoteSource, SourceRegistry.fileSource,
            SourceRegistry.archiveSource, SourceRegistry.cacheSource );
         sources.forEach( ( source ) -> source.addListener( listener ) );
         this.viewer.getTree()
                    .addDisposeListener( ( dispose ) -> sources.forEach(
                       ( source ) -> source.removeListener( listener ) ) );
      }
   }

   /**
    * Position cache updates reach onResourcesUpdated whatever the filter type.
    */
   private void bindCacheUpdates() {
      Consumer<List<Connection2>> connectionListener = this::onResourcesUpdated;
      ResourcePositionCache.INSTANCE.addCacheUpdatedListener( connectionListener );
      viewer.getTree()
            .addDisposeListener(
               ( dispose ) -> ResourcePositionCache.INSTANCE.removeCacheUpdatedListener( connectionListener ) );
   }

   private void bindQuickShareUpdates() {
      // Registers only for an unfiltered tree, the only kind that gets this node; otherwise no
      // listener is added.
      if( filterType != null ){
         return;
      }
      Runnable quickShareListener = this::refreshQuickShare;
      InvitationManager.INSTANCE.addOnQuickShareUpdate( quickShareListener );
      viewer.getTree().addDisposeListener(
         ( dispose ) -> InvitationManager.INSTANCE.removeOnQuickShareUpdate( quickShareListener ) );
   }

   private void bindFolderInvitationUpdates() {
      // Registers only for an unfiltered tree, the only kind that gets this node; otherwise no
      // listener is added.
      if( filterType != null ){
         return;
      }
      Runnable folderInvitesListener = this::refreshFolderInvites;
      InvitationManager.INSTANCE.addOnFolderInvitationsUpdate( folderInvitesListener );
      viewer.getTree().addDisposeListener(
         ( dispose ) -> InvitationManager.INSTANCE.removeOnFolderInvitationsUpdate( folderInvitesListener ) );
   }

   /**
    * An index of -1 appends the node; any other index inserts it there, so a replaced folder keeps
    * its place. The node loads on the calling thread, then the viewer refreshes and the node is
    * expanded on the UI thread if the tree is still alive.
    */
   private void insertFolder( ShareTarget folder, int index ) {
      FolderNode node = new FolderNode( folder, this.filterType );
      if( index == -1 ){
         items.add( node );
      } else{
         items.add( index, node );
      }
      node.load();
      refreshViewer();
      SwtUtils.runIfAlive( viewer.getTree(), () -> viewer.setExpandedState( node, true ) );
   }

   /**
    * Synchronized and re-entrant through the flag. A nested call runs its action directly, so only
    * the outermost call clears the flag and refreshes. The finally block refreshes even when the
    * action throws.
    */
   private synchronized void runUpdate( Runnable action ) {
      if( updating ){
         action.run();
      } else{
         try{
            updating = true;
            action.run();
         } finally{
            updating = false;
            refreshViewer();
         }
      }
   }

   /**
    * Rebuilds the roots under the list lock. An unfiltered tree gets quick share at index 0,
    * invites at index 1, then connections, which is the order removeRootItems relies on. A
    * filtered tree gets only the connections node.
    */
   protected void loadRoots() {
      synchronized( items ){
         items.clear();
         if( filterType == null ){
            items.add( quickShareNode = new QuickShareFolderNode() );
            items.add( folderInvitesNode = new DataTreeEditor() );
         }
         items.add( connectionsNode = new RootNode( filterType ) );
      }
      // Loads outside the lock, so the root list stays usable while the connections node fills.
      connectionsNode.load();
   }

   /**
    * Matches a folder node by the hex string of its folder's object id and returns the first match
    * or null. Callers already holding the list lock can call it, because Java monitors are
    * re-entrant.
    */
   private FolderNode findFolderItem( String folderId ) {
      synchronized( items ){
         return items.stream()
                     .filter( FolderNode.class::isInstance )
                     .map( FolderNode.class::cast )
                     .filter( f -> f.getFolder().getObjectId().toHexString().equals( folderId ) )
                     .findFirst()
                     .orElse( null );
      }
   }

   /**
    * Maps a connection type to the refresh of its section; any other type is ignored.
    */
   private void refreshForType( ConnectionType type ) {
      switch( type ){
         case BOOKMARK:
            refreshBookmark();
            break;
         case SQL_CONNECTION:
            refreshSql();
            break;
         case MONGODB_CONNECTION:
            refreshMongo();
            break;
         case TASK:
            refreshTask();
            break;
         default:
            break;
      }
   }

   private void refreshQuickShare() {
      refreshNode( quickShareNode );
   }

   private void refreshFolderInvites() {
      refreshNode( folderInvitesNode );
   }

   private void refreshMongo() {
      refreshMongoNode( connectionsNode );
   }

   /**
    * Skips a null node, or a tree filtered to another type; otherwise it reloads that node's Mongo
    * section. The SQL, task and bookmark variants below follow the same pattern.
    */
   private void refreshMongoNode( QueryNode queryNode ) {
      if( queryNode == null
          || ( this.filterType != null && this.filterType != ConnectionType.MONGODB_CONNECTION ) ){
         return;
      }
      refreshNode( queryNode.getMongoSection() );
   }

   private void refreshSql() {
      refreshSqlNode( this.connectionsNode );
   }

   private void refreshSqlNode( QueryNode queryNode ) {
      if( queryNode == null
          || ( this.filterType != null && this.filterType != ConnectionType.SQL_CONNECTION ) ){
         return;
      }
      refreshNode( queryNode.getSqlSection() );
   }

   private void refreshTask() {
      refreshTaskNode( this.connectionsNode );
   }

   public void refreshTaskNode( QueryNode queryNode ) {
      if( queryNode == null || ( this.filterType != null && this.filterType != ConnectionType.TASK ) ){
         return;
      }
      refreshNode( queryNode.getTaskSection() );
   }

   private void refreshBookmark() {
      refreshBookmarkNode( connectionsNode );
   }

   public void refreshBookmarkNode( QueryNode queryNode ) {
      if( queryNode == null
          || ( this.filterType != null && this.filterType != ConnectionType.BOOKMARK ) ){
         return;
      }
      refreshNode( queryNode.getBookmarkSection() );
   }

   /**
    * Each folder cache update is handled on a background thread. For each entry, under the list
    * lock: CHANGED swaps any existing node for a new one built from the cache's current folder, at
    * the old index or appended; any other change removes the node; null targets are skipped.
    * Example: a changed folder at index 3 is removed and its new node is inserted at 3.
    */
   private CacheUpdateListener<ShareTarget> buildCacheListener() {
      return ( folderCache ) -> CompletableFuture.runAsync( () -> {
         synchronized( items ){
            folderCache.forEach( ( shareTarget, updateType ) -> {
               if( shareTarget == null ){
                  return;
               }
               FolderNode folderNode = findFolderItem( shareTarget.getObjectId().toHexString() );
               if( updateType == ResourceChange.CHANGED ){
                  int nodeIndex = -1;
                  if( folderNode != null ){
                     nodeIndex = items.indexOf( folderNode );
                     items.remove( folderNode );
                  }
                  insertFolder( FolderCache.INSTANCE.getSharedFolder( shareTarget.getObjectId().toHexString() ),
                     nodeIndex );
               } else{
                  // When no node matched, folderNode is null and remove finds nothing to take out.
                  items.remove( folderNode );
               }
            } );
         }
         // After all entries, the viewer refreshes once, listeners get a null node and name, and
         // the onRefreshed hook runs.
         refreshViewer();
         notifyFolderChanged( null, null );
         onRefreshed();
      } );
   }

   /**
    * Every connection is marked CHANGED. Connections with no shared folder id refresh their type's
    * section, and the whole map goes to applyResourceChanges whenever at least one connection has
    * a folder. Example: three connections, one at the root, give rootNodeCount 1: its types
    * refresh, and since 1 differs from 3 the changes are applied too. runUpdate keeps this to a
    * single viewer refresh at the end.
    */
   public void onResourcesUpdated( List<Connection2> connections ) {
      Map<Connection2, ResourceChange> changedMap = new HashMap<>();
      Set<ConnectionType> changedTypes = new HashSet<>();
      connections.forEach( connection -> {
         changedTypes.add( connection.getResourceType() );
         changedMap.put( connection, ResourceChange.CHANGED );
      } );
      long rootNodeCount = connections.stream()
                                      .filter( connection -> connection.getSharedFolderId() == null )
                                      .count();
      runUpdate( () -> {
         if( rootNodeCount != 0 ){
            changedTypes.forEach( this::refreshForType );
         }
         if( rootNodeCount != connections.size() ){
            applyResourceChanges( changedMap );
         }
      } );
   }

   /**
    * Also registered directly as the resource cache listener. Gathers the distinct nodes to
    * reload: the connections node for root connections and the matching folder node for the
    * others. Each folder hit notifies listeners with the node and the connection node's id string,
    * and unknown folder ids are only logged at debug level.
    */
   private void applyResourceChanges( Map<Connection2, ResourceChange> connections ) {
      Set<QueryNode> roots = new HashSet<>();
      connections.forEach( ( connection, updateType ) -> {
         if( connection == null ){
            return;
         }
         String folderId = connection.getSharedFolderId();
         if( folderId == null ){
            roots.add( connectionsNode );
         } else{
            FolderNode folderNode = findFolderItem( folderId );
            if( folderNode != null ){
               roots.add( folderNode );
               String folderName = connection.getNode().getIdString();
               notifyFolderChanged( folderNode, folderName );
            } else{
               Logger.debug( "Received resource cache update for folder which doesn't exist: " + connection );
            }
         }
      } );
      // The set makes each affected node load once, however many of its connections changed; then
      // one refresh and a null notification follow.
      roots.forEach( QueryNode::load );
      refreshViewer();
      notifyFolderChanged( null, null );
   }

   /**
    * Skipped while the tree is busy or when the section is null. Runs on the UI thread, as the
    * busy check reads the tree's cursor.
    */
   protected void refreshNode( TreeNode section ) {
      SwtUtils.runIfAlive( viewer.getTree(), () -> {
         if( SwtUtils.isBusy( viewer.getTree() ) ){
            return;
         }
         if( section == null ){
            return;
         }
         section.load();
         refreshViewer();
      } );
   }


   /**
    * Does nothing during a runUpdate batch. Otherwise, on the UI thread while the tree is alive,
    * it clears the items under the quick-share and invite rows and then lets the viewer rebuild
    * the tree.
    */
   public void refreshViewer() {
      if( updating ){
         return;
      }
      SwtUtils.runIfAlive( viewer.getTree(), () -> {
         removeRootItems();
         viewer.refresh();
      } );
   }

   private void removeRootItems() {
      TreeItem[] rootItems = viewer.getTree().getItems();
      // The two rows are found by position, matching the order loadRoots uses, and by comparing
      // each row's data with the stored node.
      if( rootItems.length > 0 && Objects.equals( rootItems[0].getData(), quickShareNode ) ){
         rootItems[0].removeAll();
      }
      if( rootItems.length > 1 && Objects.equals( rootItems[1].getData(), folderInvitesNode ) ){
         rootItems[1].removeAll();
      }
   }

   /**
    * Gathers every child of the relevant sections of each QueryNode root: Mongo, SQL, bookmark
    * and, if present, task for an unfiltered tree, or only the filtered type's section. Roots that
    * aren't QueryNodes add nothing.
    */
   protected Collection<ResourceSection> collectItems() {
      Collection<ResourceSection> ret = new ArrayList<>();
      items.forEach( node -> {
         if( node instanceof QueryNode ){
            QueryNode item = (QueryNode)node;
            if( filterType == null ){
               ret.addAll( item.getMongoSection().getAllChildren() );
               ret.addAll( item.getSqlSection().getAllChildren() );
               ret.addAll( item.getBookmarkSection().getAllChildren() );
               TaskFolderNode taskFolderNode = item.getTaskSection();
               if( taskFolderNode != null ){
                  ret.addAll( taskFolderNode.getAllChildren() );
               }
               return;
            }
            switch( filterType ){
               case BOOKMARK:
                  ret.addAll( item.getBookmarkSection().getAllChildren() );
                  break;
               case SQL_CONNECTION:
                  ret.addAll( item.getSqlSection().getAllChildren() );
                  break;
               case MONGODB_CONNECTION:
                  ret.addAll( item.getMongoSection().getAllChildren() );
                  break;
               case TASK:
                  ret.addAll( item.getTaskSection().getAllChildren() );
                  break;
               default:
                  break;
            }
         }
      } );
      return ret;
   }

   private List<ResourceSection> filterByKeys( Collection<String> resourceKeys ) {
      return collectItems().stream()
                           .filter( item -> resourceKeys.contains( item.getKey() ) )
                           .collect( Collectors.toList() );
   }

   /**
    * Visible sections that have children, plus every root item that has children; the set removes
    * duplicates.
    */
   public Set<TreeNode> getVisibleFolders() {
      Set<TreeNode> folders = collectItems().stream()
                                               .filter( TreeNode::isVisible )
                                               .filter( TreeNode::hasChildren )
                                               .collect( Collectors.toSet() );
      folders.addAll( getRootItems().stream()
                                    .filter( TreeNode::hasChildren )
                                    .collect( Collectors.toSet() ) );
      return folders;
   }

   /**
    * Replaces the whole expansion state with the sections whose keys match plus all roots, then
    * updates the decorator. expandAdditionally merges with the current state instead and doesn't
    * touch the decorator.
    */
   public void expandSelected( Set<String> resourceKeys ) {
      Collection<Object> paths = new ArrayList<>();
      paths.addAll( filterByKeys( resourceKeys ) );
      paths.addAll( getRootItems() );
      restoreExpanded( paths );
   }

   public void notifyExpanded( TreeNode section ){
      if( decorator != null ){
         decorator.onExpanded( section );
      }
   }

   public void notifyCollapsed( TreeNode section ){
      if( decorator != null ){
         decorator.onCollapsed( section );
      }
   }

   private void updateDecorator(){
      if( decorator != null ){
         decorator.update( viewer );
      }
   }

   public void notifyRefresh( TreeNode section ){
      if( decorator != null ){
         decorator.refresh( section, false );
      }
   }

   private void restoreExpanded( Collection<Object> paths ) {
      viewer.setExpandedElements( paths.toArray() );
      updateDecorator();
   }

   public void expandAdditionally( Set<String> resourceKeys ) {
      Collection<Object> paths = new ArrayList<>();
      paths.addAll( filterByKeys( resourceKeys ) );
      paths.addAll( getRootItems() );
      addExpanded( paths );
   }

   /**
    * Unions the currently expanded elements with the given ones, so elements already expanded
    * appear only once.
    */
   public void addExpanded( Collection<?> paths ) {
      if( viewer == null ){
         return;
      }
      Collection<Object> alreadyExpandedPaths = Arrays.stream( viewer.getExpandedElements() )
                                        .collect( Collectors.toSet() );
      alreadyExpandedPaths.addAll( paths );
      viewer.setExpandedElements( alreadyExpandedPaths.toArray() );
   }

   public void expandLater( Set<String> resourceKeys ) {
      SwtUtils.runIfAlive( viewer, () -> expandSelected( resourceKeys ) );
   }

   public void decorateTree(){
      if( decorator == null ){
         return;
      }
      decorator.decorate( viewer );
   }

   /**
    * Blocks the caller until the UI thread has run it; it skips expansion while the tree is busy.
    */
   public void expandAllSync(){
      viewer.getTree().getDisplay().syncExec( () -> {
         if( SwtUtils.isBusy( viewer.getTree() ) ) return;
         viewer.expandAll();
      } );
   }

   /**
    * The decorator is told about the change here, after the viewer change has been requested;
    * collapseNode does the same for collapsing.
    */
   public void expandNode( TreeNode node ){
      SwtUtils.runIfAlive( viewer, () -> viewer.setExpandedState( node, true ) );
      notifyExpanded( node );
   }

   public void collapseNode( TreeNode node ){
      SwtUtils.runIfAlive( viewer, () -> viewer.setExpandedState( node, false ) );
      notifyCollapsed( node );
   }

   public void expandAllFolders(){
      TreeExpansion.expandFolders( viewer, true );
      updateDecorator();
   }

   public void collapseAllFolders(){
      TreeExpansion.collapseFolders( viewer, true );
      updateDecorator();
   }

   public void expandAllTree() {
      SwtUtils.runIfAlive( viewer, viewer::expandAll );
      updateDecorator();
   }

   public void collapseAllTree(){
      SwtUtils.runIfAlive( viewer, viewer::collapseAll );
      updateDecorator();
   }

   public List<TreeNode> getRootItems() {
      return getItems2( true );
   }

   /**
    * With isolate true, returns a synchronized copy taken under the lock, safe to iterate while
    * the live list changes. With false, returns the live list itself, which callers must lock to
    * iterate.
    */
   public List<TreeNode> getItems2( boolean isolate ){
      if( isolate ){
         synchronized( items ){
            return Collections.synchronizedList( new ArrayList<>( items ) );
         }
      }
      return items;
   }

   @Override
   public Object[] getElements( Object inputElement ) {
      // The viewer input is expected to be a list of roots; any other input gives an empty tree.
      return inputElement instanceof List
         ? ( (List<?>)inputElement ).toArray()
         : new Object[ 0 ];
   }

   @Override
   public Object[] getChildren( Object element ) {
      // In a filtered tree, a QueryNode is replaced by the node childrenFor returns for the filter
      // type, and that node's children are listed. Anything that isn't a TreeNode has no children.
      if( element instanceof QueryNode ){
         QueryNode queryNode = (QueryNode)element;
         if( filterType != null ){
            element = queryNode.childrenFor( filterType );
         }
      }
      return element instanceof TreeNode
         ? ( (TreeNode)element ).getChildren().toArray()
         : new Object[ 0 ];
   }

   @Override
   public Object getParent( Object element ) {
      // A container section is skipped, so a node inside one reports the container's own parent.
      // Non-TreeNodes have no parent.
      if( element instanceof TreeNode ){
         TreeNode section = ( (TreeNode)element ).getParent();
         return section instanceof AbstractContainerSection
            ? section.getParent() : section;
      }
      return null;
   }

   @Override
   public boolean hasChildren( Object element ) {
      if( element instanceof TreeNode ){
         TreeNode dataExplorerNode = (TreeNode)element;
         return dataExplorerNode.hasChildren();
      }
      return false;
   }

   public void addChangeListener( BiConsumer<FolderNode,String> folderChange ) {
      changeListeners.add( folderChange );
   }

   public void removeChangeListener( BiConsumer<FolderNode,String> folderChange ) {
      changeListeners.remove( folderChange );
   }

   /**
    * Listeners run on the caller's thread; a null node and null name are passed after whole-tree
    * updates.
    */
   public void notifyFolderChanged( FolderNode folderNode, String name ) {
      changeListeners.forEach( consumer -> consumer.accept( folderNode, name ) );
   }

   /**
    * Selects the nodes of the resolved ids in this provider's viewer.
    */
   @Override
   public void onSelectionChanged( List<String> uuids ) {
      SwtUtils.runIfAlive( viewer, () -> revealSelected( uuids, viewer ) );
   }

   /**
    * Empty hook; it is called after each folder cache update has been applied and the viewer
    * refreshed.
    */
   public void onRefreshed(){

   }
}

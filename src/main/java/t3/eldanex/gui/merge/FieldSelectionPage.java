/*
 * Builds the wizard page where the user picks a local field, a foreign field from another
 * collection in the same database, and a target field name, writing each choice into the merge
 * spec held by the shared model. The local tree is fed from the model's local root. The foreign
 * tree is filled by a background thread that reads the chosen collection's documents, passes each
 * to SchemaScanner and posts newly found top-level fields to the UI thread. Both filter boxes set
 * a marked flag on matching nodes and their ancestors and then refresh their tree, whose filter
 * and label provider objects are constructed with this page. The page reports complete only when
 * both paths and a non-empty target name are set and it is the current page.
 */
package t3.eldanex.gui.merge;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Tree;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.NamedThread;
import app.utils.TextUtils;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionIcons;
import app.utils.docsview.DocsTreeContentProvider;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import app.utils.gui.AnimatedImageComposite;
import app.utils.gui.BusyIndicatorFactory;
import app.utils.gui.ColorUtils;
import app.utils.gui.ContentPanel;
import app.utils.gui.EnumComboBox;
import app.utils.gui.LabeledTextField;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.query.FindQuery;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.transfer.docs.source.DocumentImportSession;
import t3.utils.schema.SchemaScanner;

public class FieldSelectionPage extends AbstractWizardPage {

 
   /**
    * Shared wizard state: this page reads the connection, database and current collection from it,
    * and writes the local path, foreign path, foreign collection and target name into its merge
    * spec.
    */
   private MergeWizardModel model;
 
 private TreeViewer foreignTree;
 
 /**
  * True while the local filter box holds text, set by that box's change listener; package-private,
  * so classes in this package that are handed the page can reach it.
  */
 boolean localFilterActive;
 
 /**
  * True while the foreign filter box holds text, set by that box's change listener under the same
  * package-private access as the local flag.
  */
 boolean foreignFilterActive;

 /**
  * Switches the foreign area between the instruction panel, shown before any collection is chosen,
  * and the foreign tree panel.
  */
 private StackLayout stackLayout;

 private Composite stackPanel;

 private Composite foreignTreePanel;

 private TreeViewer localTree; 
   
    /**
     * Items of the collection combo: sorted display labels with a leading null that the combo's
     * label function shows as "Select a collection". It starts as a one-item placeholder list, and
     * the first real pick in scanForeignCollection drops the null entry.
     */
    private List<String> collectionNames;
   
    /**
     * Maps each display label back to its real collection name, because the combo deals in labels
     * while FindQuery and the merge spec take the real name; if two names gave the same label, the
     * later put would win.
     */
    private final Map<String, String> collectionNameMap = new HashMap<>();
   
    private EnumComboBox<String> collectionCombo;
  
    private LabeledTextField localFilterText;

    private LabeledTextField foreignFilterText;
 
 /**
  * Result of the last finished or stopped scan, assigned only in the scan's final UI task; the
  * foreign filter listener does nothing while it is null.
  */
 private RootNode scannedDocument;
    private Composite scanPanel;
    /**
     * Volatile because the UI thread sets it, for example in leavePage, while the scan thread
     * polls it between documents.
     */
    volatile boolean scanCancelled = false;
    private NamedThread scanThread;

 /**
  * Only stores the model; the widgets are built later in createPageContent.
  */
 public FieldSelectionPage(MergeWizardModel model) {
  super("localCollectionPage"); 
  setTitle("Select local and foreign fields");
  setDescription("Local and foreign fields will be merged; the target field will contain the merge result"); 
  this.model = model;
 }
 
 @Override
 protected void createPageContent(Composite parent) {
  getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
  parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build()); 
  createHeader(parent, this.getTitle(), this.getDescription());
    
  // Two-column grid: every row puts a label or an empty cell in the first column and the field,
  // chooser or tree in the second.
  Composite panel = new Composite(parent, SWT.NONE); panel.setLayout(GridLayoutBuilder.create().columns(2).margins(15, 15, 0, 6).spacing(10, 15).build());
  panel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build()); 
  createLocalFieldSection(panel); 
  SwtUtils.addSpacer(panel, new Point(2, 1));
  createForeignFieldSection(panel); 
  SwtUtils.addSpacer(panel, new Point(2, 1));
        
        Label nameLabel = new Label(panel, SWT.NONE);
        nameLabel.setText("Target field");
        
  LabeledTextField targetField = new LabeledTextField(panel, "Type the new array name here");
  targetField.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).build());
     
     // Runs on every keystroke. An empty box stores "" rather than null, and isPageComplete
     // rejects it through isNullOrEmpty, so the buttons update straight after.
     targetField.addTextChangeListener(() -> {
    if (targetField.getOptionalValue().isPresent()) {
     String s = targetField.getOptionalValue().get();
      model.getMergeSpec().setTargetName(s);
         }
         else {
      model.getMergeSpec().setTargetName("");
   }
    getWizard().getContainer().updateButtons();
        });  
  // When the merge spec already names a foreign collection, a scan starts at once with that
  // collection's display label, so the user does not have to pick it again. scanForeignCollection
  // returns early if the collection list is still null.
  if (this.model.getMergeSpec().getForeignCollection() != null) {
   scanForeignCollection(OpenConnection.collectionLabel(this.model.getConnection(), 
    this.model.getDatabase(), this.model.getMergeSpec().getForeignCollection()).toString());
  }
  this.setControl(parent);
 } 
 /**
  * Lays out three foreign rows: the label with the server, database and collection chooser, then
  * the filter box, then the foreign tree with its scan status bar.
  */
 private void createForeignFieldSection(Composite parent) { 
  Label textLabel = new Label(parent, SWT.NONE);
        textLabel.setText("Select foreign field:");
 
        createCollectionSection(parent); 
        // Empty cell that keeps the filter box in the second column.
        Label dummyLabel = new Label(parent, SWT.NONE); 
     foreignFilterText = new LabeledTextField(parent, "Click here to filter fields", 640);
        foreignFilterText.setToolTipText("Filter fields by name."); 
     foreignFilterText.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());
  // Stays disabled until a scan completes; the scan's final UI task enables it.
  foreignFilterText.setEnabled(false);
  // Recomputes every marked flag over the whole scanned tree on each change. All nodes are cleared
  // first, so a shorter or empty filter unmarks earlier hits. Matching is a case-sensitive
  // substring test on node names: filter "id" matches "userId" but not "ID".
  foreignFilterText.addTextChangeListener(() -> {
   if (scannedDocument == null) {
       return;
   } 
      foreignFilterActive = !foreignFilterText.getTextField().getText().isEmpty(); 
      String filter = foreignFilterText.getTextField().getText();          
         
         // Iterative depth-first walk with an explicit stack over every node below the scanned
         // root; matches are only collected here and marked after the walk has cleared all flags.
         Stack stack = new Stack();
         stack.addAll(scannedDocument.getChildren());
         List activeNodes = new ArrayList();
         while (!stack.empty()) {
          DocNode node = (DocNode) stack.pop();
          node.setMarked(false);
          
          if (node.isContainer()) {
              stack.addAll(node.getChildren());
          }
          
          if (foreignFilterActive && node.getName().contains(filter)) {
           activeNodes.add(node);
         }
         }
         
         // mark every match together with all of its ancestors
         if (foreignFilterActive) {
            for (DocNode foundNode : (List<DocNode>) activeNodes) {
             foundNode.setMarked(true);
                
                // Climbs parent links until null, so a match three levels deep also marks its two
                // enclosing nodes, plus any node above them that getParent returns.
                DocNode ancestor = foundNode.getParent();
                while (ancestor != null) {
                 ancestor.setMarked(true);
                    ancestor = ancestor.getParent();
                }
            }
        } 
         // refresh makes the viewer run its filter and label provider again against the new flags.
         foreignTree.refresh();

  });
             
  this.createForeignTreePanel(parent);
 } 
 /**
  * Builds the foreign area: a stacked panel holding the instruction panel and the foreign tree,
  * and under it a tinted scan status bar with a spinner, a status text and a stop link. The status
  * bar starts hidden.
  */
 private void createForeignTreePanel(Composite parent) {
  Label spacer = new Label(parent, SWT.NONE);
    Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().columns(1).marginSize(0, 0).spacing(0, 0).build()); 
        panel.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).size(-1, 150).build());
 
        stackPanel = new Composite(panel, SWT.NONE);
        stackLayout = new StackLayout(); 
        stackPanel.setLayout(stackLayout);    
        stackPanel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build()); 
  // Shown in the stack until scanForeignCollection switches to the tree panel.
  Composite instructionPanel = new Composite(stackPanel, SWT.BORDER);
  instructionPanel.setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 0).marginSize(0, 0).build());
  instructionPanel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).build());
      
  ContentPanel infoPanel = new ContentPanel(instructionPanel, "");
        infoPanel.setLayout(GridLayoutBuilder.create().build());
        infoPanel.setLayoutData(GridDataBuilder.create().alignment(SWT.CENTER, SWT.BOTTOM).grab(true, true).build());
        
        Label helpIcon = new Label(instructionPanel, SWT.NONE);
        helpIcon.setText("Select foreign collection to scan fields available for selection. This may take a while.");
        helpIcon.setLayoutData(GridDataBuilder.create().alignment(SWT.CENTER, SWT.TOP).grab(true, true).build());
   
  foreignTreePanel = new Composite(stackPanel, SWT.NONE); 
    Tree tree = WidgetFactory2.treeFactory.createTree(foreignTreePanel);
        tree.setHeaderVisible(false);                
        foreignTree = new TreeViewer(tree);   
   TreeViewerColumn columnRight = new TreeViewerColumn(foreignTree, SWT.LEFT); 
        columnRight.setLabelProvider(new ForeignFieldLabelProvider(FieldSelectionPage.this));
  columnRight.getColumn().setWidth(100);
  TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(columnRight.getColumn(), new ColumnWeightData(1, 40)); 
        
  foreignTreePanel.setLayout(layout);
        foreignTreePanel.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build()); 
        // The foreign tree uses DocsTreeContentProvider, and its input is the plain list that
        // scanForeignCollection fills with top-level fields.
        foreignTree.setContentProvider(new DocsTreeContentProvider());
        foreignTree.addFilter(new ForeignFieldFilter(FieldSelectionPage.this));
        
        // Takes the first selected node's path as the foreign path. An empty selection or a
        // non-DocNode element leaves the earlier path unchanged. The buttons are always refreshed
        // so page completeness is checked again.
        foreignTree.addSelectionChangedListener((SelectionChangedEvent event) -> {
         IStructuredSelection selection = foreignTree.getStructuredSelection();
         if (selection.iterator().hasNext()) {
          Object next = selection.iterator().next();
          if (next instanceof DocNode) {
           DocNode node = (DocNode)next;
           FieldSelectionPage.this.model.getMergeSpec().setForeignPath(node.getPath()); 
          }
          
         }
         getWizard().getContainer().updateButtons();
   });   
        stackLayout.topControl = instructionPanel;
         
  scanPanel = new Composite(panel, SWT.BORDER);        
        scanPanel.setLayout(GridLayoutBuilder.create().columns(3).build());
        scanPanel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        // Base colour darkened by the theme shade: with a shade of 20, RGB(242, 229, 189) becomes
        // (222, 209, 169). The same colour is applied to the icon panel and the link so they blend
        // with the bar.
        int shade = ThemeSettings.current.getShade();
        Color bg = ColorUtils.getColor(new RGB(242 - shade, 229 - shade, 189 - shade));
        scanPanel.setBackground(bg);
        
  Composite iconPanel = new Composite(scanPanel, SWT.NONE);
        iconPanel.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0).build());
        iconPanel.setLayoutData(GridDataBuilder.create().grab(false, true).build());
        iconPanel.setBackground(bg);    
        
        AnimatedImageComposite busyIndicator = 
            BusyIndicatorFactory.create(iconPanel, SWT.NONE, IconName.Spinner16x16);        
        iconPanel.layout();
        // The spinner is started once here and keeps running; setScanPanelVisible only changes the
        // bar's layout size.
        busyIndicator.startAnimation();
        
        Label statusText = new Label(scanPanel, SWT.NONE);
        statusText.setText("Scanning fields for the selected collection. Please wait...");
  
  Link button = new Link(scanPanel, SWT.NONE);
        button.setLayoutData(GridDataBuilder.create().alignment(SWT.END, SWT.CENTER).grab(true, false).build());
        button.setText("<a>Stop scan</a>");
        button.setBackground(bg); 
        button.addSelectionListener(new StopScanListener(this));
        
        // Collapsed to zero size until a scan starts.
        this.setScanPanelVisible(false);
 }
 /**
  * Shows or hides the status bar by swapping its layout data between a fill-and-grab layout and a
  * 0 by 0 size hint. It then lays out the parent again so the tree area takes or gives back the
  * space; setVisible is never called.
  */
 private void setScanPanelVisible(boolean visible) {
  if (visible) {
   this.scanPanel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
  }
        else {
         this.scanPanel.setLayoutData(GridDataBuilder.create().size(0, 0).build());
        }
  this.scanPanel.getParent().layout();
 }
 /**
  * Builds the chooser row. Two disabled combos show the connection's host and the database label,
  * each truncated to 15 characters, and an enabled combo lists the database's other collections by
  * display label, truncated to 20.
  */
 private void createCollectionSection(Composite parent) {
  Composite collectionPanel = new Composite(parent, SWT.NONE);
        collectionPanel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        collectionPanel.setLayout(GridLayoutBuilder.create().columns(10).equalWidth(false).spacing(2, 0).marginSize(0, 0).margins(5, 5, 7, 0).build());
  
  // server
        OpenConnection conn = model.getConnection();
        Label serverLabel = new Label(collectionPanel, SWT.NONE);
        // The icon choice depends on both the read-only lock feature flag and the connection's
        // read-only permission.
        serverLabel.setImage(ConnectionIcons.getLockIcon(AppInfo.hasFeature(Feature.READ_ONLY_LOCK) 
   && conn.getPermissions().isReadOnly()));
        Combo serverCombo = new Combo(collectionPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
        serverCombo.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).size(120, -1).build());
        serverCombo.add(TextUtils.truncate(conn.getHost(), 15));
        serverCombo.select(0);
        serverCombo.setEnabled(false);
         
        Label databaseLabel = new Label(collectionPanel, SWT.NONE);        
   databaseLabel.setImage(ImageRegistry.getImage(IconName.Database));
        Combo databaseCombo = new Combo(collectionPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
        databaseCombo.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).size(120, -1).build());
        databaseCombo.add(TextUtils.truncate(OpenConnection.databaseLabel(
    model.getConnection(), this.model.getDatabase()).toString(), 15));
   
        databaseCombo.select(0);
        databaseCombo.setEnabled(false); 
        
        Label collectionLabel = new Label(collectionPanel, SWT.NONE);
        collectionLabel.setImage(ImageRegistry.getImage(IconName.Collection));
       
        // Placeholder item shown while the names load; scanForeignCollection ignores it if it is
        // selected.
        this.collectionNames = Collections.singletonList("Fetching collections");
        collectionCombo = new EnumComboBox<>(collectionPanel, collectionNames, null, 
            (String v) -> v == null ? "Select a collection" : TextUtils.truncate(v, 20));                
        // The callback, run on the UI thread through asyncExec, repeats the same list building as
        // the block below, so the combo is filled on whichever path delivers the names.
        collectionNames = this.model.getConnection().fetchCollectionNames(this.model.getDatabase(), false, 
            (Throwable er) -> SwtUtils.asyncExec(() -> { 
            collectionNames = this.model.getConnection().listCollectionNames(this.model.getDatabase(), false, false);   
            // Removes the wizard's own collection, so a foreign collection is always a different
            // collection from the local one.
            collectionNames.remove(this.model.getCollection());  
            this.collectionNameMap.clear();
            // Turns each real name into its display label, records label to name in
            // collectionNameMap, and sorts by label.
            collectionNames = collectionNames.stream()
             .map((s) -> {
              String shortName = OpenConnection.collectionLabel(this.model.getConnection(), 
               this.model.getDatabase(), s).toString();
              this.collectionNameMap.put(shortName, s);
              return shortName;
            })
             .sorted().collect(Collectors.toList());
            // The leading null becomes the "Select a collection" entry and keeps index 0 free of
            // any real collection.
            collectionNames.add(0, null);
            collectionCombo.setItems(collectionNames, null);
            
           }), true);
        // A non-null return only triggers the rebuild: the names are listed again through
        // listCollectionNames and processed like in the callback.
        if (collectionNames != null) {
         collectionNames = this.model.getConnection().listCollectionNames(this.model.getDatabase(), false, false); 
         collectionNames.remove(this.model.getCollection());   
         this.collectionNameMap.clear(); 
         collectionNames = collectionNames.stream()
          .map((s) -> {
            String shortName = OpenConnection.collectionLabel(this.model.getConnection(), 
             this.model.getDatabase(), s).toString();
            this.collectionNameMap.put(shortName, s);
            return shortName;
          })
          .sorted().collect(Collectors.toList());
         collectionNames.add(0, null);
         collectionCombo.setItems(collectionNames, null);
        }
        // Selecting an item starts a scan with its display label; the null entry is ignored inside
        // scanForeignCollection.
        collectionCombo.onSelected(this::scanForeignCollection);
        
        collectionCombo.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
        collectionCombo.setEnabled(true);
 }
 /**
  * Lays out two local rows: the label with the filter box, then an empty cell with the local tree.
  */
 private void createLocalFieldSection(Composite parent) {
  Label textLabel = new Label(parent, SWT.NONE);
  textLabel.setText("Select local field:");
      
        localFilterText = new LabeledTextField(parent, "Click here to filter fields", 640);
        localFilterText.setToolTipText("Filter fields by name."); 
        localFilterText.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());
  // Uses the same mark-and-ancestors scheme as the foreign filter, applied under the model's local
  // root. The active flag is updated even when there is no local root and nothing gets marked.
  localFilterText.addTextChangeListener(() -> {
      localFilterActive = !localFilterText.getTextField().getText().isEmpty();
   
      String filter = localFilterText.getTextField().getText();          
         
         if (model.getLocalRoot() == null) {
             return;
         }
         // Every node under the local root is cleared and tested; the root itself is never
         // visited.
         Stack stack = new Stack();
         stack.addAll(model.getLocalRoot().getChildren());
         List activeNodes = new ArrayList();
         while (!stack.empty()) {
          DocNode node = (DocNode) stack.pop();
          node.setMarked(false);
          
          if (node.isContainer()) {
              stack.addAll(node.getChildren());
          }
          
          if (localFilterActive && node.getName().contains(filter)) {
           activeNodes.add(node);
         }
         }
         
         // mark every match together with all of its ancestors
         if (localFilterActive) {
            for (DocNode foundNode : (List<DocNode>) activeNodes) {
             foundNode.setMarked(true);
                
                // Marks every enclosing node up to where getParent returns null, so the path down
                // to each match carries the flag.
                DocNode parent2 = foundNode.getParent();
                while (parent2 != null) {
                 parent2.setMarked(true);
                    parent2 = parent2.getParent();
                }
            }
        }
            
         // Runs the local filter and label provider again against the new flags.
         localTree.refresh();

  });
         
  Label dummyLabel = new Label(parent, SWT.NONE);
   
  this.createLocalTreePanel(parent); 
 }

 /**
  * Creates the local tree with this package's DocumentTreeContentProvider. Its input is the array
  * of the local root's top-level children, so the root itself is never a row.
  */
 private void createLocalTreePanel(Composite parent) {
  Composite panel = new Composite(parent, SWT.NONE);
    Tree tree = WidgetFactory2.plainTreeFactory.createTree(panel);
        tree.setHeaderVisible(false);                
        localTree = new TreeViewer(tree);  
   TreeViewerColumn columnLeft = new TreeViewerColumn(localTree, SWT.LEFT); 
        columnLeft.setLabelProvider(new LocalFieldLabelProvider(FieldSelectionPage.this));
  columnLeft.getColumn().setWidth(100);
  TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(columnLeft.getColumn(), new ColumnWeightData(1, 40)); 
  panel.setLayout(layout);
        panel.setLayoutData(GridDataBuilder.create().grab(true, true).size(-1, 150).alignment(SWT.FILL, SWT.FILL).build()); 
        localTree.setContentProvider(new DocumentTreeContentProvider(this));
  // Without a local root the tree gets no input and stays empty.
  if (this.model.getLocalRoot() != null) {
   this.localTree.setInput(this.model.getLocalRoot().getChildren().toArray(new DocNode[0]));
  }
  localTree.addFilter(new LocalFieldFilter(FieldSelectionPage.this));
   
      localTree.addSelectionChangedListener((SelectionChangedEvent event) -> {
    FieldSelectionPage.this.onLocalSelectionChanged();        
      });
      localTree.refresh();
 }
 /**
  * Starts a background schema scan of the collection behind a display label. The UI is reset and
  * locked first. A worker thread reads documents through a DocumentImportSession, passes each to
  * SchemaScanner and posts new top-level fields as it goes, and a final UI task stores the result
  * and unlocks the page.
  */
 private void scanForeignCollection(String collectionName) { 
  // The names are not loaded yet, so no label can be resolved.
  if (this.collectionNames == null) {
   return;
  }
  // null is the "Select a collection" entry and the placeholder string is the loading item;
  // neither names a collection.
  if (collectionName == null || collectionName.equals("Fetching collections")) {      
   return;
  }
  
  // Clears the filter and the foreign path so a new collection starts with no earlier choice;
  // updateButtons then sees the page as incomplete.
  foreignFilterText.setEnabled(false);
  foreignFilterText.setText("");
  
  this.model.getMergeSpec().setForeignPath(null); 
  getWizard().getContainer().updateButtons(); 
   
  // On the first real pick, the leading null inserted at index 0 is removed, so "Select a
  // collection" can no longer be chosen, and the picked label stays selected.
  if (this.collectionNames.contains(null)) {
   this.collectionNames.remove(0);
   this.collectionCombo.setItems(this.collectionNames, collectionName);
  }      
  stackLayout.topControl = foreignTreePanel;
  stackPanel.layout();

  // Start time for the one-second minimum display of the status bar further down.
  long startTime = System.currentTimeMillis();

  // This list is the viewer input and is filled on the UI thread with the fields the worker
  // finds. The UI only rereads it on refresh.
  List list = new ArrayList();
  this.foreignTree.setInput(list);
  // Top-level fields already found, used only by the worker thread.
  List<DocNode> seen = new ArrayList<>();
  // Shows the empty list straight away, so the tree of any earlier scan disappears.
  this.foreignTree.refresh();
   
  // The combo stays disabled until the final UI task, so no other collection can be picked while
  // this scan runs.
  collectionCombo.setEnabled(false);
  this.setScanPanelVisible(true);
  this.scanCancelled = false; 
  
  Runnable runnable = () -> {
         RootNode scanResult = new RootNode();  
         // Resolves the display label back to the real collection name for the query.
         FindQuery query = FindQuery.forCollection(this.model.getDatabase(), this.collectionNameMap.get(collectionName));
   DocumentImportSession importSession = new DocumentImportSession(this.model.getConnection(), query, true, false);
   scanResult.setName(importSession.getDisplayString());
   importSession.start();
   DocumentCursor cursor = importSession.getCursor();
   // Stops when the cursor is exhausted or scanCancelled is set. The flag is checked once per
   // document, so a cancel takes effect after the current document has been scanned.
   while (cursor.hasNext() && !this.scanCancelled) {
    RootNode doc = cursor.next();
    SchemaScanner.scan(scanResult, doc, false);
    // Only top-level fields are tracked. When the root's child count exceeds the seen count, for
    // example 5 children against 3 seen, the 2 unseen children are collected into added.
    if (seen.size() < scanResult.getChildCount()) {
     List<DocNode> added = new ArrayList<>();
     Iterator<DocNode> iter = scanResult.getChildren().iterator();                
     while (iter.hasNext()) {
      DocNode next = iter.next();
      if (!seen.contains(next)) {
       seen.add(next);
       added.add(next);
        }
     }       
     // Each batch gets a fresh added list, so the UI task appends exactly that batch to the
     // viewer's list; the disposal check skips the work if the page was closed meanwhile.
     SwtUtils.asyncExec(() -> {
      if (SwtUtils.isDisposed(stackPanel)) {
       return;
         }
      list.addAll(added);
      this.foreignTree.refresh();
        });
      }
    }
   // keep the scan indicator visible for at least one second
   long elapsed = System.currentTimeMillis() - startTime;
   // For example, a scan that finished in 300 ms sleeps another 700 ms.
   if (elapsed < 1000) {
    try {
        Thread.sleep(1000 - elapsed);
    } 
    catch (InterruptedException ex) {
     // ignore it
    }
   }       
          // Final UI task, queued after every batch task, so the tree already holds all top-level
          // fields when the page is unlocked.
          SwtUtils.asyncExec(() -> {
     if (SwtUtils.isDisposed(stackPanel)) {
      return;
        }
     this.setScanPanelVisible(false); 
     // Resets the flag so the next scan starts uncancelled; a stopped scan still stores its
     // partial result below.
     this.scanCancelled = false;
   
     this.scannedDocument = scanResult;   
        // The merge spec gets the real collection name, not the display label.
        this.model.getMergeSpec().setForeignCollection(this.collectionNameMap.get(collectionName));
     this.foreignFilterText.setEnabled(true); 
     stackLayout.topControl = foreignTreePanel;
     stackPanel.layout();
     getWizard().getContainer().updateButtons(); 
     this.collectionCombo.setEnabled(true);
         }); 
  };
  this.scanThread =  new NamedThread(runnable, "ReschemaTab::scan");
  this.scanThread.start();
 }
 /**
  * Takes the first selected node's path as the local path; an empty selection leaves the earlier
  * path in place. The buttons are refreshed either way.
  */
 private void onLocalSelectionChanged() {   
     IStructuredSelection selection = localTree.getStructuredSelection();
     if (selection.iterator().hasNext()) {
      Object next = selection.iterator().next();
         if (next instanceof DocNode) {
          DocNode node = (DocNode)next;
             model.getMergeSpec().setLocalPath(node.getPath()); 
         }
     }
  getWizard().getContainer().updateButtons();
 }
  
 @Override
 public boolean isPageComplete() {
  // Needs both paths and a non-empty target name, and the page must be the one shown: a page that
  // is not current always reports incomplete.
  return (this.model.getMergeSpec().getLocalPath() != null) &&
   (this.model.getMergeSpec().getForeignPath() != null) &&
   (!Strings.isNullOrEmpty(this.model.getMergeSpec().getTargetName())) &&
   this.isCurrentPage(); 
 }
 
 @Override
 public boolean leavePage() {
  // Sets the flag the scan thread polls, so leaving the page ends a running scan after its current
  // document.
  scanCancelled = true;
  return super.leavePage();
 }
}

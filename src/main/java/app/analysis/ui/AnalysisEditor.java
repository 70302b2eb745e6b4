package app.analysis.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.f.analysis.SavedAnalysis;
import t3.schema.AnalysisConfig;
import app.eldanex.gui.AppWindow;
import app.schema.analysis.SchemaAnalyzer;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionInfoBase;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The schema explorer tab: the source collection and the analysis options on the left, the schema
 * found on the right. The source is a collection or view of the connection selected in the
 * connection tree when the tab opens; a tab restored from the session takes the source it was saved with.
 */
public class AnalysisEditor extends AbstractTabContent {
   /** The schema analyses of all editors run through this one analyzer. */
   private static SchemaAnalyzer analyzer;

   final AnalysisTab tab;
   final SchemaAnalyzerBase explorer;
   final FocusListener focusListener = new ControllerFocusAdapter(this);
   /** Holds the options and the result side by side. */
   final Composite parent;
   /** Holds the source and the options. */
   final Composite container;
   QueryResultPanel resultPanel;
   private final ContainerTabItem tabItem;
   private final AppWindow appWindow;
   private OpenConnection connection;
   private AnalysisConfig source;
   private Combo sourceCombo;
   /** The log of the running analysis, with its Cancel button. */
   AnalysisTask progress;
   /** Generate Documentation: there is nothing to document until an analysis has shown its result. */
   Button docsButton;
   private AnalysisOptionsPage optionsPage;
   private final List<String[]> sources = new ArrayList<>();

   public AnalysisEditor(AnalysisTab tab, TabContext context) {
      super((Composite)context.get("parent"), SWT.NONE);
      this.tab = tab;
      this.tabItem = (ContainerTabItem)context.get("tabItem");
      this.appWindow = context.get("appWindow") instanceof AppWindow ? (AppWindow)context.get("appWindow") : AppWindow.getInstance();
      this.explorer = getAnalyzer(this.appWindow);
      this.connection = this.tab.get("connectionId") == null ? selectedConnection(this.appWindow)
            : this.appWindow.getConnectionManager().loadConnection(UUID.fromString(this.tab.get("connectionId")), false);
      this.setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 0).build());
      this.parent = new SashForm(this, SWT.HORIZONTAL);
      this.parent.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      this.container = new Composite(this.parent, SWT.NONE);
      this.container.setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 0).build());
      this.buildSourceRow();
      this.optionsPage = AnalysisOptionsPage.create(this, this.source);
      this.optionsPage.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      this.buildButtonRow();
      this.resultPanel = new QueryResultPanel(this);
      ((SashForm)this.parent).setWeights(new int[]{40, 60});
   }

   private static synchronized SchemaAnalyzer getAnalyzer(AppWindow window) {
      if (analyzer == null) {
         analyzer = new SchemaAnalyzer(window.getConnectionManager());
      }
      return analyzer;
   }

   private static OpenConnection selectedConnection(AppWindow window) {
      ConnectionInfoBase entry = window.getConnectionTree() == null ? null : window.getConnectionTree().getSelectedEntry();
      return entry == null ? null : window.getConnectionManager().loadConnection(entry.getId(), true);
   }

   /**
    * The combo of the collections and views of the connection; the collection selected in the
    * connection tree (else the first), or the one the restored tab was saved with, is the source
    * until another is picked.
    */
   private void buildSourceRow() {
      Composite row = new Composite(this.container, SWT.NONE);
      row.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      row.setLayout(GridLayoutBuilder.createColumns().columns(2).margins(8, 8, 8, 0).build());
      new Label(row, SWT.NONE).setText("Source:");
      this.sourceCombo = new Combo(row, SWT.READ_ONLY);
      this.sourceCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      ConnectionTreeNode node = this.appWindow.getConnectionTree() == null ? null : this.appWindow.getConnectionTree().selectedNode();
      String[] wanted = this.tab.get("database") != null ? new String[]{this.tab.get("database"), this.tab.get("collection")}
            : node instanceof CollectionNode ? new String[]{((CollectionNode)node).getDatabaseName(), node.getName()} : new String[2];
      int selected = 0;
      if (this.connection != null) {
         try {
            for (String database : this.connection.getDatabaseNames()) {
               for (String collection : this.connection.getDatabase(database).listCollectionNames()) {
                  this.sources.add(new String[]{database, collection});
                  this.sourceCombo.add(database + "." + collection);
                  if (database.equals(wanted[0]) && collection.equals(wanted[1])) {
                     selected = this.sources.size() - 1;
                  }
               }
            }
         } catch (RuntimeException e) {
            Logger.warn(e, "Could not list the collections of {}", this.connection.getName());
         }
      }
      this.sourceCombo.addSelectionListener(new SourceSelectionListener());
      if (this.sources.isEmpty()) {
         this.source = AnalysisConfig.forCollection("", "");
      } else {
         this.sourceCombo.select(selected);
         this.selectSource(selected);
      }
   }

   private void selectSource(int index) {
      String[] names = this.sources.get(index);
      this.source = AnalysisConfig.forCollection(names[0], names[1]);
      this.source.attach(this.explorer.getConnector(), this.connection, true);
   }

   private void buildButtonRow() {
      Composite row = new Composite(this.container, SWT.NONE);
      row.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      row.setLayout(GridLayoutBuilder.createColumns().columns(2).margins(8, 8, 8, 8).build());
      Button runButton = new Button(row, SWT.PUSH);
      runButton.setText("Run Analysis");
      runButton.addSelectionListener(new RunSelectionListener(this));
      runButton.addFocusListener(new SecondaryFocusAdapter(this));
      this.docsButton = new Button(row, SWT.PUSH);
      this.docsButton.setText("Generate Documentation");
      this.docsButton.addSelectionListener(new GenerateDocsListener(this));
      this.docsButton.setEnabled(false);
      this.progress = new AnalysisTask(this, row);
      // on a line of its own under the buttons: beside them its log had a few pixels' width
      this.progress.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
   }

   /** Makes this editor's tab the selected one of its folder. */
   public void activate() {
      if (this.tabItem != null && !this.tabItem.isDisposed()) {
         this.tabItem.setSelected(true);
      }
   }

   /**
    * Starts the analysis of the source with the options of the options page, unless the options
    * are invalid, there is no source or an analysis of this editor is running.
    */
   public void runAnalysis() {
      if (this.sources.isEmpty()) {
         this.progress.setLog("Select a source collection or view", false);
         return;
      }
      if (this.explorer.isRunning(this) || !this.optionsPage.validateInputs()) {
         return;
      }
      this.progress.setLog("Analyzing " + this.source.getGroup() + "." + this.source.getKey() + " ...", true);
      this.container.layout(true, true);
      this.explorer.startAnalysis(this, this.getShell(), this.source, this.optionsPage.getQuery(), this.optionsPage.getSortOrder(),
            this.optionsPage.getSampleMode(), this.optionsPage.getLimit(), this.optionsPage.isOmitElements());
   }

   /** Shows the outcome of an analysis of this editor. */
   public void showResult(SavedAnalysis result) {
      if (this.isDisposed()) {
         return;
      }
      this.progress.setLog(result.isCompact() ? "Analysis failed" : result.isSorted() ? "Analysis aborted" : "Analysis done", false);
      this.resultPanel.showQueryResult(result);
      this.docsButton.setEnabled(true);
   }

   /** Shows how many of the documents to analyze are done. */
   public void updateProgress(int processed, long total) {
      this.progress.setLog("Analyzed " + processed + " of " + total + " documents", true);
   }

   /** The connection the result is read through. */
   public void bindSource(SavedAnalysis analysis, OpenConnection connection) {
      this.connection = connection;
      this.source = analysis.getSource();
   }

   public OpenConnection getConnection() {
      return this.connection;
   }

   /** The area that shows the result. */
   public Control getCanvas() {
      return this.resultPanel;
   }

   /**
    * The tab's state: the source's connection, database and collection, which the restored editor
    * selects again, and the options page's, which the page takes back (see AnalysisOptionsPage.create).
    */
   @Override
   public StatefulFactory saveState() {
      AnalysisTab state = new AnalysisTab();
      if (this.connection != null) {
         state.put("connectionId", this.connection.getId().toString());
         state.put("database", this.source.getGroup());
         state.put("collection", this.source.getKey());
      }
      state.saveChild(this.optionsPage);
      return state;
   }

   /** Picking another source makes it the source of the next analysis. */
   private final class SourceSelectionListener extends SelectionAdapter {
      @Override
      public void widgetSelected(SelectionEvent e) {
         activate();
         selectSource(sourceCombo.getSelectionIndex());
      }
   }
}

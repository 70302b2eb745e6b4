/*
 * Shows the first few merged documents before the merge runs. loadPreview builds a MergeQuery from
 * the model, either from the source data when that is already a MergeQuery or as a new query on
 * the model's collection, and runs it on a background thread with the scan settings' mode and
 * document count. Up to five results are formatted as shell-style JSON and placed in the code
 * editor on the UI thread, which also swaps the stack from the waiting message to the editor.
 * previewReady is only ever set to true, so the page stays complete once a preview has loaded.
 */
package t3.eldanex.gui.merge;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.NamedThread;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.eldanex.gui.reschema.ChangeMode;
import t3.eldanex.gui.reschema.MergeQuery;
import t3.utils.export.ExportFormat;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.format.DocumentFormatter;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.transfer.docs.source.DocumentImportSession;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * This page shows a preview of the merged documents.
 */
public class MergePreviewPage extends AbstractWizardPage {

 private MergeWizardModel model;
 private Composite previewStack;
 private CodeEditor previewText;
 /**
  * Set by the worker once reading ends, before the UI task runs, and never set back to false in
  * this class.
  */
 private boolean previewReady = false;
 /**
  * Volatile because cancelPage sets it on the UI thread while the worker checks it before each
  * document.
  */
 private volatile boolean cancelled = false;
 private StackLayout stackLayout;
 
 protected MergePreviewPage(MergeWizardModel model) {
  super("previewPage");
  this.setTitle("Merge preview");
  this.setDescription("Preview of the merged documents");
  this.model = model;
 }
 
 @Override
 protected void createPageContent(Composite parent) {
  getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
  parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());  
  this.createHeader(parent, this.getTitle(), this.getDescription());
  
  previewStack = new Composite(parent, SWT.NONE); 
  stackLayout = new StackLayout();
  previewStack.setLayout(stackLayout);
  previewStack.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
  
  Composite infoPanel = new Composite(previewStack, SWT.NONE); 
  infoPanel.setLayout(GridLayoutBuilder.create().columns(1).margins(0, 0, 0, 0).marginSize(0, 0).build());
  infoPanel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).build());
  
  Label imageLabel = new Label(infoPanel, SWT.NONE);
  imageLabel.setImage(ImageRegistry.getImage(IconName.Info));
  imageLabel.setLayoutData(GridDataBuilder.create().alignment(SWT.CENTER, SWT.BOTTOM).grab(true, true).build());
  
  Label infoLabel = new Label(infoPanel, SWT.NONE);
  infoLabel.setText("Scanning documents, please wait.");
  infoLabel.setLayoutData(GridDataBuilder.create().alignment(SWT.CENTER, SWT.TOP).grab(true, true).build());
  
  previewText = new CodeEditor(previewStack, SWT.NONE, CodeLanguage.JAVA_JSON, 1025);
  previewText.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
  previewText.setLayout(GridLayoutBuilder.create().marginSize(10, 0).build());
  
  // The waiting message is shown until the worker's UI task brings the editor to the top.
  stackLayout.topControl = infoPanel;
  previewStack.layout();
 }
 /**
  * Called by MergeWizardPage each time that page returns this one as its next page; each call
  * starts a new worker thread.
  */
 public void loadPreview() {
  OpenConnection connection = this.model.getConnection();
  MergeQuery mergeQuery;
  if (this.model.getSourceData() instanceof MergeQuery) {
   // A new MergeQuery is built from the source's map form and then given the current field mapping
   // from the merge spec.
   mergeQuery = (MergeQuery)MergeQuery.fromMap(this.model.getSourceData().toMap());
   mergeQuery.setMergeFields(this.model.getMergeSpec().getFieldMapping());
  }
  else {
   mergeQuery = new MergeQuery(connection.getId(), this.model.getDatabase(), 
     this.model.getCollection(), this.model.getMergeSpec().getFieldMapping());
  }
  // Cleared so a cancel from an earlier load does not stop this one at once.
  this.cancelled = false;
  
  ChangeMode mode = this.model.getScanSettings().getScanMode();
  int numDocs = this.model.getScanSettings().getNumDocsToScan();
  
  Runnable runnable = () -> {    
   DocumentImportSession session = mergeQuery.execute(connection, mode, numDocs);
   session.start();
   DocumentCursor cursor = session.getCursor();      
   List list = new ArrayList();
   // Reads at most five documents. The cancel check runs before each read, and it clears the flag
   // and returns without touching the UI or previewReady.
   while (cursor.hasNext() && list.size() < 5) {
    if (this.cancelled) {
     this.cancelled = false;
     return;  
    }
    
    RootNode doc = cursor.next();
    DocumentFormatter formatter = new DocumentFormatter().forFormat(ExportFormat.JSON_MONGO_SHELL);
    // Formats with the shell JSON format and keeps only the text of each result.
    list.add(formatter.format(doc).text);
   }
   this.previewReady = true;
   SwtUtils.asyncExec(() -> {
    if (SwtUtils.isDisposed(previewStack)) {
     return;
        }
    // Results are joined with a comma and newline; with no documents, the editor gets an empty
    // string.
    previewText.setText(String.join(",\n", list));
    stackLayout.topControl = previewText;
    previewStack.layout();
    getWizard().getContainer().updateButtons();
        });  
  };
  new NamedThread(runnable, "ReschemaTab::mergePreview").start();
 }

 @Override
 public boolean isPageComplete() {
  return this.previewReady;
 }
 
 @Override
 public boolean cancelPage() {
  this.cancelled = true;
  return super.cancelPage();
 }
 
}

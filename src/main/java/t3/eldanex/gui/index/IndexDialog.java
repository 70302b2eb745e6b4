/*
 * Edits a copy of an index definition through a name field, five tabbed panels and a
 * background-build checkbox, then reports the result through callbacks. Every control writes to
 * workingIndex, copied in the constructor, while originalIndex stays the baseline for isModified
 * and isStructureChanged until a save. Panel changes reach onEvent through a listener on the
 * shared edit-state model and can only enable the OK button and refresh its label. On OK, fields
 * are committed, then the dialog either passes the original to onClose, or validates, may confirm
 * a rebuild, copies workingIndex into the original and sends an IndexSaveRequest to onSave.
 */
package t3.eldanex.gui.index;

import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.index.model.IndexDefinition;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.eldanex.gui.index.model.IndexSaveRequest;
import t3.eldanex.gui.index2.IndexFieldPanel;
import t3.eldanex.gui.index2.GeoOptionsPanel;
import t3.eldanex.gui.index2.IndexEditState;
import t3.eldanex.gui.index2.IndexJsonDialog;
import t3.eldanex.gui.index2.IndexOptionsPanel;
import t3.eldanex.gui.index2.CollationPanel;
import t3.eldanex.gui.index2.TextIndexPanel;
import app.utils.Platform;
import t3.utils.analytics.Analytics;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class IndexDialog extends TrayDialog{

    /**
     * Unscaled size, larger on Linux; getInitialSize scales it for the display and configureShell
     * makes that the minimum, so the dialog can grow but not shrink below it.
     */
    final private static int DIALOG_WIDTH=Platform.isLinux()?665:550;

    final private static int DIALOG_HEIGHT=Platform.isLinux()?690:590;

    /**
     * Its definition is replaced by workingIndex only on a successful OK, so until then it is the
     * comparison baseline.
     */
    private final IndexInfo originalIndex;

    /**
     * Working copy edited by the name field, checkbox and all panels; cancelling discards it and
     * leaves originalIndex untouched.
     */
    final IndexDefinition workingIndex;

    private Text nameText;

    private final IndexEditState model;

    private Composite contentArea;
    Button backgroundButton;
    Button okButton;
    private final Consumer<IndexSaveRequest> onSave;
    private final Consumer<IndexInfo> onClose;
    /**
     * True while createDialogArea builds the controls, so the name listener does not enable OK
     * when the initial name is filled in.
     */
    boolean initializing=false;
    protected static final int JSON_BUTTON_ID = 100;
    IndexFieldPanel                     fieldsSection =new IndexFieldPanel();
    IndexOptionsPanel                   optionsSection=new IndexOptionsPanel();
    TextIndexPanel                      textOptionsSection=new TextIndexPanel();
    GeoOptionsPanel                     geoOptionsSection=new GeoOptionsPanel();
    CollationPanel                      collationSection=new CollationPanel();

    public IndexDialog(Shell shell,IndexInfo info,IndexEditState model,Consumer<IndexSaveRequest> onSave,Consumer<IndexInfo> onClose){
        super(shell);

        this.model=model;
        this.onSave=onSave;
        this.onClose=onClose;

        this.originalIndex=info;
        this.workingIndex=originalIndex.getDefinition().copy();
    }

    @Override
    protected Control createDialogArea(Composite composite){

        initializing=true;

        contentArea=(Composite)super.createDialogArea(composite);
        getShell().setText(model.getTitle());

        contentArea.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL,SWT.FILL).grab(true,true).build());
        contentArea.setLayout(GridLayoutBuilder.create().margins(10,10).spacing(0,10).build());

        buildContents(contentArea);
        initializing=false;
        return contentArea;
    }

    /**
     * Adds the JSON button, a spacer and the OK and Cancel buttons in platform order.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent){

        createButton(parent,JSON_BUTTON_ID,"JSON",false);

        // createButton adds one grid column per button, so the spacer label needs an extra column
        // added by hand; it grabs the spare width, keeping JSON at the left and pushing OK and
        // Cancel right.
        parent.setLayoutData(GridDataBuilder.createBasic().alignment(SWT.FILL,SWT.CENTER).grab(true,false).build());
        ((GridLayout)parent.getLayout()).numColumns++;
        ((GridLayout)parent.getLayout()).makeColumnsEqualWidth=false;
        new Label(parent,SWT.NONE).setLayoutData(GridDataBuilder.createBasic().alignment(SWT.FILL,SWT.FILL).grab(true,false).hint(50,-1).build());

        // Windows places OK before Cancel, other platforms after it; either way OK starts disabled
        // until an edit enables it.
        if(Platform.isWindows()){
            okButton=createButton(parent,OK,model.getConfirmLabel(),true);
            okButton.setEnabled(false);
            createButton(parent,CANCEL,IDialogConstants.CANCEL_LABEL,false);
        }else{
            createButton(parent,CANCEL,IDialogConstants.CANCEL_LABEL,false);
            okButton=createButton(parent,OK,model.getConfirmLabel(),true);
            okButton.setEnabled(false);
        }
        // When details are allowed, OK is enabled from the start even without edits, and its label
        // is set at once.
        if(model.isAllowDetails()){
            okButton.setEnabled(true);
            updateOkButton();
        }
    }

    @Override
    protected void buttonPressed(int buttonId){
        switch(buttonId){
            case JSON_BUTTON_ID:
                showIndexJson();
                break;
            case OK:
                if(model.isReadOnly()){
                    close();
                    return;
                }
                // Pending field edits must be committed first so the comparisons below see them in
                // workingIndex.
                fieldsSection.commit();
                // An existing index with a structural change skips validation and saving: the
                // still unchanged original goes to onClose and the dialog closes.
                if(!model.isCreateMode()&&isStructureChanged()){
                    onClose.accept(this.originalIndex);
                    close();
                    return;
                }
                if(!isValid())return;
                // Structural changes to existing indexes already returned above, so
                // isStructureChanged can only be true here in create mode; the else branch is an
                // existing index with non-structural changes, saved as a drop and recreate after
                // confirmation.
                if(model.isCreateMode()||isStructureChanged()){
                    Analytics.INSTANCE.logCreateIndex();
                }else{
                    // True means the user did not choose to drop and recreate, so the dialog stays
                    // open.
                    if(confirmRebuild()){
                        return;
                    }
                    Analytics.INSTANCE.logDropAndRecreateIndex();
                }

                // Only now does the original info receive the edited definition; the request's
                // last flag is true for an existing index and false in create mode.
                originalIndex.setDefinition(workingIndex);
                onSave.accept(new IndexSaveRequest(originalIndex,model.getIndexName(),!model.isCreateMode()));

                close();
                break;

            default:
                super.buttonPressed(buttonId);
        }

    }

    private void showIndexJson(){
        // loadIndex afterwards pushes workingIndex back into every panel, the name field and the
        // checkbox so they match it after the JSON view closes.
        IndexJsonDialog dialog=new IndexJsonDialog(contentArea.getShell(),workingIndex,model.isReadOnly(),model.getServerVersion(),model.isServerVersionAtLeast44());
        dialog.open();
        loadIndex(workingIndex);
    }

    private boolean isValid(){
        // hasFields short-circuits, so options are validated only when at least one field exists.
        return hasFields()&&optionsSection.validate();
    }

    /**
     * To update the text fields, combo with new index definition
     *
     * @param indexDefinition - to modify existing index
     */
    private void loadIndex(IndexDefinition indexDefinition){

        fieldsSection.refresh(indexDefinition);
        optionsSection.refresh(indexDefinition);

        textOptionsSection.load(indexDefinition);

        geoOptionsSection.populate(indexDefinition);

        collationSection.loadCollation(indexDefinition);

        // A null name shows as empty; this setText fires the name listener, which copies the text
        // back into workingIndex.
        nameText.setText(null!=indexDefinition.getName()?indexDefinition.getName():"");
        backgroundButton.setSelection(indexDefinition.isBackground());

    }

    private boolean confirmRebuild(){
        // Any result other than 0, the index of the drop-and-recreate button, counts as
        // cancelling, so Cancel or dismissing aborts the save.
        return 0!=DialogUtils.showDialog(getShell(),"Edit index",
            "MongoDB indexes cannot be modified directly.\n\nTo modify an existing index, the index needs to be first dropped and then rebuilt from scratch.\n\nCaution: If the index build then fails, the original index will still have been dropped.\n\nDo you want to proceed?",
            MessageDialog.CONFIRM,
            new String[]{"Drop and recreate index","Cancel"},0);
    }

    private void buildContents(Composite composite){

        // Index name
        Composite nameSection=new Composite(composite,SWT.NONE);
        nameSection.setLayout(GridLayoutBuilder.create().build());
        nameSection.setLayoutData(GridDataBuilder.createBasic().alignment(SWT.FILL,SWT.FILL).grab(true,false)
            .build());

        Label label=new Label(nameSection,SWT.NONE);
        label.setLayoutData(GridDataBuilder.createBasic().build());
        label.setText("Index name");
        label.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT,Display.getDefault()));

        nameText=new Text(nameSection,SWT.BORDER);
        nameText.setLayoutData(GridDataBuilder.createBasic().alignment(SWT.FILL,SWT.FILL).grab(true,false).build());
        nameText.setEnabled(!model.isReadOnly());
        // Outside initialization OK is OR-ed with isModified, so once enabled it stays enabled
        // even if the name is typed back to its original.
        nameText.addModifyListener(event->{
            workingIndex.setName(nameText.getText());
            if(!initializing)
                okButton.setEnabled(okButton.getEnabled()||isModified());
            updateOkButton();
        });

        Composite tabContainer=new Composite(composite,SWT.NONE);
        tabContainer.setLayout(GridLayoutBuilder.create().build());
        tabContainer.setLayoutData(GridDataBuilder.createBasic().alignment(SWT.FILL,SWT.FILL).grab(true,true).build());

        model.setChangeListener(workingIndex);
        model.addListener((Consumer<IndexEventType>) this::onEvent);

        ControlTabFolder tabFolder=new ControlTabFolder(tabContainer,true);
        tabFolder.setLayoutData(GridDataBuilder.createBasic().grab(true,true).alignment(SWT.FILL,SWT.FILL).build());

        if(null!=workingIndex){
            // initializing is still true, so filling in the name updates workingIndex without
            // enabling OK.
            nameText.setText(null!=workingIndex.getName()?workingIndex.getName():"");
        }

        tabFolder.addTab("Fields",fieldsSection.createControl(model,tabFolder));
        tabFolder.addTab("Options",optionsSection.createPanel(model,tabFolder));
        tabFolder.addTab("Text options",textOptionsSection.createControl(model,tabFolder));
        tabFolder.addTab("Geo options",geoOptionsSection.createControl(model,tabFolder));
        tabFolder.addTab("Collation",collationSection.createControl(model,tabFolder));

        Composite p1=new Composite(composite,SWT.NONE);
        p1.setLayoutData(GridDataBuilder.createBasic().build());
        p1.setLayout(GridLayoutBuilder.create().columns(2).build());
        backgroundButton=new Button(p1,SWT.CHECK);
        backgroundButton.setText("Create in background");
        backgroundButton.setEnabled(!model.isReadOnly());
        backgroundButton.setSelection(workingIndex.isBackground());
        backgroundButton.addSelectionListener(new IndexSelectionListener(this));

        SwtUtils.addInfoText(p1,
            "Set this if you want to create the index in the background.\n\nBy default, MongoDB builds indexes in the foreground, which prevents all read and write operations to the database while the index builds. Background index construction allows read and write operations to continue while building the index. Starting in MongoDB 4.2, index builds obtain an exclusive lock on only the collection being indexed. Refer MongoDB documentation for more information.\n\nBackground index builds take longer to complete and result in an index that is initially larger, or less compact, than an index built in the foreground. Over time, the compactness of indexes built in the background will approach foreground-built indexes.",
            400);
    }

    private void onEvent(IndexEventType event){
        if(SwtUtils.isDisposed(okButton))return;
        // Once OK is enabled, events only refresh its label; nothing here ever disables it.
        if(okButton.getEnabled()){
            updateOkButton();
            return;
        }
        // A normal change enables OK only when the working copy differs from the original, a
        // forceful one even with no difference; both stay off in read-only mode, and other event
        // types are ignored while OK is disabled.
        if(IndexEventType.INDEX_INFO_CHANGED.equals(event)){
            okButton.setEnabled(isModified()&&!model.isReadOnly());
            updateOkButton();
        }else if(IndexEventType.INDEX_INFO_CHANGED_FORCEFUL.equals(event)){
            okButton.setEnabled(!model.isReadOnly());
            updateOkButton();
        }
    }

    final void updateOkButton(){
        if(!SwtUtils.isDisposed(okButton)){
            // A structural change to an existing index shows 'Apply changes', matching the OK path
            // that hands the original to onClose; relayout because the label width changes.
            okButton.setText(isStructureChanged()&&!model.isCreateMode()?"Apply changes":model.getConfirmLabel());
            okButton.getParent().layout(true,true);
        }
    }

    @Override
    protected Point getInitialSize(){
        return new Point(SwtUtils.scaleWidth(DIALOG_WIDTH),SwtUtils.scaleHeight(DIALOG_HEIGHT));
    }

    protected Point getDefaultSize(){
        return new Point(SwtUtils.scaleWidth(DIALOG_WIDTH),SwtUtils.scaleHeight(DIALOG_HEIGHT));
    }

    @Override
    protected Point getInitialLocation(Point initialSize){
        Rectangle bounds=getParentShell().getBounds();
        // Centers over the parent shell: a parent at x 100 and 1200 wide with a 550-wide dialog
        // gives (1200 - 550) / 2 + 100 = 425; the same applies vertically.
        int x=(bounds.width-initialSize.x)/2+bounds.x;
        int y=(bounds.height-initialSize.y)/2+bounds.y;
        return new Point(x,y);
    }

    @Override
    protected boolean isResizable(){
        return true;
    }

    @Override
    protected void configureShell(Shell newShell){
        super.configureShell(newShell);
        newShell.setMinimumSize(getInitialSize());
    }

    public boolean hasFields(){
        // A null or empty child list counts as no fields, and each such call also pops an
        // information message as a side effect.
        boolean flag=CollectionUtils.isNotEmpty(workingIndex.getFields().getChildren());
        if(!flag)
            DialogUtils.showInfo(this.getShell(),"Invalid data","No fields are added to create the index.");
        return flag;
    }

    public boolean isModified(){
        return !workingIndex.equals(originalIndex.getDefinition());
    }

    //Structural change has different consequences vs other changes depending on whether the index is new or existing
    public boolean isStructureChanged(){
        return workingIndex.isStructurallyDifferent(originalIndex.getDefinition());
    }
}

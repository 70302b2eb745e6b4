/*
 * Dialog for editing the type mappings of each SQL format. A combo picks the format, and an
 * editable three-column table lists the entries of that format's profile, with source and SQL type
 * cells edited in place. Toolbar items add, remove or reset entries, and updateButtons enables
 * remove and reset according to the first selected entry. initializeValues reloads the table from
 * the profile of the chosen format. Only an OK button is offered.
 */
package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import convert.veltavio.SqlFormat;
import app.utils.Platform;
import app.utils.docsview.ColumnTableViewer;
import app.utils.docsview.FocusCellStrategy;
import app.utils.gui.EditorActivationSupport;
import app.utils.gui.EnumComboBox;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import app.utils.sqlexport.ExportBinding;
import app.utils.sqlexport.ExportProfile;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public class SqlTypesDialog extends BaseDialog
{
   /**
    * Profiles keyed by SQL format. The combo's choices are exactly these keys, and the table shows
    * the profile of the selected key.
    */
   Map<SqlFormat, ExportProfile> sqlTypes;
   /**
    * Format preselected in the combo.
    */
   SqlFormat sqlFormat;
   ColumnTableViewer typeViewer;
   private ToolItem removeItem;
   private ToolItem resetItem;
   /**
    * getCustomTypes returns this list object itself, so callers share it.
    */
   final List customTypes = new ArrayList<>();
   /**
    * Its selected value decides which profile fills the table and, through
    * SqlTypeColumnLabelProvider, how SQL types are rendered.
    */
   EnumComboBox<SqlFormat> sqlDatabaseCombo;

   public SqlTypesDialog(Shell parentShell, Map<SqlFormat, ExportProfile> sqlTypes, SqlFormat sqlFormat)
   {
      super(parentShell);

      setDialogTitle("Edit SQL types");

      this.sqlTypes = sqlTypes;
      this.sqlFormat = sqlFormat;
   }

   @Override
   protected Control createDialogArea(Composite parent)
   {
      // The base dialog area serves as the parent, so its layout places the two composites added
      // below.
      Composite dialogArea2 = (Composite)super.createDialogArea(parent);

      Composite dialogArea = dialogArea2;

      Composite database = new Composite(dialogArea, SWT.NONE);
      database.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).margins(10, 15).create());
      database.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).create());

      Label sqlTypeLabel = new Label(database, SWT.WRAP);
      sqlTypeLabel.setText("SQL database: ");
      sqlTypeLabel.setLayoutData(GridDataBuilder.swtDefaults().span(1, 1).grab(false, false).create());
      // Choices come from the map's key set, in that set's iteration order; the initial format is
      // preselected and shown by its display name.
      sqlDatabaseCombo =
      new EnumComboBox<SqlFormat>(database, new ArrayList<SqlFormat>(sqlTypes.keySet()), sqlFormat,
                                  SqlFormat::getDisplayName);
      sqlDatabaseCombo.addChangeListener(new SqlFormatChoiceListener(this));

      sqlDatabaseCombo
      .setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

      Composite compoiste = new Composite(dialogArea, SWT.NONE);
      // Two grid columns, so that the toolbar and the table below can each span both.
      compoiste.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).margins(-1, 15).create());
      // The type table area is 400 high and at least 520 wide, wider where its toolbar needs it.
      // grab(true, true) lets it grow with the dialog.
      compoiste.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).minSize(520, 400).hint(SWT.DEFAULT, 400).create());

      final ToolBar toolbar = new ToolBar(compoiste, SWT.FLAT | SWT.RIGHT);
      if (Platform.isMac())
         ;
      toolbar.setLayout(GridLayoutBuilder.fillDefaults().create());
      toolbar.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).grab(false, false).create());

      ToolItem addItem = new ToolItem(toolbar, SWT.PUSH | SWT.FLAT);
      addItem.setImage(ImageRegistry.getImage(IconName.Add));
      addItem.setText("Add custom SQL type");
      addItem.addSelectionListener(new AddCustomTypeListener(this));

      removeItem = new ToolItem(toolbar, SWT.PUSH | SWT.FLAT);
      removeItem.setImage(ImageRegistry.getImage(IconName.Remove));
      removeItem.setText("Remove custom SQL type");
      removeItem.addSelectionListener(new RemoveTypeListener(this));
      // Remove and reset start disabled; updateButtons turns them on once a suitable row is
      // selected.
      removeItem.setEnabled(false);

      resetItem = new ToolItem(toolbar, SWT.PUSH | SWT.FLAT);
      resetItem.setImage(ImageRegistry.getImage(IconName.Undo));
      resetItem.setText("Reset to default SQL type");
      resetItem.addSelectionListener(new ResetTypeListener(this));
      resetItem.setEnabled(false);

      Composite tableLayout = new Composite(compoiste, SWT.NONE);
      tableLayout.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).create());

      // Three columns: a marker column, the source type and the SQL type. Weights of 2, 4 and 4
      // add up to 10, so they share the width as 20%, 40% and 40%.
      Table table = (Table)WidgetFactory2.EDITABLE_TABLE.create(tableLayout);
      TableColumn column0 = new TableColumn(table, SWT.NONE);
      column0.setText(" ");
      TableColumn column1 = new TableColumn(table, SWT.NONE);
      column1.setText("Source Type");
      TableColumn column2 = new TableColumn(table, SWT.NONE);
      column2.setText("SQL Type");
      TableColumnLayout layout = new TableColumnLayout();

      layout.setColumnData(column0, new ColumnWeightData(2));
      layout.setColumnData(column1, new ColumnWeightData(4));
      layout.setColumnData(column2, new ColumnWeightData(4));
      // Starting pixel widths; the column layout recomputes widths from the weights whenever it
      // lays out the table.
      column0.setWidth(100);
      column1.setWidth(180);
      column2.setWidth(180);
      tableLayout.setLayout(layout);
      typeViewer = new ColumnTableViewer(table);

      TableViewerColumn typeColumn = new TableViewerColumn(typeViewer, column0);
      TableViewerColumn sourceColumn = new TableViewerColumn(typeViewer, column1);
      TableViewerColumn sqlColumn = new TableViewerColumn(typeViewer, column2);

      // The same focus-cell manager is passed to the editor below, so editing and tabbing follow
      // the focused cell.
      TableViewerFocusCellManager focusManager =
      new TableViewerFocusCellManager(typeViewer, new FocusCellStrategy(typeViewer));
      typeViewer.setFocusCellManager(focusManager);

      EditorActivationSupport eas = new EditorActivationSupport(typeViewer);
      // Tab moves the editor between cells, and the two flags control how it continues at the end
      // of a row.
      TableViewerEditor.create(typeViewer, focusManager, eas, ColumnViewerEditor.TABBING_CYCLE_IN_ROW
                                                              | ColumnViewerEditor.TABBING_VERTICAL);

      // Only the source and SQL columns get editing support, so the first column is display only.
      typeColumn.setLabelProvider(new DefaultCustomLabelProvider(this));

      sourceColumn.setLabelProvider(new SourceTypeLabelProvider(this));
      sourceColumn.setEditingSupport(new SourceTypeEditingSupport(this, typeViewer));

      sqlColumn.setLabelProvider(new SqlTypeColumnLabelProvider(this));
      sqlColumn.setEditingSupport(new SqlTypeValueEditingSupport(this, typeViewer));

      // Every selection change recomputes which toolbar items are enabled.
      typeViewer.addSelectionChangedListener(event -> {
         updateButtons();
      });
      // The content provider must be set before setInput. The input is an array snapshot of the
      // selected profile's objects, so later changes show only after initializeValues.
      typeViewer.setContentProvider(new ArrayContentProvider());
      typeViewer.setInput(sqlTypes.get(sqlDatabaseCombo.getSelectedValue()).getAllObjects().toArray());

      return dialogArea;
   }

   /**
    * Reset follows isCustom on the first selected binding's object, and remove follows not
    * isDefaultType; with several rows selected only the first counts. Example: a custom entry that
    * is not a default type enables both, and an empty selection disables both.
    */
   final void updateButtons()
   {
      if (!typeViewer.getSelection().isEmpty())
      {
         // Rows are cast to ExportBinding, so the table must hold only bindings.
         ExportBinding firstElement = (ExportBinding)typeViewer.getStructuredSelection().getFirstElement();

         resetItem.setEnabled(firstElement.getObject().isCustom());
         removeItem.setEnabled(!firstElement.isDefaultType());

      } else
      {
         resetItem.setEnabled(false);
         removeItem.setEnabled(false);
      }
   }

   @Override
   protected void initializeValues()
   {
      // Replaces the rows with a fresh array from the profile of the format now chosen in the
      // combo.
      typeViewer.setInput(sqlTypes.get(sqlDatabaseCombo.getSelectedValue()).getAllObjects().toArray());
   }

   public List getCustomTypes()
   {
      return customTypes;
   }

   @Override
   protected void createButtonsForButtonBar(Composite parent)
   {
      // Only OK is created, as the default button; no Cancel button is added.
      createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
   }

}

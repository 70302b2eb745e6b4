/*
 * Edits one typed field mapping through a text box for the column name and a read-only combo of
 * SQL type options. onLoad copies the mapping's column name into the text box and takes the type
 * options from the export profile stored for the table's SQL format. If the mapping's current type
 * object is not among them, onLoad appends it, then fills the combo and selects that object.
 * populateTypeItems builds the combo labels from each option's native display string, tagging the
 * recommended type and flagged options. onRefresh writes the trimmed name and the selected option
 * back to the mapping. All three methods leave mappings that are not TypedFieldMapping untouched.
 */
package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import convert.veltavio.SqlFormat;
import app.utils.sqlexport.ExportBinding;
import app.utils.sqlexport.ExportProfile;
import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.TypedFieldMapping;
import t3.utils.widgets.GridDataBuilder;

/**
 * A simple field editor with field name input and column type selection.
 */
class BasicFieldEditor extends LabeledField
{               
    private Text columnNameText;        
    private Combo columnTypeCombo;
    private Button customButton;
    
    /**
     * Parallel to the combo items: combo index i stands for typeOptions[i], and onRefresh relies
     * on this.
     */
    private List typeOptions = new ArrayList<>();
    /**
     * Holds the profile's custom objects, set in onLoad. populateTypeItems tags every option
     * contained here with [CUSTOM], so this list must be set before the combo is filled.
     */
    private List defaultOptions;

    public BasicFieldEditor(Composite parent) {
        super(parent, 
            "Map a basic, non-structured field to " + 
            "a dedicated column in SQL.");

        ((Label) layoutLabel(new Label(this, SWT.WRAP))).setText("Column name:");
        columnNameText = (Text) layoutField(
            new Text(this, SWT.NONE | SWT.BORDER));
        // Each change to the name box calls refreshField, so the mapping follows the text as it is
        // typed.
        columnNameText.addModifyListener(e -> refreshField());

        ((Label) layoutLabel(new Label(this, SWT.WRAP))).setText("Column type:");

        columnTypeCombo = new Combo(this, SWT.NONE | SWT.READ_ONLY
            | SWT.DROP_DOWN);

        columnTypeCombo.setLayoutData(GridDataBuilder.defaults().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        columnTypeCombo.addSelectionListener(new FieldRefreshListener(this));
    }
    
    /**
     * Rebuilds all combo labels from typeOptions in the same order, which keeps the combo index
     * equal to the list index. With select true it picks the recommended type. When no label
     * matches, the index is -1, and SWT ignores a select call with that value.
     */
    private void populateTypeItems(boolean select) {
        final FieldMapping mapping = (FieldMapping) get();

        if (mapping instanceof TypedFieldMapping) {
            final TypedFieldMapping fieldMapping = (TypedFieldMapping) mapping;
            final SqlFormat format = fieldMapping.getTable().getDatabase().getProfile().getSqlFormat();

            /*
             * Native display strings of all type options.
             */
            final List typeStrings = (List) typeOptions.stream().map(option -> ((ExportBinding) option)
                .getObject().getSqlType().toNativeDisplayString(format, ((ExportBinding) option).getObject())).
                collect(Collectors.toList());
                    
            /*
             * Identify native/recommended field.
             */
            final int defaultIndex = typeStrings.indexOf(
                fieldMapping.getRecommendedSqlType().toNativeDisplayString(format));

            /*
             * Assign default
             */
            if (defaultIndex != -1) {
                // If, say, the recommended type displays as VARCHAR(255) and that is the string at
                // index 2, item 2 becomes "VARCHAR(255) [DEFAULT]". indexOf tags only the first
                // matching string.
                typeStrings.set(defaultIndex, typeStrings.get(defaultIndex) + " [DEFAULT]");
            }
            
            /*
             * Flag the custom type options.
             */
            final List c = (List) typeOptions.stream().map(o -> 
                ((ExportBinding) o).getObject().isCustom() || defaultOptions.contains(o)).
                collect(Collectors.toList());

            // Entry i of c belongs to entry i of typeStrings, so the loop walks both with one
            // counter. An option can carry both tags, as in "TEXT [DEFAULT] [CUSTOM]".
            final List gs = new ArrayList<>();
            int index = 0;

            for (String s : (List<String>) typeStrings) {
                if ((Boolean) c.get(index++)) {
                    gs.add(s + " [CUSTOM]");
                } else {
                    gs.add(s);
                }
            }

            // setItems replaces every item, so the caller must set the selection again afterwards.
            columnTypeCombo.setItems((String[]) gs.toArray(new String[0]));
            
            if (select) {
                columnTypeCombo.select(defaultIndex);
            }
        }         
    }

    @Override
    protected void onLoad() {
        final FieldMapping mapping = (FieldMapping) get();
        
        if (mapping instanceof TypedFieldMapping) {
            final TypedFieldMapping fieldMapping = (TypedFieldMapping) mapping;
            final SqlFormat format = fieldMapping.getTable().getDatabase().getProfile().getSqlFormat();
            
            String columnName = fieldMapping.getColumnName();
            
            columnNameText.setText(StringUtils.trimToEmpty(columnName));
            
            /*
             * Pre-select the current type object.
             */            
            final ExportBinding object = fieldMapping.getTypeObject();
            // The mapping's options are keyed by SQL format, so the profile matches the format of
            // the table's database profile.
            final ExportProfile profile = (ExportProfile) fieldMapping.getOptions().get(format);
                        
            typeOptions = profile.getAllObjects();
            defaultOptions = profile.getCustomObjects();

            ExportBinding defaultObject = null;
            
            // Looks for the option equal to the mapping's current type. If several options are
            // equal, the last one found is kept.
            for (ExportBinding option : profile.getAllObjects()) {
                if (option.equals(object)) {
                    defaultObject = option;
                }
            }
            
            // A current type that the profile does not offer is appended to the options, so it
            // still gets a combo item and stays selected.
            if (defaultObject == null) {
                typeOptions.add(object);
                defaultObject = object;
            }
                       
            /*
             * Populate the list box
             */
            populateTypeItems(false);
            
            if (defaultObject != null) {
                // Combo items run parallel to typeOptions, so the list index of the current type
                // is also its combo index.
                columnTypeCombo.select(typeOptions.indexOf(defaultObject));
            }
        }
    }

    @Override
    protected void onRefresh() {
        // Save the column name and the selected type
        
        final FieldMapping mapping = (FieldMapping) get();
        
        if (mapping instanceof TypedFieldMapping) {
            final TypedFieldMapping fieldMapping = (TypedFieldMapping) mapping;
            // The name is trimmed before storing, so " id " is saved as "id".
            String text = StringUtils.trimToEmpty(columnNameText.getText());
            
            // The column name is written only when it differs from the stored one.
            if (!Objects.equals(fieldMapping.getColumnName(), text)) {
                fieldMapping.setColumnName(text);
            }
            
            // Turns the combo index back into its option. This relies on populateTypeItems having
            // kept the items in typeOptions order.
            fieldMapping.setTypeObject((ExportBinding) typeOptions.get(columnTypeCombo.getSelectionIndex()));
        }
    }
}

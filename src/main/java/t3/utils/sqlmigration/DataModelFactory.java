package t3.utils.sqlmigration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import convert.veltavio.QualifiedColumn;
import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.MetadataProvider;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.SourceColumn;
import t3.utils.datamodel.TableDataset;

/**
 * Makes the first data model of a unit: one document per row of the table or query, with a field
 * for each of its columns. The values keep the MongoDB type closest to their SQL type.
 */
public class DataModelFactory {

    private final MetadataProvider metadata;

    public DataModelFactory(MetadataProvider metadata) {
        this.metadata = metadata;
    }

    public DataModel modelForTable(QualifiedColumn table) {
        DataModel model = new DataModel(new TableDataset(table.getColumn(), table.getSchema(), table.getTable(), table.getColumn()));
        loadModel(model);
        return model;
    }

    /**
     * Adds a field for each column of the model's main source that its document lacks.
     */
    public void loadModel(DataModel model) {
        Dataset source = model.getMainSource();
        List<Pair<String, ModelNode>> fields = model.getProjection().getFields();
        List<String> present = new ArrayList<>();
        fields.forEach(f -> present.add(f.getKey()));
        for (String column : metadata.getColumns(source)) {
            if (!present.contains(column)) {
                fields.add(new Pair<>(column, new ColumnRef(new SourceColumn(source.getName(), column), null)));
            }
        }
    }
}

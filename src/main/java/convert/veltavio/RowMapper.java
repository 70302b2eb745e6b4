/*
 * Turns one database row into a RootNode. Each requested field's column is found by name, and its
 * cell is converted to the field's declared type through ValueConverter and FieldConverterVisitor.
 * The collected fields then go to RowDocumentBuilder with the caller's options. SQL NULL cells and
 * conversion failures are delegated to strategies held in those options.
 */
package convert.veltavio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.veltavio.jdbc.MappingContext;
import t3.veltavio.mapping.NamedFieldDescriptor;
import t3.veltavio.model.Cell;
import t3.veltavio.model.Row;
import app.utils.document.RowDocumentBuilder;
import app.utils.document.DocField;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.utils.export.tree.FieldConversionException;
import t3.utils.export.tree.ExportWarning;
import t3.utils.export.tree.QueryCondition;

public final class RowMapper {
    /**
     * Package-visible so that FieldConverterVisitor can pass it to Cell.getDate for timestamp
     * columns.
     */
    final MappingContext context;

    /**
     * Constructor.
     *
     * @param context connection manager
     */
    public RowMapper(MappingContext context) {
        this.context = context;
    }

    /**
     * Builds one RootNode from a row, collecting fields in descriptor order before handing them to
     * RowDocumentBuilder.
     */
    public RootNode buildDocument(Row row, ConversionOptions options, List<NamedFieldDescriptor> fields) throws QueryCondition, ExportWarning, FieldConversionException {
        try {
            Map<String, Integer> indexByName = new HashMap<>();
            Cell[] cells = row.getValues();
            for (int i = 0; i < cells.length; i++) {
                // When two columns share a name, the later index overwrites the earlier one, so
                // the last column wins.
                indexByName.put(row.getColumnName(i), i);
            }
            List<DocField> documents = new ArrayList<>(cells.length);
            List<String> missing = new ArrayList<>();
            for (NamedFieldDescriptor f : fields) {
                // Missing paths are collected and thrown after the loop, so one error names all of
                // them.
                if (!indexByName.containsKey(f.getPath())) {
                    missing.add(f.getPath());
                    continue;
                }
                int index = indexByName.get(f.getPath());
                // A Java null cell is skipped with no field added, unlike a cell whose isNull
                // reports SQL NULL, which goes to the null strategy.
                if (cells[index] == null) continue;

                Cell cell = cells[index];
                String name = row.getColumnName(index);

                if (cells[index].isNull()) {
                    options.getNullStrategy().process(f, documents::add);
                    continue;
                }

                try {
                    documents.add(new DocField(f.getName(), f.getFieldType(), convertField(cell, f.getFieldType())));
                } catch (Exception e) {
                    // Any exception from conversion goes to the bad-field strategy, which may add
                    // a replacement field through documents::add. This includes
                    // UnsupportedConversionException for an unsupported pairing.
                    options.getBadFieldStrategy().handleBadField(documents::add, f, name, e);
                }
            }
            if (!missing.isEmpty()) {
                throw new RuntimeException("The following columns are unavailable: " + String.join(", ", missing));
            }
            return new RowDocumentBuilder(options).build(documents);
        } catch (Exception e) {
            Logger.warn(e);
            // Every failure, including the missing-columns RuntimeException, is logged at warn
            // level and rethrown unchanged.
            throw e;
        }
    }

    private Object convertField(Cell cell, FieldType type) {
        ValueConverter converter = ValueConverter.forType(type);
        return cell.getColumnType().visit(new FieldConverterVisitor(this, converter, cell));
    }
}

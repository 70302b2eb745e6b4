/*
 * Abstract typed field mapping for a single column: subclasses supply the SQL column, and a
 * visited link target is applied and then announced through notifyChanged.
 */
package app.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.sql.SqlColumn;
import app.utils.sqlexport.schema.SchemaField;

public abstract class RecordMapping extends TypedFieldMapping implements FormatMappingVisitor {

   public RecordMapping(SchemaField column) {
      super(column);
   }

   public RecordMapping(RecordMapping other) {
      super(other);
   }

   @Override
   public abstract SqlColumn getSqlColumn();

   @Override
   public void visit(LinkTarget target) {
      applyTarget(target);
      notifyChanged();
   }

}

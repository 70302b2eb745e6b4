package app.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.sql.SqlColumn;
import app.utils.sqlexport.schema.SchemaField;

public abstract class RecordMapping extends TypedFieldMapping implements FormatMappingVisitor {

   public RecordMapping(SchemaField column) {
      super(column);
   }

   @Override
   public abstract SqlColumn toColumn();

   @Override
   public void visit(LinkTarget target) {
      // The target is applied before change is signalled, so listeners see the new state.
      applyTarget(target);
      notifyChanged();
   }

}

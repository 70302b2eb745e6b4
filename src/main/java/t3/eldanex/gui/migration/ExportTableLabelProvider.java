/*
 * Label text for export units: a unit without a collection mapping shows "empty", otherwise the
 * mapping's main table name, followed by a count of further tables when its script source produces
 * several.
 */
package t3.eldanex.gui.migration;

import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.mongomappings.CollectionMapping;

class ExportTableLabelProvider extends ColoredLabelProvider {
  final MigrationToSqlTab2 migrationTab;
  final ExportTab exportTab;

  ExportTableLabelProvider(ExportTab tab, MigrationToSqlTab2 migration) {
    super(tab);
    exportTab = tab;
    migrationTab = migration;
  }

  public String getText(Object element) {
    // A null element yields null text; any other element must be an ExportUnit for this cast to
    // succeed.
    ExportUnit unit = (ExportUnit) element;
    if (unit == null) {
      return null;
    }
    CollectionMapping query = unit.getCollectionMapping();
    if (query == null) {
      return "empty";
    }
    int count = query.getScriptSource().getTables().size();
    String text = "exports table '" + query.getTable().getName() + '\'';
    // Only the extra tables are counted. With 3 tables, the first 'orders', the text is
    // "exports table 'orders' (+2 more)".
    if (count > 1) {
      text += " (+" + (count - 1) + " more)";
    }
    return text;
  }
}

/*
 * Holds column settings in final fields built through two factories. ofSimple leaves sorter,
 * dialect and cellTypes null and marks the config simple. ofFull fills them and types the labeler
 * as a function from a Shell to a QualifiedColumn. Readers should check isSimple before using the
 * three fields that only ofFull sets.
 */
package t3.eldanex.gui.migration2;

import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.widgets.Shell;

import t3.utils.datamodel.Dataset;
import t3.utils.mapping.ChildResolver;
import convert.veltavio.QualifiedColumn;

class ColumnConfig {

  final List headers;
  final List rows;
  final List footers;
  final ChildResolver formatter;
  final Function labeler;
  final Dataset sorter;
  final QualifiedColumn dialect;
  final List cellTypes;
  private final List columnNames;
  /**
   * True only for configs from ofSimple, which signals that sorter, dialect and cellTypes are
   * null.
   */
  final boolean isSimple;

  public static ColumnConfig ofSimple(List headers, List rows, List footers,
      ChildResolver formatter, Function labeler, List columnNames) {
    return new ColumnConfig(headers, rows, footers, formatter, labeler, null, null, null, columnNames, true);
  }

  public static ColumnConfig ofFull(List headers, List rows, List footers,
      ChildResolver formatter, Function<Shell, QualifiedColumn> labeler,
      Dataset sorter, QualifiedColumn dialect, List cellTypes, List columnNames) {
    return new ColumnConfig(headers, rows, footers, formatter, labeler, sorter, dialect, cellTypes, columnNames, false);
  }

  /**
   * Private so every instance comes from one of the two factories, and each factory fixes isSimple
   * to match the fields it passes.
   */
  private ColumnConfig(List headers, List rows, List footers,
      ChildResolver formatter, Function labeler,
      Dataset sorter, QualifiedColumn dialect, List cellTypes,
      List columnNames, boolean isSimple) {
    this.headers = headers;
    this.rows = rows;
    this.footers = footers;
    this.labeler = labeler;
    this.formatter = formatter;
    this.sorter = sorter;
    this.dialect = dialect;
    this.cellTypes = cellTypes;
    this.columnNames = columnNames;
    this.isSimple = isSimple;
  }

  public List getColumnNames() {
    return columnNames;
  }
}

/*
 * Cell editing support for the relationship column of a mapping tree, where a row's relationship
 * either names its own table or inherits from another field mapping. The choice list is built from
 * the relationship's candidates, each described as a string. The name-to-mapping map filled while
 * building it is what assignMapping later uses to tell a candidate pick from a typed table name,
 * so choices must have been computed for the same row before a value is applied.
 */
package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;

import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.Mapping;
import t3.utils.widgets.BaseEditingSupport;

class TreeMappingEditor extends BaseEditingSupport {
  /**
   * Starts empty, so before any choice list is computed every applied value is treated as a table
   * name.
   */
  private Map mappingsByName = Collections.emptyMap();

  public TreeMappingEditor(TreeViewer treeViewer) {
    super(treeViewer);
  }


  @Override
  protected boolean isSelfMapped(Object element) {
    FieldMapping model = (FieldMapping) element;
    Mapping relationship = model.getRelationship();
    return relationship != null && relationship.isSelfMapped();
  }

  /**
   * Ignored rows and rows without a relationship are read-only; the value methods below
   * dereference the relationship without a null check.
   */
  protected boolean canEdit(Object element) {
    FieldMapping model = (FieldMapping) element;
    return !model.isIgnored() && model.getRelationship() != null;
  }

  protected String toDisplayText(String value) {
    return value;
  }

  protected String fromDisplayText(String value) {
    return value;
  }

  protected String computeValueName(Object element) {
    FieldMapping model = (FieldMapping) element;
    FieldMapping parentMapping = model.getRelationship().getInheritFromMapping();
    // An inheriting relationship shows its parent's description, otherwise its own table name.
    return parentMapping != null ? Mapping.describe(parentMapping) : model.getRelationship().getTableName();
  }

  protected void assignMapping(Object element, String choice) {
    FieldMapping model = (FieldMapping) element;
    // A null choice leaves the mapping unchanged.
    if (choice != null) {
      FieldMapping containerToInheritFrom = (FieldMapping) mappingsByName.get(choice);
      Mapping relationship = model.getRelationship();

      // Text matching no candidate description is taken as a table name, set only when it differs.
      // With candidates described as A and B, choosing B makes B's mapping the parent, while
      // typing orders sets the table name to orders.
      if (containerToInheritFrom == null) {
        if (!Objects.equals(choice, relationship.getTableName())) {
          relationship.setTableName(choice);
        }
      } else {
        relationship.setParentMapping(containerToInheritFrom);
      }
    }
  }

  protected String[] computeChoiceNames(Object element) {
    FieldMapping model = (FieldMapping) element;
    Mapping relationship = model.getRelationship();
    List choices = relationship.getCandidates();
    List names = new ArrayList();
    Map choicesMap = new HashMap();
    Iterator i = choices.iterator();

    while (i.hasNext()) {
      FieldMapping choice = (FieldMapping) i.next();
      String name = Mapping.describe(choice);
      names.add(name);
      // Duplicate descriptions appear twice in the name list, but the map keeps only the later
      // mapping for that name.
      choicesMap.put(name, choice);
    }

    // The map is replaced wholesale, so only the most recently computed row's candidates can be
    // resolved.
    mappingsByName = choicesMap;
    return (String[]) names.toArray(new String[0]);
  }

  @Override
  protected Object[] getItems(Object element) {
    return this.computeChoiceNames(element);
  }

  @Override
  protected void applyValue(Object element, Object value) {
    assignMapping(element, (String) value);
  }

  @Override
  protected Object readValue(Object element) {
    return this.computeValueName(element);
  }

  @Override
  protected String valueToText(Object value) {
    return this.toDisplayText((String) value);
  }

  @Override
  protected Object textToValue(String displayValue) {
    return this.fromDisplayText(displayValue);
  }
}

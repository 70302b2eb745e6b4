/*
 * Wraps an ExportNode with a display name as a leaf tree item that is selectable but never
 * expandable. The name serves as both the plain and the styled label. The tooltip, icon key,
 * description, path and extra info are all null, while the styled path is an empty StyledString.
 * Both fields are set only in the constructor.
 */
package t3.utils.export.incremental;

import org.eclipse.jface.viewers.StyledString;

public class NamedExportNode implements ExportTreeItem {

  private String name;
  private ExportNode node;

  public NamedExportNode(String name, ExportNode node) {
    this.name = name;
    this.node = node;
  }

  public String getName() {
    return name;
  }

  @Override
  public String getLabel() {
    return name;
  }

  @Override
  public StyledString getStyledLabel() {
    return new StyledString(name);
  }

  @Override
  public String getToolTip() {
    return null;
  }

  @Override
  public String getIconKey() {
    return null;
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public String getPath() {
    return null;
  }

  @Override
  public StyledString getStyledPath() {
    return new StyledString();
  }

  @Override
  public String getExtraInfo() {
    return null;
  }

  public ExportNode getNode() {
    return node;
  }

  @Override
  public boolean isExpandable() {
    return false;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }
}

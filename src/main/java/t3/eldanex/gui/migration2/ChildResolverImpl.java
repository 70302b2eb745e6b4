package t3.eldanex.gui.migration2;

import java.util.List;

import t3.utils.datamodel.Dataset;
import t3.utils.mapping.ChildResolver;

/**
 * Lists a dataset's columns from the editor's SQL metadata; none while the tab is not connected.
 */
class ChildResolverImpl implements ChildResolver {

  final MigrationEditor editor;

  ChildResolverImpl(MigrationEditor editor) {
    this.editor = editor;
  }

  @Override
  public List<String> childrenOf(Dataset dataset) {
    return editor.createMetadataHelper().columnsOf(dataset);
  }
}

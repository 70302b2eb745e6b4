package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.ak.errors.ErrorReport;
import t3.utils.ak.errors.ReportFactory;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.Node2;
import t3.utils.datamodel.Query;
import t3.utils.datamodel.Source2;
import t3.utils.datamodel.UnionNode;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The datasets of a mapping as a tree: the root join's dataset, its one-to-one lookups, and the
 * one-to-many joins nested below. Its context menu hands edits to the listeners set with the on...
 * methods.
 */
class AggregationBuilder extends Composite {

  /**
   * A dataset in the tree: the source of a join (cond null) or of one of its lookups.
   */
  private static final class Item {
    final JoinNode node;
    final JoinCondition cond;

    Item(JoinNode node, JoinCondition cond) {
      this.node = node;
      this.cond = cond;
    }

    Source2 getSource() {
      return cond != null ? cond.getSource() : node.getJoin().getRightSource();
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Item && ((Item) o).node == node && ((Item) o).cond == cond;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(node) * 31 + System.identityHashCode(cond);
    }
  }

  private final TreeViewer viewer;
  private DataModel dataModel;
  private ReportFactory reportFactory = ReportFactory.EMPTY;
  private ErrorReport report;

  private BiConsumer<Join, JoinCondition> datasetEditListener;
  private Consumer<Join> rootTableListener;
  private Consumer<JoinNode> oneToManyListener;
  private Runnable reloadListener;
  private BiConsumer<String, String> renameListener;

  AggregationBuilder(Composite parent, int style) {
    super(parent, style);
    setLayout(GridLayoutBuilder.create().margins(0, 0).build());
    viewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
    viewer.getTree().setLayoutData(GridDataBuilder.create().grab(true, true).build());
    viewer.setContentProvider(new DatasetContentProvider());
    viewer.setLabelProvider(new DatasetLabelProvider());
    Menu menu = new Menu(viewer.getTree());
    viewer.getTree().setMenu(menu);
    menu.addMenuListener(new TreeMenuShownListener(this, menu));
  }

  void setReportFactory(ReportFactory reportFactory) {
    this.reportFactory = reportFactory;
  }

  void setDataModel(DataModel dataModel) {
    this.dataModel = dataModel;
    report = reportFactory.get(dataModel);
    viewer.setInput(dataModel);
    viewer.expandAll();
  }

  void onDatasetEdit(BiConsumer<Join, JoinCondition> listener) {
    this.datasetEditListener = listener;
  }

  void onChooseRootTable(Consumer<Join> listener) {
    this.rootTableListener = listener;
  }

  void onOneToMany(Consumer<JoinNode> listener) {
    this.oneToManyListener = listener;
  }

  void onReload(Runnable listener) {
    this.reloadListener = listener;
  }

  void onRename(BiConsumer<String, String> listener) {
    this.renameListener = listener;
  }

  void refresh() {
    report = reportFactory.get(dataModel);
    viewer.refresh();
    viewer.expandAll();
  }

  /**
   * Selects the tree entry of the dataset; clears the selection for null or an unknown dataset.
   */
  void select(Source2 dataset) {
    Item found = dataset == null ? null : find(dataModel.getRoot(), dataset);
    viewer.setSelection(found == null ? StructuredSelection.EMPTY : new StructuredSelection(found), true);
  }

  private static Item find(JoinNode node, Source2 dataset) {
    if (node.getJoin().getRightSource() == dataset) return new Item(node, null);
    for (JoinCondition c : node.getJoin().getConditions()) {
      if (c.getSource() == dataset) return new Item(node, c);
    }
    for (JoinNode child : nestedJoins(node.getChild())) {
      Item found = find(child, dataset);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * The one-to-many joins directly below a node, looking through objects.
   */
  private static List<JoinNode> nestedJoins(Node2 node) {
    List<JoinNode> joins = new ArrayList<>();
    if (node instanceof JoinNode) {
      joins.add((JoinNode) node);
    } else if (node instanceof UnionNode) {
      for (Pair<String, Node2> f : ((UnionNode) node).getFields()) joins.addAll(nestedJoins(f.getValue()));
    }
    return joins;
  }

  /**
   * Fills the context menu with the edits that the selected dataset allows.
   */
  void prepareMenu(Menu menu) {
    for (MenuItem item : menu.getItems()) item.dispose();
    Object selected = viewer.getStructuredSelection().getFirstElement();
    if (selected instanceof Item) {
      Item item = (Item) selected;
      Join join = item.node.getJoin();
      if (item.cond != null) {
        addItem(menu, "Edit dataset...", () -> datasetEditListener.accept(join, item.cond));
      } else if (item.node == dataModel.getRoot()) {
        if (!(join.getRightSource() instanceof Query)) {
          addItem(menu, "Choose root table...", () -> rootTableListener.accept(join));
        }
      } else {
        addItem(menu, "Edit one-to-many relationship...", () -> oneToManyListener.accept(item.node));
      }
      addItem(menu, "Rename...", () -> {
        String oldName = item.getSource().getName();
        InputDialog dialog = new InputDialog(getShell(), "Rename dataset", "New dataset name:", oldName, null);
        if (dialog.open() == Dialog.OK) renameListener.accept(oldName, dialog.getValue());
      });
      new MenuItem(menu, SWT.SEPARATOR);
    }
    addItem(menu, "Reload", reloadListener);
  }

  private static void addItem(Menu menu, String text, Runnable action) {
    MenuItem item = new MenuItem(menu, SWT.PUSH);
    item.setText(text);
    item.addListener(SWT.Selection, e -> action.run());
  }

  private static final class DatasetContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
      return new Object[]{new Item(((DataModel) input).getRoot(), null)};
    }

    @Override
    public Object[] getChildren(Object element) {
      Item item = (Item) element;
      List<Item> children = new ArrayList<>();
      if (item.cond == null) {
        for (JoinCondition c : item.node.getJoin().getConditions()) children.add(new Item(item.node, c));
        for (JoinNode child : nestedJoins(item.node.getChild())) children.add(new Item(child, null));
      }
      return children.toArray();
    }

    @Override
    public Object getParent(Object element) {
      return null;
    }

    @Override
    public boolean hasChildren(Object element) {
      return getChildren(element).length > 0;
    }
  }

  private final class DatasetLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
      Item item = (Item) element;
      Source2 source = item.getSource();
      String text = source == null ? "(none)" : source.getName();
      if (source instanceof t3.utils.datamodel.Table2 && !text.equals(((t3.utils.datamodel.Table2) source).getQualifiedName())) {
        text += " (" + ((t3.utils.datamodel.Table2) source).getQualifiedName() + ")";
      }
      return text;
    }

    @Override
    public Image getImage(Object element) {
      Item item = (Item) element;
      if (item.cond != null) return ImageRegistry.getImage(IconName.OneToOne);
      if (item.node != dataModel.getRoot()) return ImageRegistry.getImage(IconName.OneToMany);
      return ImageRegistry.getImage(item.getSource() instanceof Query ? IconName.Query : IconName.Table);
    }

    @Override
    public Color getForeground(Object element) {
      Item item = (Item) element;
      boolean error = report != null && (item.cond != null ? report.hasJoinConditionError(item.cond)
          : report.hasJoinError(item.node.getJoin()) || report.hasTableError(item.getSource()));
      return error ? getDisplay().getSystemColor(SWT.COLOR_RED) : null;
    }
  }
}

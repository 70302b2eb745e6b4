package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;

/**
 * Base of the widget factories every screen builds its texts, combos, tool bars, tables and
 * trees with. Each factory makes one kind of widget through {@link #createWidget(Composite)};
 * {@link #create(Composite)} and the createX methods hand it back typed. The shared factories
 * are the constants below.
 */
public abstract class WidgetFactory2 {

    /** Single-line bordered text. */
    public static final WidgetFactory2 TEXT = new TextFactory();

    /** Masked password text. */
    public static final WidgetFactory2 PASSWORD_TEXT = new PasswordTextFactory();

    /** Read-only drop-down combo. */
    public static final WidgetFactory2 COMBO = new WidgetFactory2() {
        @Override
        public Widget createWidget(Composite parent) {
            return new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        }
    };

    /** Flat tool bar that takes no focus. */
    public static final WidgetFactory2 TOOLBAR = new ToolBarFactory();

    /** Tables, by the flags of {@link #newTable}. */
    public static final WidgetFactory2 TABLE = new MultiColumnTableFactory();
    public static final WidgetFactory2 TABLE_HEADER = new HeaderTableFactory();
    public static final WidgetFactory2 TABLE_LEGACY = new LegacyTableFactory();
    public static final WidgetFactory2 TABLE_HEADER_LEGACY = new SortableTableFactory();
    public static final WidgetFactory2 TABLE_FACTORY = new FullTableFactory();
    public static final WidgetFactory2 USER_TABLE = new SimpleTableFactory();
    public static final WidgetFactory2 ROLE_TABLE = new ChecklistTableFactory();
    public static final WidgetFactory2 SELECTION_TABLE = new BasicTableFactory();
    public static final WidgetFactory2 EDITABLE_TABLE = new EditableTableFactory();
    public static final WidgetFactory2 CHECKBOX_TABLE = new CheckboxTableFactory();

    /** Tree-styled tables of the paged table viewer. */
    public static final WidgetFactory2 TREE_HEADER = new TreeHeaderTableFactory();
    public static final WidgetFactory2 TREE_LEGACY = new LegacyTreeTableFactory();
    public static final WidgetFactory2 TREE_HEADER_LEGACY = new CheckedTableFactory();

    /** Trees, by the flags of {@link #newTree}. */
    public static final WidgetFactory2 TREE = new SelectableTreeFactory();
    public static final WidgetFactory2 treeFactory = new ScrollableTreeFactory();
    public static final WidgetFactory2 plainTreeFactory = new PlainTreeFactory();
    public static final WidgetFactory2 CHECKBOX_TREE = new CheckableTreeFactory();

    /** Bordered JSON code editor with scroll bars. */
    public static final WidgetFactory2 CODE_EDITOR = new WidgetFactory2() {
        @Override
        public Widget createWidget(Composite parent) {
            return new CodeEditor(parent, SWT.BORDER, CodeLanguage.JAVA_JSON, CodeEditor.SCROLL_BARS);
        }
    };

    /**
     * Makes this factory's widget in parent.
     */
    public abstract Widget createWidget(Composite parent);

    /**
     * {@link #createWidget(Composite)}, typed as the caller's variable.
     */
    @SuppressWarnings("unchecked")
    public <T extends Widget> T create(Composite parent) {
        return (T) createWidget(parent);
    }

    public Text createText(Composite parent) {
        return (Text) createWidget(parent);
    }

    public Combo createCombo(Composite parent) {
        return (Combo) createWidget(parent);
    }

    public ToolBar createToolBar(Composite parent) {
        return (ToolBar) createWidget(parent);
    }

    public Table createTable(Composite parent) {
        return (Table) createWidget(parent);
    }

    public Tree createTree(Composite parent) {
        return (Tree) createWidget(parent);
    }

    /**
     * A flat tool bar with the given extra style bits.
     */
    protected ToolBar newToolBar(Composite parent, int style) {
        return new ToolBar(parent, SWT.FLAT | style);
    }

    /**
     * A table with the given options, in this order: border, full-row selection, multiple
     * selection, header shown, grid lines shown, check boxes, scroll bars.
     */
    protected Table newTable(Composite parent, boolean border, boolean fullSelection, boolean multi,
            boolean headerVisible, boolean linesVisible, boolean check, boolean scroll) {
        Table table = new Table(parent, style(border, fullSelection, multi, check, scroll));
        table.setHeaderVisible(headerVisible);
        table.setLinesVisible(linesVisible);
        return table;
    }

    /**
     * A tree with the given options, in this order: border, full-row selection, multiple
     * selection, check boxes, grid lines shown, header shown, scroll bars.
     */
    protected Tree newTree(Composite parent, boolean border, boolean fullSelection, boolean multi,
            boolean check, boolean linesVisible, boolean headerVisible, boolean scroll) {
        Tree tree = new Tree(parent, style(border, fullSelection, multi, check, scroll));
        tree.setHeaderVisible(headerVisible);
        tree.setLinesVisible(linesVisible);
        return tree;
    }

    private static int style(boolean border, boolean fullSelection, boolean multi, boolean check, boolean scroll) {
        int style = multi ? SWT.MULTI : SWT.SINGLE;
        if (border) {
            style |= SWT.BORDER;
        }
        if (fullSelection) {
            style |= SWT.FULL_SELECTION;
        }
        if (check) {
            style |= SWT.CHECK;
        }
        if (scroll) {
            style |= SWT.H_SCROLL | SWT.V_SCROLL;
        }
        return style;
    }
}

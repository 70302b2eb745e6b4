package app.utils.pagedtable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * A column of a paged table. Once attached to its table, every change of its text, image, size,
 * alignment, formatter or editor is copied onto the table's column. By default its cells show
 * nothing and cannot be edited.
 */
public class ItemImpl implements ColumnDefinition {

	private final String name;
	private String text;
	private int width = 100;
	private int weight = 1;
	private int alignment = SWT.LEFT;
	private CellFormatter formatter = new EntryLabelProvider(this);
	private CellEditorFactory editorFactory = new NullEditingPolicy(this);
	private final List<ActivationListener> decorators = new ArrayList<>();
	private Object userData;
	private Image image;
	private ViewerHandle viewer;

	public ItemImpl() {
		this(null);
	}

	/**
	 * @param name the name the table finds the column by; also its first header text
	 */
	public ItemImpl(String name) {
		this.name = name;
		this.text = name;
	}

	/** Copies the definition onto the table's column, once attached. */
	private void update() {
		if (viewer != null && !viewer.isDisposed()) {
			viewer.selectItem(this);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setWidth(int width) {
		// A resize listener sets the width it was just told about; an unchanged width goes no further.
		if (this.width == width) {
			return;
		}
		this.width = width;
		update();
	}

	@Override
	public int getWeight() {
		return weight;
	}

	@Override
	public void setWeight(int weight) {
		this.weight = weight;
		update();
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
		update();
	}

	@Override
	public void addDecorator(ActivationListener listener) {
		decorators.add(listener);
	}

	/** Hands each decorator of the column to the consumer, in the order they were added. */
	@Override
	public void visitCells(Consumer consumer) {
		for (ActivationListener decorator : decorators) {
			consumer.accept(decorator);
		}
	}

	@Override
	public void setFormatter(CellFormatter formatter) {
		this.formatter = formatter;
		update();
	}

	@Override
	public CellFormatter getFormatter() {
		return formatter;
	}

	@Override
	public void setAlignment(int alignment) {
		this.alignment = alignment;
		update();
	}

	@Override
	public int getAlignment() {
		return alignment;
	}

	@Override
	public void setEditorFactory(CellEditorFactory editorFactory) {
		this.editorFactory = editorFactory;
		update();
	}

	@Override
	public CellEditorFactory getEditorFactory() {
		return editorFactory;
	}

	@Override
	public Object getUserData() {
		return userData;
	}

	@Override
	public void setUserData(Object userData) {
		this.userData = userData;
	}

	/** The user data when it is of the type asked for, else null. */
	@Override
	public Object getAdapter(Class type) {
		return type.isInstance(userData) ? userData : null;
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public void setImage(Image image) {
		this.image = image;
		update();
	}

	@Override
	public void attachTo(ViewerHandle viewer) {
		this.viewer = viewer;
		update();
	}
}

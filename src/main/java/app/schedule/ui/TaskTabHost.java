package app.schedule.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * The task toolbar at the top of a task editor tab (an import, a migration, a script...): run
 * (with the selected units in its drop-down where the tab offers them), save, save as, the
 * mappings file where the tab has one, and the tab's own extra items on the right. Made by
 * {@link t3.tasks.ui.TaskToolbarBuilder}.
 */
public class TaskTabHost extends Composite {

	final EditableTask taskEditor;
	/** The run item; the drop-down menu opens below it. */
	final ToolItem anchor;
	/** The drop-down menu of the run item, null when the tab offers nothing in it. */
	final Menu popup;
	private final ToolItemRegistry items;
	private final ToolBar actions;
	private Runnable onLayout;

	public TaskTabHost(Composite parent, int style, EditableTask task, String runLabel, String runSelectedLabel,
			List<SelectionBinding> extraItems) {
		super(parent, style);
		this.taskEditor = task;
		this.items = new ToolItemRegistry(this);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		ToolBar taskBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		taskBar.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));

		boolean dropDown = task.hasRunSelected() || task.canCopy();
		anchor = new ToolItem(taskBar, dropDown ? SWT.DROP_DOWN : SWT.PUSH);
		anchor.setText(runLabel);
		anchor.setImage(ImageRegistry.get(IconName.Run));
		anchor.addSelectionListener(new RunItemListener(this, new LoggedTaskRunListener(this, runLabel)));
		items.register(runLabel, anchor);
		if (dropDown) {
			popup = new Menu(getShell(), SWT.POP_UP);
			if (task.hasRunSelected()) {
				addMenuItem(new SelectionBinding(runSelectedLabel, null, e -> taskEditor.runSelected()));
			}
			if (task.canCopy()) {
				addMenuItem(new SelectionBinding("Save selected as task", null, e -> taskEditor.copySelected()));
			}
		}
		else {
			popup = null;
		}

		ToolItem save = new ToolItem(taskBar, SWT.PUSH);
		save.setText("Save task");
		save.setImage(ImageRegistry.get(IconName.Save));
		save.addSelectionListener(new SaveTaskListener(this));
		items.register("Save task", save);

		ToolItem saveAs = new ToolItem(taskBar, SWT.PUSH);
		saveAs.setText("Save as task");
		saveAs.setImage(ImageRegistry.get(IconName.SaveAs));
		saveAs.addSelectionListener(new TaskActionListener(this));
		items.register("Save as task", saveAs);

		if (task.hasMappings()) {
			new ToolItem(taskBar, SWT.SEPARATOR);
			addItem(taskBar, new SelectionBinding("Open mappings", ImageRegistry.get(IconName.Open),
					e -> taskEditor.loadMappings()));
			addItem(taskBar, new SelectionBinding("Save mappings", ImageRegistry.get(IconName.SaveAsFile),
					e -> taskEditor.saveMappings()));
		}

		actions = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		actions.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		for (SelectionBinding binding : extraItems) {
			addItem(actions, binding);
		}
	}

	/**
	 * Adds an item for the binding, or a separator for a binding without text and image.
	 */
	private void addItem(ToolBar bar, SelectionBinding binding) {
		if (binding.text == null && binding.image == null) {
			new ToolItem(bar, SWT.SEPARATOR);
			return;
		}
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		if (binding.image != null) {
			item.setImage(binding.image);
			item.setToolTipText(binding.text);
		}
		else {
			item.setText(binding.text);
		}
		item.addSelectionListener(new ForwardingSelectionListener(this, binding));
		items.register(binding.text, item);
	}

	private void addMenuItem(SelectionBinding binding) {
		MenuItem item = new MenuItem(popup, SWT.PUSH);
		item.setText(binding.text);
		item.addSelectionListener(new ForwardingSelectionListener(this, binding));
	}

	/**
	 * @return the item of the given text (or, for the tab's extra items, tooltip), null if there is
	 *         none
	 */
	public ToolItem getItem(String text) {
		return items.get(text);
	}

	/**
	 * @param onLayout called when the toolbar changed its size, so that the tab lays itself out
	 */
	public void setOnLayout(Runnable onLayout) {
		this.onLayout = onLayout;
	}

	/**
	 * Shows or hides the tab's extra items on the right of the toolbar.
	 */
	public void setActionsVisible(boolean visible) {
		actions.setVisible(visible);
		((GridData) actions.getLayoutData()).exclude = !visible;
		layout(true, true);
		if (onLayout != null) {
			onLayout.run();
		}
	}

	/**
	 * A click on the run item runs the task; a click on its arrow opens the drop-down menu just
	 * below the item, in display coordinates.
	 */
	private static class RunItemListener extends SelectionAdapter {

		private final TaskTabHost host;
		private final LoggedTaskRunListener runListener;

		RunItemListener(TaskTabHost host, LoggedTaskRunListener runListener) {
			this.host = host;
			this.runListener = runListener;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			if (e.detail != SWT.ARROW || host.popup == null) {
				runListener.widgetSelected(e);
				return;
			}
			Rectangle rect = host.anchor.getBounds();
			Point pt = host.anchor.getParent().toDisplay(rect.x, rect.y + rect.height);
			host.popup.setLocation(pt.x, pt.y);
			host.popup.setVisible(true);
		}
	}
}

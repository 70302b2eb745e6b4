/*
 * A resizable dialog for choosing one task of a single type and loading it. A TaskLoadPanel fills
 * the dialog area and reports selections to a listener, which records the selected task and
 * enables Load for a single task that is not a folder and has no children. Loading, from the Load
 * button or from the panel's own load callback, closes the dialog with OK only when a licensed
 * task is selected. Callers then read getSelectedTask after open returns.
 */
package t3.utils.export.wizard;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.widgets.ButtonFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.task.AbstractTask;
import app.schedule.ui.TaskType;
import app.utils.Platform;
import t3.utils.export.dialogs.wizard.common.TaskLoadPanel;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class LoadTaskDialog extends TrayDialog {
	/**
	 * Set by the selection listener; null unless exactly one item is selected, and still readable
	 * after the dialog closes.
	 */
	private AbstractTask selectedTask;
	private final TaskType taskType;
	private Button loadButton;

	public LoadTaskDialog(Shell parentShell, TaskType type) {
		super(parentShell);
		this.taskType = type;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.layout().marginSize(0, 0).build());
		container.setLayoutData(GridDataBuilder.data().span(4, 4).grab(true, true).build());

		createHeader(container);

		// The listener uses loadButton, which createButtonsForButtonBar creates; JFace builds the
		// button bar after the dialog area.
		Consumer<List> listener = (List list) -> {
            // No selection or several selected items clear the selected task and disable Load.
            if (list.size() != 1) {
                selectedTask = null;
                loadButton.setEnabled(false);
            } else {
                selectedTask = (AbstractTask) list.get(0);
                // A single folder, or a task with children, is still recorded as selected, but the
                // Load button stays disabled for it.
                loadButton.setEnabled(!selectedTask.isFolder() && !selectedTask.hasChildren());
            }
		};
		
		Composite taskPanelArea = new Composite(container, SWT.NONE);
		taskPanelArea.setLayout(GridLayoutBuilder.layoutWithMargins().margins(15, 15, 0, 6).build());
		// The height hint of 400 gives the task list a set preferred height, while -1 leaves the
		// width to the layout.
		taskPanelArea.setLayoutData(GridDataBuilder.data().span(4, 4).grab(true, true).hint(-1, 400).build());
		
		// The panel receives the selection listener and load as a second callback, and is limited
		// to this dialog's single task type.
		new TaskLoadPanel(taskPanelArea, listener, this::load, Set.of(taskType));
		
		return container;
	}

	private void createHeader(Composite container) {
		Composite headerPanel = new Composite(container, SWT.NONE);
		headerPanel.setLayout(GridLayoutBuilder.layout().numColumns(1).marginSize(0, 0).margins(0, 0, 0, 9).spacing(0,0).build());
		headerPanel.setLayoutData(GridDataBuilder.data().span(4, 4).grab(true, false).build());

		Composite innerPanel = new Composite(headerPanel, SWT.NONE);
		innerPanel.setLayout(GridLayoutBuilder.layout().numColumns(1).margins(14, 14, 16, 15).spacing(0, 3).build());
		innerPanel.setLayoutData(GridDataBuilder.data().span(4, 4).grab(true, false).build());

		Label titleLabel = new Label(innerPanel, SWT.LEFT);
		titleLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		titleLabel.setText(TaskLoadPanel.getTitle());
		titleLabel.setLayoutData(GridDataBuilder.data().grab(true, false).build());
		
		CLabel descriptionLabel = new CLabel(innerPanel, SWT.NONE);
		descriptionLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
		// The description is built from the same one-type set passed to the panel, so the header
		// matches the list.
		descriptionLabel.setText(TaskLoadPanel.describeSelection(Set.of(taskType)));
		descriptionLabel.setLayoutData(GridDataBuilder.data().grab(true, false).build());

		SwtUtils.relayout(headerPanel);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout) parent.getLayout()).numColumns++;
		// The button carries OK_ID as data like a standard button, but selecting it calls
		// loadSelectedTask instead of going through buttonPressed.
		ButtonFactory loadButtonTemplate = WidgetFactory
				.button(SWT.PUSH)
				.text("Load")
				.font(JFaceResources.getDialogFont())
				.data(IDialogConstants.OK_ID)
				.onSelect(this::loadSelectedTask);

		// On Windows Load comes before Cancel; elsewhere Cancel comes first and Load ends up
		// rightmost.
		if (Platform.isWindows()) {
			loadButton = (Button) loadButtonTemplate.create(parent);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		} else {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
			loadButton = (Button) loadButtonTemplate.create(parent);
		}

		Shell shell = parent.getShell();
		// Making Load the default button lets the Enter key trigger it.
		if(shell != null) {
			shell.setDefaultButton(loadButton);
		}

		// Gives the factory-made button the same width hint as buttons created through
		// createButton.
		setButtonLayoutData(loadButton);
	}

	private void loadSelectedTask(SelectionEvent event) {
		load();
	}

	private void load() {
		// With no selected task, or a task not licensed for use, nothing happens and the dialog
		// stays open.
		if ((selectedTask == null) || !selectedTask.isLicensedForUse()) {
			return;
		}

		// Setting OK before close makes open return OK, which tells callers a task was chosen.
		setReturnCode(OK);
		close();
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Load task");
	}

	public AbstractTask getSelectedTask() {
		return selectedTask;
	}
}

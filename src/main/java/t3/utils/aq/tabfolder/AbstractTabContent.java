package t3.utils.aq.tabfolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.eldanex.gui.AppWindow;
import t3.utils.state.SessionManager;
import t3.utils.state.StateContext;
import t3.utils.state.StateSection;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

public abstract class AbstractTabContent extends Composite implements Stateful {

	private String subtitle = "";
	private List pendingRunnables = new ArrayList<>();
	private boolean contentDisabled = false;
	/** Set while the content is restored from the session (see markRestoring). */
	private boolean restoring;
	/** The session section of this content, made on first use. */
	private StateContext context;

	/**
	 * Create the composite.
	 */
	public AbstractTabContent(Composite parent, int style) {
		super(parent, style);
		// State is saved on dispose only while the app window is alive, so disposal at shutdown
		// skips it.
		addDisposeListener(e -> {
			if (AppWindow.getInstance().isOpen()) {
				saveOnDispose();
			}
		});
	}

	/**
	 * Null when the parent is not a ContainerTabFolder; getTabItem then returns null too.
	 */
	public ContainerTabFolder getTabFolder2() {
		Composite composite = getParent();
		if (composite instanceof ContainerTabFolder) {
			return (ContainerTabFolder) composite;
		}
		return null;
	}

	public ContainerTabItem getTabItem() {
		ContainerTabFolder folder = getTabFolder2();
		if (folder == null) {
			return null;
		}
		return folder.findTabFor(this);
	}

	/**
	 * Records the state of a newly made tab. The tabs' factories call it once the content and its
	 * fields are built, rather than from the constructor.
	 */
	public void initialize() {
		onStateChanged();
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public boolean isDuplicable() {
		return true;
	}

	public void embedExtension() {
		ContainerTabItem tabItem = getTabItem();
		TabContext context = new TabContext("parent", getTabFolder2(), "tabItem", tabItem, //$NON-NLS-1$ //$NON-NLS-2$
		    "appWindow", AppWindow.getInstance()); //$NON-NLS-1$
		AbstractTabContent extension = (AbstractTabContent) Stateful.findInstance(AbstractTabContent.class, getStateContext().getContainer(), context);
		// When an extension is found, it takes this tab's place and this content is disposed. Do
		// not use this instance after the call.
		if (extension != null) {
			tabItem.setControl(extension);
			this.dispose();
		} else {
			tabItem.setControl(this);
		}
	}

	protected void disableContent() {
		disableRecursively(this);
		contentDisabled = true;
	}

	/**
	 * Sets every descendant's own enabled flag, not only this composite's.
	 */
	private void disableRecursively(Control control) {
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (Control child : children) {
				disableRecursively(child);
			}
		}
		control.setEnabled(false);
	}

	/**
	 * Saves this content's state when it is disposed, so the session keeps it.
	 */
	protected void saveOnDispose() {
		if (!restoring) {
			onStateChanged();
		}
	}

	/**
	 * Ready means this content is on screen: it belongs to the folder's selected tab.
	 */
	public boolean isReady() {
		ContainerTabFolder folder = getTabFolder2();
		return folder != null && folder.getSelectedTab() != null && this == folder.getSelectedTab().getContent();
	}

	/**
	 * Runs the work now once the content is ready, else queues it. Queued runnables run from
	 * runPending.
	 */
	protected void runWhenReady(Runnable runnable) {
		if (isReady()) {
			runnable.run();
			return;
		}
		pendingRunnables.add(runnable);
	}

	/**
	 * Runs the runnable deferred and afterwards notifies the folder's manager of the state change.
	 */
	@Override
	public void runDeferred(Runnable runnable) {
		Stateful.super.deferRun(runnable, () -> {
			// Content may be disposed before the deferred step ends; then the manager is not
			// notified.
			if (isDisposed()) {
				return;
			}
			TabFolderContainer manager = getTabFolder2().getManager();
			if (manager instanceof Stateful) {
				((Stateful) manager).onStateChanged();
			}
		});
	}

	/**
	 * Marks this content as being restored from the session: until its pending work has run, it
	 * has no state of its own to save.
	 */
	protected void markRestoring() {
		restoring = true;
	}

	public void runPending() {
		try {
			for (Object pendingRunnable : pendingRunnables) {
				Runnable runnable = (Runnable) pendingRunnable;
				runnable.run();
			}
		} finally {
			pendingRunnables.clear();
			restoring = false;
		}
	}

	@Override
	public void onActivated() {
		// Pending work runs only while this content belongs to the selected tab.
		if (null != getTabFolder2().getSelectedTab() && this == getTabFolder2().getSelectedTab().getContent()) {
			runPending();
		}
	}

	public boolean isContentDisabled() {
		return contentDisabled;
	}

	/**
	 * This content's place in the saved session; the section keeps its id for the life of the
	 * content.
	 */
	public StateContext getSessionContext() {
		if (context == null) {
			context = new StateContext(new StateSection(getTabType()));
		}
		return context;
	}

	/**
	 * Saves this content's current state in its session section, under the given parent section,
	 * and returns the record that names the section by its "id".
	 */
	public Map serialize(StateSection parent) {
		StateSection section = getSessionContext().getDescriptor();
		section.put(StateSection.CONTENT, saveState());
		parent.put(section.getId(), section);
		SessionManager.getInstance().store(section);
		Map record = new HashMap();
		record.put("id", section.getId());
		return record;
	}
}

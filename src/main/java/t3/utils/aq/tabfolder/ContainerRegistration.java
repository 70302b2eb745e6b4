package t3.utils.aq.tabfolder;

import org.eclipse.swt.widgets.Shell;

/**
 * Ties a container to the registry of containers by shell: when the container's content goes, the
 * registry no longer hands it out.
 */
public class ContainerRegistration {

	private final TabFolderContainer container;

	ContainerRegistration(TabFolderContainer container) {
		this.container = container;
	}

	/**
	 * Removes the container from the registry, unless another container has taken its shell since.
	 */
	void dispose() {
		Shell shell = container.getShell();
		if (shell != null && TabFolderContainer.getManager(shell) == container) {
			TabFolderContainer.unregister(shell);
		}
	}
}

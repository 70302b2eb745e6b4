/*
 * Lets the user pick a target collection (connection, database, collection) through a viewer that
 * shows a label and either opens a dialog or takes a selected source. The shared state is the
 * current `CollectionRef` and the target type. Every path (the dialog, source selection, the
 * context-menu remove and a type change) ends in `setTarget`. That switches the viewer between
 * select and change modes and installs a new exporter piece. Changing the type always clears the
 * target.
 */
package t3.eldanex.gui.bookmarks;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.ComponentActionType;
import app.eldanex.gui.DragAndDropComposite;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.history.AbstractHistoryItem;
import app.sharing.QueryType;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.OpenConnection;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.SwtUtils;

/**
 * Provides the target collection selection UI.
 *
 * <p>Manages target type selection and collection reference assembly
 * through a customizable viewer.</p>
 *
 */
public class TargetSelector {
	private final DragAndDropComposite targetViewer;
	/**
	 * Never null: it starts empty, and `setTarget` replaces null or connection-less refs with an
	 * empty ref.
	 */
	private CollectionRef target = new CollectionRef(null, null, null);
	private QueryType targetType;
	private AbstractHistoryItem importContext;
	private MenuItem removeItem;

	public TargetSelector(Composite parent, AbstractHistoryItem o) {
		this.targetViewer = new TargetTreeViewer(this, parent, ComponentActionType.SELECT_TARGET, this::getTargetLabel,
				this::chooseTarget, null, null, null, this::onSourceSelected, false, false, true);

		// Starts as a query target. This also clears the target and installs the first viewer
		// content; the rename is skipped because the menu item does not exist yet.
		setTargetType(QueryType.QUERY);
		this.importContext = o;
	}

	public void setTargetType(QueryType queryType) {
		this.targetType = queryType;
		// `removeItem` exists only after `createMenuItem` has run, so the rename is skipped before
		// that or after disposal.
		if (SwtUtils.isAlive(this.removeItem)) {
			this.removeItem.setText(queryType == QueryType.SCRIPT ? "Remove script target" : "Remove query target");
		}
		setTarget((CollectionRef) null);
	}

	protected void createMenuItem(Menu ctxMenu) {
		this.removeItem = new MenuItem(ctxMenu, SWT.NONE);
		this.removeItem
				.setText(this.targetType == QueryType.SCRIPT ? "Remove script target" : "Remove query target");
		this.removeItem.addSelectionListener(
				SelectionListener.widgetSelectedAdapter(event -> this.setTarget((CollectionRef) null)));
	}

	private StyledString getTargetLabel() {
		// Builds "connection > database > collection", adding each part only when the part before
		// it is set. For example, a database with no collection gives "name > db". An unknown
		// connection id shows a placeholder instead of a name.
		if (this.target.getConnectionId() != null) {
			Connection2 connection = ConnectionManager.getInstance().getConnection(this.target.getConnectionId());
			StyledString label;
			if (connection == null) {
				label = new StyledString("Connection not available");
			} else {
				label = new StyledString(connection.getName());
			}

			if (this.target.getDatabase() != null) {
				label.append(" > ");
				label.append(this.target.getDatabase());
				if (this.target.getCollection() != null) {
					label.append(" > ");
					label.append(this.target.getCollection());
				}
			}
			return label;
		} else {
			return new StyledString("Select target collection");
		}
	}

	private void chooseTarget() {
		TargetDialog dialog = new TargetDialog(this.targetViewer.getShell(), this.targetType, this.importContext,
				this.target);

		int result = dialog.open();
		// Cancelling the dialog leaves the current target unchanged.
		if (result != Window.OK)
			return;

		CollectionRef newTarget = dialog.getSelectedTarget();
		setTarget(newTarget);
	}

	private void onSourceSelected(List list) {
		// Only a single selected source is accepted; an empty or multiple selection is ignored
		// without a message.
		if (list.size() != 1)
			return;

		ConnectionTreeNode source = (ConnectionTreeNode) list.get(0);
		if (source instanceof CollectionNode) {
			CollectionNode node = (CollectionNode) source;
			OpenConnection connection = node.getConnection();
			String databaseName = node.getDatabaseName();
			String name = source.getName();
			// The stored id is the one of the saved connection behind the open connection.
			CollectionRef newTarget = new CollectionRef(connection.findConnection().getId(), databaseName, name);
			setTarget(newTarget);
		} else {
			DialogUtils.showError(this.targetViewer.getShell(), "Invalid Import Source",
					"Selected source must be a collection node");
		}
	}

	public void setTarget(CollectionRef target) {
		// A ref without a connection id counts as no target and is replaced by an empty ref.
		if (target == null || target.getConnectionId() == null) {
			this.target = new CollectionRef();
			this.targetViewer.setComponent(ComponentActionType.SELECT_TARGET);
		} else {
			this.target = target;
			this.targetViewer.setComponent(ComponentActionType.CHANGE_TARGET);
		}

		// The exporter piece is rebuilt from the target after every change, including a reset to
		// empty.
		this.targetViewer.setContentPiece(new ExportTargetPiece(this.target.createExporter()));
	}

	public CollectionRef getTarget() {
		return this.target;
	}

}

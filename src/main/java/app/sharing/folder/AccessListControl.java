package app.sharing.folder;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

import app.sharing.SharePermission;
import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The table of a shared folder's members: who they are, the role each holds (editable through the
 * role column or the context menu) and, for members that may be revoked, a delete icon.
 */
public class AccessListControl extends Composite {

	/**
	 * The signed-in user's permission on the folder; null while the folder is being created.
	 */
	final SharePermission mode;
	final Image expandIcon = ImageRegistry.get(IconName.ExpandDown);
	final Image deleteIcon = ImageRegistry.get(IconName.Delete);

	private final TreeViewer viewer;
	private List<TeamMemberItem> entries;
	private Consumer<List<TeamMemberItem>> onChange;

	public AccessListControl(Composite parent, Composite header, SharePermission mode, List<TeamMemberItem> entries) {
		super(parent, SWT.NONE);
		this.mode = mode;
		this.entries = entries;
		setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		viewer.getTree().setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		viewer.getTree().setLinesVisible(false);
		// the members as a flat list: the tree shows the input list's elements, none with children
		viewer.setContentProvider(new SharedFolderContentProvider(List.of()));

		IStyledLabelProvider names = new MemberNameProvider();
		PermissionEditingSupport editingSupport = new PermissionEditingSupport(this);

		TreeViewerColumn memberColumn = new TreeViewerColumn(viewer, SWT.NONE);
		memberColumn.getColumn().setText("Member");
		memberColumn.getColumn().setWidth(260);
		memberColumn.setLabelProvider(new MemberLabelProvider(this, names));

		TreeViewerColumn roleColumn = new TreeViewerColumn(viewer, SWT.NONE);
		roleColumn.getColumn().setText("Role");
		roleColumn.getColumn().setWidth(120);
		roleColumn.setLabelProvider(new AccessCellLabelProvider(this, names, new Rectangle[1], editingSupport));
		roleColumn.setEditingSupport(editingSupport);

		TreeViewerColumn deleteColumn = new TreeViewerColumn(viewer, SWT.NONE);
		deleteColumn.getColumn().setWidth(40);
		deleteColumn.setLabelProvider(new ShareIconPainter(this, names, editingSupport, new Rectangle[1]));
		viewer.getTree().addMouseListener(new DeleteIconListener(editingSupport));

		Menu menu = new Menu(viewer.getTree());
		menu.addMenuListener(new SharingMenuListener(this, menu));
		viewer.getTree().setMenu(menu);

		viewer.setInput(entries);
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	/**
	 * The signed-in user can't revoke their own access; anyone else can be.
	 */
	boolean canRevoke(TeamMemberItem item) {
		AccountDetails account = AccountManager.INSTANCE.getAccountDetails();
		return account == null || !item.getSubtitle().equalsIgnoreCase(account.getEmail());
	}

	/**
	 * Whether a text has characters other than letters and digits, which the member circle doesn't
	 * show.
	 */
	boolean containsInvalidCharacters(String text) {
		return !text.chars().allMatch(Character::isLetterOrDigit);
	}

	/**
	 * Fills the menu with one entry per role and the remove entry.
	 */
	void fillContextMenu(Menu menu) {
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		for (SharePermission role : SharePermission.values()) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(role.getDisplayName());
			item.addSelectionListener(new RoleSelectionListener(this, role));
		}
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem remove = new MenuItem(menu, SWT.PUSH);
		remove.setText("Remove");
		remove.addListener(SWT.Selection, e -> {
			Object selection = ((TreeSelection) viewer.getSelection()).getFirstElement();
			if (selection instanceof TeamMemberItem) {
				removeMember((TeamMemberItem) selection);
			}
		});
	}

	/**
	 * Empties the menu, so it doesn't show for the selected member.
	 */
	void hideMenu(Menu menu) {
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
	}

	public void setOnChange(Consumer<List<TeamMemberItem>> onChange) {
		this.onChange = onChange;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		viewer.getTree().setEnabled(enabled);
	}

	/**
	 * Shows the given members.
	 */
	public void setEntries(List<TeamMemberItem> items) {
		this.entries = items;
		viewer.setInput(items);
	}

	/**
	 * Shows the given members, unless the table was closed meanwhile.
	 */
	public void updateItems(List<TeamMemberItem> items) {
		if (!viewer.getTree().isDisposed()) {
			setEntries(items);
		}
	}

	private void removeMember(TeamMemberItem member) {
		entries.remove(member);
		if (onChange != null) {
			onChange.accept(entries);
		} else {
			viewer.refresh();
		}
	}

	/**
	 * The text of the member column: the member's name and e-mail.
	 */
	private static class MemberNameProvider extends LabelProvider implements IStyledLabelProvider {

		@Override
		public StyledString getStyledText(Object element) {
			if (element instanceof TeamMemberItem) {
				TeamMemberItem item = (TeamMemberItem) element;
				StyledString text = new StyledString("          " + item.getTitle());
				text.append("  " + item.getSubtitle(), StyledString.DECORATIONS_STYLER);
				return text;
			}
			return new StyledString(String.valueOf(element));
		}
	}

	/**
	 * Removes a member when its delete icon (in the last column) is clicked.
	 */
	private class DeleteIconListener extends MouseAdapter {

		private final PermissionEditingSupport editingSupport;

		DeleteIconListener(PermissionEditingSupport editingSupport) {
			this.editingSupport = editingSupport;
		}

		@Override
		public void mouseUp(MouseEvent e) {
			TreeItem item = viewer.getTree().getItem(new Point(e.x, e.y));
			if (item != null && item.getBounds(2).contains(e.x, e.y) && item.getData() instanceof TeamMemberItem) {
				TeamMemberItem member = (TeamMemberItem) item.getData();
				if (editingSupport.canEdit(member) && canRevoke(member)) {
					removeMember(member);
				}
			}
		}
	}
}

package app.query.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A root folder of the sharing tree that is not backed by a stored resource (quick share
 * requests, folder invites). Its children are rebuilt by {@link #reload(boolean)}.
 */
public abstract class VirtualFolderNode extends TreeNode {

	/** Children shown below the folder, rebuilt on each reload. */
	protected final List<TreeNode> items = Collections.synchronizedList(new ArrayList<>());
	private String name;

	protected VirtualFolderNode(String name) {
		super(null);
		this.name = name;
	}

	/** Rebuilds {@link #items}; {@code reset} restarts any paging. */
	public abstract void reload(boolean reset);

	@Override
	public void refresh() {
		reload(true);
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Collection getChildren() {
		synchronized (items) {
			return new ArrayList<>(items);
		}
	}

	@Override
	public boolean shouldUseNameExpansionHack() {
		return true;
	}
}

/*
 * Wizard page for choosing resources to copy into a shared folder, with one ResourceSelectionTree
 * per resource type, each on its own tab; the task tab is added only when its feature flag is
 * enabled. collectEntries merges the checked copy operations of every created tree into one map
 * and records per-type counts, which getSourceCounts returns. The static mergeFolderMembers
 * collapses matching sibling folders level by level, reparents their children and makes names
 * unique.
 */
package app.sharing.folder2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.sharing.ConnectionType;
import app.sharing.AccountKey;
import app.sharing.ResourceNode;
import app.sharing.folder.ResourceSelectionTree;
import app.utils.Feature;
import app.utils.UniqueNames;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;

public class SharePage extends AbstractWizardPage
{
	private ResourceSelectionTree mongoPanel;

	private ResourceSelectionTree sqlPanel;

	private ResourceSelectionTree taskPanel;

	private ResourceSelectionTree bookmarkPanel;

	/**
	 * Maps a type description to its number of checked entries. Only collectEntries refreshes it,
	 * so getSourceCounts reflects the last collection.
	 */
	private Map sourceCounts;

	protected SharePage()
	{
		super("");
		sourceCounts = new HashMap();
	}

	@Override protected void createPageContent(Composite parent)
	{
		Label titleLabel = new Label(parent, SWT.NONE);
		titleLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, SwtUtils.getDisplay()));
		titleLabel.setText("Copy resources to the shared folder");
		titleLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		Label explanationLabel = new Label(parent, SWT.NONE);
		explanationLabel.setText("Select the resources to be copied to the shared folder.");
		explanationLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		ControlTabFolder tabFolder = new ControlTabFolder(parent, true);
		tabFolder.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		tabFolder.addTab("Connections", SwtUtils.createPage(tabFolder, this::createMongoPanel));
		tabFolder.addTab("SQL Connections", SwtUtils.createPage(tabFolder, this::createSqlPanel));
		if (Feature.SHAREABLE_TASKS.isEnabled())
		{
			tabFolder.addTab("Tasks", SwtUtils.createPage(tabFolder, this::createTaskPanel));
		}
		tabFolder.addTab("Queries", SwtUtils.createPage(tabFolder, this::createBookmarkPanel));
	}

	/**
	 * Turns off deferred layout on each tree that has been created; trees not yet created are
	 * skipped.
	 */
	public void undeferLayout()
	{
		if (mongoPanel != null)
		{
			mongoPanel.setLayoutDeferred(false);
		}
		if (sqlPanel != null)
		{
			sqlPanel.setLayoutDeferred(false);
		}
		if (taskPanel != null)
		{
			taskPanel.setLayoutDeferred(false);
		}
		if (bookmarkPanel != null)
		{
			bookmarkPanel.setLayoutDeferred(false);
		}
	}

	private Composite createMongoPanel(Composite parent)
	{
		mongoPanel = new ResourceSelectionTree(parent, ConnectionType.MONGODB_CONNECTION);
		return mongoPanel;
	}

	private Composite createSqlPanel(Composite parent)
	{
		sqlPanel = new ResourceSelectionTree(parent, ConnectionType.SQL_CONNECTION);
		return sqlPanel;
	}

	private Composite createTaskPanel(Composite parent)
	{
		taskPanel = new ResourceSelectionTree(parent, ConnectionType.TASK);
		return taskPanel;
	}

	private Composite createBookmarkPanel(Composite parent)
	{
		bookmarkPanel = new ResourceSelectionTree(parent, ConnectionType.BOOKMARK);
		return bookmarkPanel;
	}

	@Override public boolean canFlipToNextPage()
	{
		// This page never enables Next.
		return false;
	}

	@Override public boolean isComplete()
	{
		return super.isComplete();
	}

	public Map collectEntries()
	{
		// Trees are merged in tab order with putAll, so a key checked in two trees keeps the later
		// tree's value. A type with nothing checked is removed from sourceCounts; e.g. 3 SQL
		// checks and 0 connection checks leave only the SQL description, mapped to 3.
		Map entries = new HashMap();
		if (mongoPanel != null)
		{
			Map checked = mongoPanel.getCheckedCopyOperations();
			entries.putAll(checked);
			if (!checked.isEmpty())
			{
				sourceCounts.put(ConnectionType.MONGODB_CONNECTION.getDescription(), checked.size());
			}
			else
			{
				sourceCounts.remove(ConnectionType.MONGODB_CONNECTION.getDescription());
			}
		}
		if (sqlPanel != null)
		{
			Map checked = sqlPanel.getCheckedCopyOperations();
			entries.putAll(checked);
			if (!checked.isEmpty())
			{
				sourceCounts.put(ConnectionType.SQL_CONNECTION.getDescription(), checked.size());
			}
			else
			{
				sourceCounts.remove(ConnectionType.SQL_CONNECTION.getDescription());
			}
		}
		if (taskPanel != null)
		{
			Map checked = taskPanel.getCheckedCopyOperations();
			entries.putAll(checked);
			if (!checked.isEmpty())
			{
				sourceCounts.put(ConnectionType.TASK.getDescription(), checked.size());
			}
			else
			{
				sourceCounts.remove(ConnectionType.TASK.getDescription());
			}
		}
		if (bookmarkPanel != null)
		{
			Map checked = bookmarkPanel.getCheckedCopyOperations();
			entries.putAll(checked);
			if (!checked.isEmpty())
			{
				sourceCounts.put(ConnectionType.BOOKMARK.getDescription(), checked.size());
			}
			else
			{
				sourceCounts.remove(ConnectionType.BOOKMARK.getDescription());
			}
		}
		return entries;
	}

	public Map getSourceCounts()
	{
		return sourceCounts;
	}

	public static Collection<ResourceNode> mergeFolderMembers(Collection<ResourceNode> members)
	{
		// repeating n times for handling folder trees of n levels deep
		int size;
		// Each pass merges one more level of matching folders, because children moved under a kept
		// folder meet its other children only on the next pass. The loop ends when a pass keeps as
		// many nodes as it received.
		Collection<ResourceNode> roots = members;
		do {
			size = roots.size();
			roots = dedupeMembers(roots);
		} while (roots.size() != size);

		// Names are then made unique within each node type, with MemberColumnAdapter supplying the
		// parent id as the group key; names may be rewritten on the nodes.
		roots.stream()
				.collect(Collectors.groupingBy(ResourceNode::getNodeType))
				.forEach((AccountKey type, List<ResourceNode> batch) -> UniqueNames.makeUnique(batch, new MemberColumnAdapter()));

		return roots;
	}

	private static Collection<ResourceNode> dedupeMembers(Collection<ResourceNode> members)
	{
		ArrayList<ResourceNode> roots = new ArrayList<>();
		HashMap<UUID, UUID> parents = new HashMap<>();
		// Siblings are grouped by parent id, and all nodes without a parent form one group. Each
		// node maps to the first sibling for which it is a folder and isSameAs holds, or else to
		// itself, so non-folders always map to themselves.
		members.stream()
				.collect(Collectors.groupingBy(m -> Optional.ofNullable(m.getParentId())))
				.values()
				.forEach(children ->
				{
					children.forEach(m -> parents.put(m.getId(), children.stream()
							.filter(s -> m.isFolder() && m.isSameAs(s))
							.map(ResourceNode::getId)
							.findFirst()
							.orElse(m.getId())));
				});

		members.forEach(m ->
		{
			UUID parentId = m.getParentId();
			// Children of a dropped folder are moved to the folder it maps to; parent ids missing
			// from the map, including null, keep their value.
			m.setParentId(parents.getOrDefault(parentId, parentId));

			UUID id = m.getId();
			// Only nodes mapped to themselves are kept. The others are dropped from the result,
			// though they were still reparented in place.
			if (Objects.equals(id, parents.get(id)))
			{
				roots.add(m);
			}
		});

		return roots;
	}
}

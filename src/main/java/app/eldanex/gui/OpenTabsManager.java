/*
 * Keeps at most one tab per task by mapping each task's UUID to the tab content that shows it, in
 * both directions. A request to open a task that is already shown focuses its tab instead. openTab
 * dispatches on the task type to a per-type method; some of these first pass a feature check. Each
 * of them ends in openTabWith, which adds a closable tab, has a factory function build its content
 * and records the mapping. Entries leave the map through a dispose listener on the content, so
 * isOpen and refreshOpenTab only see tabs that still exist.
 */
package app.eldanex.gui;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Control;

import app.compare2.ComparisonSet;
import t3.compare.sync.ComparisonTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConnectionHost;
import t3.eldanex.gui.migration2.MigrationFromSqlTab;
import t3.eldanex.gui.scripts.ScriptJob;
import t3.eldanex.gui.intellishell.script.IntelliShellScriptTab;
import t3.eldanex.gui.reschema.ReschemaTab;
import t3.eldanex.gui.migration.MigrationToSqlTab2;
import app.task.AbstractTask;
import app.task.BsonArchiveImportTask;
import app.task.BsonFolderImportTask;
import app.task.CollectionImportTask;
import app.task.CsvImportTask;
import app.task.DataCompareSyncTask;
import app.task.DataMaskingTask;
import app.task.ExportTask;
import app.task.IntelliShellScriptTask;
import app.task.JsonImportTask;
import t3.tasks.MigrationFromSqlTask;
import app.task.MigrationToSqlTask;
import app.task.ReschemaTask;
import app.task.SqlImportTask;
import t3.tasks.core.ScheduleControl;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.TextUtils;
import t3.utils.analytics.Analytics;
import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection2;
import t3.utils.export.ui2.BsonArchiveImportTab;
import t3.utils.export.ui2.BsonFolderImportTab;
import t3.utils.export.ui2.CollectionImportTab;
import t3.utils.export.ui2.CsvImportTab;
import t3.utils.export.ui2.JsonImportTab;
import t3.utils.export.sqlimport.SqlImportTab2;
import t3.utils.export.incremental.ExportUnitPanel;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.aq.tabfolder.TabFolderContainer;

public class OpenTabsManager
{
	private static OpenTabsManager instance;

	private AppWindow appWindow = AppWindow.getInstance();
	/**
	 * Task id to tab content. Being a Guava BiMap, a content can sit under only one id, and put
	 * throws if the content is already bound to a different id.
	 */
	private BiMap tabsByConnection = HashBiMap.create();

	private OpenTabsManager()
	{
	}

	/**
	 * Created lazily on first call. appWindow is read from AppWindow.getInstance() at that moment and
	 * is not read again.
	 */
	public static OpenTabsManager getInstance()
	{
		if (instance == null)
			instance = new OpenTabsManager();

		return instance;
	}

	public boolean isOpen(final AbstractTask task)
	{
		// True only between the mapping being recorded and the tab content being disposed.
		return tabsByConnection.containsKey(task.getId());
	}

	/**
	 * Searches every TabFolderContainer and selects and focuses the content in the first one that
	 * holds it. If none holds it, nothing happens.
	 */
	private void focusOwningTab(final AbstractTabContent tabContent)
	{
		for (TabFolderContainer folder : TabFolderContainer.getAllManagers())
		{
			if (folder.findTab(tabContent) != null)
			{
				folder.selectContent(tabContent);
				tabContent.setFocus();
				break;
			}
		}
	}

	/**
	 * Returns true after focusing an existing tab, and callers then stop without creating a new
	 * one.
	 */
	private boolean focusIfOpen(final AbstractTask task)
	{
		if (isOpen(task))
		{
			focusOwningTab((AbstractTabContent) tabsByConnection.get(task.getId()));
			return true;
		}
		return false;
	}

	/**
	 * Binds tabContent to taskId. There are three cases. If the content is unmapped, it is added
	 * and a dispose listener is attached. If it is mapped under another id, it is moved to the new
	 * id. If it is already under taskId, nothing changes. Only the first case adds a listener, so
	 * rebinding never stacks a second one.
	 */
	public void register(final AbstractTabContent tabContent, UUID taskId)
	{

		final UUID connectionIdForTab = (UUID) tabsByConnection.inverse().get(tabContent);
		if (connectionIdForTab == null)
		{
			tabsByConnection.put(taskId, tabContent);
			removeOnDispose(tabContent);
		}
		else if (!connectionIdForTab.equals(taskId))
		{
			// The old key has to go first, because putting a value that is still bound to another
			// key makes the BiMap throw.
			tabsByConnection.remove(connectionIdForTab);
			tabsByConnection.put(taskId, tabContent);
		}
	}

	private void removeOnDispose(Control tabContent)
	{
		// The entry is removed by its content through the inverse view, so it goes whichever id it
		// was rebound to before disposal.
		tabContent.addDisposeListener((DisposeEvent de) -> tabsByConnection.inverse().remove(tabContent));
	}

	/**
	 * Each case casts the task to the class matching its type. A type with no case here opens
	 * nothing.
	 */
	public void openTab(final TabFolderContainer folder, final int tabIndex, final AbstractTask task)
	{
		switch (task.getTaskType())
		{
			case EXPORT:
				{
					openExport(folder, tabIndex, (ExportTask) task);
					break;
				}

			case RESCHEMA:
				{
					openReschema(folder, tabIndex, (ReschemaTask) task);
					break;
				}

			case MIGRATION_TO_SQL:
				{
					openMigrationToSql(folder, tabIndex, (MigrationToSqlTask) task);
					break;
				}

			case MIGRATION_FROM_SQL:
				{
					openMigrationFromSql(folder, tabIndex, (MigrationFromSqlTask) task);
					break;
				}

			case DATA_MASKING:
				{
					openDataMasking(folder, tabIndex, (DataMaskingTask) task);
					break;
				}

			case DCS:
				{
					openDataCompare(folder, tabIndex, (DataCompareSyncTask) task);
					break;
				}

			case JSON_IMPORT:
				{
					openJsonImport(folder, tabIndex, (JsonImportTask) task);
					break;
				}

			case CSV_IMPORT:
				{
					openCsvImport(folder, tabIndex, (CsvImportTask) task);
					break;
				}

			case SQL_IMPORT:
				{
					openSqlImport(folder, tabIndex, (SqlImportTask) task);
					break;
				}

			case COLLECTION_IMPORT:
				{
					openCollectionImport(folder, tabIndex, (CollectionImportTask) task);
					break;
				}

			case BSON_FOLDER_IMPORT:
				{
					openBsonFolderImport(folder, tabIndex, (BsonFolderImportTask) task);
					break;
				}

			case BSON_ARCHIVE_IMPORT:
				{
					openBsonArchiveImport(folder, tabIndex, (BsonArchiveImportTask) task);
					break;
				}

			case INTELLISHELL_SCRIPT:
				{
					openIntelliShellScript(folder, tabIndex, (IntelliShellScriptTask) task);
					break;
				}
		}

	}

	/**
	 * Shared open path. If the task is already open, its tab is focused and nothing else happens.
	 * Otherwise the tab is created, filled by the function, titled with the escaped task name,
	 * selected and laid out, and only then recorded in the map.
	 */
	private void openTabWith(final TabFolderContainer folder, final int tabIndex, final AbstractTask task, Function function)
	{
		if (focusIfOpen(task))
			return;

		TabFolderContainer targetFolder = folder;
		int index = tabIndex;
		// For example, the one-argument openExport passes a null folder. A null or disposed folder
		// falls back to the main window's tab manager, and the requested index is dropped in
		// favour of -1.
		if (targetFolder == null || targetFolder.isDisposed())
		{
			targetFolder = appWindow.getTabManager();
			index = -1;
		}

		final var activeFolder = targetFolder.getActiveFolder();

		final ContainerTabItem tabItem = targetFolder.addTabAt(activeFolder, index, false);
		tabItem.setShowClose(true);
		// The factory receives the new tab item and the active folder as its parent. It must
		// return an AbstractTabContent, or the cast fails.
		final AbstractTabContent c = (AbstractTabContent) function.apply(new TabOpenContext(this, tabItem, activeFolder, task));
		tabItem.setText(TextUtils.escape(task.getName()));
		tabItem.setControl(c);

		targetFolder.selectTab(tabItem);

		appWindow.layoutShell(appWindow.getShell());

		// The mapping is made only after the content exists and the tab is shown. It stays keyed
		// by the task passed in, even when the content works on a copy.
		removeOnDispose(c);
		tabsByConnection.put(task.getId(), c);
	}

	/**
	 * Passes no folder, so the tab goes to the main window's tab manager.
	 */
	public void openExport(final ExportTask et)
	{
		openExport(null, -1, (ExportTask) et);
	}

	public void openExport(final TabFolderContainer folder, final ExportTask et)
	{
		openExport(folder, -1, (ExportTask) et);
	}

	private void openExport(final TabFolderContainer folder, final int tabIndex, final ExportTask et)
	{
		openTabWith(folder, tabIndex, et, (Function<TabOpenContext, AbstractTabContent>) context ->
		{
			// The panel is created and bound with the object returned by copy(), not with et
			// itself.
			final ExportTask copy = (ExportTask) et.copy();
			final ExportUnitPanel exportUnitPanel
					= ExportUnitPanel.create(context.parent, context.tab, copy);

			exportUnitPanel.bindTask(copy);

			return exportUnitPanel;
		});
	}

	public void openReschema(final TabFolderContainer folder, final ReschemaTask et)
	{
		openReschema(folder, -1, (ReschemaTask) et);
	}

	private void openReschema(final TabFolderContainer folder, final int tabIndex, final ReschemaTask et)
	{
		// When the feature check fails, the method returns before openTabWith. In that case even
		// an already open tab for this task is not focused.
		if (!AppInfo.checkFeature(appWindow.getShell(), Feature.RESCHEMA))
			return;

		openTabWith(folder, tabIndex, et, (Function<TabOpenContext, AbstractTabContent>) context ->
		{
			// context.task is the et passed in, so the tab is given its copy.
			final ReschemaTask copy = (ReschemaTask) context.task.copy();
			ReschemaTab tab = ReschemaTab.createForTask(context.parent, context.tab, copy);
			tab.loadTask(copy);
			return tab;
		});
	}

	public void openCsvImport(final TabFolderContainer folder, final CsvImportTask csvI)
	{
		openCsvImport(folder, -1, (CsvImportTask) csvI);
	}

	private void openCsvImport(final TabFolderContainer folder, final int tabIndex, final CsvImportTask csvI)
	{
		openTabWith(folder, tabIndex, csvI, (Function<TabOpenContext, AbstractTabContent>) context ->
		{
			// The CSV tab, like the export and reschema tabs, gets a copy. The BSON, collection,
			// JSON, SQL, migration and masking tabs below receive the task object itself.
			final CsvImportTask csvImportTask = (CsvImportTask) context.task.copy();
			return CsvImportTab.createForJob(context.parent, context.tab,
					csvImportTask, csvImportTask.getImportSet().getConnectionInfo());
		});
	}

	public void openBsonArchiveImport(final TabFolderContainer folder, final BsonArchiveImportTask ba)
	{
		openBsonArchiveImport(folder, -1, (BsonArchiveImportTask) ba);
	}

	private void openBsonArchiveImport(final TabFolderContainer tabFolderContainer,
			final int tabIndex, final BsonArchiveImportTask ba)
	{
		openTabWith(tabFolderContainer, tabIndex, ba, (Function<TabOpenContext, AbstractTabContent>)
				context -> BsonArchiveImportTab.create(context.parent, context.tab,
				ba.getImportSet().getConnectionInfo(), ba));
	}

	public void openBsonFolderImport(final TabFolderContainer folder, final BsonFolderImportTask bfI)
	{
		openBsonFolderImport(folder, -1, bfI);
	}

	private void openBsonFolderImport(final TabFolderContainer folder, final int tabIndex,
			final BsonFolderImportTask bfI)
	{
		// The connection info comes from the task's export job, and the source folder is taken
		// from the task.
		openTabWith(folder, tabIndex, bfI, (Function<TabOpenContext, AbstractTabContent>)
				context -> BsonFolderImportTab.createTab(context.parent,
				context.tab, bfI.getExportJob().getConnectionInfo(), bfI, bfI.getSourceFolder()));

	}

	public void openCollectionImport(final TabFolderContainer folder, final CollectionImportTask cI)
	{
		openCollectionImport(folder, -1, (CollectionImportTask) cI);
	}

	private void openCollectionImport(final TabFolderContainer folder, final int tabIndex,
			final CollectionImportTask cI)
	{
		openTabWith(folder, tabIndex, cI, (Function<TabOpenContext, AbstractTabContent>)
				context -> CollectionImportTab
				.fromImportJob(context.parent, context.tab, cI,
						cI.getImportSet().getConnectionInfo()));
	}

	public void openJsonImport(final TabFolderContainer folder, final JsonImportTask jI)
	{
		openJsonImport(folder, -1, (JsonImportTask) jI);
	}

	private void openJsonImport(final TabFolderContainer folder, final int tabIndex, final JsonImportTask jI)
	{
		openTabWith(folder, tabIndex, jI, (Function<TabOpenContext, AbstractTabContent>)
				context -> JsonImportTab
				.open(context.parent, context.tab, jI, jI.getImportSet().getConnectionInfo()));
	}

	public void openSqlImport(final TabFolderContainer folder, final SqlImportTask sI)
	{
		openSqlImport(folder, -1, (SqlImportTask) sI);
	}

	private void openSqlImport(final TabFolderContainer folder, final int tabIndex, SqlImportTask sI)
	{

		if (!AppInfo.checkFeature(appWindow.getShell(), Feature.SQL_IMPORT))
		{
			return;
		}

		openTabWith(folder, tabIndex, sI, (Function<TabOpenContext, AbstractTabContent>) context ->
		{
			// Logged inside the factory, so the event is recorded only when a new tab is built,
			// not when an open one is refocused.
			Analytics.INSTANCE.logOpenedSqlImportTab();

			return SqlImportTab2.openFromUnit(context.parent, context.tab,
					sI.getImportSet().getConnectionInfo(), sI);
		});
	}

	public void openMigrationFromSql(final TabFolderContainer folder, final MigrationFromSqlTask msI)
	{
		openMigrationFromSql(folder, -1, (MigrationFromSqlTask) msI);
	}

	private void openMigrationFromSql(final TabFolderContainer folder, final int tabIndex,
			final MigrationFromSqlTask msI)
	{

		if (!AppInfo.checkFeature(appWindow.getShell(), Feature.SQL_MIGRATION))
		{
			return;
		}
		openTabWith(folder, tabIndex, msI, (Function<TabOpenContext, AbstractTabContent>)
				context ->
		{
			Analytics.INSTANCE.logOpenedMigrationFromSqlTab();

			return MigrationFromSqlTab
					.createFromJob(context.parent,
							context.tab,
							msI.getMigrationJob(), msI);

		});
	}

	public void openMigrationToSql(final TabFolderContainer folder, final MigrationToSqlTask msI)
	{
		openMigrationToSql(folder, -1, (MigrationToSqlTask) msI);
	}

	private void openMigrationToSql(final TabFolderContainer folder, final int tabIndex, MigrationToSqlTask msI)
	{
		if (!AppInfo.checkFeature(appWindow.getShell(), Feature.SQL_MIGRATION))
		{
			return;
		}
		openTabWith(folder, tabIndex, msI, (Function<TabOpenContext, AbstractTabContent>)
				context ->
		{
			Analytics.INSTANCE.logOpenedMigrationToSqlTab();

			return MigrationToSqlTab2.createFromJob(context.parent,
					context.tab, msI.getMigrationJob(), msI);
		});

	}

	private void openIntelliShellScript(final TabFolderContainer folder, final int tabIndex,
			final IntelliShellScriptTask scriptTask)
	{
		openTabWith(folder, tabIndex, scriptTask, (Function<TabOpenContext, AbstractTabContent>)
				context ->
		{
			// The tab is built from the parent task and its job copy. The mapping is still keyed
			// by scriptTask's id.
			IntelliShellScriptTask task = scriptTask.getParentTask();

			final IntelliShellScriptTab script = IntelliShellScriptTab.create(
					context.parent, context.tab, task.getJobCopy(), task);

			script.loadFromJob(task);

			return script;
		});

	}

	public void openDataCompare(TabFolderContainer folder, DataCompareSyncTask dsc)
	{
		openDataCompare(folder, -1, dsc);
	}

	private void openDataCompare(TabFolderContainer folder, int tabIndex, DataCompareSyncTask dataCompareSyncTask)
	{
		openTabWith(folder, tabIndex, dataCompareSyncTask, (Function<TabOpenContext, AbstractTabContent>)
				context ->
		{
			final ComparisonSet comparisonSet = dataCompareSyncTask.getComparisonSpec();

			// Each source id is resolved through ConnectionManager in the comparison set's order,
			// and each result is cast to Connection2. The targets are resolved the same way.
			final List sources = new ArrayList<>();
			for (final UUID sourceId : comparisonSet.getSourceIds())
				sources.add((Connection2) ConnectionManager.getInstance().getConnection(sourceId));

			final List targets = new ArrayList<>();
			for (final UUID destId : comparisonSet.getTargetIds())
				targets.add((Connection2) ConnectionManager.getInstance().getConnection(destId));

			Analytics.INSTANCE.logOpenedDataCompareAndSync();

			final ComparisonTab comparisonTab = ComparisonTab
					.create(context.parent, context.tab, dataCompareSyncTask, appWindow.getWindowContext(), true);

			comparisonTab.initialize(sources, targets, dataCompareSyncTask.getComparisonSpec());

			return comparisonTab;
		});

	}

	/**
	 * Refreshes the tab only when the task is open and its content is a ScheduleControl. Any other
	 * content, or a task that is not open, is ignored.
	 */
	public void refreshOpenTab(final AbstractTask task)
	{
		if (isOpen(task))
		{
			UUID taskUuid = task.getId();
			Control tabContent = (Control) tabsByConnection.get(taskUuid);
			if (tabContent instanceof ScheduleControl)
				((ScheduleControl) tabContent).refresh();
		}
	}

	public void openDataMasking(TabFolderContainer tabFolderContainer, DataMaskingTask dm)
	{
		openDataMasking(tabFolderContainer, -1, dm);
	}

	private void openDataMasking(TabFolderContainer tabFolderContainer, int tabIndex, final DataMaskingTask dt)
	{

		// When the feature check fails, the method returns with no tab created or focused.
		if (!AppInfo.checkFeature(appWindow.getShell(), Feature.DATA_MASKING))
			return;

		openTabWith(tabFolderContainer, tabIndex, dt, (Function<TabOpenContext, AbstractTabContent>)
				context ->
		{
			Analytics.INSTANCE.logDataMaskingOpened();

			final var tab = ConnectionHost.create(context.parent, context.tab,
					dt.getMaskingJob().getConnection(), dt);

			return tab;
		});
	}

	/**
	 * Separate path with an open flag. It does not fall back when the folder is missing, so folder
	 * must be non-null. It appends with addTab, titles the tab before building content and does no
	 * shell layout.
	 */
	public void openIntelliShellScript(final TabFolderContainer folder,
			final IntelliShellScriptTask scriptTask, boolean open)
	{
		if (focusIfOpen(scriptTask))
			return;

		// The job is copied from scriptTask, while the panel below loads from scriptTask's parent
		// task.
		final ScriptJob scriptJob = scriptTask.getJob().copy();
		String title = scriptTask.getName();

		TabFolderContainer targetFolder = folder;
		final ContainerTabFolder activeFolder = targetFolder.getActiveFolder();

		final ContainerTabItem tabItem = targetFolder.addTab(activeFolder, false);
		tabItem.setShowClose(true);

		tabItem.setText(TextUtils.escape(title));

		final IntelliShellScriptTab scriptPanel = IntelliShellScriptTab.create(activeFolder,
				tabItem, scriptJob, scriptTask);

		Analytics.INSTANCE.logIntelliShellScriptTabOpened();

		scriptPanel.loadFromJob(scriptTask.getParentTask());

		tabItem.setControl(scriptPanel);
		// Selection goes through the folder the tab was added to.
		targetFolder.selectTab(tabItem);

		// When open is true, unit 1 is opened after the tab has been selected.
		if (open && null != scriptPanel)
			scriptPanel.openUnit(1);

		removeOnDispose(scriptPanel);
		// The mapping is keyed by scriptTask's id, so a later call for the same task focuses this
		// tab.
		tabsByConnection.put(scriptTask.getId(), scriptPanel);
	}
}

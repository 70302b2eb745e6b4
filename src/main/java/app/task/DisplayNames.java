package app.task;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import com.mongodb.DBRef;
import com.thoughtworks.xstream.XStream;

import app.eldanex.gui.AppWindow;
import app.schedule.ui.TaskType;
import app.utils.AppDataLocations;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.tasks.MigrationFromSqlTask;

/**
 * The saved tasks and task folders (the file tasks.xml in the data directory): finding a task by
 * its id, the name a running job is shown under, and saving, copying, renaming and removing tasks.
 * Each task is stored as the map of {@link AbstractTask#toMap()} and read back by its type.
 */
public final class DisplayNames {

    private static final String FILE_NAME = "tasks.xml";

    /** The name an operation of a job that belongs to no saved task is shown under. */
    private static final String UNSAVED = "Unsaved Task";

    private static DisplayNames instance;

    private final XStream xstream = new XStream();

    /** The saved tasks by id, in the order they were saved; read from the file on first use. */
    private Map<UUID, AbstractTask> tasks;

    /** Stored tasks of a type that cannot be read here; written back as they were. */
    private final List<Map> unreadable = new ArrayList<>();

    private DisplayNames() {
        // Only the types the saved tasks hold are read back: the program's own, and the BSON values
        // and references in the documents that an export of a pipeline, a cursor or a selection keeps.
        // XStream itself allows the plain JDK values and collections.
        xstream.allowTypesByWildcard(new String[] { "app.**", "t3.**", "eldanex.**", "convert.**",
                "org.bson.types.*", "org.bson.Bson*" });
        xstream.allowTypes(new Class[] { DBRef.class });
    }

    public static synchronized DisplayNames getInstance() {
        if (instance == null) {
            instance = new DisplayNames();
        }
        return instance;
    }

    private Path file() {
        return AppDataLocations.resolve(FILE_NAME);
    }

    private synchronized Map<UUID, AbstractTask> tasks() {
        if (tasks == null) {
            tasks = new LinkedHashMap<>();
            if (Files.isRegularFile(file())) {
                try (InputStream in = Files.newInputStream(file())) {
                    for (Map map : (List<Map>) xstream.fromXML(in)) {
                        AbstractTask task;
                        try {
                            task = read(map);
                        } catch (RuntimeException e) {
                            Logger.error(e, "Saved task {} could not be read", map.get("name"));
                            task = null;
                        }
                        if (task != null) {
                            tasks.put(task.getId(), task);
                        } else {
                            unreadable.add(map);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    Logger.error(e, "Could not read the saved tasks");
                }
            }
            // The schedules saved in an earlier session wait for their next run again, where the
            // edition has scheduling.
            if (AppInfo.hasFeature(Feature.TASKS)) {
                tasks.values().forEach(TaskScheduler.SCHEDULER::arm);
            }
        }
        return tasks;
    }

    /**
     * The task of the stored map's type; null (and logged) for a type that cannot be read here
     * (such a task stays in the file).
     */
    static AbstractTask read(Map map) {
        TaskType type = TaskType.fromType((String) map.get("type"));
        AbstractTask task;
        switch (type == null ? TaskType.FAILED_TO_LOAD : type) {
            case EXPORT -> task = ExportTask.fromMap(map);
            case CSV_IMPORT -> task = new CsvImportTask(map);
            case JSON_IMPORT -> task = new JsonImportTask(map);
            case SQL_IMPORT -> task = new SqlImportTask(map);
            case COLLECTION_IMPORT -> task = new CollectionImportTask(map);
            case BSON_FOLDER_IMPORT -> task = new BsonFolderImportTask(map);
            case BSON_ARCHIVE_IMPORT -> task = new BsonArchiveImportTask(map);
            case DCS -> task = new DataCompareSyncTask(map);
            case DATA_MASKING -> task = new DataMaskingTask(map);
            case RESCHEMA -> task = new ReschemaTask(map);
            case MIGRATION_TO_SQL -> task = new MigrationToSqlTask(map);
            case MIGRATION_FROM_SQL -> task = new MigrationFromSqlTask(map);
            case INTELLISHELL_SCRIPT -> task = IntelliShellScriptTask.fromMap(map);
            case FOLDER -> task = new TaskFolder(map);
            default -> {
                Logger.warn("Saved task {} of type {} cannot be read", map.get("name"), map.get("type"));
                return null;
            }
        }
        return task;
    }

    private synchronized void write() {
        List<Map> maps = new ArrayList<>();
        for (AbstractTask task : tasks().values()) {
            maps.add(task.toMap());
        }
        maps.addAll(unreadable);
        try (OutputStream out = Files.newOutputStream(file())) {
            xstream.toXML(maps, out);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write the saved tasks", e);
        }
        AppWindow window = AppWindow.getInstance();
        if (window != null) {
            window.notifyChange();
        }
    }

    /**
     * @return the saved task with this id or, when no id is given, the first one of this name;
     *         null when there is none
     */
    public synchronized AbstractTask findTask(UUID id, String name) {
        if (id != null) {
            return tasks().get(id);
        }
        if (name == null) {
            return null;
        }
        for (AbstractTask task : tasks().values()) {
            if (!task.isFolder() && name.equals(task.getName())) {
                return task;
            }
        }
        return null;
    }

    /**
     * The name of the saved task that runs the job with this id, or "Unsaved Task".
     */
    public synchronized String getName(UUID jobId) {
        for (AbstractTask task : tasks().values()) {
            if (Objects.equals(jobId, jobIdOf(task))) {
                return task.getName();
            }
        }
        return UNSAVED;
    }

    private static UUID jobIdOf(AbstractTask task) {
        if (task instanceof ExportTask) {
            return ((ExportTask) task).getExportJob().getJobId();
        } else if (task instanceof CsvImportTask) {
            return ((CsvImportTask) task).getImportSet().getJobId();
        } else if (task instanceof JsonImportTask) {
            return ((JsonImportTask) task).getImportSet().getJobId();
        } else if (task instanceof SqlImportTask) {
            return ((SqlImportTask) task).getImportSet().getJobId();
        } else if (task instanceof CollectionImportTask) {
            return ((CollectionImportTask) task).getImportSet().getJobId();
        } else if (task instanceof BsonArchiveImportTask) {
            return ((BsonArchiveImportTask) task).getImportSet().getJobId();
        } else if (task instanceof BsonFolderImportTask) {
            return ((BsonFolderImportTask) task).getExportJob().getJobId();
        } else if (task instanceof ReschemaTask) {
            return ((ReschemaTask) task).getJob().getId();
        } else if (task instanceof IntelliShellScriptTask) {
            return ((IntelliShellScriptTask) task).getJob().getJobId();
        } else if (task instanceof MigrationToSqlTask) {
            return ((MigrationToSqlTask) task).getJob().getId();
        } else if (task instanceof MigrationFromSqlTask) {
            return ((MigrationFromSqlTask) task).getMigrationJob().getId();
        }
        return task.getId();
    }

    /**
     * The tasks and folders directly in the folder (null: the top level).
     */
    public synchronized List<AbstractTask> getChildren(UUID folderId) {
        List<AbstractTask> children = new ArrayList<>();
        for (AbstractTask task : tasks().values()) {
            if (Objects.equals(folderId, task.getFolderId())) {
                children.add(task);
            }
        }
        return children;
    }

    /**
     * The selection with every selected folder replaced by what it holds, folders within it too.
     */
    public synchronized List<AbstractTask> expandSelection(List<AbstractTask> selection) {
        List<AbstractTask> expanded = new ArrayList<>();
        for (AbstractTask task : selection) {
            if (task.isFolder()) {
                for (AbstractTask child : expandSelection(getChildren(task.getId()))) {
                    if (!expanded.contains(child)) {
                        expanded.add(child);
                    }
                }
            } else if (!expanded.contains(task)) {
                expanded.add(task);
            }
        }
        return expanded;
    }

    /**
     * Saves the task, replacing the one saved under its id.
     */
    public synchronized void save(AbstractTask task) {
        tasks().put(task.getId(), task);
        write();
    }

    /**
     * Removes the task or the folder with everything in it.
     */
    public synchronized void remove(AbstractTask task) {
        removeQuietly(task);
        write();
    }

    private void removeQuietly(AbstractTask task) {
        if (task.isFolder()) {
            for (AbstractTask child : getChildren(task.getId())) {
                removeQuietly(child);
            }
        }
        tasks().remove(task.getId());
        TaskScheduler.SCHEDULER.disarm(task);
    }

    /**
     * Saves a copy of the task under a new id, in the same folder, with the same schedule (armed
     * where the edition has scheduling).
     *
     * @return the saved copy
     */
    public synchronized AbstractTask copy(AbstractTask task) {
        AbstractTask copy = task.cloneTask();
        copy.setFolderId(task.getFolderId());
        copy.setSchedule(task.getSchedule());
        save(copy);
        if (AppInfo.hasFeature(Feature.TASKS)) {
            TaskScheduler.SCHEDULER.arm(copy);
        }
        return copy;
    }

    public synchronized void rename(AbstractTask task, String name) throws IOException {
        task.setName(name);
        try {
            save(task);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /**
     * Saves a new, empty folder in the folder (null: the top level).
     */
    public synchronized TaskFolder createFolder(UUID parentId, String name) throws IOException {
        TaskFolder folder = new TaskFolder(name);
        folder.setFolderId(parentId);
        try {
            save(folder);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
        return folder;
    }
}

/*
 * Lists the kinds of task, each with a stable type string, a display description, an optional
 * licensed Feature, an icon and a set of TaskOption flags. The flags drive ignoreReadOnly and
 * ignoreIdFieldProjectedOut, and the Feature drives the license check. A static map, built once
 * from values(), turns a type string back into its constant.
 */
package app.schedule.ui;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import app.eldanex.gui.AppWindow;
import app.sharing.AccountKey;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.gui.images.IconName;

@SuppressWarnings("rawtypes")
public enum TaskType implements AccountKey {
    /**
     * Constructor order is type string, description, feature, icon, options; fromType looks up the
     * type strings, which differ from the constant names that valueOf uses.
     */
    COLLECTION_IMPORT("collectionImport", "Collection Import", Feature.IMPORT_FROM_ANOTHER_COLLECTION, IconName.TaskImport,
            EnumSet.of(TaskOption.IMPORTS_DATA)),

    CSV_IMPORT("csvImport", "CSV Import",      Feature.IMPORT_FROM_CSV, IconName.TaskImport,         EnumSet.of(TaskOption.IMPORTS_DATA)),
    DCS("dcs",      "Data Compare & Sync",     Feature.COMPARE_AND_SYNC, IconName.DCS,               EnumSet.of(TaskOption.DEFAULT)),
    JSON_IMPORT("jsonImport",      "JSON Import",      Feature.IMPORT_FROM_JSON, IconName.TaskImport, EnumSet.of(TaskOption.IMPORTS_DATA)),
    SQL_IMPORT("sqlImport",       "SQL Import",       Feature.SQL_IMPORT, IconName.TaskImport, EnumSet.of(TaskOption.IMPORTS_DATA)),
    MIGRATION_FROM_SQL("migrationFromSql", "SQL → MongoDB Migration", Feature.SQL_MIGRATION, IconName.SQLMigration,    EnumSet.of(TaskOption.IMPORTS_DATA)),
    MIGRATION_TO_SQL("migrationToSql", "MongoDB → SQL Migration", Feature.SQL_MIGRATION, IconName.SQLMigration,  EnumSet.of(TaskOption.EXPORTS_DATA)),

    BSON_FOLDER_IMPORT("bsonFolderImport", "BSON Import - mongodump folder", Feature.IMPORT_FROM_MONGODUMP_FOLDER, IconName.TaskImport, EnumSet.of(TaskOption.IMPORTS_DATA)),
    BSON_ARCHIVE_IMPORT("bsonArchiveImport", "BSON Import - mongodump archive", Feature.IMPORT_FROM_MONGODUMP_ARCHIVE, IconName.TaskImport, EnumSet.of(TaskOption.IMPORTS_DATA)),

    /**
     * Has no feature and no icon, so the license check passes it and getIcon returns null.
     */
    FAILED_TO_LOAD("failedToLoad", "Failed to load", null, null, EnumSet.of(TaskOption.DEFAULT)),

    EXPORT("export", "Export", null, IconName.TaskExport,  EnumSet.of(TaskOption.EXPORTS_DATA)),
    RESCHEMA("reschema", "Reschema", Feature.RESCHEMA, IconName.ReschemaTreeIcon,  EnumSet.of(TaskOption.EXPORTS_DATA, TaskOption.IMPORTS_DATA, TaskOption.IGNORES_ID_PROJECTED_OUT)),
    DATA_MASKING("dataMasking", "Data Masking", Feature.DATA_MASKING, IconName.DataMaskingTreeIcon, EnumSet.of(TaskOption.EXPORTS_DATA, TaskOption.IMPORTS_DATA, TaskOption.IGNORES_ID_PROJECTED_OUT)),
    INTELLISHELL_SCRIPT("intelliShellScript", "IntelliShell Script", Feature.INTELLISHELL_SCRIPT_TASK, IconName.IntelliShellTreeIcon, EnumSet.of(TaskOption.DEFAULT)),
    FOLDER("folder", "", null, IconName.OpenConnectionsTreeFolder,  EnumSet.of(TaskOption.DEFAULT)),
    LOCALRESOURCESNODE("localResourcesNode", "", null, IconName.LocalFolder, EnumSet.of(TaskOption.DEFAULT));

    private final String type;

    private final String description;
    private final IconName icon;

    /**
     * Raw EnumSet of TaskOption; every constant passes at least one flag, with DEFAULT used where
     * no data flag applies.
     */
    private final EnumSet options;
    private final Feature appFeature; //Can be null

    /**
     * Maps each type string to its constant and is filled once, in the static block after all
     * constants exist; a duplicate type string would overwrite the earlier entry.
     */
    static final Map taskTypeMap;

    static {
        taskTypeMap = new HashMap();
        for (TaskType e : values())
            taskTypeMap.put(e.type, e);
    }

    TaskType(String type, String description, Feature appFeature, IconName icon, EnumSet options) {
        this.type = type;
        this.description = description;
        this.appFeature = appFeature;
        this.icon = icon;
        this.options = options;
    }

    /**
     * Returns null for any string not in the map, for example "DCS" (the constant name) instead of
     * "dcs".
     */
    public static TaskType fromType(String taskType) {
        return (TaskType) taskTypeMap.get(taskType);
    }

    public String getType() {
        return type;
    }

    @Override
    public IconName getIcon() {
        return icon;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Only types that import without exporting return false, such as CSV_IMPORT; exporting types
     * like EXPORT or RESCHEMA (which has both flags), and types with neither flag like DCS, return
     * true.
     */
    public boolean ignoreReadOnly() {
        if (options.contains(TaskOption.EXPORTS_DATA) && options.contains(TaskOption.IMPORTS_DATA)) {
            return true;
        } else if (options.contains(TaskOption.EXPORTS_DATA)) {
            return true;
        } else if (options.contains(TaskOption.IMPORTS_DATA)) {
            return false;
        }
        return true;
    }

    /**
     * Whether this task type ignores an _id field that was projected out.
     */
    public boolean ignoreIdFieldProjectedOut() {
        return options.contains(TaskOption.IGNORES_ID_PROJECTED_OUT);
    }

    /**
     * Types with no Feature, such as EXPORT or FOLDER, are always allowed; otherwise silent mode
     * asks AppInfo.hasFeature, and non-silent mode passes the main AppWindow's shell to
     * AppInfo.checkFeature.
     */
    public boolean canBeUsedWithCurrentLicense(boolean silent) {
        if (appFeature == null)
            return true;
        else if (silent)
            return AppInfo.hasFeature(appFeature);
        else
            return AppInfo.checkFeature(AppWindow.getInstance().getShell(), appFeature);
    }

    public Feature getAppFeature() {
        return appFeature;
    }

}

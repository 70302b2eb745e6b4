/*
 * Turns a user's choice of source collections and one target collection node into queued MongoDB
 * copy operations. copyCollections first gets one ComparisonSettings per source from
 * buildCopyRequests, which may open a CopyCollectionDialog for each source unless apply-to-all was
 * picked. It then groups the requests by canCopyInPlace. Each request gets a parent progress
 * operation from createProgressTask and a child from attachCallbacks, whose handlers advance the
 * parent and refresh the target database in the tree. Both operations track the handle that
 * ImportExportService returns, and then the parent is submitted to the task queue.
 */
package app.eldanex.gui;

import static t3.eldanex.gui.validator.ValidatorHelper.getOrDefault;
import static t3.eldanex.gui.validator.ValidatorHelper.getValidatorOptions;
import static t3.eldanex.gui.validator.ValidatorHelper.isCollectionAllowed;

import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.mongodb.app.MongoApp;
import app.utils.ExceptionMessages;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.docsview.DocumentHandle;
import t3.utils.export.CopyCollectionDialog;
import t3.utils.export.CopyMode;
import t3.utils.export.CopyStrategy;
import t3.utils.export.InsertionMode;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.widgets.SwtUtils;
import t3.utils.operations.Operation;
import t3.utils.tasks.TaskOption;
import t3.utils.tasks.TaskService;
import t3.utils.tasks.queue.TaskQueue;
import t3.utils.dataio.ImportExportService;
import t3.utils.transfer.GatedRunnable;

public class CollectionCopier {

    private final Shell shell;
    private final ConnectionTree controller;
    private final MongoApp mongoApp;
    private final TaskService jobRunner;
    private final TaskQueue taskQueue;
    /**
     * Does the actual copying; it is built once from the task service, the connections the
     * connection manager returns at construction, and a supplier that yields this shell for
     * dialogs.
     */
    private final ImportExportService copier;

    public CollectionCopier(TaskService taskRunner, ConnectionTree controller, MongoApp mongoApp, Shell shell, TaskQueue taskQueue) {
        this.shell = shell;
        this.jobRunner = taskRunner;
        this.taskQueue = taskQueue;
        this.controller = controller;
        this.mongoApp = mongoApp;
        this.copier = new ImportExportService(taskRunner, ConnectionManager.getInstance().getConnections(), () -> shell);
    }

    /**
     * Returns false and queues nothing when selected is null or empty, when target is null, or
     * when no requests come back (a cancelled dialog makes buildCopyRequests return null).
     * Otherwise it queues one parent operation per request and returns true. selected must hold
     * CollectionNode elements, because buildCopyRequests casts it.
     */
    public boolean copyCollections(List selected, CollectionNode target) {
        if (selected == null || selected.isEmpty()) {
            return false;
        }
        if (target == null) {
            return false;
        }

        List<ComparisonSettings> comparisons = buildCopyRequests(selected, target);
        if (comparisons == null || comparisons.isEmpty()) {
            return false;
        }

        // Split the copies by whether they can be copied directly.
        Map<Boolean, List<ComparisonSettings>> filedAndBulk = comparisons.stream()
                .collect(Collectors.groupingBy(comparison ->
                        canCopyInPlace(comparison)));
        // True when no request qualifies for a direct copy; the empty-list default is needed
        // because groupingBy creates no entry for a key that has no members.
        boolean fileEmpty = filedAndBulk.getOrDefault(true, new ArrayList<>()).isEmpty();
        List<GatedRunnable> gatedRunnables = new ArrayList<>();
        // With no direct-copy candidates, every request goes through copyCollectionTask and no
        // parent operation starts paused.
        if (fileEmpty) {
            for (ComparisonSettings conf : comparisons) {
                boolean inPlace = false;

                Operation builderO = createProgressTask(conf, inPlace);
                Operation onFile = attachCallbacks(builderO, conf);
                DocumentHandle handle = copier.copyCollectionTask(onFile, conf);
                // The child and its parent track the same handle, so each can follow the copy it
                // stands for.
                onFile.track(handle);
                builderO.track(handle);
                taskQueue.submit(builderO);
            }
        } else {
            // Requests that cannot be copied directly are built first: inPlace is true here, so
            // their parent operations start paused, and each copier result is a GatedRunnable kept
            // in gatedRunnables.
            for (ComparisonSettings conf : filedAndBulk.getOrDefault(false, new ArrayList<>())) {
                boolean inPlace = true;

                Operation builderO = createProgressTask(conf, inPlace);
                Operation onFile = attachCallbacks(builderO, conf);
                GatedRunnable holder  = copier.copyCollection(onFile, conf);

                onFile.track(holder.getCallbacks());
                builderO.track(holder.getCallbacks());
                taskQueue.submit(builderO);
                gatedRunnables.add(holder);
            }

            // The direct copies are handed the gated tasks created above.
            for (ComparisonSettings conf : filedAndBulk.getOrDefault(true, new ArrayList<>())) {
                boolean inPlace = false;

                Operation builderO = createProgressTask(conf, inPlace);
                Operation onFile = attachCallbacks(builderO, conf);
                // This loop must follow the one above, because gatedRunnables is complete only
                // after every non-direct request has been built.
                DocumentHandle handle = copier.copyCollectionViaTemp(onFile, conf, gatedRunnables);
                onFile.track(handle);
                builderO.track(handle);
                taskQueue.submit(builderO);
            }
        }

        return true;
    }

    /**
     * Builds the parent operation. Its description puts source and target database with server
     * names on two lines, e.g. "Source DB: shop @ local" over "Target DB: shop_copy @ backup";
     * getString keeps only the text. When inPlace is true, the operation is created paused.
     */
    private Operation createProgressTask(ComparisonSettings conf, boolean inPlace) {
        Operation opBuilder = jobRunner.newOperation().setTitle("Copy Collection - ").addOption(TaskOption.PROGRESS_IN_TITLE, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION, TaskOption.NO_PROGRESS_MESSAGE_IN_DESCRIPTION)
                .setDescription(new StyledString("Source DB: ").append(conf.getSourceDatabase().getDisplayName()).append(" @ ").append(conf.getSourceConnection().getServerInfo().getName()).getString()
                        + "\n" + new StyledString("Target DB: ").append(conf.getTargetDatabase().getDisplayName()).append(" @ ").append(conf.getTargetConnection().getServerInfo().getName()).getString());


        if (inPlace)
            opBuilder.startPaused();
        return opBuilder;
    }

    /**
     * Creates the child operation that reports for one request. It sets its parent to 0 of 1 and
     * shares the two-slot counter with the success handler, so the parent finishes when the child
     * succeeds or fails.
     */
    private Operation attachCallbacks(Operation opBuilder, ComparisonSettings conf) {
        // Progress counter: {done, total}
        int[] val = new int[]{0, 1};
        opBuilder.setProgress(val[0], val[1]);
        // Runs on the UI thread. With done at 0 and total 1, the first call takes done to 1, and 1
        // >= 1 marks the parent done with an empty message. The target database is refreshed in
        // the tree in both branches.
        Function<String, Void> onDone = t -> {
            SwtUtils.runInUi(() -> {
                val[0]++;
                if (val[0] >= val[1]) {
                    opBuilder.done("");
                } else {
                    opBuilder.setProgress(val[0], val[1]);
                }
                controller.refreshDatabase(conf.getTargetDatabase());
            });
            return null;
        };

        // An error takes the same path as success: the exception becomes a message passed to
        // onDone, which does not read it, so a failed copy still completes the parent and
        // refreshes the target.
        Consumer<Throwable> onError = t -> {
            onDone.apply(ExceptionMessages.messageFor("",t));
        };


        // The label shows the source collection and the target name, e.g. "orders →
        // Copy_of_orders".
        return jobRunner.newOperation().withParent(opBuilder)
                .onSuccess(onDone)
                .onError(onError)
                .setLabel(new StyledString(conf.getSourceCollection().getDisplayName()).append(" → ").append(conf.comparisonName))
                .addOption(TaskOption.ADD_PROGRESS_AT_END);
    }

    /**
     * Builds one ComparisonSettings per selected collection, all aimed at the database and
     * connection of sourceCollectionNode, which is the node the copies go to. Returns null as soon
     * as any dialog closes with a result other than 0, and the requests already built are dropped.
     */
    private List<ComparisonSettings> buildCopyRequests(List leftSources,
                                   CollectionNode sourceCollectionNode) {
        List<ComparisonSettings> confs = new ArrayList<>();
        DatabaseNode rightDatabase = sourceCollectionNode.getDatabase();
        String rightCollection = sourceCollectionNode.getName();
        OpenConnection rightConnection = sourceCollectionNode.getConnection();
        // The names already present in the target database, read once and used by uniqueTargetName
        // to avoid clashes.
        List leftSides = rightConnection.fetchCollectionNames(rightDatabase.getName(), true);
        // One settings object carries the latest dialog answers from one iteration to the next;
        // each request is added as a copy() of it.
        ComparisonSettings exportSettings = new ComparisonSettings(this);
        for (CollectionNode collectionNode : (List<CollectionNode>) leftSources) {
            DatabaseNode leftDatabase = collectionNode.getDatabase();
            OpenConnection leftConnection = leftDatabase.getConnection();
            // Once apply-to-all has been ticked, no more dialogs open: the earlier answers are
            // copied, only the source side is replaced, and a fresh unique name is chosen when
            // creating a new target.
            if (exportSettings.enabled) {
                ComparisonSettings conf = exportSettings.copy();
                conf.setLeftSource(collectionNode);
                conf.setLeftSide(leftDatabase);
                conf.setLeftConnection(leftConnection);
                if (exportSettings.getCopyMode() == CopyMode.CREATE_NEW_TARGET) {
                    String copy = uniqueTargetName(leftSides, collectionNode);
                    conf.setComparisonName(copy);
                }
                confs.add(conf);
            } else {
                String copy = uniqueTargetName(leftSides, collectionNode);
                CopyStrategy strategy = pickCopyMode(leftSources, sourceCollectionNode, rightConnection, collectionNode);
                // The checkbox shows only when isCollectionAllowed accepts the target collection
                // and targetExists finds validator options for the current source; false is the
                // getOrDefault fallback.
                boolean showCheckBox = (Boolean) getOrDefault(() -> isCollectionAllowed(rightConnection,rightDatabase.getName(),sourceCollectionNode.getName()), false) && targetExists(collectionNode);
                // Passes the unique name as the proposed target, and as flags whether more than
                // one collection or exactly one collection is selected.
                CopyCollectionDialog dialog = new CopyCollectionDialog(shell, copy, leftSources.size() > 1, leftSources.size() == 1, showCheckBox,strategy);
                dialog.setApplyAllLabel("Apply to all remaining collections");
                dialog.setCollections(leftConnection, leftDatabase.getName(), collectionNode.getName(), rightConnection, rightDatabase.getName(), sourceCollectionNode.getName());
                // Any result other than 0 ends request building, and copyCollections then returns
                // false.
                if (dialog.open() != 0) {
                    return null;
                }
                exportSettings.setDirty(dialog.isCopyValidator());
                String leftName = rightCollection;
                exportSettings.setExportSettings(dialog.getCopyMode());
                exportSettings.setExportTarget(dialog.getDocumentsCopyMode());
                exportSettings.setComparisonName(dialog.getTargetName());
                exportSettings.setAutoSync(dialog.isCopyIndexes());
                exportSettings.setEnabled(dialog.isApplyToAll());
                exportSettings.setLeftSource(collectionNode);
                exportSettings.setLeftSide(leftDatabase);
                exportSettings.setLeftConnection(leftConnection);
                exportSettings.setRightSide(rightDatabase);
                exportSettings.setRightConnection(rightConnection);
                // Mode-specific overrides: APPEND writes into the target node's own collection,
                // CREATE_NEW_TARGET forces a new id on clash, and REPLACE_TARGET overwrites
                // existing documents in the target node's collection. Any other mode keeps the
                // dialog's document mode and name.
                if (exportSettings.getCopyMode() == CopyMode.APPEND) {
                    exportSettings.setComparisonName(leftName);
                } else if (exportSettings.getCopyMode() == CopyMode.CREATE_NEW_TARGET) {
                    exportSettings.setExportTarget(InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH);
                } else if (exportSettings.getCopyMode() == CopyMode.REPLACE_TARGET) {
                    exportSettings.setExportTarget(InsertionMode.OVERWRITE_EXISTING);
                    exportSettings.setComparisonName(sourceCollectionNode.getName());
                }  
                confs.add(exportSettings.copy());
            }
        }
        
        return confs;
    }

    /**
     * Proposes a strategy for the dialog: DEFAULT for a single source and COPY_INTO_SELF for
     * several. It also gives COPY_INTO_SELF whenever the source is the very collection the copy
     * goes to, meaning the same database name, collection name and server.
     */
    private CopyStrategy pickCopyMode(List leftSources, CollectionNode sourceCollectionNode, OpenConnection rightConnection, CollectionNode collectionNode) {
        CopyStrategy strategy = CopyStrategy.DEFAULT;
        if (leftSources.size() == 1) {
            strategy = CopyStrategy.DEFAULT;
        } else {
          strategy = CopyStrategy.COPY_INTO_SELF;
        }
        if (collectionNode.getDatabaseName().equals(sourceCollectionNode.getDatabaseName())
                && collectionNode.getName().equals(sourceCollectionNode.getName())
                && rightConnection.isSameServer(collectionNode.getConnection())) {
            strategy = CopyStrategy.COPY_INTO_SELF;
        }
        return strategy;
    }

    /**
     * Returns the source name itself when the target database has no collection of that name.
     * Otherwise it tries Copy_of_<name>, then Copy(1)_of_<name>, Copy(2)_of_<name> and so on, and
     * returns the first one not in leftSides. For example, with orders and Copy_of_orders present,
     * it returns Copy(1)_of_orders.
     */
    private String uniqueTargetName(List leftSides, CollectionNode collectionNode) {
        String copy = "";
        if (!leftSides.contains(collectionNode.getName())) {
            return collectionNode.getName();
        }
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (i == 0) {
                copy = "Copy_of_" + collectionNode.getName();
            } else {
                copy = String.format("Copy(%d)_of_%s", i, collectionNode.getName());
            }
            if (!leftSides.contains(copy)) {
                break;
            }
        }
        return copy;
    }

    /**
     * A request counts as a direct copy when canCopyDirectly accepts its source, target and
     * insertion mode, but never when it replaces the target.
     */
    private boolean canCopyInPlace(ComparisonSettings comparison) {
        return ImportExportService.canCopyDirectly(
                comparison.getSourceConnection(),
                comparison.getSourceDatabase().getName(),
                comparison.getSourceCollection().getName(),
                comparison.getTargetConnection(),
                comparison.getTargetDatabase().getName(),
                comparison.getTargetCollectionName(),
                comparison.getInsertionMode())
                && comparison.getCopyMode() != CopyMode.REPLACE_TARGET;
    }

    /**
     * Reports whether validator options are present for the given collection, looked up on that
     * node's own connection and database; the empty Optional fallback yields false.
     */
    private boolean targetExists(CollectionNode collectionNode) {
        OpenConnection rightConnection = collectionNode.getConnection();
        MongoDatabase rightDatabase = rightConnection.getDatabase(collectionNode.getDatabaseName());
        String rightCollection = collectionNode.getName();
        return ((Optional) getOrDefault(() -> getValidatorOptions(rightDatabase, rightCollection), Optional.empty())).isPresent();
    }
}

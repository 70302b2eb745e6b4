/*
 * Gives each usage event its own public method, which forwards the event's name and values to a
 * single private log method that joins the values and writes one line at debug level. The enum
 * holds no state. Two methods tie logging to a user action: one logs a bookmark addition only when
 * the supplied dialog reports success, and the other logs the editor opening at once and the edit
 * later, when a future completes.
 */
package t3.utils.analytics;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

/**
 * Usage events. The usage-statistics web service is not part of this program: each event is
 * written to the log and nothing is sent.
 */
public enum Analytics {
    /**
     * A single enum constant, so every caller shares one instance and needs no setup.
     */
    INSTANCE;

    /**
     * Writes the event with its values to the log.
     */
    private void log(String event, Object... values) {
        // Each value goes through String.valueOf, so a null element prints as null, and a call
        // with no values gives empty parentheses, as in "Usage event logIndexOpen()". A null
        // array, unlike null elements, makes Arrays.stream throw NullPointerException. The joined
        // string is built before Logger.debug is called, even when debug output is off.
        Logger.debug("Usage event {}({})", event,
                Arrays.stream(values).map(String::valueOf).collect(Collectors.joining(", ")));
    }

    /**
     * Each public method passes its own name as the event label, so the text in the log matches
     * the method name; renaming one without the other makes them differ.
     */
    public void logAiHelperAskQuestion(Object... values) {
        log("logAiHelperAskQuestion", values);
    }

    public void logAiHelperError(Object... values) {
        log("logAiHelperError", values);
    }

    public void logAiHelperOpened(Object... values) {
        log("logAiHelperOpened", values);
    }

    public void logAiHelperSettingsOpened(Object... values) {
        log("logAiHelperSettingsOpened", values);
    }

    public void logBookmarkApplied(Object... values) {
        log("logBookmarkApplied", values);
    }

    public void logBookmarkEdited(Object... values) {
        log("logBookmarkEdited", values);
    }

    public void logBookmarkExecuted(Object... values) {
        log("logBookmarkExecuted", values);
    }

    public void logClickOnToolbarIcon(Object... values) {
        log("logClickOnToolbarIcon", values);
    }

    /**
     * Example: logCollectionHistoryEnabledForSpecificConnection("c1", true) writes "Usage event
     * logCollectionHistoryEnabledForSpecificConnection(c1, true)".
     */
    public void logCollectionHistoryEnabledForSpecificConnection(Object... values) {
        log("logCollectionHistoryEnabledForSpecificConnection", values);
    }

    public void logCollectionHistoryEnabledViaPrefTabGlobally(Object... values) {
        log("logCollectionHistoryEnabledViaPrefTabGlobally", values);
    }

    public void logCollectionHistoryRestoreOperationInit(Object... values) {
        log("logCollectionHistoryRestoreOperationInit", values);
    }

    public void logColorCodeConnection(Object... values) {
        log("logColorCodeConnection", values);
    }

    public void logCreateIndex(Object... values) {
        log("logCreateIndex", values);
    }

    /**
     * Example: logDataMaskingCmdExecuted("mask", 3) writes "Usage event
     * logDataMaskingCmdExecuted(mask, 3)".
     */
    public void logDataMaskingCmdExecuted(Object... values) {
        log("logDataMaskingCmdExecuted", values);
    }

    public void logDataMaskingOpened(Object... values) {
        log("logDataMaskingOpened", values);
    }

    public void logDisableTrialConfirmationDialogShown(Object... values) {
        log("logDisableTrialConfirmationDialogShown", values);
    }

    public void logDropAndRecreateIndex(Object... values) {
        log("logDropAndRecreateIndex", values);
    }

    public void logEditBookmarkOpened(Object... values) {
        log("logEditBookmarkOpened", values);
    }

    public void logEmailVerificationBannerOpened(Object... values) {
        log("logEmailVerificationBannerOpened", values);
    }

    public void logExecutedExport(Object... values) {
        log("logExecutedExport", values);
    }

    public void logExecutedFindQueryInCollectionView(Object... values) {
        log("logExecutedFindQueryInCollectionView", values);
    }

    public void logExecutedImport(Object... values) {
        log("logExecutedImport", values);
    }

    public void logExecutedInputToStageInMapReduceScreen(Object... values) {
        log("logExecutedInputToStageInMapReduceScreen", values);
    }

    /**
     * The values are not checked, so callers may pass any number of them, of any type.
     */
    public void logExecutedMigrationFromSql(Object... values) {
        log("logExecutedMigrationFromSql", values);
    }

    public void logExecutedMigrationToSql(Object... values) {
        log("logExecutedMigrationToSql", values);
    }

    public void logExecutedOutputFromStageInMapReduceScreen(Object... values) {
        log("logExecutedOutputFromStageInMapReduceScreen", values);
    }

    public void logExecutedQueryInSqlTab(Object... values) {
        log("logExecutedQueryInSqlTab", values);
    }

    public void logExecutedVisualQueryBuilder(Object... values) {
        log("logExecutedVisualQueryBuilder", values);
    }

    public void logExplainExecuted(Object... values) {
        log("logExplainExecuted", values);
    }

    public void logExplainFailed(Object... values) {
        log("logExplainFailed", values);
    }

    public void logFailedReadingCurrentOps(Object... values) {
        log("logFailedReadingCurrentOps", values);
    }

    public void logFailedReadingServerBuildInfo(Object... values) {
        log("logFailedReadingServerBuildInfo", values);
    }

    public void logFeatureTourUsage(Object... values) {
        log("logFeatureTourUsage", values);
    }

    public void logHackoladeSqlMigrationFileAdded(Object... values) {
        log("logHackoladeSqlMigrationFileAdded", values);
    }

    public void logHackoladeSqlMigrationStarted(Object... values) {
        log("logHackoladeSqlMigrationStarted", values);
    }

    public void logHistoryItemApplied(Object... values) {
        log("logHistoryItemApplied", values);
    }

    public void logInAppBannerDismissed(Object... values) {
        log("logInAppBannerDismissed", values);
    }

    public void logInAppBannerShown(Object... values) {
        log("logInAppBannerShown", values);
    }

    /**
     * An int[] argument is wrapped as a single value and prints as the array's default toString,
     * because String.valueOf does not expand arrays. An Object[] argument is taken as the values
     * array itself, so its elements are joined.
     */
    public void logIndexAdd(Object... values) {
        log("logIndexAdd", values);
    }

    public void logIndexDrop(Object... values) {
        log("logIndexDrop", values);
    }

    public void logIndexHide(Object... values) {
        log("logIndexHide", values);
    }

    public void logIndexModify(Object... values) {
        log("logIndexModify", values);
    }

    public void logIndexOpen(Object... values) {
        log("logIndexOpen", values);
    }

    public void logIndexUnHide(Object... values) {
        log("logIndexUnHide", values);
    }

    public void logInlineEditStarted(Object... values) {
        log("logInlineEditStarted", values);
    }

    public void logIntelliShellScriptTabOpened(Object... values) {
        log("logIntelliShellScriptTabOpened", values);
    }

    public void logManageUserRoleForSharedFolderOpened(Object... values) {
        log("logManageUserRoleForSharedFolderOpened", values);
    }

    public void logOnQuickShareInvitationSent(Object... values) {
        log("logOnQuickShareInvitationSent", values);
    }

    public void logOpenedConnectionFromConnectionManagerList(Object... values) {
        log("logOpenedConnectionFromConnectionManagerList", values);
    }

    public void logOpenedConnectionFromMyConnectionResources(Object... values) {
        log("logOpenedConnectionFromMyConnectionResources", values);
    }

    public void logOpenedConnectionFromToolbarDropDown(Object... values) {
        log("logOpenedConnectionFromToolbarDropDown", values);
    }

    public void logOpenedDataCompareAndSync(Object... values) {
        log("logOpenedDataCompareAndSync", values);
    }

    public void logOpenedFileInSqlTab(Object... values) {
        log("logOpenedFileInSqlTab", values);
    }

    public void logOpenedMigrationFromSqlTab(Object... values) {
        log("logOpenedMigrationFromSqlTab", values);
    }

    public void logOpenedMigrationToSqlTab(Object... values) {
        log("logOpenedMigrationToSqlTab", values);
    }

    public void logOpenedMongoAtlasLinkFromQuickstartPage(Object... values) {
        log("logOpenedMongoAtlasLinkFromQuickstartPage", values);
    }

    public void logOpenedQueryCodeTab(Object... values) {
        log("logOpenedQueryCodeTab", values);
    }

    public void logOpenedSqlImportTab(Object... values) {
        log("logOpenedSqlImportTab", values);
    }

    public void logOpenedVisualQueryBuilder(Object... values) {
        log("logOpenedVisualQueryBuilder", values);
    }

    public void logQueryCodeSwitchComboLanguage(Object... values) {
        log("logQueryCodeSwitchComboLanguage", values);
    }

    public void logQueryProfilerOffFailed(Object... values) {
        log("logQueryProfilerOffFailed", values);
    }

    /**
     * A single null passed as logQueryProfilerOffSuccess((Object) null) logs "null"; without the
     * cast, the call passes a null array instead.
     */
    public void logQueryProfilerOffSuccess(Object... values) {
        log("logQueryProfilerOffSuccess", values);
    }

    public void logQueryProfilerOnFailed(Object... values) {
        log("logQueryProfilerOnFailed", values);
    }

    public void logQueryProfilerOnSuccess(Object... values) {
        log("logQueryProfilerOnSuccess", values);
    }

    public void logQueryProfilerOpenExplainPlan(Object... values) {
        log("logQueryProfilerOpenExplainPlan", values);
    }

    public void logQueryProfilerOpenViewFullJson(Object... values) {
        log("logQueryProfilerOpenViewFullJson", values);
    }

    public void logQueryProfilerUnsupportedServer(Object... values) {
        log("logQueryProfilerUnsupportedServer", values);
    }

    public void logQuickShareAcceptInvite(Object... values) {
        log("logQuickShareAcceptInvite", values);
    }

    public void logQuickShareInvitationOpened(Object... values) {
        log("logQuickShareInvitationOpened", values);
    }

    public void logQuickShareRejectInvite(Object... values) {
        log("logQuickShareRejectInvite", values);
    }

    public void logRanComparisonInDataCompareAndSync(Object... values) {
        log("logRanComparisonInDataCompareAndSync", values);
    }

    public void logRefreshServerResourcesClicked(Object... values) {
        log("logRefreshServerResourcesClicked", values);
    }

    public void logReschemaAddedTarget(Object... values) {
        log("logReschemaAddedTarget", values);
    }

    /**
     * Three values a, b and c are joined as "a, b, c" inside the parentheses.
     */
    public void logRunTaskUnits(Object... values) {
        log("logRunTaskUnits", values);
    }

    public void logServerBuildInfoSuccessful(Object... values) {
        log("logServerBuildInfoSuccessful", values);
    }

    public void logTaskExecuted(Object... values) {
        log("logTaskExecuted", values);
    }

    public void logTasksCloned(Object... values) {
        log("logTasksCloned", values);
    }

    public void logUserRoleChangedForSharedFolder(Object... values) {
        log("logUserRoleChangedForSharedFolder", values);
    }

    public void logValidatorOpen(Object... values) {
        log("logValidatorOpen", values);
    }

    public void logCreateNewSharedFolder(Object... values) {
        log("logCreateNewSharedFolder", values);
    }

    /**
     * The three-argument logBookmarkAdded below shares this label, so both forms write the same
     * event name.
     */
    public void logBookmarkAdded(Object... values) {
        log("logBookmarkAdded", values);
    }

    /**
     * Runs the dialog that adds a bookmark and logs the event when it was added.
     */
    public void logBookmarkAdded(Object tabType, Object actionPoint, BooleanSupplier addDialog) {
        // The dialog runs first, and its answer decides whether anything is logged, so a cancelled
        // dialog leaves no entry. Java picks this overload over the varargs one whenever the third
        // argument is a BooleanSupplier, because fixed-arity methods are tried before varargs
        // ones.
        if (addDialog.getAsBoolean()) {
            log("logBookmarkAdded", tabType, actionPoint);
        }
    }

    /**
     * Logs that the bookmark editor was opened, and again when the edit completes.
     */
    public void logEditBookmarkOpenedAndBookmarkEdited(Object tabType, Object actionPoint, CompletableFuture<?> edited) {
        // Logged at once, before the outcome of the edit is known.
        log("logEditBookmarkOpened", tabType, actionPoint);
        // thenAccept runs only when the future completes normally, so a failed or cancelled edit
        // logs the opening but not the edit. If the future is already complete, the line is logged
        // right away on this thread; otherwise it is logged on the thread that completes the
        // future. The completion value is added as a third value.
        edited.thenAccept(state -> log("logBookmarkEdited", tabType, actionPoint, state));
    }
}

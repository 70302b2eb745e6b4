/*
 * Replaces the data masking configuration with a freshly scanned one after the user accepts a
 * new-configuration dialog, and makes that reset undoable. resetConfig copies the current config,
 * then createNewConfig asks for the scan options and starts DocumentLoader, whose callback
 * installs a config built from the scanned schema. The old copy and the current config are pushed
 * to the history as a pair. Undo and redo reinstall the first or second config of the pair and
 * reset the tree viewer input. All calls work on the one MaskingUnit taken from the parent at
 * construction.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.task.DocumentLoader;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.analytics.Analytics;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.widgets.SwtUtils;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingTreeViewer;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SelectionProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.NewConfigurationDialog;

/**
 * This command is used to reset the configuration of the data masking tab: it replaces it with a newly scanned one.
 */
public class ResetConfigCommand implements Command {

    public static final UUID instanceId = UUID.randomUUID();
    private final Composite parent;

    private final UndoHistory history = new UndoHistory();
    /**
     * Captured once at construction; every later call works on this same MaskingUnit.
     */
    private final MaskingUnit masking;

    public static ResetConfigCommand create(Composite parent) {
        return new ResetConfigCommand(parent);
    }

    private ResetConfigCommand(Composite parent) {
        this.parent = parent;
        this.masking = ((ItemProvider)parent).getConfigs();
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return false;

        // Starts true; it is overwritten with resetConfig's result whenever runWithSelection runs
        // the lambda.
        AtomicBoolean result = new AtomicBoolean(true);
        ((SelectionProvider)parent).runWithSelection(() -> result.set(resetConfig()));

        return result.get();
    }

    private boolean resetConfig() {
        // A copy is taken before the dialog so later edits to the live config cannot change what
        // undo brings back.
        MaskingConfig oldConfig = masking.getConfig().copy();

        if (createNewConfig()) {
            // The second element is the config the unit holds when createNewConfig returns.
            this.history.push(Pair.create(oldConfig, masking.getConfig()));
            ((ItemProvider)parent).getConfigs().getLogChannels().getPrimaryLog().addLog("Reset configuration");

            // Analytics is recorded only for a completed reset, not for a cancelled dialog.
            Analytics.INSTANCE.logDataMaskingCmdExecuted(((ItemProvider)parent).getConfigs().getId(), this);
            return true;
        }
        return false;
    }

    /**
     * Create a new mapping configuration and display it in the tree viewer
     */
    private boolean createNewConfig() {
        Shell shell = parent.getShell();

        // The flag passed to the dialog is true only when the unit has a connection.
        NewConfigurationDialog handler = new NewConfigurationDialog(shell, masking.getConnectionInfo().getConnection() != null);
        if (handler.open() != Window.OK) return false;

        int docsToScan = 0;
        if (handler.isSampling()) {
            // Sampling scans the custom size if one was given and 50 documents otherwise; without
            // sampling the count stays 0 and the current config is scanned here, with any
            // exception logged and ignored.
            docsToScan = handler.hasCustomSize() ? handler.getCustomSize() : 50;
        } else {
            try {
                masking.getConfig().scan();
            } catch (Exception e) { Logger.error(e); }
        }

        MappingTreeViewer treeViewer = ((SelectionProvider)parent).getMappingTree();

        // Runs with the scanned schema: builds a new config, installs it in the unit and the
        // viewer, then applies or skips masking as the unit's mask-on-load setting says.
        BiConsumer<SchemaField, List> consumer = (schema, options) -> {
            MaskingConfig newConfig = new MaskingConfig(schema);
            masking.setConfig(newConfig);

            treeViewer.setSelectedConfig(newConfig);
            treeViewer.refresh();

            if (masking.isMaskOnLoad()) newConfig.applyMasking();
            else newConfig.skipMasking();
        };

        DocumentLoader.load(docsToScan,
                            parent,
                            masking.getConnectionInfo().getConnection(),
                            masking.getSourceCollection().getSchema(),
                            masking.getSourceCollection().getName(),
                            consumer);
        // True once the dialog was accepted and loading was started.
        return true;
    }


    @Override
    public void undo() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return;

        ((SelectionProvider)parent).runWithSelection(this::undoReset);
    }


    private void undoReset() {
        Optional<Pair<MaskingConfig, MaskingConfig>> config = this.history.undo();
        if (config.isEmpty()) return;

        masking.setConfig(config.get().getFirst());
        // The viewer gets a one-element array holding the restored config, set on the UI thread.
        SwtUtils.runOnUi(() -> ((SelectionProvider)parent).getMappingTree().getViewer().setInput(new MaskingConfig[] { masking.getConfig() }));

        ((ItemProvider)parent).getConfigs().getLogChannels().getPrimaryLog().addLog("Undo: New configuration");
    }


    @Override
    public void redo() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return;

        ((SelectionProvider)parent).runWithSelection(this::redoReset);
    }


    private void redoReset() {
        Optional<Pair<MaskingConfig, MaskingConfig>> config = this.history.redo();
        if (config.isEmpty()) return;

        // Redo reinstalls the config object recorded after the reset.
        masking.setConfig(config.get().getSecond());
        SwtUtils.runOnUi(() -> ((SelectionProvider)parent).getMappingTree().getViewer().setInput(new MaskingConfig[] { masking.getConfig() }));

        ((ItemProvider)parent).getConfigs().getLogChannels().getPrimaryLog().addLog("Redo: New configuration");
    }
}

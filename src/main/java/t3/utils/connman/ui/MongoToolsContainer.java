/*
 * Holds two tool path panels, mongorestore above mongodump, and detects each tool's version in the
 * background so the bundled option's label can show it. Selections are read back as tool specs
 * resolved against one fixed default version. Enabling, disabling and resetting are forwarded to
 * both panels. The layout is built before detection starts, because the detection callback writes
 * into the panels.
 */
package t3.utils.connman.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.command.DumpTool;
import app.command.RestoreTool;
import app.utils.NamedThread;
import t3.utils.connman.version.MongoToolVersion;
import t3.utils.tools.ToolFactory;
import t3.utils.tools.ToolSpec;
import t3.utils.tools.ToolVersion;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class MongoToolsContainer extends Composite {

    /**
     * The fixed version is used both for background detection and when resolving a bundled
     * selection.
     */
    private final ToolVersion defaultSelection = ToolVersion.DEFAULT;
    private ControlTabFolder layoutHolder;
    private ToolPathPanel restorePanel;
    private ToolPathPanel dumpPanel;


    public MongoToolsContainer(Composite parent) {
        super(parent, SWT.NONE);
        buildLayout();
        updateVersionsAsync(defaultSelection);
    }

    /**
     * Each tool is resolved and probed separately. Any failure is logged at debug level and leaves
     * that version null, so one missing tool does not hide the other's version.
     */
    private VersionPair loadVersions(ToolVersion selection) {
        MongoToolVersion dumpVersion = null;
        MongoToolVersion restoreVersion = null;

        try {
            ToolSpec dumpTool = ToolFactory.resolve("mongodump", selection);
            dumpVersion = DumpTool.create(dumpTool.resolvePath(), dumpTool.getVersionString()).detectVersion();
        } catch (Exception e) {
            Logger.debug(e);
        }

        try {
            ToolSpec restoreTool = ToolFactory.resolve("mongorestore", selection);
            restoreVersion = RestoreTool.create(restoreTool.resolvePath(), restoreTool.getVersionString()).detectVersion();
        } catch (Exception e) {
            Logger.debug(e);
        }

        return new VersionPair(restoreVersion, dumpVersion);
    }

    private void updateVersionsAsync(ToolVersion selection) {
        // detect the tool versions in the background, then update the labels on the UI thread
        new NamedThread(
            () -> {
                VersionPair pair = loadVersions(selection);
                // SWT widgets may only be touched on the UI thread, so the label updates are
                // posted there. A null version gives a label without a version part.
                SwtUtils.runOnUiThread(() -> {
                    restorePanel.setVersion(pair.restoreVersion == null ? null : pair.restoreVersion.toFullString());
                    dumpPanel.setVersion(pair.dumpVersion == null ? null : pair.dumpVersion.toFullString());
                });
            },
            "MongoToolsContainer::updateVersions"
        ).start();
    }

    private void buildLayout() {
        setLayout(GridLayoutBuilder.create().margins(-1, 10).build());
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true,true).build());

        // Creation order sets the vertical order: the restore panel, then a styled divider, then
        // the dump panel.
        restorePanel = ToolPathPanel.createMongorestore(this);

        Composite tabDivider = new Composite(this, SWT.NONE);
        tabDivider.setLayout(GridLayoutBuilder.create()
            .spacing(5, 5)
            .padding(0, 0, 10, 0)
            .build()
        );
        tabDivider.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        SwtUtils.styleAsPanel(tabDivider);

        dumpPanel = ToolPathPanel.createMongodump(this);
    }

    public void onDefaultChanged(ToolVersion version) {

    }

    public ToolVersion getDefaultSelection() {
        return defaultSelection;
    }

    public void setRestoreSelection(ToolSpec tool) {
        restorePanel.select(tool);
    }

    public void setDumpSelection(ToolSpec tool) {
        dumpPanel.select(tool);
    }


    public ToolSpec getDumpSelection() {
        // Returns null when no option in the dump panel is selected, for example after reset.
        return dumpPanel.resolveSelected(defaultSelection);
    }

    public ToolSpec getRestoreSelection() {
        return restorePanel.resolveSelected(defaultSelection);
    }

    @Override
    public void setEnabled(boolean enabled) {

        dumpPanel.setEnabled(enabled);
        restorePanel.setEnabled(enabled);
    }

    public void reset() {
        dumpPanel.reset();
        restorePanel.reset();
    }
}

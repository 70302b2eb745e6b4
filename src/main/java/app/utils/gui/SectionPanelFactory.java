package app.utils.gui;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.GridDataBuilder;

/**
 * Builds the content of the fixed sections of the About dialog.
 */
public final class SectionPanelFactory {

    /** The licence agreement shown on the About dialog, a resource of the program. */
    static final String LICENSE_RESOURCE = "/app/utils/gui/license-agreement.txt";

    private static final SectionPanelFactory INSTANCE = new SectionPanelFactory();

    private SectionPanelFactory() {
    }

    public static SectionPanelFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Fills a two-column panel with the licence agreement in a read-only, scrollable text.
     */
    public void fillLicensePanel(Composite panel) {
        Text text = new Text(panel, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER);
        text.setLayoutData(GridDataBuilder.create().grab(true, true).span(2, 1).build());
        text.setText(readLicense());
    }

    private static String readLicense() {
        try (InputStream in = SectionPanelFactory.class.getResourceAsStream(LICENSE_RESOURCE)) {
            if (in == null) {
                Logger.error("Missing resource " + LICENSE_RESOURCE);
                return "";
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(e);
            return "";
        }
    }
}

/*
 * A wizard page that shows the license agreement, read as UTF-8 from a resource next to this
 * class, with a check box the user must tick. The page starts incomplete, and refresh sets
 * completeness from canFinish, which reads the box's current state. If the resource can't be read,
 * an error is logged and the agreement area is left empty.
 */
package t3.eldanex.gui.activation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Shows the licence agreement; the page is complete only while its agree box is ticked.
 */
public class EulaPage extends AbstractWizardPage {
    /** The agreement text, shipped beside this class. */
    static final String EULA_RESOURCE = "eula.txt";

    Button agreeButton;

    public EulaPage(String pageName) {
        super(pageName);
        // The page is incomplete until the box is ticked, so the wizard cannot move past it before
        // the user has agreed.
        setPageComplete(false);
    }

    @Override
    void createContents(@Nonnull Composite container) {
        Composite mainComposite = new Composite(container, SWT.NONE);
        mainComposite.setLayout(GridLayoutBuilder.create().spacing(-1, 15).margins(30, 30, 30, 30).build());
        mainComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Label title = (Label) SwtUtils.createTextControl(mainComposite, false);
        title.setText("License agreement");
        title.setFont(getTitleFont());

        StyledText eulaText = createReadOnlyText(mainComposite, loadEula());
        eulaText.setWordWrap(true);
        eulaText.setLayoutData(GridDataBuilder.create().grab(true, true).hint(420, 260).build());

        agreeButton = new Button(mainComposite, SWT.CHECK);
        agreeButton.setText("I accept the terms of the license agreement");
        agreeButton.addSelectionListener(new EulaCheckListener(this));
    }

    /**
     * The agreement is accepted when the wizard finishes on this page or later.
     */
    public boolean canFinish() {
        // Returns false instead of throwing before createContents has built the box or after it
        // has been disposed.
        return agreeButton != null && !agreeButton.isDisposed() && agreeButton.getSelection();
    }

    @Override
    public void refresh() {
        setPageComplete(canFinish());
    }

    private static String loadEula() {
        try (InputStream in = EulaPage.class.getResourceAsStream(EULA_RESOURCE)) {
            // A missing resource makes getResourceAsStream return null; the NullPointerException
            // from readAllBytes is then caught below together with read errors.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | NullPointerException e) {
            Logger.error(e, "Cannot read the license agreement");
            // On failure the page still builds, with an empty agreement text and a working check
            // box.
            return "";
        }
    }

    @Override
    @Nonnull
    public PageType getPageType() {
        return PageType.Eula;
    }
}

/*
 * Builds a clickable profile block: a logo in the left column and, on the right, a name, a
 * subtitle (the email) and a license line. The constructor creates the widgets once, and
 * updateUser then fills them from an AccountInfo. Hidden rows set GridData.exclude so the grid
 * layout gives back their space. The subtitle is shortened with an ellipsis to fit the width. It
 * is measured later through SwtUtils.asyncExec. applyColors and setVisible let the owner restyle
 * or hide the whole block.
 */
package t3.utils.gui.license.profile;

import com.google.common.base.Strings;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.common.license.License;
import app.utils.TextUtils;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.gui.license.AccountInfo;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class ProfileSection {

    /**
     * Themed alternate background with a light grey fallback; applyColors can replace it later on
     * every control.
     */
    private final Color backgroundColor;

    /**
     * Root of the block; applyColors starts its walk here, and setVisible toggles it.
     */
    private Composite wProfileContainer;

    private MouseListener mouseListener;

    private Label nameLabel;
    private Label subtitleLabel;
    private Label licenseLabel;

    /**
     * Turns a single license into its label text; it is used only when exactly one license exists.
     */
    private LicenseLabelProvider licenseVisitor;

    public ProfileSection(Composite parent, MouseListener clickListener) {
        backgroundColor = Theme.getColor("alternate-background", new RGB(227, 227, 227));
        licenseVisitor = new LicenseLabelProvider(this);
        this.mouseListener = clickListener;

        // The visitor and listener are set before the controls are built, because createControls
        // attaches the listener to each widget.
        createControls(parent);
    }

    private void createControls(Composite parent) {
        //container panel
        wProfileContainer = new PreferencesComposite(parent, SWT.NONE);
        // Two columns: the logo sits in the first and the user data stack in the second, with 10
        // px between them.
        wProfileContainer.setLayout(
            GridLayoutBuilder.create()
                .numColumns(2)
                .spacing(10, 0)
                .margins(15, 10)
                .build()
        );
        wProfileContainer.setLayoutData(
            GridDataBuilder.create()
                .grab(true, false)
                .align(SWT.FILL, SWT.FILL)
                .build()
        );
        wProfileContainer.setBackground(backgroundColor);

        //logo
        Label wProfileLogo;
        wProfileLogo = new Label(wProfileContainer, SWT.NONE);
        wProfileLogo.setImage(ImageRegistry.getImage(IconName.Profile));
        wProfileLogo.setLayoutData(
            GridDataBuilder.create()
                .align(SWT.FILL, SWT.BEGINNING)
                .build()
        );

        //user data container
        Composite wUserData = new Composite(wProfileContainer, SWT.NONE);
        wUserData.setLayout(
            GridLayoutBuilder.create()
                .spacing(0, 5)
                .build()
        );
        wUserData.setLayoutData(
            GridDataBuilder.create()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build()
        );

        //full name
        nameLabel = new Label(wUserData, SWT.WRAP);
        // The name is bold and wraps, so long names take extra lines instead of being cut.
        nameLabel.setFont(
            JFaceResources.getFontRegistry()
                .getBold(JFaceResources.DEFAULT_FONT)
        );
        nameLabel.setLayoutData(
            GridDataBuilder.create()
                .grab(true, false)
                .build()
        );

        //user + license
        Composite wUserDetails = new Composite(wUserData, SWT.NONE);
        wUserDetails.setLayout(
            GridLayoutBuilder.create()
                .spacing(0, 3)
                .margins(0, 0)
                .build()
        );
        wUserDetails.setLayoutData(
            GridDataBuilder.create()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build()
        );
        //email
        subtitleLabel = new Label(wUserDetails, SWT.NONE);
        // The subtitle and the license line share one font key, so they look the same.
        subtitleLabel.setFont(FontFactory.getFont(FontKey.PREFERENCES_USER_PROFILE_SUBTITLE, Display.getDefault()));
        subtitleLabel.setLayoutData(
            GridDataBuilder.create()
                .grab(true, false)
                .build()
        );

        licenseLabel = new Label(wUserDetails, SWT.NONE);
        licenseLabel.setLayoutData(
            GridDataBuilder.create()
                .grab(true, false)
                .build()
        );
        licenseLabel.setFont(FontFactory.getFont(FontKey.PREFERENCES_USER_PROFILE_SUBTITLE, Display.getDefault()));

        // Each of the seven controls gets the same listener, so a click on the logo, any label or
        // any inner composite reaches the caller. A click on the container's background alone
        // would otherwise miss the labels.
        wProfileContainer.addMouseListener(mouseListener);
        wProfileLogo.addMouseListener(mouseListener);
        wUserData.addMouseListener(mouseListener);
        nameLabel.addMouseListener(mouseListener);
        wUserDetails.addMouseListener(mouseListener);
        subtitleLabel.addMouseListener(mouseListener);
        licenseLabel.addMouseListener(mouseListener);
    }

    /**
     * Fills the labels from the account, chooses which rows show, and queues the subtitle fit. The
     * license text is computed whether or not the user is signed in.
     */
    public void updateUser(AccountInfo accountInfo) {
        String accountName = accountInfo.getFullName();
        String accountEmail = accountInfo.getEmail();
        List<License> accountLicenses = accountInfo.getLicenses();

        String licenseLabelText;
        // The license text follows the count. Zero gives a fixed text, one gives the visitor's
        // text for that license, and, for example, three gives "3 " followed by
        // TextUtils.pluralize of the phrase for 3.
        if (accountLicenses.isEmpty()) {
            licenseLabelText = "No license";
        } else if (accountLicenses.size() == 1) {
             licenseLabelText = (String) accountLicenses.get(0).accept(licenseVisitor);
        } else {
            licenseLabelText = accountLicenses.size() + " " + TextUtils.pluralize("active license", accountLicenses.size());
        }

        if (accountInfo.isSignedIn()) {

            // A null or empty name hides the name row and excludes it, so the subtitle moves up to
            // the top.
            if (Strings.isNullOrEmpty(accountName)) {
                nameLabel.setVisible(false);
                ((GridData) nameLabel.getLayoutData()).exclude = true;
            } else {
                nameLabel.setText(accountName);
                nameLabel.setVisible(true);
                ((GridData) nameLabel.getLayoutData()).exclude = false;
            }

            subtitleLabel.setVisible(true);
            ((GridData) subtitleLabel.getLayoutData()).exclude = false;

            // The fit runs later through SwtUtils.asyncExec, so it reads the parent's size at that
            // time, not at the updateUser call.
            SwtUtils.asyncExec(subtitleLabel, () -> {

                Point parentSize = subtitleLabel.getParent().getSize();

                // The GC is created on the label, so the measured widths match the text as the
                // label draws it.
                GC gc = new GC(subtitleLabel);
                String subtitleLabelText = accountEmail;
                boolean requiresEllipsis = false;

                //shorten the subtitle character by character until it fits into the available width
                while (parentSize.x > 0 && StringUtils.isNotEmpty(subtitleLabelText)
                        && (requiresEllipsis || gc.textExtent(subtitleLabelText).x > parentSize.x - 5)
                        && gc.textExtent(subtitleLabelText + "...").x > parentSize.x - 5) {
                    // The text is chopped one character at a time. It starts only when both the
                    // text and text plus "..." are wider than the width minus 5, and it continues
                    // until text plus "..." fits. Example: width 105 gives a limit of 100. With 10
                    // px per character and 15 px for "...", 13 characters (130 px) are chopped to
                    // 8 (80 + 15 = 95). A width of 0, or an empty or null email, skips the loop.
                    subtitleLabelText = StringUtils.chop(subtitleLabelText);
                    requiresEllipsis = true;
                }
                // The GC holds a native resource, so it is released before the label is updated.
                gc.dispose();

                // Only shortened text gets the "..." and the full email as a tooltip. Otherwise
                // the tooltip is cleared so it does not show a stale address.
                if (requiresEllipsis) {
                    subtitleLabelText += "...";
                    subtitleLabel.setToolTipText(accountEmail);
                } else {
                    subtitleLabel.setToolTipText("");
                }
                subtitleLabel.setText(subtitleLabelText);

            });

        } else {
            // Signed out, a fixed generic name is shown and the subtitle row is hidden and
            // excluded, so there is no email line.
            nameLabel.setText("Studio 3T User");
            nameLabel.setVisible(true);
            ((GridData) nameLabel.getLayoutData()).exclude = false;

            subtitleLabel.setVisible(false);
            ((GridData) subtitleLabel.getLayoutData()).exclude = true;
        }

        licenseLabel.setText(licenseLabelText);

        // Both labels may have changed text, visibility or exclude flags, so their parents must
        // lay out again.
        nameLabel.requestLayout();
        subtitleLabel.requestLayout();
    }


    /**
     * Visits the container and every descendant, using the deque as a first-in first-out queue, so
     * the order is breadth-first. Each control gets both colors, including the logo label.
     */
    public void applyColors(Color background, Color foreground) {
        Deque<Control> controls = new ArrayDeque<>();
        controls.add(wProfileContainer);
        while (!controls.isEmpty()) {
            Control control = controls.pop();
            control.setBackground(background);
            control.setForeground(foreground);

            if (control instanceof Composite) {
                controls.addAll(Arrays.asList(((Composite) control).getChildren()));
            }
        }
    }

    /**
     * Setting exclude together with visibility removes the block's space in the parent's grid. The
     * parent must still be laid out for the change to show.
     */
    public void setVisible(boolean visible) {
        wProfileContainer.setVisible(visible);
        ((GridData) wProfileContainer.getLayoutData()).exclude = !visible;
    }
}

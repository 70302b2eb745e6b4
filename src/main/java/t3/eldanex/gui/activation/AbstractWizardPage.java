/*
 * Lays out each activation wizard page as two columns: a progress list on the left and a content
 * area on the right that each subclass fills. buildLayout walks the owning wizard's pages in
 * order, maps each page name to a PageType, and draws one bullet per distinct type. The bullet for
 * the type this page reports through getPageType is highlighted. The right column is then handed
 * to createContents, and the helpers for backgrounds, read-only text, the title font and icon
 * links give subclasses a shared look. The page must belong to a LicenseWizard, because getWizard
 * and getActivationWizard cast the wizard to that type.
 */
package t3.eldanex.gui.activation;

import java.util.LinkedHashSet;

import javax.annotation.Nonnull;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;

import t3.common.license.LicenseManager;
import t3.eldanex.gui.wizard.LicenseWizard;
import app.utils.Platform;
import app.utils.gui.ColorUtils;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import app.utils.gui.PopupShells;
import t3.utils.gui.dialogs2.BaseWizardPage;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.Icons;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Base for the activation pages. The left column lists one bullet per PageType and the right
 * column holds the createContents output.
 */
public abstract class AbstractWizardPage extends BaseWizardPage {
    /**
     * Each page builds its own LicenseManager, and subclasses read license state from it, as the
     * intro page does with isExpired.
     */
    protected final LicenseManager licenseInfo = new LicenseManager();

    public AbstractWizardPage(String name) {
        super(name);
    }

    /**
     * Called once from buildLayout with the right-hand panel as parent, after the bullet list has
     * been built.
     */
    abstract void createContents(Composite content);

    /**
     * Decides which left-column bullet is drawn with the selected image and bold text.
     */
    @Nonnull
    public abstract PageType getPageType();

    @Override
    protected GridLayoutBuilder createLayout() {
        return GridLayoutBuilder.create();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void buildLayout(Composite parent) {
        // Two columns with no spacing: the first holds the bullet list and the second the page
        // content.
        parent.setLayout(GridLayoutBuilder.create().spacing(0,0).columns(2).build());
        parent.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        // Left Panel
        final Composite leftPanel = new Composite(parent, SWT.NONE);
        leftPanel.setLayout(GridLayoutBuilder.create()
            .margins(20, 20, 35, 0)
            .build()
        );
        leftPanel.setLayoutData(GridDataBuilder.create().grab(false, true).build());
        // Paints a border on the left panel in the theme's smooth-border color, falling back to
        // system gray when the theme has none.
        leftPanel.addPaintListener(e -> SwtUtils.drawBorder(e.gc, leftPanel,
            Theme.getColor("smooth-border",Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, false, false, false));

        // Bullets on Left
        Image bulletImage = Icons.get(IconName.PostInstallBullet);
        Image selectedImage = Icons.get(IconName.PostInstallBulletSelected);
        Color bulletBackground = ColorUtils.getColor(229, 230, 229);

        // Several pages share one name (for example the four Finish pages), so the set keeps one
        // bullet per type, in the order each type is first seen among the pages.
        final LinkedHashSet<PageType> addedTypes = new LinkedHashSet<>();
        for (IWizardPage wizardPage : getActivationWizard().getPages()) {
            // Pages whose names match no PageType text get no bullet.
            PageType pageType = PageType.fromString(wizardPage.getName());
            if (pageType != null && !addedTypes.contains(pageType)) {
                addedTypes.add(pageType);

                Composite labelBack = new Composite(leftPanel, SWT.NONE);
                labelBack.setLayout(GridLayoutBuilder.create()
                    .margins(0, 0, 0, 10)
                    .columns(2)
                    .build()
                );
                labelBack.setLayoutData(GridDataBuilder.create().grab(true, false).build());

                Label bullet = new Label(labelBack, SWT.NONE);
                bullet.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).build());

                Label label = new Label(labelBack, SWT.NONE);
                label.setLayoutData(
                    GridDataBuilder.create()
                        .grab(true, false)
                        .align(SWT.FILL, SWT.TOP)
                        .build()
                );
                label.setText(pageType.getText());
                bullet.setBackground(bulletBackground);
                label.setBackground(bulletBackground);
                labelBack.setBackground(bulletBackground);

                // Example: on the intro page, the Product activation bullet gets the selected
                // image and the bold default font, and every other bullet gets the plain image.
                if (pageType == getPageType()) {
                    bullet.setImage(selectedImage);
                    label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
                } else {
                    bullet.setImage(bulletImage);
                }
            }
        }
        leftPanel.setBackground(bulletBackground);

        // Right Panel
        final Composite rightPanel = new Composite(parent, SWT.NONE);
        rightPanel.setLayout(GridLayoutBuilder.create().margins(1, 0, 1, 1).build());
        rightPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        rightPanel.addPaintListener(e -> SwtUtils.drawBorder(e.gc, rightPanel,
            Theme.getColor("smooth-border",Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, false, true, false));

        // Subclass content goes into the bordered right panel.
        createContents(rightPanel);
    }

    /**
     * Applies the themed content background, which defaults to white, down the whole control tree
     * below parent.
     */
    protected void applyBackground(Composite parent) {
        final Color background = Theme.getColor("registration-content-background", Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        parent.setBackground(background);

        for (Control child : parent.getChildren()) {
            // In SWT a Table is a Composite, so it is excluded here to keep its own background;
            // other composites are walked recursively.
            if (child instanceof Composite && !(child instanceof Table)) {
                applyBackground((Composite) child);
            } else if (child instanceof Link || child instanceof Label) {
                child.setBackground(background);
            } else if (child instanceof Button && Platform.isWindows()) {
                child.setBackground(background);
            }
        }
    }

    /**
     * Returns a multi-line, non-editable StyledText; the caller sets its layout data.
     */
    public StyledText createReadOnlyText(Composite parent, String text) {
        final StyledText eulaText = new StyledText(parent, SWT.MULTI);

        eulaText.setEditable(false);
        eulaText.setText(text);
        return eulaText;
    }

    protected Font getTitleFont() {
        return FontFactory.getFont(FontKey.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, SwtUtils.getDisplay());
    }

    /**
     * The Link is returned, not its wrapping container, so layout data set on the result places it
     * inside the container, not in parent.
     */
    protected Link createLink(Composite parent, IconName iconName, String text, Runnable action) {
        final boolean hasIcon = iconName != null;
        final Composite container = new Composite(parent, SWT.NONE);

        // One column for the link alone, or two when an icon label comes before it.
        container.setLayout(PopupShells.createZeroMarginLayout(hasIcon ? 2 : 1));

        if (hasIcon) {
            final Label icon = new Label(container, SWT.NONE);
            icon.setImage(Icons.get(iconName));
        }

        final Link link = new Link(container, SWT.NONE);
        // The whole text becomes a single anchor, so clicking anywhere on it runs the action
        // through RunnableSelectionListener.
        link.setText("<a>" + text + "</a>");
        link.addSelectionListener(new RunnableSelectionListener(this, action));
        if (Platform.isMac() && !ThemeSettings.current.isDarkMode()) {
            final Color background = link.getBackground();
            link.setBackground(background);
        }

        return link;
    }

    /**
     * Casts the JFace wizard, so a page added to any other wizard type throws ClassCastException
     * here and in getWizard.
     */
    public LicenseWizard getActivationWizard() {
        return (LicenseWizard) super.getWizard();
    }

    @Override
    public IWizard getWizard() {
        return getActivationWizard();
    }

}

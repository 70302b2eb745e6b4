/*
 * Builds the account and license preferences page. The profile section shows either a signed-out
 * prompt or the signed-in name and email. The license section lists one notice panel per collected
 * license inside a vertical scroller. Widgets are created once in createControls. After that,
 * refreshAccountState swaps which account subpanel is visible and reloadLicenses rebuilds the
 * license list. Both are driven from reloadAccount, which runs on the UI thread after a sign-out,
 * a background license refresh or a callback from a license notice.
 */
package t3.utils.gui.collectionview.prefs;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountUrls;
import t3.common.auth.LoginSession;
import t3.common.license.License;
import t3.common.license.dialogs.LicenseImportDialog;
import t3.common.license.free.FreeLicense;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.Platform;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.gui.license.AccountInfo;
import t3.utils.gui.license.LicenseHelper;
import t3.utils.gui.license.LicenseNoticePanel;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.preferences.AppPreferences;
import t3.utils.telemetry.TelemetryTracker;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class AccountLicensePanel extends FilterablePanel {
    private static final boolean featureEnabled = false;
    /**
     * Receives the AccountInfo from LicenseHelper.getLicenseStatus() at the end of every
     * reloadLicenses call, including the first one made while the page is still being built.
     */
    private Consumer onAccountChanged;

    Composite signedOutPanel;
    Composite signedInPanel;
    org.eclipse.swt.widgets.Label emailLabel;
    private Composite accountPanel;
    Composite checkingPanel;
    Link signInLink;

    private Composite licenseListPanel;
    /**
     * Holds the LicenseNoticePanel widgets currently shown; reloadLicenses disposes all of them
     * and fills the list again, so it never keeps panels from an earlier load.
     */
    private List licenses = new ArrayList<>();
    private ScrolledComposite licenseScroller;
    private Link addLegacyLink;
    private Composite licenseContent;
    private org.eclipse.swt.widgets.Label fullNameLabel;
    /**
     * Runs as the last step of reloadAccount, but is skipped if the page was disposed before that
     * UI-thread task executed.
     */
    private Runnable onClose;
    
    /**
     * Both callbacks are stored before any widget is built, because createControls reaches
     * reloadLicenses, which calls onAccountChanged right away.
     */
    public AccountLicensePanel(Composite parent, Consumer<AccountInfo> onAccountChanged, Runnable onClose) {
        super(parent);
        this.onAccountChanged = onAccountChanged;
        this.onClose = onClose;
        createControls(parent);
    }
    

    @Override
    protected void createControls(Composite parent) {
        // Outer column with a 25-pixel horizontal margin; sections stack top to bottom in call
        // order: profile, then the one from createSection, then licenses.
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create()
            .margins(25, 0)
            .spacing(SWT.DEFAULT, 5)
            .build());
        composite.setLayoutData(GridDataBuilder.create()
            .grab(true, false)
            .build());
        
        buildProfileSection(composite);
        createSection(composite);
        buildLicenseSection(composite);
    }


    private void buildProfileSection(Composite parent) {
          Composite profileSection = new Composite(parent, SWT.NONE);
          profileSection.setLayout(GridLayoutBuilder.create()
              .spacing(SWT.DEFAULT, 10)
              .margins(5, 5)
              .extendedMargins(0, 0, 0, 10)
              .build());
          profileSection.setLayoutData(GridDataBuilder.create()
              .grab(true, false)
              .build());
          
          Composite profileHeader = new Composite(profileSection, SWT.NONE);
          profileHeader.setLayout(GridLayoutBuilder.create()
              .margins(5, 5)
              .build());
          profileHeader.setLayoutData(GridDataBuilder.create()
              .grab(true, false)
              .build());
          
          // Each text-bearing control is created inside an addEntry supplier that returns its
          // visible text paired with the control, the same pattern used for the headings, links
          // and toolbar on this page.
          addEntry(() -> {
              Label label = new Label(profileHeader, SWT.NONE);
              label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
              String text = "My profile";
              label.setText(text);
              return new Pair<>(text, label);
          });
          
          Composite profileRow = new Composite(profileSection, SWT.NONE);
          profileRow.setLayout(GridLayoutBuilder.create()
              .columns(2)
              .margins(5, 0)
              .spacing(5, 5)
              .build());
          profileRow.setLayoutData(GridDataBuilder.create()
              .grab(true, false)
              .build());
    
          Label avatarLabel = new Label(profileRow, SWT.NONE);
          avatarLabel.setImage(ImageRegistry.getImage(IconName.ProfileBig));
          avatarLabel.setLayoutData(GridDataBuilder.create()
              .align(SWT.FILL, SWT.TOP)
              .build());
          
          accountPanel = new Composite(profileRow, SWT.NONE);
          accountPanel.setLayout(GridLayoutBuilder.create().build());
          accountPanel.setLayoutData(GridDataBuilder.create()
              .grab(true, false)
              .build());
     
          // The three account subpanels share accountPanel and all start hidden and excluded from
          // layout; refreshAccountState later shows exactly one of signedOutPanel or
          // signedInPanel.
          signedOutPanel = new Composite(accountPanel, SWT.NONE);
          signedOutPanel.setLayout(GridLayoutBuilder.create()
             .extendedMargins(5, 5, 0, 5)
             .spacing(0, 3)
             .build());
          signedOutPanel.setLayoutData(GridDataBuilder.create()
             .grab(true, false)
             .exclude(true)
             .build());
          signedOutPanel.setVisible(false);
          
          Label userLabel = new Label(signedOutPanel, SWT.NONE);
          userLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
          userLabel.setText("Studio 3T User");
          userLabel.setLayoutData(GridDataBuilder.create()
              .align(SWT.FILL, SWT.TOP)
              .build());
          
          // One LoginSession is shared by the sign-in link here and the manual login-code link
          // below, so both listeners work on the same session object.
          LoginSession loginSession = new LoginSession();
    
          addEntry(() -> {
              String text = "Sign up or log in to My 3T account";
              Link link = new Link(signedOutPanel, SWT.NONE);
              link.setText("<a>" + text + "</a>");
              link.addSelectionListener(new LoginListener(this, loginSession));
              return new Pair<>(text, link);
          });
          
          
          //
          // signed in
          //
          signedInPanel = new Composite(accountPanel, SWT.NONE);
          signedInPanel.setLayout(GridLayoutBuilder.create()
              .extendedMargins(5, 5, 0, 5)
              .spacing(0, 3)
              .build());
          signedInPanel.setLayoutData(GridDataBuilder.create()
               .grab(true, false)
             .exclude(true)
             .build());
          signedInPanel.setVisible(false);

          // Its text is filled in by refreshAccountState, which hides and excludes this label when
          // the full name is null or empty.
          fullNameLabel = new Label(signedInPanel, SWT.NONE);
          fullNameLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
          fullNameLabel.setLayoutData(GridDataBuilder.create()
              .align(SWT.FILL, SWT.TOP)
              .build());

          Composite emailRow = new Composite(signedInPanel, SWT.NONE);
          emailRow.setLayout(GridLayoutBuilder.create()
              .columns(2)
              .build());
          emailRow.setLayoutData(GridDataBuilder.create().build());

          emailLabel = new org.eclipse.swt.widgets.Label(emailRow, SWT.NONE);
          emailLabel.setLayoutData(GridDataBuilder.create()
              .align(SWT.FILL, SWT.CENTER)
              .build());
          
          ToolBar copyBar = new ToolBar(emailRow, SWT.FLAT | SWT.RIGHT);
          copyBar.setLayoutData(GridDataBuilder.create()
              .align(SWT.FILL, SWT.CENTER)
              .build());
          
          ToolItem copyItem = new ToolItem(copyBar, SWT.PUSH);
          copyItem.setImage(ImageRegistry.getImage(IconName.Copy));
          copyItem.addSelectionListener(new CopyTextListener(this));
          copyItem.setToolTipText("Copy email");

          addEntry(() -> {
              String text = "Edit my profile";
              Link link = new Link(signedInPanel, SWT.NONE);
              // The profile URL goes into the anchor's href and SwtUtils.openLinksInBrowser
              // handles the click, unlike the sign-in and sign-out links, which carry no href and
              // rely on their own selection listeners.
              link.setText("<a href=\"" + AccountUrls.INSTANCE.getMyProfile() + "\">" + text + "</a>");
              SwtUtils.openLinksInBrowser(link);
              return new Pair<>(text, link);
          });

          addEntry(() -> {
              String text = "Sign out";
              Link link = new Link(signedInPanel, SWT.NONE);
              link.setText("<a>" + text + "</a>");
              link.addSelectionListener(new SignOutListener(this));
              return new Pair<>(text, link);
          });
          
          //
          // checking
          //
          checkingPanel = new Composite(accountPanel, SWT.NONE);
          checkingPanel.setLayout(GridLayoutBuilder.create()
              .spacing(0, 0)
              .build());
          checkingPanel.setLayoutData(GridDataBuilder.create()
             .grab(true, false)
             .exclude(true)
             .build());
          checkingPanel.setVisible(false);
          
          Label checkingLabel = new Label(checkingPanel, SWT.WRAP);
          checkingLabel.setLayoutData(GridDataBuilder.create().build());
          checkingLabel.setText("Checking license status...");

          
          //
          // manual login
          //
          signInLink = new Link(profileRow, SWT.NONE);
          signInLink.setText("<a href=\"manually-enter-login-code\">Click here if your browser asks you to paste a login code</a>");
          signInLink.addSelectionListener(new ManualLoginCodeListener(this, loginSession));
          signInLink.setLayoutData(GridDataBuilder.create()
              .span(2, 1)
              .exclude(true)
              .build()); 
          signInLink.setVisible(false);
          
          // Called only after every widget it touches exists, so the right subpanel is visible on
          // first display.
          refreshAccountState(); 
      }


      /**
       * Reads the current status from LicenseHelper and shows exactly one of the signed-in or
       * signed-out subpanels, hiding the checking subpanel either way. Visibility and
       * GridData.exclude are always changed together so that a hidden panel also gives up its
       * space. The final layout(true, true) on the outer composite applies those changes.
       */
      private void refreshAccountState() {
          AccountInfo accountInfo = LicenseHelper.getLicenseStatus();
          
          if (accountInfo.isSignedIn()) {
              String fullName = accountInfo.getFullName();
              
              if (Strings.isNullOrEmpty(fullName)) {
                  fullNameLabel.setVisible(false);
                  ((GridData)fullNameLabel.getLayoutData()).exclude = true;
              } else {
                  fullNameLabel.setVisible(true);
                  ((GridData)fullNameLabel.getLayoutData()).exclude = false;
                  fullNameLabel.setText(fullName);
              }
              
              // The check uses the status object's email, but the text shown comes from
              // LicenseHelper.getAccountDetails(); when the email is null or empty the label keeps
              // whatever text it already had.
              if (!Strings.isNullOrEmpty(accountInfo.getEmail())) {
                  emailLabel.setText(LicenseHelper.getAccountDetails().getEmail());
              }
              
              signedOutPanel.setVisible(false);
              ((GridData)signedOutPanel.getLayoutData()).exclude = true;
              
              checkingPanel.setVisible(false);
              ((GridData)checkingPanel.getLayoutData()).exclude = true;
              
              signedInPanel.setVisible(true);
              ((GridData)signedInPanel.getLayoutData()).exclude = false;

          } else {
              signedInPanel.setVisible(false);
              ((GridData)signedInPanel.getLayoutData()).exclude = true;

              checkingPanel.setVisible(false);
              ((GridData)checkingPanel.getLayoutData()).exclude = true;
              
              signedOutPanel.setVisible(true);
              ((GridData)signedOutPanel.getLayoutData()).exclude = false;
          }
          
          composite.layout(true, true);      
      }


      /**
       * Refreshes the license on a named background thread so the UI does not wait. A failing
       * refresh is only logged at debug level, and reloadAccount runs afterwards in both cases,
       * moving the widget work back onto the UI thread.
       */
      final void checkLicenseStatusAsync() {
          new Thread(() -> {
              try {
                  LicenseHelper.getLicenseProvider().refreshLicense();
              } catch (Exception ex) {
                  Logger.debug(ex);
              }
      
              reloadAccount();
          }, "Check account-based license status").start();
      }


    /**
     * With an AppWindow present and a current token whose status is not invalid, signing out
     * closes the application and logs out only after closing, through closeAndRun. Otherwise it
     * logs out in place and reloads this page. Both paths act only if the user confirms the
     * dialog, and each records its own telemetry event.
     */
    final void confirmSignOut() {
        if (isLoggedIn() && !hasLicenseProblem()) {
            String title = "Sign out and close";
            String message = "Please confirm that you want to close Studio 3T and sign out from your 3T Account.";
            
            // Boolean.TRUE.equals treats a null preference as false, so the session warning is
            // appended only when restore-session is explicitly on.
            if (Boolean.TRUE.equals(AppPreferences.getInstance().getRestoreSession())) {
                message += " You could lose your saved session when you reopen Studio 3T.";
            }

            if (DialogUtils.confirmOkCancel(composite.getShell(), title, message)) {
                AppWindow.getInstance().closeAndRun(LicenseHelper.getAccountManager()::logUserOut);
                TelemetryTracker.getInstance().trackSignOutAndClose();
            }
        } else {
            String title = "Sign out";
            String message = "Please confirm that you want to sign out from your 3T Account.";
            
            if (DialogUtils.confirmOkCancel(composite.getShell(), title, message)) {
                LicenseHelper.getAccountManager().logUserOut();
                reloadAccount();
                TelemetryTracker.getInstance().trackSignOut();
            }
        }
    }


    /**
     * True whenever an AppWindow instance exists; it does not look at the account itself.
     */
    private boolean isLoggedIn() {
        return AppWindow.getInstance() != null;
    }

    
    /**
     * True when the single current token from the token tracker reports an invalid status.
     */
    private boolean hasLicenseProblem() {
        return Collections.singletonList(LicenseHelper.getTokenTracker().getCurrentToken()).stream()
                .anyMatch(x -> x.getStatus().isInvalid());
    }


    /**
     * Queued on the composite's display thread through SwtUtils.asyncExec, because it touches SWT
     * widgets and is also reached from the background thread in checkLicenseStatusAsync.
     */
    private void reloadAccount() {
        SwtUtils.asyncExec(composite, (Runnable)
                () -> {
                    // Application-wide license state and the main window are refreshed first, even
                    // when this page has already been disposed.
                    AppInfo.reloadLicense();

                    AppWindow appWindow = AppWindow.getInstance();
                    
                    if (appWindow != null) {
                        appWindow.refreshLicenseState();
                    }
                    
                    // Stops here if the page was disposed while the task waited, so no disposed
                    // widget is touched and onClose is not run.
                    if (composite.isDisposed()) {
                        return;
                    }
                    
                    // On Windows this page's own account and license views are left as they are;
                    // only onClose follows the global reload.
                    if (!Platform.isWindows()) {
                        refreshAccountState();
                        reloadLicenses();
                    }

                    onClose.run();                    
                }
        );
    }

    /**
     * Builds the heading, a toolbar to manage, refresh and copy license info, a vertically
     * scrolling list area and an "Add a legacy license" link, then fills the list through
     * reloadLicenses.
     */
    private void buildLicenseSection(Composite parent) {
        Composite licenseSection = new Composite(parent, SWT.NONE);
        licenseSection.setLayout(GridLayoutBuilder.create()
            .spacing(SWT.DEFAULT, 5)
            .margins(5, 5)
            .extendedMargins(0, 0, 0, 10)
            .build());
        licenseSection.setLayoutData(GridDataBuilder.create()
            .grab(true, true)
            .build());
    
        Composite licenseHeader = new Composite(licenseSection, SWT.NONE);
        licenseHeader.setLayout(GridLayoutBuilder.create()
            .margins(5, 5)
            .build());
        licenseHeader.setLayoutData(GridDataBuilder.create()
            .grab(true, false)
            .build());
        
        addEntry(() -> {
            Label label = new Label(licenseHeader, SWT.NONE);
            label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            String text = "My licenses and trials";
            label.setText(text);
            return new Pair<>(text, label);
        });
        
        Composite licenseArea = new Composite(licenseSection, SWT.NONE);
        licenseArea.setLayout(GridLayoutBuilder.create()
            .margins(0, 0)
            .spacing(10, 0)
            .build());
        licenseArea.setLayoutData(GridDataBuilder.create()
            .grab(true, true)
            .build());
        
        Composite toolBarHolder = new Composite(licenseArea, SWT.NONE);
        toolBarHolder.setLayout(GridLayoutBuilder.create()
            .margins(5, 5)
            .build());
        toolBarHolder.setLayoutData(GridDataBuilder.create()
            .align(SWT.LEFT, 4)
            .grab(false, false)
            .build());
        
        ToolBar toolBar = new ToolBar(toolBarHolder, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(GridDataBuilder.create()
            .grab(true, false)
            .build());
        
        String manageText = "Manage license";
        ToolItem manageItem = new ToolItem(toolBar, SWT.PUSH);
        manageItem.setImage(ImageRegistry.getImage(IconName.CogWheel));
        manageItem.setText(manageText);
        manageItem.addSelectionListener(new ManageLicenseListener(this));
        
        String refreshText = "Refresh list";
        ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setImage(ImageRegistry.getImage(IconName.Refresh));
        refreshItem.setText(refreshText);
        refreshItem.addSelectionListener(new RefreshListListener(this));

        String copyText = "Copy license info to clipboard";
        ToolItem copyItem = new ToolItem(toolBar, SWT.PUSH);
        copyItem.setImage(ImageRegistry.getImage(IconName.Copy));
        copyItem.setText(copyText);
        copyItem.addSelectionListener(new ShowLicenseInfoListener(this));
        
        // The toolbar takes the theme's "text" color, falling back to system black, except on
        // Linux with the dark theme, where it keeps its default foreground.
        if (!Platform.isLinux() || !ThemeSettings.INSTANCE.isDarkTheme()) {
            toolBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }
        
        // The whole toolbar is registered as one entry, under its three item labels joined without
        // separators.
        addEntry(() -> new Pair<>(manageText + refreshText + copyText, toolBar));

        // The scroller's content is licenseContent, which wraps licenseListPanel; with expansion
        // on both axes, the minimum size set in reloadLicenses decides when the vertical scrollbar
        // appears.
        licenseScroller = new ScrolledComposite(licenseArea, SWT.V_SCROLL);
        licenseScroller.setLayoutData(GridDataBuilder.create()
            .grab(true, true)
            .build());
        
        licenseContent = new Composite(licenseScroller, SWT.NONE);
        licenseContent.setLayout(GridLayoutBuilder.create()
            .margins(7, 5)
            .build());
        licenseContent.setLayoutData(GridDataBuilder.create()
            .grab(true, false)
            .build());
        
        licenseListPanel = new Composite(licenseContent, SWT.NONE);
        licenseListPanel.setLayout(GridLayoutBuilder.create().build());
        licenseListPanel.setLayoutData(GridDataBuilder.create()
            .grab(true, false)
            .build());
        
        Composite legacyLinkRow = new Composite(licenseArea, SWT.NONE);
        legacyLinkRow.setLayout(GridLayoutBuilder.create()
            .margins(5, 5)
            .build());
        legacyLinkRow.setLayoutData(GridDataBuilder.create()
            .align(SWT.LEFT, 4)
            .grab(false, false)
            .build());
        
        
        addEntry(() -> {
            String text = "Add a legacy license";
            addLegacyLink = new Link(legacyLinkRow, SWT.NONE);
            addLegacyLink.setText("<a>" + text + "</a>");
            addLegacyLink.setLayoutData(GridDataBuilder.create()
                .align(SWT.LEFT, 4)
                .grab(false, false)
                .build());
            // Shares ManageLicenseListener with the "Manage license" toolbar item, so both open
            // the same action.
            addLegacyLink.addSelectionListener(new ManageLicenseListener(this));
            return new Pair<>(text, addLegacyLink);
        });
        
        
        licenseScroller.setContent(licenseContent);
        licenseScroller.setExpandHorizontal(true);
        licenseScroller.setExpandVertical(true);
        
        // Must come after setContent, because reloadLicenses sizes the scroller against
        // licenseContent.
        reloadLicenses();
    }


    private void reloadLicenses() {
        for (Iterator<LicenseNoticePanel> it = licenses.iterator(); it.hasNext();) {
            LicenseNoticePanel lic = it.next();
            // Disposes only panels that are not already disposed; the list is cleared next so the
            // old widgets are gone before new ones are added to licenseListPanel.
            if (!SwtUtils.isDisposed(lic)) {
                lic.dispose();
            }
        }
        
        licenses.clear();
        boolean hasLegacyLicense = false;
        
        for (License license : (List<License>) LicenseHelper.collectLicenses(true)) {
            // Each notice panel gets reloadAccount as its callback, so a notice can trigger a full
            // reload of the account and this list.
            licenses.add(LicenseNoticePanel.create(licenseListPanel, license, this::reloadAccount));

            // hasLegacyLicense can only become true off Windows, when any FreeLicense is in the
            // list; it adds padding below the list.
            if (license instanceof FreeLicense && !Platform.isWindows()) {
                hasLegacyLicense = true;
            }
        }
        
        // Layouts run from the innermost composite outward so that computeSize below measures the
        // newly added panels.
        licenseListPanel.layout(true, true);
        licenseContent.layout(true, true);
        licenseScroller.layout(true, true);
        
        int paddingHeight = 0;
        int heightPerLicense = Platform.isMac() ? 30 : 50;
        
        if (hasLegacyLicense) {
            paddingHeight = Platform.isMac() ? 10 : 20;
        }
        
        if (Platform.isMac() || Platform.isLinux()) {
            if (licenses.size() > 1) {
                heightPerLicense = licenses.size() * heightPerLicense;
            }
        }
        
        // Example: on Linux with three licenses and no FreeLicense, heightPerLicense is 3 × 50 =
        // 150 and the padding is 0, so the minimum height is the content's preferred height plus
        // 150. On Windows it is always plus 50 whatever the count. On a Mac with one FreeLicense
        // it is plus 30 + 10.
        int bottomHeight = licenseContent.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + heightPerLicense + paddingHeight;
        licenseScroller.setMinSize(licenseContent.getSize().x, bottomHeight);
    
        // Reported after every rebuild, including the one made during construction.
        onAccountChanged.accept(LicenseHelper.getLicenseStatus());
    }


    /**
     * Reloads only when the import dialog closes with OK; cancelling leaves both AppInfo and the
     * list as they were.
     */
    private void addLicense() {
        LicenseImportDialog addLicenseDialog = new LicenseImportDialog(composite.getShell());
        
        if (addLicenseDialog.open() == IDialogConstants.OK_ID) {
            AppInfo.reloadLicense();
            reloadLicenses();
        }
    }
    
    
    /**
     * When the token tracker reports a license file, importing is refused with an error dialog and
     * the import dialog is never opened.
     */
    final void importLicense() {
        if (LicenseHelper.getTokenTracker().hasLicenseFile()) {
            String title = "Cannot Import a New License";
            String message = "Cannot import a new license! This setting is managed by your organization administrator. Please contact your administrator if your license has expired.";
            
            DialogUtils.showError(composite.getShell(), title, message);
        } else {
            addLicense();
        }      
    }


    @Override
    public void resetToDefaults() {
    }


    @Override
    protected void apply() {
    }
}

/*
 * Tracks pending Team Sharing folder invitations and Quick Share requests, shows a notification
 * the first time each one is seen, and runs the accept and decline flows against
 * InvitationService. Service calls run on CompletableFuture pool threads, and dialogs and
 * notifications are posted back with SwtUtils.runLater, so both sides touch the
 * CopyOnWriteArraySet caches and listener sets. Adding to a cache set decides whether a
 * notification appears. Removing from it, one at a time or in bulk, either runs the matching
 * listener set or reloads from the service when the set held MAX_INVITES_NBR entries. Accepting a
 * Quick Share first loads the full request and stores the resource as a connection or bookmark,
 * and only then tells the service to accept.
 */
package app.share.ui;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Function;

import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.bookmarks.SaveQueryDialog;
import t3.eldanex.gui.history.AbstractHistoryItem;
import app.sharing.ConnectionType;
import app.sharing.FolderInvitation;
import app.sharing.QuickShareRequest;
import t3.sharing.service.InvitationService;
import t3.sharing.service.NotificationDispatcher;
import t3.sharing.events.NotificationHandler;
import t3.veltavio.connection.SqlConnectionInfo;
import t3.utils.analytics.Analytics;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnection;
import app.utils.connman.SqlConnectionManager;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.notification.NotificationData;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;
import t3.utils.bookmark.QueryActionPoint;
import t3.utils.bookmark.TabType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public enum InvitationManager {
  INSTANCE;

  /**
   * The removal methods compare the cached set size to this value before removing. A set holding
   * exactly this many entries is reloaded from the service instead of only running the listeners.
   */
  public final static int MAX_INVITES_NBR = 100;

  /**
   * CopyOnWriteArraySet keeps the order in which requests were first shown and is safe to use from
   * pool threads and the UI thread. It also makes add() the duplicate check that stops a
   * notification from appearing twice for an entry that is equal by the type's equals.
   */
  private final Set<QuickShareRequest> alreadyShownQuickShares = new CopyOnWriteArraySet<>();
  /**
   * Plays the same role as the Quick Share set, for folder invitations. acceptAll and declineAll
   * build their id lists from it.
   */
  private final Set<FolderInvitation> alreadyShownInvitations = new CopyOnWriteArraySet<>();
  /**
   * Listener sets are sets, so registering the same Runnable twice keeps one entry.
   */
  private final Set<Runnable> onQuickShareUpdate = new CopyOnWriteArraySet<>();
  /**
   * Listeners run on whichever thread made the change: a pool thread after a retrieve or bulk
   * action, or a runLater task after a single accept or decline.
   */
  private final Set<Runnable> onFolderInvitationsUpdate = new CopyOnWriteArraySet<>();

  /**
   * Returns the live set, not a copy, so callers see later adds and removals. Iterating it walks a
   * snapshot and never throws ConcurrentModificationException.
   */
  public Set<FolderInvitation> getTeamSharingFolderInvitations() {
    return this.alreadyShownInvitations;
  }

  public int getNbrTeamSharingFolderInvitations() {
    return this.alreadyShownInvitations.size();
  }

  public Set<QuickShareRequest> getQuickShareInvitations() {
    return this.alreadyShownQuickShares;
  }

  public int getNbrQuickShareInvitations() {
    return this.alreadyShownQuickShares.size();
  }

  public void addOnQuickShareUpdate(Runnable run) {
    this.onQuickShareUpdate.add(run);
  }

  public void removeOnQuickShareUpdate(Runnable run) {
    this.onQuickShareUpdate.remove(run);
  }

  public void addOnFolderInvitationsUpdate(Runnable run) {
    this.onFolderInvitationsUpdate.add(run);
  }

  public void removeOnFolderInvitationsUpdate(Runnable run) {
    this.onFolderInvitationsUpdate.remove(run);
  }

  /**
   * Each call builds a new InvitationListener bound to this singleton and registers it with the
   * dispatcher.
   */
  public void setupEventHandler() {
    NotificationDispatcher.INSTANCE.addEventHandler(this.createNotificationHandler());
  }

  /**
   * Runs on the common pool. Each listed invitation goes through showFolderInvitationNotification,
   * which skips any already in the set. The folder listeners run once afterwards, even when the
   * list is empty.
   */
  public void retrieveInvitationsAndNotify() {
    CompletableFuture.runAsync(() -> {
      List<FolderInvitation> invites = InvitationService.listFolderInvitations();
      for (FolderInvitation invite : invites) {
        this.showFolderInvitationNotification(invite);
      }
      this.onFolderInvitationsUpdate.forEach(Runnable::run);
    });
  }

  public void retrieveQuickSharesAndNotify() {
    CompletableFuture.runAsync(() -> {
      List<QuickShareRequest> requests = InvitationService.listQuickShareRequests();
      for (QuickShareRequest request : requests) {
        this.showQuickShareNotification(request);
      }
      this.onQuickShareUpdate.forEach(Runnable::run);
    });
  }

  /**
   * invitationIds are hex strings, matched against each cached ObjectId's toHexString. The
   * at-limit flag is read before removeIf because the size drops afterwards: 100 cached with 3
   * removed leaves 97, which would no longer equal the limit.
   */
  private void removeQuickShares(List<String> invitationIds) {
    boolean listAtLimit = this.getNbrQuickShareInvitations() == MAX_INVITES_NBR;
    this.alreadyShownQuickShares.removeIf(qsr -> invitationIds.contains(qsr.getId().toHexString()));
    // a full list is reloaded instead of only notifying the listeners
    if (listAtLimit) {
      this.retrieveQuickSharesAndNotify();
    } else {
      this.onQuickShareUpdate.forEach(Runnable::run);
    }
  }

  /**
   * A null request, or one not in the set, changes nothing and runs no listener. Removal uses the
   * type's equals, so the instance passed in does not have to be the cached one.
   */
  private void removeQuickShare(QuickShareRequest request) {
    if (request == null) {
      return;
    }

    boolean listAtLimit = this.getNbrQuickShareInvitations() == MAX_INVITES_NBR;
    boolean inviteRemoved = this.alreadyShownQuickShares.remove(request);
    if (listAtLimit && inviteRemoved) {
      this.retrieveQuickSharesAndNotify();
    } else if (inviteRemoved) {
      this.onQuickShareUpdate.forEach(Runnable::run);
    }
  }

  /**
   * Finds the cached request whose ObjectId equals inviteId. When none matches, orElse yields null
   * and removeQuickShare returns at once.
   */
  final void deleteQuickShareContainer(ObjectId inviteId) {
    QuickShareRequest request = this.alreadyShownQuickShares.stream()
        .filter(qsr -> Objects.equals(qsr.getId(), inviteId))
        .findAny()
        .orElse(null);
    this.removeQuickShare(request);
  }

  /**
   * Follows the same flow as removeQuickShares, for folder invitations, with the at-limit check
   * taken before removal.
   */
  private void removeFolderInvitations(List<String> invitationIds) {
    boolean listAtLimit = this.getNbrTeamSharingFolderInvitations() == MAX_INVITES_NBR;
    this.alreadyShownInvitations.removeIf(qsr -> invitationIds.contains(qsr.getId().toHexString()));
    // a full list is reloaded instead of only notifying the listeners
    if (listAtLimit) {
      this.retrieveInvitationsAndNotify();
    } else {
      this.onFolderInvitationsUpdate.forEach(Runnable::run);
    }
  }

  /**
   * A null argument, or an invitation not in the set, leaves everything unchanged and notifies
   * nobody.
   */
  private void removeFolderInvitation(FolderInvitation invitation) {
    if (invitation == null) {
      return;
    }

    boolean listAtLimit = this.getNbrTeamSharingFolderInvitations() == MAX_INVITES_NBR;
    boolean inviteRemoved = this.alreadyShownInvitations.remove(invitation);
    if (listAtLimit && inviteRemoved) {
      this.retrieveInvitationsAndNotify();
    } else if (inviteRemoved) {
      this.onFolderInvitationsUpdate.forEach(Runnable::run);
    }
  }

  /**
   * An id that matches no cached invitation resolves to null, so nothing is removed.
   */
  final void deleteFolderInvitation(ObjectId inviteId) {
    FolderInvitation invitation = this.alreadyShownInvitations.stream()
        .filter(qsr -> Objects.equals(qsr.getId(), inviteId))
        .findAny()
        .orElse(null);
    this.removeFolderInvitation(invitation);
  }

  /**
   * Fetches one invitation by id off the UI thread. A null result shows an error dialog through
   * runLater. Otherwise the invitation is added and notified if it is new, and the folder
   * listeners run even when it was already cached.
   */
  final void retrieveInvitationAndNotify(String inviteId) {
    CompletableFuture.supplyAsync(() -> InvitationService.findFolderInvitation(inviteId))
        .thenAccept(invitation -> {
          if (invitation == null) {
            SwtUtils.runLater(() -> DialogUtils.showError(
                AppWindow.getInstance().getShell(),
                "Invitation not found", "The invitation could not be found. Has it already been accepted or declined?"
            ));
          } else {
            this.showFolderInvitationNotification(invitation);
            this.onFolderInvitationsUpdate.forEach(Runnable::run);
          }
        });
  }

  /**
   * Uses the same pattern for one Quick Share request. A null result shows the not-found dialog in
   * a runLater task.
   */
  final void retrieveQuickSharePreviewAndNotify(String requestId) {
    CompletableFuture.supplyAsync(() -> InvitationService.findQuickShare(requestId))
        .thenAccept(request -> {
          if (request == null) {
            SwtUtils.runLater(this::showErrorQuickShareNotFound);
          } else {
            this.showQuickShareNotification(request);
            this.onQuickShareUpdate.forEach(Runnable::run);
          }
        });
  }

  /**
   * Opens a dialog whose body is built in the callback, and the returned index picks the action. 0
   * accepts and 1 declines. Any other value leaves the invitation cached and untouched.
   */
  public void showInvitationDetails(FolderInvitation invitation) {
    int res = DialogUtils.showDialog(
        AppWindow.getInstance().getShell(),
        "Team Sharing folder invitation",
        (Function<Composite, Composite>) comp -> {
          Composite wrapper = new Composite(comp, SWT.NONE);
          wrapper.setLayout(GridLayoutBuilder.create().build());

          Label mainInfo = new Label(wrapper, SWT.WRAP);
          mainInfo.setLayoutData(GridDataBuilder.create().span(4, 1).grab(true, false).build());
          mainInfo.setText(String.format(
              "%s is inviting you to join the shared folder \"%s\" as %s.",
              invitation.getSender().getDisplayName(),
              invitation.getFolderName(),
              invitation.getInvite().getInviteAction()
          ));

          Label finalQuestion = new Label(wrapper, SWT.WRAP);
          finalQuestion.setLayoutData(GridDataBuilder.create().span(4, 1).grab(true, false).build());
          finalQuestion.setText("Would you like to accept the invitation?");

          return wrapper;
        },
        3,
        new String[]{"Accept Invitation", "Decline Invitation"},
        0
    );
    if (res == 0) {
      this.acceptSharedFolderInvitation(invitation);
    } else if (res == 1) {
      this.declineSharedFolderInvitation(invitation);
    }
  }

  /**
   * Collects the ids on the pool thread and sends them in one call. The service returns the ids it
   * accepted, or null when the call failed.
   */
  public void acceptAllSharedFolderInvitations() {
    CompletableFuture.supplyAsync(() -> {
          List<String> invitationIds = this.alreadyShownInvitations.stream()
              .map(FolderInvitation::getId)
              .map(ObjectId::toHexString)
              .toList();
          return InvitationService.acceptAllFolderInvitations(invitationIds);
        }
    ).thenAccept(ids -> {
      if (ids != null) {
        // Compared before removeFolderInvitations shrinks the set. With 5 cached and 3 returned
        // the result is false: those 3 are removed, the other 2 stay, and an error dialog replaces
        // the success notification.
        boolean allAccepted = this.alreadyShownInvitations.size() == ids.size();
        this.removeFolderInvitations(ids);
        SwtUtils.runLater(AppWindow.getInstance().getShell(), () -> {
          if (!allAccepted) {
            DialogUtils.showError(
                AppWindow.getInstance().getShell(), "Error accepting invitations",
                "Some invitations could not be accepted. Have they already been accepted or declined?"
            );
          } else {
            NotificationManager.INSTANCE.showDismissible(
                AppWindow.getInstance().getShell(), NotificationType.SUCCESS,
                "You have successfully joined the shared folders."
            );
          }
        });
        // On folder-invitation paths the first analytics flag is true. The last flag is true here
        // because this is a bulk call.
        Analytics.INSTANCE.logQuickShareAcceptInvite(true, ConnectionType.UNKNOWN, allAccepted, true);
      } else {
        SwtUtils.runLater(AppWindow.getInstance().getShell(), () -> {
          DialogUtils.showError(
              AppWindow.getInstance().getShell(), "Error accepting invitations",
              "An error occurred trying to accept the invitations. Please try again, and contact the support if this keeps happening."
          );
        });
        Analytics.INSTANCE.logQuickShareAcceptInvite(true, ConnectionType.UNKNOWN, false, true);
      }
    });
  }

  public void declineAllSharedFolderInvitations() {
    CompletableFuture.supplyAsync(() -> {
          List<String> invitationIds = this.alreadyShownInvitations.stream()
              .map(FolderInvitation::getId)
              .map(ObjectId::toHexString)
              .toList();
          return InvitationService.declineAllFolderInvitations(invitationIds);
        }
    ).thenAccept(ids -> {
      if (ids != null) {
        // As in accept-all, this is compared before removal. A full decline shows no message, and
        // only partial failure is reported.
        boolean allDeclined = this.alreadyShownInvitations.size() == ids.size();
        this.removeFolderInvitations(ids);
        if (!allDeclined) {
          SwtUtils.runLater(AppWindow.getInstance().getShell(), () -> {
            DialogUtils.showError(
                AppWindow.getInstance().getShell(), "Error declining invitations",
                "Some invitations could not be declined. Have they already been accepted or declined?"
            );
          });
        }
        Analytics.INSTANCE.logQuickShareRejectInvite(true, ConnectionType.UNKNOWN, allDeclined, true);
      } else {
        SwtUtils.runLater(AppWindow.getInstance().getShell(), () -> {
          DialogUtils.showError(
              AppWindow.getInstance().getShell(), "Error declining invitations",
              "An error occurred trying to decline the invitations. Please try again, and contact the support if this keeps happening."
          );
        });
        Analytics.INSTANCE.logQuickShareRejectInvite(true, ConnectionType.UNKNOWN, false, true);
      }
    });
  }

  /**
   * The service call runs on the pool and the outcome is handled in a runLater task. The
   * invitation leaves the cache whether acceptance succeeded or not, so a failed one also drops
   * out of the list.
   */
  public void acceptSharedFolderInvitation(FolderInvitation invitation) {
    CompletableFuture.supplyAsync(() -> invitation.acceptInvitation())
        .thenAccept(res -> SwtUtils.runLater(AppWindow.getInstance().getShell(), () -> {
          if (res) {
            NotificationManager.INSTANCE.showDismissible(
                AppWindow.getInstance().getShell(), NotificationType.SUCCESS,
                "You have successfully joined the shared folder " + invitation.getFolderName() + "."
            );
          } else {
            DialogUtils.showError(
                AppWindow.getInstance().getShell(), "Error accepting invitation",
                "The invitation could not be accepted. Has it already been accepted or declined?"
            );
          }
          this.removeFolderInvitation(invitation);
          Analytics.INSTANCE.logQuickShareAcceptInvite(true, ConnectionType.UNKNOWN, res, false);
        }));
  }

  /**
   * Mirrors accept: the invitation leaves the cache in both outcomes, and only failure shows a
   * dialog.
   */
  public void declineSharedFolderInvitation(FolderInvitation invitation) {
    CompletableFuture.supplyAsync(() -> invitation.declineInvitation())
        .thenAccept(res -> SwtUtils.runLater(AppWindow.getInstance().getShell(), () -> {
          if (!res) {
            DialogUtils.showError(
                AppWindow.getInstance().getShell(), "Error declining invitation",
                "The invitation could not be declined. Has it already been accepted or declined?"
            );
          }
          Analytics.INSTANCE.logQuickShareRejectInvite(true, ConnectionType.UNKNOWN, res, false);
          this.removeFolderInvitation(invitation);
        }));
  }

  /**
   * Emptying both sets means a later retrieve shows notifications again for every pending item,
   * because the add() check passes once more. Both listener sets run on the calling thread.
   */
  public void resetInvites() {
    this.alreadyShownQuickShares.clear();
    this.alreadyShownInvitations.clear();
    this.onQuickShareUpdate.forEach(Runnable::run);
    this.onFolderInvitationsUpdate.forEach(Runnable::run);
  }

  /**
   * The add() result decides whether the popup appears, so a repeated retrieve or push event for
   * an equal invitation shows nothing. The key is a name-based UUID built from the id bytes, so
   * one invitation always maps to the same key. The action button posts the details dialog instead
   * of opening it inline.
   */
  private void showFolderInvitationNotification(FolderInvitation invitation) {
    if (!this.alreadyShownInvitations.add(invitation)) {
      return;
    }
    SwtUtils.runLater(() -> NotificationManager.INSTANCE.show(
        new NotificationData(
            NotificationType.INFO,
            "Team Sharing folder invitation",
            String.format(
                "%s is inviting you to join the shared folder \"%s\" as %s.",
                invitation.getSender().getDisplayName(),
                invitation.getFolderName(),
                invitation.getInvite().getInviteAction()
            ),
            "Review Invitation",
            () -> SwtUtils.runLater(() -> this.showInvitationDetails(invitation)),
            true
        ),
        UUID.nameUUIDFromBytes(invitation.getId().toByteArray())
    ));
  }

  /**
   * A null request shows the not-found error and returns. Otherwise the request, possibly
   * reloaded, arrives asynchronously and the dialog opens in a runLater task. A null at that point
   * means the reload found nothing.
   */
  public void showQuickShareDetails(QuickShareRequest request) {
    CompletableFuture<QuickShareRequest> supFut = this.fetchQuickShareContentIfMissing(request);
    if (supFut == null) {
      return;
    }
    supFut.thenAccept(req -> SwtUtils.runLater(() -> {
      if (req == null) {
        this.showErrorQuickShareNotFound();
      } else {
        ShareRequestDialog dialog = new ShareRequestDialog(AppWindow.getInstance().getShell(), req);
        int res = dialog.open();
        // 0 accepts the request, -1 declines it
        if (res == 0) {
          this.acceptQuickShare(req);
        } else if (res == -1) {
          this.declineQuickShare(req);
        }
      }
    }));
  }

  /**
   * Returns null only for a null request, after showing the error on the current thread. A null
   * resource choice means the content is not loaded yet, so the request is fetched again by its
   * hex id, and the future may then complete with null. A loaded request completes with itself.
   */
  private CompletableFuture<QuickShareRequest> fetchQuickShareContentIfMissing(QuickShareRequest request) {
    if (request == null) {
      this.showErrorQuickShareNotFound();
      return null;
    }

    String requestId = request.getId().toHexString();
    return CompletableFuture.supplyAsync(() -> {
      if (request.getResourceChoice() == null) {
        return InvitationService.findQuickShare(requestId);
      } else {
        return request;
      }
    });
  }

  /**
   * Declines every cached Quick Share request in one service call, which returns the declined ids
   * or null on failure. The full-decline check runs before removal, as in the folder paths. The
   * first analytics flag is false on Quick Share paths.
   */
  public void declineAllQuickShareInvitations() {
    CompletableFuture.supplyAsync(() -> {
          List<String> ids = this.alreadyShownQuickShares.stream()
              .map(SharedItem::getId)
              .map(ObjectId::toHexString)
              .toList();
          return InvitationService.declineAllQuickShares(ids);
        }
    ).thenAccept(ids -> {
      if (ids != null) {
        boolean allDeclined = this.alreadyShownQuickShares.size() == ids.size();
        this.removeQuickShares(ids);
        SwtUtils.runLater(AppWindow.getInstance().getShell(), () -> {
          if (!allDeclined) {
            DialogUtils.showError(
                AppWindow.getInstance().getShell(), "Error declining Quick Share requests",
                "Some Quick Share requests could not be declined. Have they already been accepted or declined?"
            );
          }
        });
        Analytics.INSTANCE.logQuickShareRejectInvite(false, ConnectionType.UNKNOWN, allDeclined, true);
      } else {
        SwtUtils.runLater(AppWindow.getInstance().getShell(), () -> DialogUtils.showError(
                AppWindow.getInstance().getShell(), "Error declining Quick Share requests",
                "An error occurred trying to decline the Quick Share requests. Please try again, and contact the support if this keeps happening."
            )
        );
        Analytics.INSTANCE.logQuickShareRejectInvite(false, ConnectionType.UNKNOWN, false, true);
      }
    });
  }

  public void acceptQuickShare(QuickShareRequest request) {
    // Storing takes the main shell for bookmarks, so it runs on the UI thread. The request is
    // loaded in full beforehand, off the UI thread.
    CompletableFuture<QuickShareRequest> supFut = this.fetchQuickShareContentIfMissing(request);
    if (supFut == null) {
      return;
    }
    supFut.thenAccept(loaded -> SwtUtils.runLater(AppWindow.getInstance().getShell(), () -> {
      // When storeQuickShare returns false the flow ends: acceptRequest is never called and the
      // request stays cached. A null loaded value reaches storeQuickShare, which shows the
      // not-found error and returns false.
      if (this.storeQuickShare(loaded)) {
        CompletableFuture.supplyAsync(() -> request.acceptRequest())
            .thenAccept(res -> {
              // The request is removed in both outcomes, before the dialog is posted. A null
              // result from acceptRequest counts as failure for both the dialog and analytics.
              this.removeQuickShare(request);
              SwtUtils.runLater(AppWindow.getInstance().getShell(), () -> {
                if (res == null) {
                  DialogUtils.showError(
                      AppWindow.getInstance().getShell(), "Error accepting Quick Share request",
                      "The Quick Share request could not be accepted. Has it already been accepted or declined?"
                  );
                } else {
                  NotificationManager.INSTANCE.showDismissible(
                      AppWindow.getInstance().getShell(), NotificationType.SUCCESS,
                      "The resource has been successfully saved to your selected folder."
                  );
                }
              });
              Analytics.INSTANCE.logQuickShareAcceptInvite(
                  false, request.getResourceType(), res != null, false
              );
            });
      }
    }));
  }

  /**
   * Has the same shape as declining a folder invitation: the request is dropped from the cache in
   * both outcomes, and only failure shows a dialog.
   */
  public void declineQuickShare(QuickShareRequest request) {
    CompletableFuture.supplyAsync(() -> request.declineRequest())
        .thenAccept(res -> SwtUtils.runLater(AppWindow.getInstance().getShell(), () -> {
          if (!res) {
            DialogUtils.showError(
                AppWindow.getInstance().getShell(), "Error declining Quick Share request",
                "The Quick Share request could not be declined. Has it already been accepted or declined?"
            );
          }
          this.removeQuickShare(request);
          Analytics.INSTANCE.logQuickShareRejectInvite(
              false, request.getResourceType(), res, false
          );
        }));
  }

  /**
   * Called from a runLater task in acceptQuickShare. If content is missing the request is fetched
   * again and join blocks until the future completes. An already loaded request completes with the
   * same object. The switch casts the loaded choice to the class matching its resource type:
   * connections go to their managers, and bookmarks go through SaveQueryDialog with a no-op update
   * callback. Any other type stores nothing and yields false.
   */
  private boolean storeQuickShare(QuickShareRequest request) {
    CompletableFuture<QuickShareRequest> supFut = this.fetchQuickShareContentIfMissing(request);
    if (supFut != null) {
      request = supFut.join();
    }
    if (request == null || request.getResourceChoice() == null) {
      return false;
    }

    boolean res;
    switch (request.getResourceType()) {
      case MONGODB_CONNECTION -> {
        res = ConnectionManager.getInstance().save((MongoConnection) request.getResourceChoice());
      }
      case SQL_CONNECTION -> {
        res = SqlConnectionManager.getInstance().save((SqlConnectionInfo) request.getResourceChoice());
      }
      case BOOKMARK -> {
        AbstractHistoryItem item = (AbstractHistoryItem) request.getResourceChoice();
        res = SaveQueryDialog.saveQuery(
            AppWindow.getInstance().getShell(),
            item,
            false,
            QueryActionPoint.QUICKSHARE_ACCEPT,
            TabType.MY_RESOURCES,
            ((oldItem, updateSavedQuery) -> {
            }),
            item.getConnection(),
            false
        );
      }
      default -> {
        res = false;
      }
    }
    return res;
  }

  /**
   * Shared by every path where a Quick Share request can't be loaded, whether from null input or a
   * lookup that returned null.
   */
  private void showErrorQuickShareNotFound() {
    DialogUtils.showError(
        AppWindow.getInstance().getShell(),
        "Quick Share request not found",
        "The Quick Share request could not be found. Has it already been accepted or declined? Please also check your internet connection."
    );
  }

  /**
   * Uses the same add() check and stable UUID key as the folder notification. The message uses the
   * resource type's description and the request's name.
   */
  private void showQuickShareNotification(QuickShareRequest request) {
    if (!this.alreadyShownQuickShares.add(request)) {
      return;
    }
    SwtUtils.runLater(() -> NotificationManager.INSTANCE.show(
        new NotificationData(
            NotificationType.INFO,
            "Incoming Quick Share request",
            String.format(
                "%s would like to share the %s \"%s\" with you.",
                request.getSender().getDisplayName(),
                request.getResourceType().getDescription(),
                request.getName()
            ),
            "Review Quick Share",
            () -> SwtUtils.runLater(() -> this.showQuickShareDetails(request)),
            true
        ),
        UUID.nameUUIDFromBytes(request.getId().toByteArray())
    ));
  }

  private NotificationHandler createNotificationHandler() {
    return new InvitationListener(this);
  }

}

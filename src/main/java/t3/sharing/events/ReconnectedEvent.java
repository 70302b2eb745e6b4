package t3.sharing.events;

/**
 * Sent by the sharing service when the program's notification channel (re)connects: events may
 * have been missed meanwhile, so the pending invitations and Quick Shares are fetched again.
 */
public class ReconnectedEvent {
}

package app.utils.connman.model;

import java.util.Objects;

/**
 * Tracks the status of a {@link ReplicaSetMemberDescription}.
 */
public class ReplicaMemberState  {

  /** The status message of the member, also used as its string form. */
  public String statusMessage;
  /**
   * Starts as an empty string, like statusMessage.
   */
  public String statusDetail;

  public Throwable failure;

  /** {@code true} if member is current Primary. */
  public boolean primary;

  /** The replica set member description that this object self identifies as status. */
  final ReplicaSetMemberDescription owner;

  /**
   * Creates an empty ReplicaMemberState instance.
   */
  public ReplicaMemberState(ReplicaSetMemberDescription owner) {
    this.owner = owner;
    statusMessage = "";
    statusDetail = "";
    primary = false;
  }

  public boolean isPrimary() {
    return this.primary;
  }

  /**
   * Any member not flagged primary counts as secondary.
   */
  public boolean isSecondary() {
    return !this.primary;
  }

  @Override
  public boolean equals(final Object other) {
    // Equality uses message, detail and the primary flag only; failure and owner are not compared.
    if (! (other instanceof ReplicaMemberState)) {
      return false;
    }
    final ReplicaMemberState otherState = (ReplicaMemberState) other;
    return Objects.equals(statusMessage, otherState.statusMessage)
            && Objects.equals(statusDetail, otherState.statusDetail)
            && this.primary == otherState.primary;
  }

  @Override
  public String toString() {
    return statusMessage;
  }
}

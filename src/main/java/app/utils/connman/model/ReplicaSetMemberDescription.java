/*
 * Server description for a replica set member that also carries a status object, which takes part
 * in equality, ordering and the text form.
 */
package app.utils.connman.model;

import com.mongodb.ServerAddress;
import com.thoughtworks.xstream.XStream;

/**
 * Data container bean for a MongoDB replica set member.
 */
public class ReplicaSetMemberDescription extends ServerDescription {

  /**
   * Every constructor creates this status empty and owned by this member; callers change it
   * through getStatus.
   */
  private final ReplicaMemberState status;

  public ReplicaSetMemberDescription(String host, int port) {
    super(host, port);
    this.status = new ReplicaMemberState(this);
  }

  public ReplicaSetMemberDescription(String host) throws InvalidHostException {
    super(host);
    this.status = new ReplicaMemberState(this);
  }

  /**
   * Only host and port are taken from the given description; the status starts out empty.
   */
  public ReplicaSetMemberDescription(ServerDescription other) {
    super(other.getHost(), other.getPort());
    this.status = new ReplicaMemberState(this);
  }

  public ReplicaSetMemberDescription(ServerAddress address) {
    super(address);
    this.status = new ReplicaMemberState(this);
  }

  public ReplicaMemberState getStatus() {
    return this.status;
  }

  /**
   * Members are equal only when host and port match and the status message, detail and primary
   * flag all match as well.
   */
  @Override
  public boolean equals(final Object other) {
    if (! super.equals(other)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    if (!(other instanceof ReplicaSetMemberDescription)) {
      return false;
    }
    final ReplicaSetMemberDescription o = (ReplicaSetMemberDescription) other;
    return this.getStatus().equals(o.getStatus());
  }

  @Override
  public String toString() {
    final String memberStatus = getStatus().toString().trim();
    // A blank status adds nothing, so a member with no status prints as plain host:port.
    return super.toString() + (memberStatus.isEmpty() ? "" : " - " + memberStatus);
  }

  /**
   * A primary sorts before a secondary; members with the same role fall back to host, then port,
   * so a primary at b:1 sorts ahead of a secondary at a:1.
   */
  @Override
  public int compareTo(final Object other) {
    if (!(other instanceof ReplicaSetMemberDescription)) {
      return super.compareTo(other);
    }
    final ReplicaSetMemberDescription _other = (ReplicaSetMemberDescription) other;
    if (this.getStatus().isPrimary() == _other.getStatus().isPrimary()) {
      return super.compareTo(_other);
    }
    return this.getStatus().isPrimary() ? -1 : 1;

  }

  /**
   * Registers this class's own converter and its XML alias on the given XStream.
   */
  public static void registerAliases(final XStream xstream) {
    xstream.registerConverter(new ReplicaSetMemberDescriptionConverter());
    xstream.alias("replicaSetMemberDescription", ReplicaSetMemberDescription.class);
  }
}

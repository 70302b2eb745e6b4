package t3.eldanex.gui.hosts.embedded;

/**
 * Marks a composite that embeds a result table inside another view (a dialog or a panel) rather
 * than giving it a tab of its own; a table in such a host keeps to the width it is given.
 */
public interface EmbeddedHost {
}

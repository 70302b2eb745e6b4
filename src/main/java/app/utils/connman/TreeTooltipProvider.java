package app.utils.connman;

/**
 * Explains, as a tooltip of the connection tree, why a connection is shown the way it is, e.g.
 * why it cannot be opened here. Null for no tooltip.
 */
public interface TreeTooltipProvider {

    String getTooltip(Connection2 connection);
}

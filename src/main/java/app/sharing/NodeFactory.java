package app.sharing;

import t3.sharing.AppContext;

/**
 * Builds the node of a shared resource from its stored content (XML) and its metadata.
 */
@FunctionalInterface
public interface NodeFactory {

    ResourceNode create(String content, AppContext context);
}

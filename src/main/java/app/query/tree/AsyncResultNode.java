/*
 * Resource node whose connection load never yields null: a null result from the inherited future
 * becomes a fresh SqlConnectionInfo, while an exceptional completion passes through unchanged.
 */
package app.query.tree;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import app.share.ui.SharedItem;
import t3.veltavio.connection.SqlConnectionInfo;

public class AsyncResultNode extends ResourceNode {

    public AsyncResultNode(final SharedItem metadata, final TreeNode parent) {
        super(metadata, parent);
    }

    public AsyncResultNode(final String hash, final TreeNode parent) {
        super(hash, parent);
    }

    @Override
    public CompletableFuture loadConnectionAsync() {
        return super.loadConnectionAsync().thenApply(info -> Objects.requireNonNullElseGet(info, SqlConnectionInfo::new));
    }
}

package app.query.tree;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import app.share.ui.SharedItem;
import t3.veltavio.connection.SqlConnectionInfo;

public class AsyncResultNode extends ConnectionResourceSection {

    public AsyncResultNode(final SharedItem metadata, final Section parent) {
        super(metadata, parent);
    }

    public AsyncResultNode(final String hash, final Section parent) {
        super(hash, parent);
    }

    @Override
    public CompletableFuture loadConnectionAsync() {
        return super.loadConnectionAsync().thenApply(info -> Objects.requireNonNullElseGet(info, SqlConnectionInfo::new));
    }
}

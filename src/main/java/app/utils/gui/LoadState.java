package app.utils.gui;

import java.util.concurrent.CompletableFuture;

/**
 * Tells when a lazily loaded tree has finished its first load: {@link #completion} completes once
 * the first children load ended, whether it succeeded or failed.
 */
class LoadState {

    final CompletableFuture<Void> completion = new CompletableFuture<>();
}

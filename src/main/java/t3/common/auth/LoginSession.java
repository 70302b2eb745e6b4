package t3.common.auth;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonObject;

import t3.common.account.AccountUrls;

/**
 * One sign-in to the user account: opened on the account service, confirmed in the browser, and
 * finished with the code the browser shows. The service answers the requests; a refusal fails the
 * returned future.
 */
public class LoginSession {

    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /** Completes once the account service has accepted the sign-in. */
    public final CompletableFuture<Void> loginFuture = new CompletableFuture<>();

    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    /** Opens the session on the account service. */
    public CompletableFuture<Void> open() {
        return send("open", null);
    }

    /**
     * Finishes the sign-in with the code the browser showed. On success {@link #loginFuture}
     * completes too; a refused code leaves the session open for another try.
     */
    public CompletableFuture<Void> signInWithCode(String code) {
        return send("code", code).thenRun(() -> loginFuture.complete(null));
    }

    private CompletableFuture<Void> send(String step, String code) {
        JsonObject body = new JsonObject();
        body.addProperty("session", id);
        body.addProperty("step", step);
        if (code != null) {
            body.addProperty("code", code);
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(AccountUrls.INSTANCE.getLoginRequest()))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenAccept(response -> {
            if (response.statusCode() / 100 != 2) {
                throw new IllegalStateException("The account service refused the sign-in (" + response.statusCode() + ")");
            }
        });
    }
}

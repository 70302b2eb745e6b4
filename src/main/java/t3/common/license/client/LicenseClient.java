package t3.common.license.client;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import t3.common.lic2.Certificate3T;
import t3.common.license2.EmailVerificationStatus;
import t3.common.license2.LicenseInfo;

/**
 * Talks to the licence and account service at the address of the setting
 * {@value #URL_PROPERTY} (this machine by default): fetches the usage token, activates licence
 * keys and checks that the service can be reached.
 */
public class LicenseClient
{
	/** System property holding the address of the licence and account service. */
	public static final String URL_PROPERTY = "t3.license.url";
	/** The address of the service when the setting is not given: this machine. */
	public static final String DEFAULT_URL = "http://127.0.0.1:17481/";
	private static final int DEFAULT_TIMEOUT_MS = 30000;

	private final URI baseUri = URI.create(System.getProperty(URL_PROPERTY, DEFAULT_URL));
	/** The proxy the requests go through; null for a direct connection. */
	private final ProxySelector proxy;

	/** A client that reaches the service directly. */
	public LicenseClient()
	{
		this((ProxySelector) null);
	}

	/** A client that reaches the service through the given proxy (see ProxyConfigs). */
	public LicenseClient(ProxySelector proxy)
	{
		this.proxy = proxy;
	}

	/**
	 * Fetches this machine's usage token: a certificate and the chain that signs it.
	 */
	public LicenseInfo fetchToken(int timeoutMs) throws LicenseClientException, IOException
	{
		JsonObject answer = send("token", new JsonObject(), timeoutMs);
		Certificate3T token = Certificate3T.fromBase64Encoded(answer.get("usageToken").getAsString());
		Set<Certificate3T> chain = new HashSet<>();
		for (JsonElement cert : answer.getAsJsonArray("certificateChain"))
			chain.add(Certificate3T.fromBase64Encoded(cert.getAsString()));
		return new LicenseInfo(token, chain);
	}

	/**
	 * Activates the licence key for this machine in the holder's name.
	 */
	public void activate(String licenseKey, String firstName, String lastName) throws LicenseClientException, IOException
	{
		JsonObject request = new JsonObject();
		request.addProperty("licenseKey", licenseKey);
		request.addProperty("firstName", firstName);
		request.addProperty("lastName", lastName);
		send("activate", request, DEFAULT_TIMEOUT_MS);
	}

	/**
	 * Asks the service whether the signed-in account's e-mail address is verified.
	 */
	public EmailVerificationStatus fetchVerificationStatus() throws LicenseClientException, IOException
	{
		JsonObject answer = send("verification/status", new JsonObject(), DEFAULT_TIMEOUT_MS);
		return EmailVerificationStatus.valueOf(answer.get("status").getAsString());
	}

	/**
	 * Asks the service to send the verification e-mail to the signed-in account's address;
	 * {@code resend} asks for a new e-mail although one was sent already.
	 */
	public void requestVerification(boolean resend) throws LicenseClientException, IOException
	{
		JsonObject request = new JsonObject();
		request.addProperty("resend", resend);
		send("verification/request", request, DEFAULT_TIMEOUT_MS);
	}

	/**
	 * Asks the service whether sign-in through the given single sign-on domain is set up.
	 *
	 * @throws LicenseClientException when the service refuses the domain
	 */
	public void checkSso(String domain, int timeoutMs) throws LicenseClientException, IOException
	{
		JsonObject request = new JsonObject();
		request.addProperty("domain", domain);
		send("sso", request, timeoutMs);
	}

	/**
	 * @throws IOException when the service can't be reached within the time; any answer means it
	 *             can
	 */
	public void checkConnectivity(int timeoutMs) throws IOException
	{
		HttpRequest request = HttpRequest.newBuilder(baseUri).timeout(Duration.ofMillis(timeoutMs)).GET().build();
		try
		{
			client(timeoutMs).send(request, HttpResponse.BodyHandlers.discarding());
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted", e);
		}
	}

	private JsonObject send(String path, JsonObject body, int timeoutMs) throws LicenseClientException, IOException
	{
		HttpRequest request = HttpRequest.newBuilder(baseUri.resolve(path))
				.timeout(Duration.ofMillis(timeoutMs))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString()))
				.build();
		HttpResponse<String> response;
		try
		{
			response = client(timeoutMs).send(request, HttpResponse.BodyHandlers.ofString());
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted", e);
		}
		if (response.statusCode() / 100 != 2)
			throw new LicenseClientException(response.statusCode(), response.body());
		return JsonParser.parseString(response.body()).getAsJsonObject();
	}

	private HttpClient client(int timeoutMs)
	{
		HttpClient.Builder builder = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(timeoutMs));
		if (proxy != null)
			builder.proxy(proxy);
		return builder.build();
	}
}

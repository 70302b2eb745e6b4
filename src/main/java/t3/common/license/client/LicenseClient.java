package t3.common.license.client;

import java.io.IOException;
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

	private static HttpClient client(int timeoutMs)
	{
		return HttpClient.newBuilder().connectTimeout(Duration.ofMillis(timeoutMs)).build();
	}
}

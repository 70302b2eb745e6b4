package t3.common.license;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.pmw.tinylog.Logger;

import com.google.gson.JsonObject;

import t3.common.license.checks.DiagnosticsRunner;

/**
 * Registers the holder of an imported licence with the licence service: name, e-mail and the
 * licence. Registration is a courtesy to the vendor; when it fails the licence stays imported.
 */
public class RegistrationForm
{
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	/**
	 * @return whether the licence service took the registration
	 */
	public boolean register(String firstName, String lastName, String email, License license)
	{
		JsonObject body = new JsonObject();
		body.addProperty("firstName", firstName);
		body.addProperty("lastName", lastName);
		body.addProperty("email", email);
		body.addProperty("license", license.getDisplayInfoString());
		String url = System.getProperty(DiagnosticsRunner.LICENSE_URL_PROPERTY, DiagnosticsRunner.DEFAULT_LICENSE_URL);
		HttpRequest request = HttpRequest.newBuilder(URI.create(url + "registrations"))
				.timeout(Duration.ofSeconds(30))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString()))
				.build();
		try
		{
			HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() / 100 == 2)
			{
				return true;
			}
			Logger.warn("The licence service refused the registration ({})", response.statusCode());
		}
		catch (IOException e)
		{
			Logger.warn(e, "The licence service could not be reached to register the licence");
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return false;
	}
}

package app.common.cloud.api;

/**
 * A web service's answer: its HTTP status code and its body.
 */
public class ApiResponse {

	private final int statusCode;
	private final String body;

	public ApiResponse(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}
}

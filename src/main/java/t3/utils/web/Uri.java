package t3.utils.web;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import app.utils.ApplicationLinks;

/**
 * Builds the address of the support page, tagged with where in the program the link was followed
 * (source, medium and content of the link).
 */
public final class Uri {

    private final Map<String, String> parameters = new LinkedHashMap<>();

    private Uri() {
    }

    public static Uri builder() {
        return new Uri();
    }

    public Uri source(String source) {
        parameters.put("utm_source", source);
        return this;
    }

    public Uri medium(String medium) {
        parameters.put("utm_medium", medium);
        return this;
    }

    public Uri content(String content) {
        parameters.put("utm_content", content);
        return this;
    }

    /** The support page address with the tags as query parameters. */
    public String build() {
        String query = parameters.entrySet().stream()
            .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
            .collect(Collectors.joining("&"));
        return ApplicationLinks.SUPPORT.getUrl() + (query.isEmpty() ? "" : "?" + query);
    }
}

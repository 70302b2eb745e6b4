/*
 * Holds one analysis as public fields that a single shared Jackson mapper turns into JSON and
 * back. writeTo and readFrom are the only places the class touches a stream, and the same mapper
 * settings govern both directions.
 */
package t3.schema.analysis.dto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Saved form of a whole schema analysis: its source, dates, options and the field tree, written
 * to and read from a stream as JSON.
 */
public class NodeDto {
    /**
     * Unknown JSON properties are skipped on read, so a saved form with extra keys still loads.
     * AUTO_CLOSE_TARGET is off, so writeTo leaves the output stream open and the caller keeps
     * ownership of it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);

    public String uuid;
    public String sourcePath;
    public String name;
    public String key;
    public boolean queryBased;
    public String group;
    public Date startDate;
    public Date endDate;
    public String notes;
    public String label;
    public String inputJson;
    public String outputJson;
    public boolean saved;
    public String filter;
    public int maxDepth;
    public boolean skipEmpty;
    public boolean sorted;
    public boolean compact;
    public long duration;
    public ChartLabelHost root;

    public void writeTo(OutputStream out) throws IOException {
        MAPPER.writeValue(out, this);
    }

    public static NodeDto readFrom(InputStream in) throws IOException {
        return MAPPER.readValue(in, NodeDto.class);
    }
}

/*
 * Ties JsonOptions to a versioned converter by registering a factory for JsonOptionsCodec under
 * its TYPE_KEY.
 */
package t3.utils.export.formatoptions;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.VersionedConverter;
import app.utils.ReflectiveFieldCodec;

public class JsonOptionsRegistrar extends VersionedConverter
{
    protected JsonOptionsRegistrar()
    {
        super(JsonOptions.class);
    }

    @Override
    protected void registerCodecs(Map codecs) {
        codecs.put(JsonOptionsCodec.TYPE_KEY, (Supplier<ReflectiveFieldCodec>) JsonOptionsCodec::new);
    }
}

/*
 * Checks the Gson converter factory used with Retrofit. A map written as a request body carries a
 * JSON content type with UTF-8 and reads back through the response converter with its non-ASCII
 * value intact. The second test builds the factory over a lenient Gson and expects a body with a
 * second JSON document after the first to be refused with JsonIOException.
 */
package converter.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

import java.lang.annotation.Annotation;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import org.junit.Test;
import retrofit2.Converter;

public class GsonConverterFactoryTest {
    private final GsonConverterFactory factory = GsonConverterFactory.create(new Gson());
    /**
     * Empty annotation arrays, since the converters are asked for without any.
     */
    private final Annotation[] none = new Annotation[0];

    @Test
    public void writesJsonBodiesAndReadsThemBack() throws Exception {
        @SuppressWarnings("unchecked")
        Converter<Object, RequestBody> toBody = (Converter<Object, RequestBody>) factory.requestBodyConverter(Map.class, none, none, null);
        RequestBody body = toBody.convert(java.util.Collections.singletonMap("title", "Émile"));
        Buffer sink = new Buffer();
        body.writeTo(sink);
        assertEquals("application/json; charset=UTF-8", body.contentType().toString());

        Converter<ResponseBody, ?> fromBody = factory.responseBodyConverter(Map.class, none, null);
        // The written bytes are read back as UTF-8 and passed to the response converter, so É must
        // survive both directions of the round trip.
        Map<?, ?> read = (Map<?, ?>) fromBody.convert(ResponseBody.create(MediaType.get("application/json"), sink.readUtf8()));
        assertEquals("Émile", read.get("title"));
    }

    @Test
    public void trailingContentAfterTheDocumentIsRejected() throws Exception {
        // A lenient reader would read the first document and stop; the converter must refuse.
        Converter<ResponseBody, ?> fromBody = GsonConverterFactory.create(new GsonBuilder().setLenient().create())
                .responseBodyConverter(Map.class, none, null);
        try {
            fromBody.convert(ResponseBody.create(MediaType.get("application/json"), "{\"a\":1} {\"b\":2}"));
            fail("a second document must not be ignored");
        } catch (JsonIOException expected) {
        }
    }
}

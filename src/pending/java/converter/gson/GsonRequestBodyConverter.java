package converter.gson;

import ai.f_2;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

final class GsonRequestBodyConverter<T> implements f_2<T, RequestBody> {
    /**
     * The declared charset must match the writer charset below.
     */
    private static final MediaType MEDIA_TYPE = MediaType.c("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody a(T value) throws IOException {
        if_.f_2 buffer = new if_.f_2();
        Writer writer = new OutputStreamWriter(buffer.j0(), UTF_8);
        q9.c jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the UTF-8 writer into the buffer; reading the bytes before this could
        // produce a truncated body.
        jsonWriter.close();
        return RequestBody.create(MEDIA_TYPE, buffer.l0());
    }
}

/*
 * Reads a response body as a string in the charset the emitter reports. The buffered-body future
 * feeds this transforming future, which decodes the collected bytes. When the emitter reports no
 * charset, null is passed to readString, so the choice of charset is left to it.
 */
package http.response;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TransformFuture;

import java.nio.charset.Charset;

public class StringResponseParser {
    public Future<String> parseString(DataEmitter emitter) {
        final String charset = emitter.charset();
        TransformFuture<String, ByteBufferList> parsed = new TransformFuture<String, ByteBufferList>() {
            @Override
            protected void transform(ByteBufferList result) {
                setComplete(result.readString(charset != null ? Charset.forName(charset) : null));
            }
        };
        new BufferedBodyFetcher().fetchBody(emitter).setCallback(parsed);
        return parsed;
    }
}

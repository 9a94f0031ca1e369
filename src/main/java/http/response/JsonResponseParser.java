/*
 * Parses a response body as a JSON object. The string parser first reads the body as text, and its
 * future feeds this transforming future. A body that is not a JSON object surfaces as a
 * JSONException from transform.
 */
package http.response;

import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TransformFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser {
    public Future<JSONObject> parseJson(DataEmitter emitter) {
        TransformFuture<JSONObject, String> parsed = new TransformFuture<JSONObject, String>() {
            @Override
            protected void transform(String result) throws JSONException {
                setComplete(new JSONObject(result));
            }
        };
        new StringResponseParser().parseString(emitter).setCallback(parsed);
        return parsed;
    }
}

/*
 * Buffers a whole response body from a data emitter and hands it out through a future. Each
 * incoming chunk goes into one shared buffer. When the emitter signals its end, the future
 * completes with that buffer, or with the exception the end callback received. Cancelling the
 * future closes the emitter, which stops further data.
 */
package http.response;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.SimpleFuture;

public class BufferedBodyFetcher {
    public Future<ByteBufferList> fetchBody(final DataEmitter emitter) {
        final ByteBufferList buffer = new ByteBufferList();
        final SimpleFuture future = new SimpleFuture<ByteBufferList>() {

            @Override
            protected void cancelCleanup() {
                emitter.close();
            }
        };

        emitter.setDataCallback(new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList data) {
                // Moves the chunk's contents into the shared buffer, so data keeps piling up until
                // the end callback fires.
                data.get(buffer);
            }
        });

        emitter.setEndCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception e) {
                if (e != null) {
                    future.setComplete(e);
                    return;
                }
                try {
                    future.setComplete(buffer);
                }
                catch (Exception ex) {
                    future.setComplete(ex);
                }
            }
        });

        return future;
    }
}

package websocket;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Stand-in for the socket client that joins the interactive-book service (FavaCommandService) to
 * the embedded runtime it serves. The client itself is outside code that no registry serves; the
 * socket work is handed on to OkHttp's WebSocket. The runtime's address is not known here: the
 * system property {@code websocket.url} gives it (e.g. {@code ws://127.0.0.1:PORT/} on this
 * machine), and without it connect() fails.
 */
public class WebSocketClient {

    /** Receives each text message. */
    public interface Listener {
        void onMessage(String message);
    }

    /** Receives a socket failure. */
    public interface ErrorListener {
        void onError(String error);
    }

    /** Told once the socket has closed. */
    public interface CloseListener {
        void onSocketClosed();
    }

    private Listener messageListener;
    private ErrorListener errorListener;
    private CloseListener closeListener;
    private WebSocket socket;

    public void setMessageListener(Listener listener) {
        this.messageListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public void connect() throws IOException {
        String url = System.getProperty("websocket.url");
        if (url == null || url.isEmpty()) {
            throw new IOException("no socket address: set websocket.url");
        }
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (messageListener != null) {
                    messageListener.onMessage(text);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (errorListener != null) {
                    errorListener.onError(String.valueOf(t.getMessage()));
                }
                closed();
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                closed();
            }
        });
    }

    /** Queues the text; false when the socket is not open. */
    public boolean send(String text) {
        return socket != null && socket.send(text);
    }

    public void close() {
        if (socket != null) {
            socket.close(1000, null);
        }
    }

    private void closed() {
        socket = null;
        if (closeListener != null) {
            closeListener.onSocketClosed();
        }
    }
}

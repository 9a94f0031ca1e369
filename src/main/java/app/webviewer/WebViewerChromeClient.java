/*
 * Supplies the WebView's chrome client: page console messages go to the log, and script alert,
 * confirm and prompt calls are answered with custom dialogs instead of the default ones. Each
 * dialog parses the script's message as ';'-separated key=value pairs, reads title, message and
 * promptShowCancel from them through DialogProperty, inflates a per-type layout and settles the
 * JsResult when a button is pressed or the dialog is cancelled. The three dialog handlers return
 * true, telling the WebView that these dialogs will settle the result.
 */
package app.webviewer;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources5.StringResources;
import app.resources5.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.view.NookAlertDialog;

import java.util.LinkedHashMap;

public class WebViewerChromeClient extends WebChromeClient {
    private Activity activity;

    public WebViewerChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        Log.d("WebViewer", String.format("from js: message=%s, lineNumber=%s, sourceID=%s", message, lineNumber, sourceID));
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        new JsDialog.JsAlertDialog(activity, message, result).show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        new JsDialog.JsConfirmDialog(activity, message, result).show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JsDialog.JsPromptDialog dialog = new JsDialog.JsPromptDialog(activity, message, result);
        ((EditText) dialog.view.findViewById(ViewIds.edit_text)).setText(defaultValue);
        dialog.show();
        return true;
    }

    @Override
    public boolean onJsTimeout() {
        Log.d("WebViewer", "onJsTimeout().  Nook WebViewer has not implemented this.");
        return false;
    }

    @Override
    public void onRequestFocus(WebView view) {
        Log.d("WebViewer", "onRequestFocus()");
        super.onRequestFocus(view);
    }

    /**
     * Constant names double as keys in the parsed message, so renaming one changes which key it
     * reads.
     */
    private enum DialogProperty {
        title,
        message,
        promptShowCancel;

        public String getProperty(LinkedHashMap<String, String> properties) {
            return properties.get(name());
        }

        public boolean getPropertyAsBoolean(LinkedHashMap<String, String> properties) {
            // Absent keys give false; otherwise Boolean.parseBoolean accepts only 'true' ignoring
            // case, so 'TRUE' is true and 'yes' or '1' is false.
            return (properties.containsKey(name())
                    && Boolean.parseBoolean(properties.get(name())));
        }
    }

    private static abstract class JsDialog {
        protected Activity activity;
        /**
         * Raw map of the parsed key=value pairs; it is empty when the message has none.
         */
        protected LinkedHashMap properties;
        protected JsResult result;
        protected View view;

        protected void logDialog(String message) {
            // Logs under a fixed method label rather than the caller's name.
            Log.d("WebViewer", String.format("%s():  %s", "WebChromeClientMethod", message));
        }

        protected JsDialog(Activity activity, String message, JsResult result) {
            this.activity = activity;

            // The message holds "key=value" pairs separated by ';'.
            this.properties = new LinkedHashMap();
            // Example: 'title=Hi;message=a=b' gives title 'Hi' and message 'a=b', since only the
            // first '=' splits. Pieces without '=' are dropped, so a plain 'hello' yields no
            // entries and the title and message lookups return null; a repeated key keeps its last
            // value.
            for (String keyValPair : message.split(";")) {
                String[] splits = keyValPair.split("=", 2);
                if (splits.length == 2) {
                    String key = splits[0];
                    String value = splits[1];
                    this.properties.put(key, value);
                }
            }

            this.result = result;
            // getLayoutId is called during construction, before subclass fields are set, so
            // implementations must return a constant.
            view = View.inflate(activity, getLayoutId(), null);
        }

        protected abstract void configureDialog(NookAlertDialog.Builder builder);

        protected abstract int getLayoutId();

        public void show() {
            logDialog("Nook WebViewer bringing up Android AlertDialog");
            NookAlertDialog.Builder builder = new NookAlertDialog.Builder(activity);
            builder.setCustomView(view);

            ((TextView) view.findViewById(ViewIds.message)).setText(DialogProperty.message.getProperty(properties));
            builder.setTitle4(DialogProperty.title.getProperty(properties));
            // Back or a touch outside cancels the dialog; the page's script waits for an answer.
            builder.setOnCancelListener(di -> result.cancel());

            // Subclasses add their buttons after the shared title, message and cancel handling are
            // in place.
            configureDialog(builder);

            builder.create().show();
        }

        private static class JsAlertDialog extends JsDialog {
            @Override
            protected int getLayoutId() {
                return LayoutIds.javascript_dialog_alert;
            }

            private void onPositiveClick(DialogInterface dialog, int which) {
                result.confirm();
                logDialog("onClick positive");
            }

            @Override
            protected void configureDialog(NookAlertDialog.Builder builder) {
                // The single button confirms the result, letting the page's alert() call return.
                builder.setNegativeButton("OK", (di, i) -> onPositiveClick(di, i));
            }

            private JsAlertDialog(Activity activity, String message, JsResult result) {
                super(activity, message, result);
            }
        }

        private static class JsConfirmDialog extends JsDialog {
            private void onPositiveClick(DialogInterface dialog, int which) {
                logDialog("onClick positive");
                result.confirm();
            }

            private void onNegativeClick(DialogInterface dialog, int which) {
                logDialog("onClick negative");
                result.cancel();
            }

            @Override
            protected int getLayoutId() {
                return LayoutIds.javascript_dialog_confirm;
            }

            @Override
            protected void configureDialog(NookAlertDialog.Builder builder) {
                // OK confirms, so confirm() returns true in the page; Cancel cancels it, so
                // confirm() returns false.
                builder.setNegativeButton("OK", ((di, i) -> onPositiveClick(di, i)));
                builder.setPositiveButton("Cancel", (di, i) -> onNegativeClick(di, i));
            }

            private JsConfirmDialog(Activity activity, String message, JsResult result) {
                super(activity, message, result);
            }
        }

        private static class JsPromptDialog extends JsDialog {
            /**
             * The typed text becomes the value returned by the page's prompt() call; cancelling
             * instead returns null.
             */
            private void onPositiveClick(DialogInterface dialog, int which) {
                ((JsPromptResult) result).confirm(((EditText) view.findViewById(ViewIds.edit_text)).getText().toString());
                logDialog("onClick() positive");
            }

            private void onNegativeClick(DialogInterface dialog, int which) {
                result.cancel();
                logDialog("onClick() negative");
            }

            @Override
            protected int getLayoutId() {
                return LayoutIds.javascript_dialog_prompt;
            }

            @Override
            protected void configureDialog(NookAlertDialog.Builder builder) {
                builder.setNegativeButton(StringResources.button_ok, ((di, i) -> onPositiveClick(di, i)));
                // The Cancel button appears only when the message sets promptShowCancel to true;
                // backing out still cancels through the shared listener.
                if (DialogProperty.promptShowCancel.getPropertyAsBoolean(properties)) {
                    builder.setPositiveButton(StringResources.button_cancel, ((di, i) -> onNegativeClick(di, i)));
                }
            }

            private JsPromptDialog(Activity activity, String message, JsResult result) {
                super(activity, message, result);
            }
        }
    }

}

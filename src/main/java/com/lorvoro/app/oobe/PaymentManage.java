/*
 * Shows a payment page in a web viewer and obtains its URL first when the activity has no URI.
 * Without a URI, onCreate starts the subclass's retriever activity for a result. onActivityResult
 * then parses the returned protobuf bytes, stores the target URL, sets the content layout and
 * loads the page. With a URI, that URI becomes the payment URL directly. reloadPage goes through
 * showPaymentPage, so each reload sets the layout again before loading.
 */
package com.lorvoro.app.oobe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.bn.gpb.account.GpbAccount;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;
import app.webviewer.DefaultJavaScriptInterface;
import com.lorvoro.webviewer.NetworkResolvingWebViewer;

abstract public class PaymentManage extends NetworkResolvingWebViewer {

    private static final int REQUEST_CODE_PAYMENT_URL = 800;

    private String paymentUrl;

    protected abstract Class getRetrieverActivityClass();

    protected abstract int getContentLayout();

    @Override
    protected abstract void onGenericLoadError();

    @Override
    protected void reloadPage() {
        showPaymentPage();
    }

    @Override
    protected void setupJavascriptInterface(WebView webView) {
        webView.addJavascriptInterface(new DefaultJavaScriptInterface(this, webView) {
        }, DefaultJavaScriptInterface.getPrefix());
    }

    @Override
    protected int getLayoutResId() {
        // Without a URI this returns 0, and the layout is set later by showPaymentPage once the
        // URL arrives.
        return hasUri() ? getContentLayout() : 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PAYMENT_URL) {

            if (resultCode == Activity.RESULT_OK) {

                // A parse failure, or any result other than OK or 2, ends in onGenericLoadError;
                // result 2 closes the activity without loading a page.
                try {
                    onPaymentUrlReceived(
                            GpbAccount.PaymentUrlResponseV1.parseFrom(data.getByteArrayExtra("payment_url_response")));
                } catch (InvalidProtocolBufferException ex) {
                    Log.e("WebViewer", "onActivityResult", ex);
                    onGenericLoadError();
                }

            } else if (resultCode == 2) {

                finishPayment();

            } else {

                onGenericLoadError();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (!hasUri()) {
            launchUrlRetriever();
        } else {
            paymentUrl = getUri();
        }
    }

    private void finishPayment() {
        finish();
    }

    private void onPaymentUrlReceived(GpbAccount.PaymentUrlResponseV1 response) {

        paymentUrl = response.getTargetUrl();
        showPaymentPage();
    }

    private void launchUrlRetriever() {

        Intent launcher = new Intent(this, getRetrieverActivityClass());
        launcher.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(launcher, REQUEST_CODE_PAYMENT_URL);
    }

    private void showPaymentPage() {

        setContentView(getContentLayout());
        loadUrl(paymentUrl);
    }
}

/*
 * Handles the single action "buyNow". It reads the ISBN from args index 0, puts it as the "ean"
 * extra on an explicit intent for BuyNowReceiver, sends it through a helper and returns true. Any
 * other action throws, and release holds nothing to free.
 */
package modules;

import android.content.Context;
import android.content.Intent;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.fava.receivers.BuyNowReceiver;

import org.json.JSONArray;

public class BuyNowModule {

    private Context context;

    public BuyNowModule(Context context) {
        this.context = context;
    }

    private boolean sendBuyNow(String isbn) {
        Intent intent = new Intent(context, BuyNowReceiver.class);
        Log.d("SampleBookModule", "buyNow: " + isbn);
        intent.putExtra("ean", isbn);
        IntentUtils.sendIntent(context, intent);
        return true;
    }

    public Object invoke(String action, JSONArray args) throws Exception {
        if (action.equals("buyNow")) {
            return sendBuyNow(args.getString(0));
        } else {
            throw new Exception("Invalid method name " + action);
        }
    }

    public void release() {

    }
}

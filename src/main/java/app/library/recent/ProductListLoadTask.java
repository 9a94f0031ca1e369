/*
 * Loads two product lists off the main thread and posts them to a LiveData as one outer list.
 * Index 0 holds the shelf items for tabType, or an empty list until the initial sync has
 * completed; index 1 always holds the recent purchases. Observers receive the lists through
 * postValue, not through onPostExecute.
 */
package app.library.recent;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import app.shelf.ActiveShelfItemManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.NookSystemUtils;

import java.util.ArrayList;

public class ProductListLoadTask extends AsyncTask<Void, Void, ArrayList<ArrayList< ProductModel >>> {

    private final ActiveShelfItemManager repository;
    private final MutableLiveData liveData;
    private final int tabType;

    public ProductListLoadTask(ActiveShelfItemManager repository, MutableLiveData<ArrayList<ArrayList<ProductModel>>> liveData, int tabType) {
        this.repository = repository;
        this.liveData = liveData;
        this.tabType = tabType;
    }

    @Override
    protected ArrayList<ArrayList< ProductModel >> doInBackground(Void... unused) {
        ArrayList<ArrayList<ProductModel >> lists = new ArrayList<>();
        if (NookSystemUtils.isInitialSyncCompleted(NookApplication.getContext())) {
            lists.add(repository.loadShelfItems(tabType));
        } else {
            // The empty placeholder keeps recent purchases at index 1 even before the initial
            // sync.
            lists.add(new ArrayList<>());
        }
        lists.add((ArrayList<ProductModel>) repository.getRecentPurchased());
        // postValue may be called from this background thread and delivers the value to observers
        // on the main thread.
        liveData.postValue(lists);
        return null;
    }

    @Override
    protected void onCancelled(ArrayList<ArrayList< ProductModel >> arrayLists) {
        super.onCancelled(arrayLists);
        if (arrayLists != null)
            arrayLists.clear();
    }
}

/*
 * Sends a quick-search request for the keyword held in a SearchParams and parses the reply into a
 * QuickSearchResultV1. createRequest normalizes the keyword, caps the result count and tags the
 * request with the current profile's type, which it reads through the context's content resolver.
 * parseResponse then decodes the returned bytes.
 */
package app.cloud.tasks;

import android.content.Context;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.search.GpbSearch;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;

import app.cloud2.CloudRequestExecutor;
import app.cursor.SearchParams;
import app.entitlements.ProfileManager;

public abstract class QuickSearchTask extends CloudRequestExecutor<GpbSearch.QuickSearchResultV1>{

    private SearchParams profile;
    private Context context;

    protected QuickSearchTask(BnCloudRequestClient client, SearchParams profile, Context cntx ) {
        super(client);
        this.profile = profile;
        this.context = cntx;
    }

    @Override
    protected BnCloudRequest createRequest()
    {
        // A null keyword becomes an empty string, so the request always carries search text; that
        // text is then lower-cased.
        String searchText = profile.getKeyword();
        if (searchText == null)
        {
            searchText = "";
        }
        searchText = searchText.toLowerCase();
        final int DEFAULT_QUICKSEARCH_LIMIT = 20;
        // A limit of zero or less keeps the default of 20, and a positive limit is capped at 20,
        // so 5 gives 5 and 50 gives 20.
        int requestLimit = DEFAULT_QUICKSEARCH_LIMIT;
        int limit = profile.getLimit();
        if (limit > 0) {
            // make sure we don't exceed the limit
            requestLimit = Math.min(limit, DEFAULT_QUICKSEARCH_LIMIT);
        }
        // The profile is read on each request, so its type reflects whichever profile is current
        // when the request is built.
        ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());

        Log.d("QuickSearchExecutor", profileInfo.getProfileId() + "  " + profileInfo.getType() + "  " + profileInfo.getFirstName());

        GpbSearch.QuickSearchV1 request = GpbSearch.QuickSearchV1.newBuilder()
            .setSearchText(searchText)
            .setLimit(requestLimit)
            .setProfileType(profileInfo.getType())
            .build();

        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "QuickSearch", "1",
                request.toByteArray(), 20L,
                BnCloudRequest.RequestPriority.DEFAULT);
    }

    @Override
    protected GpbSearch.QuickSearchResultV1 parseResponse(byte[] response) throws InvalidProtocolBufferException
    {
        return GpbSearch.QuickSearchResultV1.parseFrom(response);
    }

}

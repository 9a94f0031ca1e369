package cloudserver;

import static com.lorvoro.lib.shop.ShopAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import app.auth.SessionKeyRequest;
import app.cloud.tasks.AbstractSearchResultsTask;
import app.cloud.tasks.BarcodeSearchTask;
import app.cloud2.FailureResult;
import app.cursor.SearchParams;
import app.resources4.ViewIds;
import app.shop.product.RelatedProductsTask;
import auth.AuthResponse;
import auth.AuthenticationManager;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.personalization.PnR;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.search.v2.GpbSearch;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.oobe.recovery.OForgotPasswordOptions;
import com.lorvoro.app.oobe.recovery.OResetBySecurityQuestion;
import com.lorvoro.app.oobe.recovery.ORetrievePasswordRestrictions;
import com.lorvoro.app.oobe.recovery.ORetrieveSecurityQuestions;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.NookAlertDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs that the cloud stand-in answers, each run through the app's own requests (its screens,
 * tasks and sync) over the cloud request service to the stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    private static final String EMAIL = "ann@example.org";

    private CloudServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ShopAccount.startCloud(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Registers the device and signs up (security question 1, answered "blue"), as the sign-in flow does. */
    private AuthenticationManager signUp() throws Exception {
        AuthenticationManager auth = AuthenticationManager.create(app);
        auth.setEndpoint("US");
        AtomicReference<AuthResponse> registered = new AtomicReference<>();
        auth.register(registered::set);
        await(() -> registered.get() != null);
        assertTrue(registered.get().toString(), registered.get().isSuccess());
        AtomicReference<AuthResponse> created = new AtomicReference<>();
        auth.login(created::set, "Ann", "Lee", EMAIL, "Secret12", 1, "blue");
        await(() -> created.get() != null);
        assertTrue(created.get().toString(), created.get().isSuccess());
        return auth;
    }

    private BnCloudRequestClient client() throws Exception {
        AtomicReference<BnCloudRequestClient> client = new AtomicReference<>();
        BnCloudRequestClient.connect(app, new BnCloudRequestClient.ServiceListener() {
            @Override
            public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient connected) {
                client.set(connected);
            }

            @Override
            public void onServiceDisconnectedBnCloudRequestSvc() {
            }
        });
        await(() -> client.get() != null);
        return client.get();
    }

    @Test
    public void signUpListsTheQuestionsAndThePasswordRuleAndCreatesTheAccount() throws Exception {
        ActivityController<ORetrieveSecurityQuestions> questions = Robolectric.buildActivity(ORetrieveSecurityQuestions.class).setup();
        await(() -> questions.get().isFinishing());
        assertEquals("What is your favourite colour?", OobeManager.getInstance().getSelectedItems()[0].question);
        ActivityController<ORetrievePasswordRestrictions> rule = Robolectric.buildActivity(ORetrievePasswordRestrictions.class).setup();
        await(() -> rule.get().isFinishing());
        assertEquals(CloudServer.PASSWORD_PATTERN, OobeManager.getInstance().getRestrictions().value);

        signUp();
    }

    @Test
    public void recoverySendsTheResetEmailAndTheRightAnswerSetsTheNewPassword() throws Exception {
        signUp();
        assertTrue(DeviceManager.clearAccountUserData(app));
        ActivityController<ORetrievePasswordRestrictions> rule = Robolectric.buildActivity(ORetrievePasswordRestrictions.class).setup();
        await(() -> rule.get().isFinishing());
        ActivityController<OForgotPasswordOptions> options = Robolectric.buildActivity(OForgotPasswordOptions.class,
                new Intent().putExtra("email", EMAIL)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        options.get().findViewById(ViewIds.reset_by_email_button).performClick();
        await(() -> "EMAIL_SENT".equals(AnalyticsManager.getSigninData().forgotPasswordStatus));

        ActivityController<OResetBySecurityQuestion> reset = Robolectric.buildActivity(OResetBySecurityQuestion.class,
                new Intent().putExtra("email", EMAIL)).setup();
        ViewGroup form = (ViewGroup) ((ViewGroup) reset.get().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("green");
        ((EditText) form.getChildAt(2)).setText("Newpass34");
        ((EditText) form.getChildAt(3)).setText("Newpass34");
        form.getChildAt(4).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof NookAlertDialog);
        assertFalse(reset.get().isFinishing());
        ((EditText) form.getChildAt(1)).setText(" Blue ");
        form.getChildAt(4).performClick();
        await(() -> reset.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset.get()).getResultCode());

        AtomicReference<AuthResponse> signedIn = new AtomicReference<>();
        AuthenticationManager.create(app).resetPassword(signedIn::set, EMAIL, "Newpass34");
        await(() -> signedIn.get() != null);
        assertTrue(signedIn.get().toString(), signedIn.get().isSuccess());
    }

    /** A search of the shop's search results task (as its list controller runs it): the cursor it ends with. */
    private Cursor search(BnCloudRequestClient client, String words) throws Exception {
        SearchParams query = new SearchParams(SearchParams.SearchType.Search);
        query.setKeyword(words);
        query.setLimit(10);
        AtomicReference<Cursor> results = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        new AbstractSearchResultsTask(app.getContentResolver(), client, query, null) {
            @Override
            protected void onResults(Cursor cursor) {
                results.set(cursor);
                done.set(true);
            }

            @Override
            protected void onError(FailureResult result) {
                done.set(true);
            }

            @Override
            protected void onRemoteDone() {
            }
        }.execute();
        await(done::get);
        return results.get();
    }

    @Test
    public void shopSearchAndBarcodeFindTheProductsTheStandInHolds() throws Exception {
        server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000101").addTitles("The Winter Garden")
                .addContributors(com.bn.gpb.productinfo.ProductInfo.ContributorV1.newBuilder().setFirstName("Mara")
                        .setLastName("Quill")).setProductType(com.bn.gpb.productinfo.ProductInfo.ProductTypeV1.EBOOKONLY)
                .build(), null);
        signUp();
        BnCloudRequestClient client = client();

        Cursor found = search(client, "garden quill");
        assertEquals(1, found.getCount());
        assertTrue(found.moveToFirst());
        assertEquals("The Winter Garden", found.getString(found.getColumnIndex("title")));
        assertNull(search(client, "summer"));

        SearchParams scanned = new SearchParams(SearchParams.SearchType.Search);
        scanned.setKeyword("barcode_9780000000101");
        AtomicReference<Cursor> results = new AtomicReference<>();
        new BarcodeSearchTask(app.getContentResolver(), client, scanned) {
            @Override
            protected void onResults(Cursor cursor) {
                results.set(cursor);
            }

            @Override
            protected void onError(FailureResult result) {
            }

            @Override
            protected void onRemoteDone() {
            }
        }.execute();
        await(() -> results.get() != null);
        assertEquals(1, results.get().getCount());
    }

    private static ProductInfo.ProductV2 book(String ean, String title, String author) {
        return ProductInfo.ProductV2.newBuilder().setEan(ean).addTitles(title)
                .addContributors(com.bn.gpb.productinfo.ProductInfo.ContributorV1.newBuilder().setLastName(author))
                .setProductType(com.bn.gpb.productinfo.ProductInfo.ProductTypeV1.EBOOKONLY).build();
    }

    @Test
    public void theDetailsRelatedTitlesListTheAuthorsOtherBooksThenOthersOfTheirType() throws Exception {
        server.addProduct(book("9780000000101", "The Winter Garden", "Quill"), null);
        server.addProduct(book("9780000000102", "Night Trains", "Rook"), null);
        server.addProduct(book("9780000000103", "The Summer House", "Quill"), null);
        signUp();
        AtomicReference<Object> related = new AtomicReference<>();
        new RelatedProductsTask(client(), "9780000000101", 10) {
            @Override
            protected void handleResponse(PnR.GetRelatedProductsResponseV1 response) {
                related.set(response);
            }

            @Override
            protected void handleError(FailureResult failure) {
                related.set(failure);
            }
        }.execute5();
        await(() -> related.get() != null);
        List<GpbSearch.ListDetailsProducts> lists = ((PnR.GetRelatedProductsResponseV1) related.get()).getProductListList();
        assertEquals(2, lists.size());
        assertEquals("More by Quill", lists.get(0).getDescription());
        assertEquals("The Summer House", lists.get(0).getProduct(0).getTitles(0));
        assertEquals(1, lists.get(0).getProductCount());
        assertEquals("Night Trains", lists.get(1).getProduct(0).getTitles(0));
        assertEquals(1, lists.get(1).getProductCount());
    }

    private String sessionKey(BnCloudRequestClient client) throws Exception {
        AtomicReference<String> key = new AtomicReference<>();
        new SessionKeyRequest(app, client, new SessionKeyRequest.Callback() {
            @Override
            public void onSessionKey(String issued) {
                key.set(issued);
            }

            @Override
            public void onError(FailureResult failure) {
                key.set("failed: " + failure);
            }
        }).execute5();
        await(() -> key.get() != null);
        return key.get();
    }

    @Test
    public void theListeningSessionKeyHoldsUntilItsExpiry() throws Exception {
        signUp();
        BnCloudRequestClient client = client();
        String key = sessionKey(client);
        assertFalse(key, key.startsWith("failed"));
        long expiry = Long.parseLong(DeviceManager.getSessionExpiry(app));
        assertTrue(expiry > System.currentTimeMillis());
        assertEquals(key, sessionKey(client));
    }
}

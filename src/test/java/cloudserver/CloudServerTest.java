/*
 * Tests an in-process HTTP server by posting protobuf envelopes to it and reading envelope
 * replies. Each test gets a new server, started before it and stopped after it. The post helper
 * wraps a payload in an EnvelopeRequestV1 and sends the command twice, as the envelope's command
 * and as a Bn-Command header. It requires HTTP 200 and returns the parsed EnvelopeResponseV1, so
 * each test parses the payload as the type it expects. One test chains account creation into two
 * authenticated sync calls, and the other sends credentials the server never issued.
 */
package cloudserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.account.GpbAccount;
import com.bn.gpb.envelope.Envelope;
import com.bn.gpb.sync.SyncGPB;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the cloud stand-in over HTTP with envelopes framed as com.bn.cloud.CloudMarshaller frames them. */
public class CloudServerTest {

    private CloudServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so tests do not clash over a fixed one;
        // server.url() is read only after start.
        server = new CloudServer(0);
        server.start();
    }

    @After
    public void stop() {
        // JUnit runs @After even when an assertion fails, so a failed test leaves no server
        // running.
        server.stop();
    }

    private Envelope.EnvelopeResponseV1 post(String command, int version, MessageLite payload,
                                             Envelope.AuthRequestV1 auth) throws Exception {
        Envelope.EnvelopeRequestV1.Builder envelope = Envelope.EnvelopeRequestV1.newBuilder().setCommand(command)
                .setVersion(version).setPayload(payload.toByteString()).setDeviceVersion("1.0");
        // Auth is optional: account creation passes null because no tokens exist yet, and the sync
        // calls pass the tokens from that creation's reply.
        if (auth != null) {
            envelope.setAuth(auth);
        }
        byte[] body = envelope.build().toByteArray();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Bn-Command", command);
        // Fixed-length streaming sends a Content-Length of body.length instead of chunked
        // encoding, so exactly that many bytes must be written below.
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // Refusals also come back as 200 with an error inside the envelope, as the last test
        // shows; any other status fails here before parsing.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return Envelope.EnvelopeResponseV1.parseFrom(in);
        }
    }

    @Test
    public void annotationSyncedByOneRequestIsListedByTheNext() throws Exception {
        GpbAccount.CreateAccountRequestV1 create = GpbAccount.CreateAccountRequestV1.newBuilder()
                .setAccount(GpbCommons.AccountV1.newBuilder().setEmail("reader@example.org").setFirstName("Ann").setLastName("Lee"))
                .setDevice(GpbCommons.DeviceV1.newBuilder().setSerialNum("S1")).setPassword("secret")
                .setSecurityQuestionId(1).setSecurityAnswer("blue").build();
        GpbAccount.CreateAccountResponseV1 account =
                GpbAccount.CreateAccountResponseV1.parseFrom(post("EndpointCreateAccount", 1, create, null).getPayload());
        // The device check pairs serial S1, the serial registered at creation, with the first
        // partner token; the account check pairs the new account id with the account token, for
        // profile 1.
        Envelope.AuthRequestV1 auth = Envelope.AuthRequestV1.newBuilder()
                .setDeviceCheck(Envelope.DeviceCheckV1.newBuilder().setDeviceId("S1").setToken(account.getPartnerToken(0).getToken()))
                .setAccountCheck(Envelope.AccountCheckV1.newBuilder().setAccountId(account.getAccount().getAccountid())
                        .setToken(account.getAccountToken().getToken()).setProfileId(1)).build();

        ByteString note = SyncGPB.AnnotationV1.newBuilder().setEan("9780000000001").setNote("a note").build().toByteString();
        // The same category with anchor 0 is sent in both requests, the add and the listing that
        // follows.
        SyncGPB.SyncCategory annotations = SyncGPB.SyncCategory.newBuilder()
                .setCategoryType(SyncGPB.SyncCategoryType.ANNOTATION).setLastAnchor(0).build();
        SyncGPB.SyncRequestV1 add = SyncGPB.SyncRequestV1.newBuilder().addCategory(annotations)
                .addItems(SyncGPB.SyncItem.newBuilder().setLuid("7").setAction(SyncGPB.SyncAction.ADD)
                        .setCategoryType(SyncGPB.SyncCategoryType.ANNOTATION).setData(note)).build();
        SyncGPB.SyncResponseV1 added = SyncGPB.SyncResponseV1.parseFrom(post("sync", 5, add, auth).getPayload());
        assertEquals(SyncGPB.SyncStatus.SUCCESS_STATUS, added.getAcks(0).getStatus());
        assertEquals("7", added.getAcks(0).getLuid());

        // This request has a category but no items, so it only asks for what the category holds.
        SyncGPB.SyncRequestV1 list = SyncGPB.SyncRequestV1.newBuilder().addCategory(annotations).build();
        SyncGPB.SyncResponseV1 listed = SyncGPB.SyncResponseV1.parseFrom(post("sync", 5, list, auth).getPayload());
        assertEquals(1, listed.getItemsCount());
        assertEquals(added.getAcks(0).getGuid(), listed.getItems(0).getGuid());
        assertEquals(note, listed.getItems(0).getData());
        // The listed category comes back with its anchor moved to the add's mod time.
        assertEquals(added.getAcks(0).getModTime(), listed.getCategory(0).getLastAnchor());
    }

    @Test
    public void syncFromAnUnregisteredDeviceIsRefused() throws Exception {
        // Serial S9 was never registered with this fresh server, and both tokens are made up.
        Envelope.AuthRequestV1 auth = Envelope.AuthRequestV1.newBuilder()
                .setDeviceCheck(Envelope.DeviceCheckV1.newBuilder().setDeviceId("S9").setToken("forged"))
                .setAccountCheck(Envelope.AccountCheckV1.newBuilder().setAccountId(1).setToken("forged").setProfileId(1)).build();
        Envelope.EnvelopeResponseV1 response = post("sync", 5, SyncGPB.SyncRequestV1.newBuilder().build(), auth);
        assertTrue(response.hasError());
        assertFalse(response.hasPayload());
        // The refusal carries error code AD1007 and no payload, yet it still passed post's 200
        // check.
        assertEquals("AD1007", response.getError().getErrorCode());
    }
}

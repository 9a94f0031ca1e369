/*
 * Checks that the generated protobuf classes keep sync data intact through encoding and parsing.
 * Messages nest as bytes: a ReadPositionV1 becomes a SyncItem's data, the SyncRequestV1 becomes
 * the envelope's payload, and each layer must be parsed again with the right type. The tests also
 * cover field presence, skipped unknown fields, a missing optional count, the v2 lend info, and
 * truncated input.
 */
package com.bn.gpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bn.gpb.envelope.Envelope;
import com.bn.gpb.sync.SyncGPB;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.Test;

/**
 * A sync request as the cloud code sends it: a read position wrapped in a SyncItem, the items in a
 * SyncRequestV1, and that request as the payload of the envelope (as CloudMarshaller builds it).
 */
public class SyncEnvelopeRoundTripTest {

    @Test
    public void syncRequestSurvivesTheEnvelopeRoundTrip() throws Exception {
        SyncGPB.ReadPositionV1 position = SyncGPB.ReadPositionV1.newBuilder()
                .setEan("9780000000001").setFileVersion(3).setLastUpdated(1700000000000L).build();
        // Data is untyped bytes, so a reader must use the category type to choose ReadPositionV1
        // when parsing it.
        SyncGPB.SyncItem.Builder item = SyncGPB.SyncItem.newBuilder()
                .setLuid("42").setData(position.toByteString())
                .setCategoryType(SyncGPB.SyncCategoryType.READPOSITION).setAction(SyncGPB.SyncAction.UPDATE);
        SyncGPB.SyncRequestV1 request = SyncGPB.SyncRequestV1.newBuilder().addItems(item).build();

        GpbCommons.LocaleV1.Builder locale = GpbCommons.LocaleV1.newBuilder().setLanguage("en").setCountry("US");
        // ByteString.copyFrom(request.toByteArray()) holds the same bytes that toByteString would
        // give.
        byte[] wire = Envelope.EnvelopeRequestV1.newBuilder()
                .setCommand("Sync").setVersion(1).setPayload(ByteString.copyFrom(request.toByteArray()))
                .setUserLocale(locale.build()).build().toByteArray();

        Envelope.EnvelopeRequestV1 envelope = Envelope.EnvelopeRequestV1.parseFrom(wire);
        assertEquals("Sync", envelope.getCommand());
        assertEquals("US", envelope.getUserLocale().getCountry());
        // The payload is itself a serialized message; parsing it with a type other than
        // SyncRequestV1 would give wrong fields or throw InvalidProtocolBufferException.
        SyncGPB.SyncRequestV1 parsed = SyncGPB.SyncRequestV1.parseFrom(envelope.getPayload());
        assertEquals(1, parsed.getItemsCount());
        SyncGPB.SyncItem parsedItem = parsed.getItems(0);
        assertEquals("42", parsedItem.getLuid());
        assertEquals(SyncGPB.SyncCategoryType.READPOSITION, parsedItem.getCategoryType());
        assertEquals(SyncGPB.SyncAction.UPDATE, parsedItem.getAction());
        SyncGPB.ReadPositionV1 parsedPosition = SyncGPB.ReadPositionV1.parseFrom(parsedItem.getData());
        assertEquals("9780000000001", parsedPosition.getEan());
        assertEquals(3, parsedPosition.getFileVersion());
        assertEquals(1700000000000L, parsedPosition.getLastUpdated());
    }

    @Test
    public void unsetFieldsStayUnsetAndUnknownFieldsAreSkipped() throws Exception {
        // The has-methods report presence, so after a round trip a data field that was never set
        // differs from one set to empty bytes.
        SyncGPB.SyncItem bare = SyncGPB.SyncItem.parseFrom(SyncGPB.SyncItem.newBuilder().setLuid("7").build().toByteArray());
        assertTrue(bare.hasLuid());
        assertFalse(bare.hasData());
        // A newer server's field (number 15, varint) in front of a known one is skipped.
        byte[] withUnknown = {(byte) 0x78, 0x05, 0x0a, 0x01, '9'};
        SyncGPB.SyncAck ack = SyncGPB.SyncAck.parseFrom(withUnknown);
        assertEquals("9", ack.getGuid());
    }

    @Test
    public void anUpdateCheckAnswerWithoutItsOptionalCountParses() throws Exception {
        // The optional update count is left unset on purpose.
        byte[] wire = com.bn.gpb.extras.Extras.CheckForUpdateResponseV1.newBuilder()
                .addItems(SyncGPB.SyncItem.newBuilder().setLuid("7")).build().toByteArray();
        com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 parsed = com.bn.gpb.extras.Extras.CheckForUpdateResponseV1.parseFrom(wire);
        assertFalse(parsed.hasUpdateCount());
        assertEquals("7", parsed.getItems(0).getLuid());
    }

    @Test
    public void lendInfoOfALibraryItemStateSurvivesTheRoundTrip() throws Exception {
        // The v2 lend info uses the LendPartyType enum from the v1 SyncGPB classes, so both
        // versions share one enum.
        com.bn.gpb.sync.v2.SyncGPB.LendInfoV1 lend = com.bn.gpb.sync.v2.SyncGPB.LendInfoV1.newBuilder()
                .setType(SyncGPB.LendPartyType.LENDEE).setLendId("L-1").setMessage("Enjoy")
                .setStarted(1700000000000L).setUser("ann").setExpires(1701000000000L).build();
        byte[] wire = com.bn.gpb.sync.v2.SyncGPB.LibraryItemStateV2.newBuilder().setInfo(lend).build().toByteArray();

        com.bn.gpb.sync.v2.SyncGPB.LibraryItemStateV2 state = com.bn.gpb.sync.v2.SyncGPB.LibraryItemStateV2.parseFrom(wire);
        assertTrue(state.hasInfo());
        com.bn.gpb.sync.v2.SyncGPB.LendInfoV1 parsed = state.getInfo();
        assertEquals(SyncGPB.LendPartyType.LENDEE, parsed.getType());
        assertEquals("L-1", parsed.getLendId());
        assertEquals("Enjoy", parsed.getMessage());
        assertEquals(1700000000000L, parsed.getStarted());
        assertEquals("ann", parsed.getUser());
        assertEquals(1701000000000L, parsed.getExpires());
        // An empty byte array parses as a valid message with every field unset.
        assertFalse(com.bn.gpb.sync.v2.SyncGPB.LibraryItemStateV2.parseFrom(new byte[0]).hasInfo());
    }

    @Test(expected = InvalidProtocolBufferException.class)
    public void truncatedInputIsRejected() throws Exception {
        byte[] whole = SyncGPB.SyncItem.newBuilder().setLuid("123456").build().toByteArray();
        // The luid "123456" encodes as a tag byte, a length byte of 6 and six characters, 8 bytes
        // in all. Cutting 2 leaves 6 bytes, where the length still promises 6 but only 4 follow,
        // so parsing throws.
        byte[] cut = new byte[whole.length - 2];
        System.arraycopy(whole, 0, cut, 0, cut.length);
        SyncGPB.SyncItem.parseFrom(cut);
    }
}

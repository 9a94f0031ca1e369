/*
 * Holds the fields of a cloud request that is queued for later sending, and converts it to and
 * from a compact binary record with DataOutputStream/DataInputStream. serialize and deserialize
 * must read and write the same fields in the same order. toRequest turns a stored record back into
 * a BnCloudRequest that can be executed.
 */
package com.bn.cloud;

import debug.DebugConfig;
import com.bn.cloud.BnCloudRequest.PayloadFormat;
import com.bn.cloud.BnCloudRequest.RequestPriority;
import com.bn.nook.cloud.iface.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class FnfRequest implements Serializable {
    private static final boolean debug = DebugConfig.enabled;
    private static final String TAG = "BnCloudRequest-FnF";
    /**
     * The getters show the mapping of RequestParams fields: type is the protocol, encoding the
     * priority, timestamp the timeout and body the payload.
     */
    private RequestParams data;

    public FnfRequest(BnCloudRequest request) {
        this.data = new RequestParams(request.getFormat(), request.getCommand(), request.getVersion(), request.getMessage(), request.getTimeout(), request.getPriority());
    }

    public FnfRequest(PayloadFormat protocol, String command, String version, byte[] message, long timeout, RequestPriority priority) {
        this.data = new RequestParams(protocol, command, version, message, timeout, priority);
    }

    // Layout: protocol ordinal, command, version, timeout, priority ordinal, payload length, payload
    public static byte[] serialize(FnfRequest r) {
        // Stays null if writing fails. For example, writeUTF throws UTFDataFormatException for a
        // command or version whose encoded form exceeds 65535 bytes; that is caught and logged,
        // and null is returned.
        byte[] result = null;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bao);
            // Enum ordinals are stored, not names. Reordering the constants of PayloadFormat or
            // RequestPriority would change how records that are already stored get read.
            dout.writeInt(r.getProtocol().ordinal());
            dout.writeUTF(r.getCommand());
            dout.writeUTF(r.getVersion());
            dout.writeLong(r.getTimeout());
            dout.writeInt(r.getPriority().ordinal());
            byte[] buffer = r.getPayload();
            // The length prefix lets deserialize allocate an exact buffer before readFully.
            dout.writeInt(buffer.length);
            dout.write(buffer, 0, buffer.length);
            result = bao.toByteArray();
        } catch (IOException e) {
            Log.d(TAG, "Exception in externalize", e);
        }
        return result;
    }

    /**
     * Only DEFAULT and HIGH are recognised; any other stored ordinal comes back as UNKNOWN rather
     * than throwing.
     */
    private static RequestPriority priorityFromOrdinal(int ordinal) {
        if (ordinal == RequestPriority.DEFAULT.ordinal()) {
            return RequestPriority.DEFAULT;
        }
        if (ordinal == RequestPriority.HIGH.ordinal()) {
            return RequestPriority.HIGH;
        }
        return RequestPriority.UNKNOWN;
    }

    /**
     * GPB is the only format recognised; every other ordinal maps to UNKNOWN.
     */
    private static PayloadFormat protocolFromOrdinal(int ordinal) {
        if (ordinal == PayloadFormat.GPB.ordinal()) {
            return PayloadFormat.GPB;
        }
        return PayloadFormat.UNKNOWN;
    }

    /**
     * Returns null on truncated or malformed input. readFully or readUTF then throws EOFException,
     * an IOException, which is caught and logged here.
     */
    public static FnfRequest deserialize(byte[] message) {
        FnfRequest result = null;
        try {
            ByteArrayInputStream baos = new ByteArrayInputStream(message);
            DataInputStream din = new DataInputStream(baos);
            PayloadFormat protocol = protocolFromOrdinal(din.readInt());
            String command = din.readUTF();
            String version = din.readUTF();
            long timeout = din.readLong();
            RequestPriority priority = priorityFromOrdinal(din.readInt());
            int length = din.readInt();
            message = new byte[length];
            din.readFully(message);
            result = new FnfRequest(protocol, command, version, message, timeout, priority);
        } catch (IOException e) {
            Log.d(TAG, "Exception in internalize", e);
        }
        return result;
    }

    public String getCommand() {
        return this.data.command;
    }

    public byte[] getPayload() {
        return this.data.body;
    }

    public RequestPriority getPriority() {
        return this.data.encoding;
    }

    public PayloadFormat getProtocol() {
        return this.data.type;
    }

    public BnCloudRequest toRequest() {
        // The stored timeout (held in timestamp) is passed back as the request's timeout, and
        // priority is passed from encoding.
        return new BnCloudRequest(this.data.type, this.data.command, this.data.version, this.data.body, this.data.timestamp, this.data.encoding);
    }

    public long getTimeout() {
        return this.data.timestamp;
    }

    public String getVersion() {
        return this.data.version;
    }

    @Override
    public String toString() {
        // The message is appended as a byte array, so this shows the array's identity rather than
        // its bytes.
        return "FnFRequest:\n\tProtocol: " + this.data.type + "\n\tCommand: " + this.data.command + "\n\tVersion: " + this.data.version + "\n\tTimeout: " + this.data.timestamp + "\n\tPriority: " + this.data.encoding + "\n\tMessage: " + this.data.body;
    }
}

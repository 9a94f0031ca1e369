/*
 * Wraps one AnalyticsManager.SyncedData in a Serializable report and, through the nested
 * ObjectSerializer, turns any Serializable object into a string of lowercase letters and back:
 * serialize writes Java serialization bytes and passes them to encodeBytes, while deserialize runs
 * decodeBytes and reads the object back.
 */
package com.lorvoro.usage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable holder of synced data.
 *
 * */
public class Report implements Serializable {
    private static final long serialVersionUID = 6021060580880294972L;

    private AnalyticsManager.SyncedData mData;

    public Report() {
        mData = new AnalyticsManager.SyncedData();
    }

    public Report(AnalyticsManager.SyncedData data) {
        mData = data;
    }

    public AnalyticsManager.SyncedData getSyncedData() {
        return mData;
    }

    /**
     * Fields are joined by single spaces in a fixed order: status, library, profile, UGC and chunk
     * counts, sync type, error code, then the two background-sync counts.
     */
    public String toString() {
        return
                mData.mStatus + " " + mData.libraryCount + " " + mData.profileCount + " " + mData.ugcCount + " "
                        + mData.chunkCount + " " + mData.mSyncType + " " + mData.mErrorCode + " " +
                        mData.bgSyncEventCount + " " + mData.bgSyncEventErrorCount
        ;
    }

    public static class ObjectSerializer {
        public static Object deserialize(String encoded) {
            // Null or empty input yields null, matching the "" that serialize returns for a null
            // object; any exception while decoding or reading is printed and also yields null.
            if (encoded == null || encoded.length() == 0) return null;
            Object object = null;
            try {
                byte data[] = decodeBytes(encoded);
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
                object = in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        public static String encodeBytes(byte[] bytes) {
            StringBuffer strBuf = new StringBuffer();

            for (int i = 0; i < bytes.length; i++) {
                // Each byte becomes two letters, high nibble first, with nibbles 0–15 mapped to
                // 'a'–'p'; the & 0xF drops sign extension, so 0xFF (-1) gives "pp" and 0x3C gives
                // "dm".
                strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
                strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
            }

            return strBuf.toString();
        }

        public static byte[] decodeBytes(String encoded) {
            byte[] bytes = new byte[encoded.length() / 2];
            for (int i = 0; i < encoded.length(); i += 2) {
                char c = encoded.charAt(i);
                // The byte cast of the shifted high nibble may go negative, but adding the low
                // nibble never carries: "pp" gives 240 → -16, then -16 + 15 = -1, which is 0xFF.
                bytes[i / 2] = (byte) ((c - 'a') << 4);
                c = encoded.charAt(i + 1);
                bytes[i / 2] += (c - 'a');
            }
            return bytes;
        }

        public static String serialize(Serializable obj) {
            if (obj == null) return "";
            try {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bao);
                oos.writeObject(obj);
                oos.close();

                return encodeBytes(bao.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}

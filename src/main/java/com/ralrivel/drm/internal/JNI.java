/*
 * Declares nineteen private native methods whose bodies are supplied by native code, so only code
 * inside this class can call them and none of them has Java logic. Most take a session number
 * first and a handle second. Calling any of them before their native implementations are linked
 * throws UnsatisfiedLinkError.
 */
package com.ralrivel.drm.internal;

import java.nio.ByteBuffer;

public class JNI {
    private native String[] cs(int session, int handle, String text, int code);

    private native String[] d(int session, int handle, ByteBuffer buffer, int code);

    private native void gms(int session, int handle, int[] values);

    private native int gsid();

    private native void hhe(int session, int handle, String text);

    private native int hhr(int session, String text);

    private native String[] os(int session, int handle, String text, int code, boolean flag);

    private native int qa(int session, int handle, String text);

    private native int qas(int session, int handle);

    private native String[] qra(int session, int handle, String text);

    private native String[] qras(int session, int handle);

    private native int ra(int session, int handle, String text);

    private native int rl(int session, int handle, long first, long second, long third);

    private native void rsid(int session);

    private native int sr(int session, int handle, int[] values);

    /**
     * JNI tells the two sr overloads apart by their argument signature, so each one needs its own
     * native implementation.
     */
    private native String sr();

    private native int ss(String text);

    private native int ua(int session, int handle, String text);

    private native String[] uc(int session, String first, String second, String third, String fourth, String fifth, String sixth, int number, String seventh, String eighth, String ninth, String tenth, String eleventh, String twelfth);
}

/*
 * Routes every log call through a cloud Log class looked up by reflection, using the method whose
 * name matches the level letter of the caller. If that reflective call fails with an access or
 * invocation error, the message goes to android.util.Log instead. Each call repeats the lookup; no
 * Method is cached, and TAG is the only shared value. The two-argument and three-argument
 * overloads use separate lookups whose signatures differ only by a trailing Throwable.
 */
package org.readium.nook.sdk.android.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Log
{
    /**
     * Used only to report failed method lookups, never for the messages being passed through.
     */
    private static final String TAG = "ReadiumLog";
    
	public static void d(String tag, String msg)
	{
        try
        {
            // Method.invoke takes null as the receiver, which it accepts only for a static method.
            // Anything the cloud method throws arrives wrapped in InvocationTargetException, and
            // in that case the same tag and message are written through android.util.Log.
            getLogMethod("d").invoke(null, tag, msg);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            android.util.Log.d(tag, msg);
        }
	}

	public static void e(String tag, String msg)
	{
        try
        {
            getLogMethod("e").invoke(null, tag, msg);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            android.util.Log.e(tag, msg);
        }
	}

	public static void i(String tag, String msg)
	{
        try
        {
            getLogMethod("i").invoke(null, tag, msg);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            android.util.Log.i(tag, msg);
        }
	}

	public static void v(String tag, String msg)
	{
        try
        {
            getLogMethod("v").invoke(null, tag, msg);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            android.util.Log.v(tag, msg);
        }
	}
	
	public static void w(String tag, String msg)
	{
        try
        {
            getLogMethod("w").invoke(null, tag, msg);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            android.util.Log.w(tag, msg);
        }
	}

	/**
	 * android.util.Log has no x method, so this level's fallback writes at debug level.
	 */
	public static void x(String tag, String msg)
	{
        try
        {
            getLogMethod("x").invoke(null, tag, msg);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            android.util.Log.d(tag, msg);
        }
	}

    public static void d(String tag, String msg, Throwable tr)
    {
        try
        {
            // Uses the lookup whose signature ends in Throwable, so tr is passed on as a separate
            // third argument.
            getLogMethodThrowable("d").invoke(null, tag, msg, tr);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            android.util.Log.d(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        try
        {
            getLogMethodThrowable("e").invoke(null, tag, msg, tr);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            android.util.Log.e(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr)
    {
        try
        {
            getLogMethodThrowable("i").invoke(null, tag, msg, tr);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            android.util.Log.i(tag, msg, tr);
        }
    }

    public static void v(String tag, String msg, Throwable tr)
    {
        try
        {
            getLogMethodThrowable("v").invoke(null, tag, msg, tr);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            android.util.Log.v(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr)
    {
        try
        {
            getLogMethodThrowable("w").invoke(null, tag, msg, tr);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            android.util.Log.w(tag, msg, tr);
        }
    }

    public static void x(String tag, String msg, Throwable tr)
    {
        try
        {
            getLogMethodThrowable("x").invoke(null, tag, msg, tr);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            // As in the two-argument x, the fallback writes at debug level.
            android.util.Log.d(tag, msg, tr);
        }
    }

    /**
     * getMethod finds only public methods, including inherited ones, and matches the exact
     * parameter types (String, String). A missing method is reported under TAG, and null is
     * returned.
     */
    private static Method getLogMethod(String methodName)
    {
        try
        {
            // Reads the identifier so the cloud Log class is initialized before the lookup
            String identifier = com.bn.nook.cloud.iface.Log.IDENTIFIER__adb_log;

            // For example, getLogMethod("w") resolves w(String, String) on the cloud class.
            return com.bn.nook.cloud.iface.Log.class.getMethod(methodName, String.class, String.class);
        }
        catch(NoSuchMethodException e)
        {
            android.util.Log.e(TAG, "getLogMethod: " + e);

            return null;
        }
    }

    /**
     * Same lookup as getLogMethod but for the (String, String, Throwable) signature. Each level
     * therefore needs both overloads on the cloud class for both groups of methods here to reach
     * it.
     */
    private static Method getLogMethodThrowable(String methodName)
    {
        try
        {
            // Reads the identifier so the cloud Log class is initialized before the lookup
            String identifier = com.bn.nook.cloud.iface.Log.IDENTIFIER__adb_log;

            return com.bn.nook.cloud.iface.Log.class.getMethod(methodName, String.class, String.class, Throwable.class);
        }
        catch(NoSuchMethodException e)
        {
            android.util.Log.e(TAG, "getLogMethodThrowable: " + e);

            return null;
        }
    }
}

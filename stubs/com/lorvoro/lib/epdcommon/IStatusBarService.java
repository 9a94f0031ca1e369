package com.lorvoro.lib.epdcommon;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the e-paper device's status bar service interface (the device's own AIDL, which
 * no registry serves and no device here runs). Nothing binds to such a service here, so
 * asInterface gives a service only for a binder that is one already.
 */
public interface IStatusBarService extends IInterface {

    void show() throws RemoteException;

    void notifyActivityShown() throws RemoteException;

    void hide() throws RemoteException;

    void startProgress(String message) throws RemoteException;

    void endProgress() throws RemoteException;

    void fillWhite(int page) throws RemoteException;

    void reboot(String reason) throws RemoteException;

    void setProperty(String key, String value) throws RemoteException;

    void resetWifiEnabledBeforeReaderResume() throws RemoteException;

    void setDirectSuspend(boolean enable, boolean resetMode, boolean deepSleep) throws RemoteException;

    boolean getDirectSuspend() throws RemoteException;

    boolean isLockScreenLocked() throws RemoteException;

    boolean isPowerOffScreenOn() throws RemoteException;

    float getFrontLight() throws RemoteException;

    void setStatusBarEnabled(boolean enabled) throws RemoteException;

    void setStatusBarName(int count, String name) throws RemoteException;

    abstract class Stub {
        private Stub() {
        }

        public static IStatusBarService asInterface(IBinder binder) {
            return binder instanceof IStatusBarService ? (IStatusBarService) binder : null;
        }
    }
}

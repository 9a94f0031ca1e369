/*
 * Links an account to a separate audiobook app through a bound service. verifyAndBind starts a
 * thread that compares signing certificates with ones stored as app assets and, if they pass,
 * binds to the service by package and action. The shared connection then calls verifyAccount with
 * the name and token given at construction and unbinds straight away. Outcomes are only logged.
 */
package d0;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.bn.nook.app.NookApplication;
import com.bn.nook.audio.ILinkNookAccountService;
import com.bn.nook.cloud.iface.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import packages.AppPackages;

public class AudioBookAccountLinker {
    /**
     * Remote proxy, non-null only while onServiceConnected is making its call; it is cleared there
     * and again on disconnect.
     */
    ILinkNookAccountService accountService = null;

    // nook account and auth
    private String nookAccount;
    private String authToken;

    // is this service currently connected?
    private boolean bound;

    public AudioBookAccountLinker(String nookAccount, String authToken) {
        this.nookAccount = nookAccount;
        this.authToken = authToken;
    }

    /**
     * One instance serves both bindService and unbindService, which must receive the same object.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("LinkAudioBookAccountOp", "service connected");

            try {
                bound = true;

                accountService = ILinkNookAccountService.Stub.asInterface(service);
                accountService.verifyAccount(nookAccount, authToken);

                Log.d("LinkAudioBookAccountOp", "link Nook account to AudioBook app successfully");
            } catch (RemoteException e) {
                Log.d("LinkAudioBookAccountOp", "NookAudioBookService has crashed");
            } catch (Exception e) {
                Log.d("LinkAudioBookAccountOp", "Something wrong in Nook Audio Book Service");
                e.printStackTrace();
            }

            // Runs whether verifyAccount succeeded or threw, so each connection lasts for one
            // call; bound stays true here and is reset only in onServiceDisconnected.
            accountService = null;
            NookApplication.getContext().unbindService(connection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("LinkAudioBookAccountOp", "service disconnected");

            accountService = null;
            bound = false;
        }
    };

    /**
     * Reads the asset fully in 4096-byte chunks and wraps the bytes as a Signature. Returns null
     * if opening or reading fails, and the checks in verifyAndBind treat a null result as no
     * match.
     */
    private Signature readSignature(AssetManager am, String signatureFile) {
        InputStream is;
        Signature signature = null;

        try {
            is = am.open(signatureFile);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;

            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }

            is.close();
            os.close();

            signature = new Signature(os.toByteArray());
        } catch (IOException e) {
            signature = null;
        }

        return signature;
    }

    /**
     * Package lookups and asset reads run on a new thread; the method returns at once and reports
     * nothing to its caller.
     */
    void verifyAndBind() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // connect service to AudioBook app
                try {
                    // check the signatures
                    Signature[] signatures = NookApplication.getContext().getPackageManager().getPackageInfo(AppPackages.PACKAGE_NAME, PackageManager.GET_SIGNATURES).signatures;
                    AssetManager am = NookApplication.getContext().getAssets();
                    Signature sig = null;

                    // Only these two host package names have a bypass asset; for any other host
                    // sig stays null and the audiobook app check always runs.
                    if (AppPackages.PACKAGE_NAME.equals("bn.ereader")) {
                        sig = readSignature(am, "bnereader_debug_signature");
                    } else if (AppPackages.PACKAGE_NAME.equals("com.lorvoro.app")) {
                        sig = readSignature(am, "nookapp_debug_signature");
                    }

                    // Only the host's first signature is compared; a match skips the audiobook app
                    // check entirely.
                    if (sig != null && sig.equals(signatures[0])) {
                        Log.d("LinkAudioBookAccountOp", "This is NOOK App debug build");
                    } else {
                        Signature[] signatures2 = NookApplication.getContext().getPackageManager().getPackageInfo("com.bn.nook.audio", PackageManager.GET_SIGNATURES).signatures;
                        Signature sig2 = readSignature(am, "audiobook_signature");
                        // The audio package's first signature must equal the bundled asset. If
                        // that package is absent, getPackageInfo throws NameNotFoundException,
                        // which the catch below handles, so no bind happens.
                        if (signatures2 == null || signatures2.length == 0 || !signatures2[0].equals(sig2)) {
                            Log.d("LinkAudioBookAccountOp", "NookAudioBook signature mismatch");
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.d("LinkAudioBookAccountOp", "Can't load NookAudioBook signature");
                    e.printStackTrace();
                    return;
                }

                Log.d("LinkAudioBookAccountOp", "Find NookAudioBook app");

                Intent serviceIntent = new Intent();
                // The explicit package plus the action picks the service; BIND_AUTO_CREATE starts
                // it if needed, and the result arrives on the shared connection.
                serviceIntent.setPackage("com.bn.nook.audio");
                serviceIntent.setAction("com.bn.nook.audio.LINK_NOOK_ACCOUNT");
                NookApplication.getContext().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
            }
        }; // end thread;

        thread.start();
    }
}

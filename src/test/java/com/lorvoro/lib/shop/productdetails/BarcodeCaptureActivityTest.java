/*
 * Drives the barcode screen with a camera simulated by Robolectric. The test adds a back camera,
 * grants the camera permission, and opens the screen from the intent that openBarcodeCapture
 * starts. startPreview then waits for the scanner's camera and preview surface and makes the
 * surface available. scan feeds preview frames drawn by frame() until the screen starts another
 * activity. The known EAN is expected to lead to ProductDetailsActivity with the EAN as an extra,
 * and an EAN the server lacks to BarcodeEmptyResultActivity.
 */
package com.lorvoro.lib.shop.productdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.util.CommonLaunchUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.lib.shop.filterbar.BarcodeEmptyResultActivity;

import java.lang.reflect.Method;

import app.resources4.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

/**
 * The barcode screen, opened as the shop's results screen opens it: an EAN the camera sees and the
 * store knows opens its product details, an unknown one the empty result.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aScannedEanTheStoreKnowsOpensItsDetailsAndAnUnknownOneTheEmptyResult() throws Exception {
        ShopAccount account = new ShopAccount();
        try {
            // Only 9780000000309 is added to the server, so the second scan, of ...316, finds no
            // product.
            account.server.addProduct(ProductInfo.ProductV2.newBuilder().setEan("9780000000309").addTitles("Found")
                    .setProductType(com.bn.gpb.productinfo.ProductInfo.ProductTypeV1.EBOOKONLY).build(), null);
            // The device's back camera, its picture upright.
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // Registers the back camera under id 0 so the scanner has a camera to open.
            ShadowCamera.addCameraInfo(0, back);
            // Granted before the screen opens, so opening it needs no permission request.
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

            // Opened from a screen, as the shop's results screen opens it.
            Activity results = Robolectric.buildActivity(Activity.class).setup().get();
            CommonLaunchUtils.openBarcodeCapture(results);
            // Built from the intent openBarcodeCapture started, so the screen gets whatever extras
            // that launch puts on it.
            BarcodeCaptureActivity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class,
                    Shadows.shadowOf(results).getNextStartedActivity()).setup().get();
            CameraManager camera = startPreview(capture.findViewById(ViewIds.zxing_barcode_surface));

            Intent details = scan(capture, camera, "9780000000309");
            assertEquals(ProductDetailsActivity.class.getName(), app.getPackageManager().resolveActivity(details, 0).activityInfo.name);
            assertEquals("9780000000309", details.getStringExtra("product_details_ean"));

            Intent empty = scan(capture, camera, "9780000000316");
            assertEquals(BarcodeEmptyResultActivity.class.getName(), empty.getComponent().getClassName());
        } finally {
            account.stop();
        }
    }

    /**
     * The host's part: once the scanner has opened the camera (on its own thread), the preview's
     * surface becomes available at the size the scanner laid it out.
     */
    private static CameraManager startPreview(BarcodeView scanner) throws Exception {
        CameraInstance instance = scanner.getCameraInstance();
        // getCameraManager is not public on CameraInstance, so it is reached by reflection.
        Method manager = CameraInstance.class.getDeclaredMethod("getCameraManager");
        manager.setAccessible(true);
        CameraManager camera = (CameraManager) manager.invoke(instance);
        TextureView surface = null;
        // Every 20 ms, for up to 30 seconds, the loop idles the main looper and checks for a
        // TextureView as the scanner's first child and for a preview size on the camera manager.
        // The surface's size and the frame size depend on these two.
        for (long end = System.currentTimeMillis() + 30000; (surface == null || camera.getPreviewSize() == null) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            surface = scanner.getChildAt(0) instanceof TextureView ? (TextureView) scanner.getChildAt(0) : null;
        }
        assertNotNull(surface);
        SurfaceTexture texture = new SurfaceTexture(0);
        surface.setSurfaceTexture(texture);
        // Setting the texture alone does not notify the scanner. The listener is called directly
        // with the view's laid-out width and height, as a host would when the surface becomes
        // available.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, surface.getWidth(), surface.getHeight());
        return camera;
    }

    /** The camera's next frames show the EAN's barcode until the screen hands on to another. */
    private static Intent scan(BarcodeCaptureActivity capture, CameraManager camera, String ean) throws Exception {
        Intent next = null;
        // Each pass feeds one frame at the current preview size, idles the main looper and checks
        // for a started activity, for up to 30 seconds. Each started intent is taken once, so the
        // second scan only sees what the screen starts after the first.
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; ) {
            Camera device = camera.getCamera();
            // Frames are only fed once the camera is open and has a preview size, since the frame
            // is built to those dimensions.
            if (device != null && camera.getPreviewSize() != null) {
                Size size = camera.getPreviewSize();
                Shadows.shadowOf(device).invokePreviewCallback(frame(ean, size.width, size.height));
            }
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            next = Shadows.shadowOf(capture).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    /**
     * A camera frame (NV21: the brightness plane, then the colour plane), white with the barcode
     * in the middle, within the scanner's square.
     */
    private static byte[] frame(String ean, int width, int height) {
        // The barcode is 200 by 100, centred with integer halves. For a 640 by 480 preview, left
        // is 220 and top is 190. A preview smaller than the barcode would make these negative.
        BitMatrix bars = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 200, 100);
        // NV21 takes width × height brightness bytes plus half as many colour bytes: for 640 by
        // 480, 307200 + 153600 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // Only the brightness plane is written: first all white, then the barcode's set modules
        // are drawn black into it.
        java.util.Arrays.fill(frame, 0, width * height, (byte) 255);
        int left = (width - bars.getWidth()) / 2;
        int top = (height - bars.getHeight()) / 2;
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                // Row-major index into the brightness plane: row (top + y) times width, plus
                // column (left + x).
                frame[(top + y) * width + left + x] = (byte) (bars.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}

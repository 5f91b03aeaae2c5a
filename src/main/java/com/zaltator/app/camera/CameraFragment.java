/*
 * onResume switches band camera mode on, subscribes to the shutter key, and opens the camera if
 * permission is granted, asking only once otherwise. onPause undoes these steps. The preview needs
 * both an open camera and a ready surface: openCamera and surfaceCreated each start it, so
 * whichever comes second succeeds. Band and on-screen shutters both reach takePicture on the main
 * thread. Its JPEG callback saves through savePicture and restarts the preview.
 */
package com.zaltator.app.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.camera.util.BitmapUtils;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.utils.FileUtil;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHMessage;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.s.S_Tools;
import com.boAt.wearables.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The band's camera remote. While the screen shows, the band is in camera mode
 * (BHUartBinder.sendPhotograph on / off) and the back camera's preview fills the screen. A picture
 * is taken by the on-screen shutter or when the band asks (BHDataManager key KEY_CAMERA_SHUTTER);
 * it is saved as a JPEG in the app's files folder and its thumbnail shown.
 */
public class CameraFragment extends BaseFragment implements SurfaceHolder.Callback {

    private static final String TAG = "CameraFragment";

    /**
     * BHDataManager key whose change means the band's shutter was pressed.
     */
    public static final String KEY_CAMERA_SHUTTER = "CameraShutter";

    private static final int REQUEST_CAMERA_PERMISSION = 0x43;

    private SurfaceView mSurfaceView;
    private ImageView mThumbnailView;
    private TextView mStatusTextView;

    /**
     * Null while no camera is held; releaseCamera in onPause frees it for other apps.
     */
    private Camera mCamera;
    /**
     * Stays -1 when the device has no camera; displayOrientation then falls back to 90.
     */
    private int mCameraId = -1;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera starts the preview only while
     * it is true.
     */
    private boolean mSurfaceReady;
    /**
     * Blocks a second capture until the JPEG callback arrives; releaseCamera clears it so the next
     * open is not stuck.
     */
    private boolean mTakingPicture;
    /**
     * The mode last sent to the band, so on and off are each sent once per visit.
     */
    private boolean mBandCameraOn;
    /**
     * Limits the permission dialog to one request per fragment instance; after a denial, a later
     * resume does not ask again.
     */
    private boolean mCameraPermissionAsked;
    private String mLastSavedPath;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final BaseJKVOObserver mShutterObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object value, String keyPath, String kind) {
            if (KEY_CAMERA_SHUTTER.equals(keyPath)) {
                // observeValue may arrive off the main thread; posting keeps camera and view
                // access on the main looper.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        takePicture();
                    }
                });
            }
        }
    };

    private final ICommandCallback mPhotographCallback = new ICommandCallback() {
        @Override
        public void onCommandCallBack(BHMessage message) {
            // Only logs the reply; the band's answer does not change any state here.
            Log.d(TAG, "camera mode reply: " + message.what);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_camera;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.take_photos);
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mSurfaceView = findViewById(R.id.camera_surfaceView);
        mSurfaceView.getHolder().addCallback(this);
        mThumbnailView = findViewById(R.id.camera_iv_thumbnail);
        mStatusTextView = findViewById(R.id.camera_tv_status);
        findViewById(R.id.camera_btn_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setBandCameraMode(true);
        // Registered here and removed in onPause, so band shutter presses are acted on only while
        // this screen is resumed.
        BHDataManager.getInstance().addObserverForKey(mShutterObserver, KEY_CAMERA_SHUTTER);
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!mCameraPermissionAsked) {
            mCameraPermissionAsked = true;
            // The answer arrives in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BHDataManager.getInstance().removeObserver(mShutterObserver, KEY_CAMERA_SHUTTER);
        setBandCameraMode(false);
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // If the screen paused while the dialog was up, the camera is not opened now; the next
            // onResume opens it because the permission is then granted.
            if (isResumed()) {
                openCamera();
            }
        } else {
            Toast.makeText(getContext(), R.string.camera_msg_no_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the band family spoken to by the app's own protocol has a camera mode.
     */
    private void setBandCameraMode(boolean on) {
        if (!S_Tools.is_S_OR_Z || mBandCameraOn == on) {
            return;
        }
        // When the band is not connected, mBandCameraOn keeps its old value. The same call is sent
        // again on the next resume, and the status line shows no connection.
        if (BHUartBinder.getInstance().isConnected()) {
            BHUartBinder.getInstance().sendPhotograph(mPhotographCallback, on);
            mBandCameraOn = on;
        }
        if (mStatusTextView != null) {
            mStatusTextView.setText(mBandCameraOn ? R.string.camera_msg_band_ready : R.string.device_msg_no_connection);
        }
    }

    // region camera

    private void openCamera() {
        // Keeps a second onResume or a permission result from opening the camera twice.
        if (mCamera != null) {
            return;
        }
        mCameraId = backCameraId();
        try {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable; that
            // exception and a null result both lead to the toast below.
            mCamera = mCameraId >= 0 ? Camera.open(mCameraId) : Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera", e);
            mCamera = null;
        }
        if (mCamera == null) {
            Toast.makeText(getContext(), R.string.camera_msg_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the preview starts so frames show upright on the portrait screen.
        mCamera.setDisplayOrientation(displayOrientation());
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (mSurfaceReady) {
            startPreview(mSurfaceView.getHolder());
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Cleared so a capture still pending at pause cannot block takePicture after the camera is
        // reopened.
        mTakingPicture = false;
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            // If the surface cannot be attached, the IOException is only logged and the preview
            // stays off.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview", e);
        }
    }

    private static int backCameraId() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // With no back camera the first camera is used, for example a front-only device; -1 when
        // there are none.
        return count > 0 ? 0 : -1;
    }

    /**
     * The sensor's orientation against the portrait screen (the screen is kept in portrait).
     */
    private int displayOrientation() {
        if (mCameraId < 0) {
            // With no camera id, 90 is used as the portrait default.
            return 90;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.orientation;
    }

    private void takePicture() {
        // Example: two quick taps, or a tap during a band press, produce a single picture.
        if (mCamera == null || mTakingPicture) {
            return;
        }
        mTakingPicture = true;
        // Only the JPEG callback is given, so there is no shutter sound hook and no raw data.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mTakingPicture = false;
                savePicture(data);
                // The preview stops after a picture; start it again for the next one.
                if (mCamera != null) {
                    // Checked because the camera may have been released while the picture was
                    // being taken.
                    mCamera.startPreview();
                }
            }
        });
    }

    /**
     * Saves the JPEG as IMG_yyyyMMdd_HHmmss.jpg: decoded, turned upright and scaled to the screen
     * (BitmapUtils' size) through FileUtil; the bytes as they came when they cannot be decoded.
     */
    private void savePicture(byte[] data) {
        if (data == null || getActivity() == null) {
            return;
        }
        // The name has one-second resolution, so two pictures taken in the same second get the
        // same name.
        String name = "IMG_" + DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()) + ".jpg";
        String path = null;
        // decodeByteArray returns null for bytes it cannot decode; those are written unchanged to
        // the files folder.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            Bitmap upright = uprightScaled(bitmap);
            path = FileUtil.saveFile(getActivity(), name, upright);
            // Only a decoded picture updates the thumbnail; the undecoded path leaves the previous
            // one showing.
            mThumbnailView.setImageBitmap(upright);
        } else {
            File file = new File(getActivity().getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
                path = file.getAbsolutePath();
            } catch (IOException e) {
                Log.e(TAG, "save picture", e);
            }
        }
        // Also set to null after a failed save, not only before the first picture.
        mLastSavedPath = path;
        Toast.makeText(getContext(), path != null ? R.string.camera_msg_saved : R.string.camera_msg_save_failed,
                Toast.LENGTH_SHORT).show();
    }

    private Bitmap uprightScaled(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        int rotation = displayOrientation();
        if (rotation != 0) {
            // Example: with orientation 90, a 4000x3000 landscape JPEG becomes 3000x4000.
            matrix.postRotate(rotation);
        }
        int longSide = Math.max(BitmapUtils.mScreenWidth, BitmapUtils.mScreenHeight);
        int bitmapLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Only shrinks. Example: a 1080x2340 screen and a 4000 px long side give a scale of
        // 2340/4000 = 0.585. With no screen size captured, longSide is 0 and nothing is scaled.
        if (longSide > 0 && bitmapLong > longSide) {
            float scale = longSide / (float) bitmapLong;
            matrix.postScale(scale, scale);
        }
        if (matrix.isIdentity()) {
            // With no rotation and no scaling, the decoded bitmap is used as is without a copy.
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Path of the last picture saved on this screen, null before the first.
     */
    public String getLastSavedPath() {
        return mLastSavedPath;
    }

    // endregion

    // region SurfaceHolder.Callback

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Starts the preview if the camera is already open; otherwise openCamera starts it once it
        // opens.
        mSurfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        // The preview is restarted on the new surface after a size or format change.
        if (mCamera != null) {
            mCamera.stopPreview();
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // The preview stops before the surface goes away, and the cleared flag keeps openCamera
        // from starting it on a dead surface.
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    // endregion
}

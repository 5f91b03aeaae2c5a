/*
 * Lets the user choose a square portrait from the camera or the gallery, crop it, and get it back
 * as a drawable plus a saved file path. showActionSheet starts the flow. Each step launches an
 * activity for result through the fragment, so the host fragment must forward its onActivityResult
 * here. Camera and gallery results go to startPhotoZoom, which launches the system crop intent and
 * records the crop destination in tempPhotoUri. The crop result then reads that Uri back in
 * setPicWithUri, saves the image and calls the callback. tempPhotoUri is the state these calls
 * share, and destroy detaches the fragment and the callback.
 */
package com.zaltator.app.managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;

import com.zaltator.app.UserDefaults;
import com.zaltator.app.features.agps.uitls.AGpsPermissionHelper;
import com.zaltator.app.utils.FileUtil;
import com.boAt.wearables.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TakePortraitManager {
    private static final String TAG = "TakePortraitManager";

    /**
     * Tags attached to the action-sheet entries and compared against action.getTag() in
     * mActionHandler.
     */
    private static final int ACTION_TAKE_PICTURES = 0x9001;
    private static final int ACTION_TAKE_ALBUM = 0x9002;
    private static final int ACTION_CANCEL = 0x9003;

    /**
     * Request codes routed by the switch in onActivityResult; they must stay distinct from one
     * another.
     */
    private static final int REQUESTCODE_TAKE = 0;
    private static final int REQUESTCODE_PICK = 1;
    private static final int REQUESTCODE_CUTTING = 2;

    /**
     * The temp file is the crop destination below API 30; the portrait name is the file name
     * passed to FileUtil.saveFile.
     */
    private static final String TEMP_IMAGE_FILE_NAME = "temp.jpg";
    private static final String IMAGE_FILE_NAME = "portrait.jpg";

    private Fragment mFragment;

    private OnPickPortraitCallback mPickPortraitCallback;

    public interface OnPickPortraitCallback {
        void onPickPortraitCallback(Drawable thumbnail, String savedPath);
    }

    public TakePortraitManager(Fragment fragment, OnPickPortraitCallback callback) {
        this.mFragment = fragment;
        this.mPickPortraitCallback = callback;
    }

    /**
     * Drops the fragment and callback references; the manager must not be used after this.
     */
    public void destroy() {
        mFragment = null;
        mPickPortraitCallback = null;
    }

    private String getRootPath() {
        return UserDefaults.getExternalRootPath(mFragment.requireContext());
    }

    /**
     * Creates the temp file under the external root. createNewFile returns false for a file that
     * already exists, and its Uri is still used. On IOException, tempPhotoUri keeps its previous
     * value and that value is returned. Returns null when there is no fragment.
     */
    private Uri getTempUri() {
        Uri uri = null;
        if (mFragment != null) {
            File outputFile = new File(getRootPath(), TEMP_IMAGE_FILE_NAME);
            try {
                outputFile.createNewFile();
                tempPhotoUri = Uri.fromFile(outputFile);
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            uri = tempPhotoUri;
        }
        return uri;
    }
    /**
     * Shared crop destination: written by getTempUri or startPhotoZoom, and read when the
     * REQUESTCODE_CUTTING result arrives.
     */
    Uri tempPhotoUri;

    private File getOutPutFile() {
        return new File(getRootPath(), IMAGE_FILE_NAME);
    }

    private ActionSheet mActionSheetDialog;

    public void showActionSheet() {
        // The sheet and its three entries are built once and reused on later calls.
        if (mActionSheetDialog == null) {
            mActionSheetDialog = new ActionSheet(mFragment.getActivity());
            AlertAction takePicturesAction = new AlertAction(0, getString(R.string.btn_take_pictures), mActionHandler);
            takePicturesAction.setTag(ACTION_TAKE_PICTURES);
            mActionSheetDialog.addAlertAction(takePicturesAction);

            AlertAction takeAlbumAction = new AlertAction(0, getString(R.string.btn_take_album), mActionHandler);
            takeAlbumAction.setTag(ACTION_TAKE_ALBUM);
            mActionSheetDialog.addAlertAction(takeAlbumAction);

            AlertAction cancelAction = new AlertAction(1, getString(R.string.openshare_btn_cancel), mActionHandler);
            cancelAction.setTag(ACTION_CANCEL);
            mActionSheetDialog.addAlertAction(cancelAction);
        }
        mActionSheetDialog.show(false);
    }

    private Activity getActivity() {
        return mFragment.getActivity();
    }

    private String getString(int id) {
        return mFragment.getString(id);
    }

    private ActionHandler mActionHandler = new ActionHandler() {
        @Override
        public void onActionClicked(ActionSheet sheet, AlertAction action) {
            switch (action.getTag()) {
                case ACTION_TAKE_PICTURES:
                    // The camera is launched only when the helper returns true; otherwise nothing
                    // is started here.
                    if(AGpsPermissionHelper.requestCamaresPermission(getActivity())){
                        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        mFragment.startActivityForResult(takeIntent, REQUESTCODE_TAKE);
                    }


                    break;

                case ACTION_TAKE_ALBUM:
                    // Picks from external image storage, restricted to image MIME types.
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    mFragment.startActivityForResult(pickIntent, REQUESTCODE_PICK);
                    break;

                // The cancel entry falls through to here and launches nothing.
                default:
                    break;
            }
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel at any step ends the flow; tempPhotoUri keeps whatever it last held.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUESTCODE_TAKE:
                // Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns only a small thumbnail in the
                // "data" extra, so the crop starts from that thumbnail.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                Log.d("Pic", "Before crop"+bitmap.getWidth()+","+bitmap.getHeight());
                // The thumbnail is inserted into the gallery so the crop activity can read it by
                // content Uri.
                Uri tempUri = getImageUri(bitmap);
                Log.d("Pic", "URI:"+tempUri.toString());
                startPhotoZoom(tempUri);
                break;
            case REQUESTCODE_PICK:
                try {
                    // A result without data throws NullPointerException, which is caught, so no
                    // crop starts.
                    startPhotoZoom(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case REQUESTCODE_CUTTING:
                // tempPhotoUri was set before the crop was launched, in either branch of
                // startPhotoZoom.
                if(tempPhotoUri != null) {
                    setPicWithUri(tempPhotoUri);
                }
                else {
                    Toast.makeText(getActivity(), "No photo", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public Uri getImageUri(Bitmap lastPhoto) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        lastPhoto.compress(Bitmap.CompressFormat.PNG, 70,byteArrayOutputStream);
        // insertImage returns the new MediaStore entry's Uri as a string, which is parsed here;
        // "Title" becomes the entry's title.
        Uri myImgUri1 = Uri.parse(android.provider.MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), lastPhoto, "Title", null));
        return myImgUri1;
    }

    public void startPhotoZoom(Uri uri) {

        try {
            // On API 30 and above, the crop writes into a new MediaStore image. Older versions write
            // to the temp file from getTempUri.
            if(Build.VERSION.SDK_INT > 29) {
                // Requests a 300 dp square in pixels; for example, density 2.0 gives 600 by 600.
                int dp = (int) (300 * mFragment.getResources().getDisplayMetrics().density);
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                // Lets the crop activity read the source Uri.
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.setDataAndType(uri, "image/*");
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("outputX", dp);
                cropIntent.putExtra("outputY", dp);
                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                cropIntent.putExtra("noFaceDetection", true); // no face detection

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // Inserting an empty PNG entry creates the Uri that the crop writes into and that
                // setPicWithUri later reads.
                tempPhotoUri = mFragment.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Log.d(TAG, "uri"+tempPhotoUri);

                // Pass output Uri
                cropIntent.setClipData(ClipData.newRawUri("", tempPhotoUri));
                // The write grant covers the Uri in the ClipData, which lets the crop activity
                // write its output there.
                cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
                // The cropped image goes to the output Uri instead of coming back inside the
                // result intent.
                cropIntent.putExtra("return-data", false);
                mFragment.startActivityForResult(cropIntent, REQUESTCODE_CUTTING);
            }
            else {
                int dp = (int) (300 * mFragment.getResources().getDisplayMetrics().density);
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.setDataAndType(uri, "image/*");
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("outputX", dp);
                cropIntent.putExtra("outputY", dp);
                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                cropIntent.putExtra("noFaceDetection", true); // no face detection

                // Pass output Uri
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
                cropIntent.putExtra("return-data", false);
                mFragment.startActivityForResult(cropIntent, REQUESTCODE_CUTTING);
            }
        } catch (ActivityNotFoundException e) {
            // Without a crop activity no result arrives, so the flow ends with this toast.
            Toast.makeText(getActivity(),"This device doesn't support the crop action!",Toast.LENGTH_LONG).show();
        }

    }

    private void setPicWithUri(Uri uri) {
        Bitmap bitmap = null;
        // On API 30 and above, the Uri is resolved to a file path through the DATA column and
        // decoded from disk. Older versions, and a Uri with no such path, decode the stream directly.
        String picturePath = null;
        if(Build.VERSION.SDK_INT > 29) {
            Log.d(TAG, "Android version is 11");
            Log.d(TAG, "uri"+uri);
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = mFragment.getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // An empty cursor or a missing DATA column leaves picturePath null, so decoding
                // falls back to the stream.
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    picturePath = cursor.getString(columnIndex);
                }
                // The cursor is closed whether or not a path was found.
                cursor.close();
            }
            Log.d(TAG, "picturePath"+picturePath);
        }
        if (picturePath != null) {
            bitmap = BitmapFactory.decodeFile(picturePath);
        }
        else {
            try {
                // A missing entry throws FileNotFoundException and leaves bitmap null.
                bitmap = BitmapFactory.decodeStream(mFragment.getActivity().getContentResolver().openInputStream(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // If the image cannot be decoded, the callback is never called.
        if (bitmap != null) {
            Drawable thumbnail = new BitmapDrawable(null, bitmap);
            // savedPath is whatever FileUtil.saveFile returns for the portrait file name, and it
            // is passed to the callback unchanged.
            String savedPath = FileUtil.saveFile(mFragment.getActivity(), IMAGE_FILE_NAME, bitmap);

            if (mPickPortraitCallback != null) {
                mPickPortraitCallback.onPickPortraitCallback(thumbnail, savedPath);
            }
        }
    }
}

/*
 * Offers camera, gallery and cancel choices, then hands the chosen image URIs to the web page
 * through the file-upload callback held by FloatWebView. The camera path writes to a file whose
 * URI is stored before launch, and the gallery path accepts several images. Cancel, a touch the
 * option views do not consume, or a canceled result all answer with a single Uri.EMPTY. Each
 * answer goes through setmUploadMessageValue, which then clears the stored callback, and the
 * activity finishes afterwards, except when no image file can be created.
 */
package cn.obvifen.sdk.floatwind;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照上传的选择界面
 */
public class UploadPhotoActivity extends Activity implements View.OnClickListener{

    private static final String TAG = UploadPhotoActivity.class.getSimpleName();
    private TextView camaraTv;
    private TextView photoTv;
    private TextView cancelTv;
    /**
     * Request codes that tell onActivityResult which chooser returned.
     */
    private static final int RESQ_CAMERA = 1;
    private static final int RESQ_PHOTO = 2;
    private static String mCameraPhotoPath = null;
    private long size = 0;
    /**
     * Target file of the camera shot; static, so the value set before launch outlives this
     * activity instance.
     */
    private static Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this,"obvifen_upload_photo"));
        camaraTv = (TextView) findViewById(ResUtil.getId(this,"tv_camera"));
        photoTv = (TextView) findViewById(ResUtil.getId(this,"tv_photograph"));
        cancelTv = (TextView) findViewById(ResUtil.getId(this,"tv_cancle"));
        camaraTv.setOnClickListener(this);
        photoTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == ResUtil.getId(this,"tv_camera")) {//调用相机
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // If the folder can't be created, nothing is launched and the callback stays
            // unanswered while this screen stays open.
            File imageFile = createImageFile();
            if (imageFile == null) {//存储目录无法创建，不能拍照
                return;
            }
            fileUri = Uri.fromFile(imageFile);

            Log.e(TAG, fileUri.getPath());
            // EXTRA_OUTPUT makes the camera write the full image into this file.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(cameraIntent, RESQ_CAMERA);
        } else if (vid == ResUtil.getId(this,"tv_photograph")) {//调用相册
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Allows several picks; onActivityResult reads them from ClipData.
            contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            contentSelectionIntent.setType("image/*");
            startActivityForResult(contentSelectionIntent, RESQ_PHOTO);
        } else {//取消键
            Log.e(TAG, "取消键");
            // Any clicked view other than the camera and gallery options counts as cancel.
            Uri[] results = {Uri.EMPTY};
            setmUploadMessageValue(results);
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no option view consumes reach this method, so a tap elsewhere cancels like
        // the cancel button.
        if (event.getAction()==MotionEvent.ACTION_DOWN) {//当界面触屏时
            Log.e(TAG, "onTouchEvent");
            Uri[] results = {Uri.EMPTY};
            setmUploadMessageValue(results);
            finish();
        }
        return true;
    }

    //把选择结果回传给web页面
    private void setmUploadMessageValue(Uri[] uri){
        // Delivers the array, then clears the callback so each chooser session answers it once.
        FloatWebView.getmUploadMessage().onReceiveValue(uri);
        FloatWebView.setmUploadMessage(null);
    }


    //相机拍照之后得到的文件
    private File createImageFile() {

        // External sdcard location
        File mediaStorageDir = new File( Environment.getExternalStorageDirectory().getAbsolutePath(), getPackageName());
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.e(TAG, "Failed to create storage directory.");
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.US).format(new Date());

        return new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED answer the callback; any other code just finishes.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESQ_CAMERA) {//传回的是相机的结果
                Log.e(TAG, "进入onActivityResult， res=1");
                Uri photoUri = null;
                // With EXTRA_OUTPUT the camera may return no intent, or one without data, so the
                // URI stored before launch is used.
                if (data == null || data.getData() == null) {
                    Log.e(TAG, "data == nuLL");
                    photoUri = fileUri;
                } else {
                    photoUri = data.getData();
                }
                // Rebuilds a file Uri from the path, whichever source supplied photoUri.
                File imageFile = new File(photoUri.getPath());
                Uri resUri = Uri.fromFile(imageFile);
                setmUploadMessageValue(new Uri[]{resUri});
            }else if (requestCode == RESQ_PHOTO) {//传回的是相册的结果
                Log.e(TAG, "进入onActivityResult， res=2");
                // With no pending callback there is nothing to answer, so the base class handles
                // the result and the activity closes.
                if (null == FloatWebView.getmUploadMessage()) {
                    super.onActivityResult(requestCode, resultCode, data);
                    finish();
                    return;
                }
                // A single pick arrives in getData; when ClipData is present, its items replace
                // it, one Uri per item.
                Uri[] results = {data.getData()};
                // 多选时结果在ClipData中
                if (data.getClipData() != null) {
                    results = new Uri[data.getClipData().getItemCount()];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = data.getClipData().getItemAt(i).getUri();
                    }
                }
                setmUploadMessageValue(results);
            }
        } else if (resultCode == RESULT_CANCELED) {
            Log.e(TAG, "resultCode 取消");
            Uri[] results = {Uri.EMPTY};
            setmUploadMessageValue(results);
        }
        // Closes the chooser after any result that reaches this point.
        finish();
    }
}

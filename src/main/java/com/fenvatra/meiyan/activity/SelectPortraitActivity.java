/*
 * Crops a picture chosen elsewhere, saves the crop, uploads a local portrait file, and records the
 * uploaded path on the user. The input and output Uris, plus an optional aspect ratio and size
 * cap, arrive as "com.kevin.crop.*" extras. Load failures set result code 96 with the exception
 * and finish. Tapping save runs saveImageToLocal, which fills croppedBitmap and writes it to the
 * output Uri, then starts sendImgToService. On upload success, upUserHeadUrl posts the returned
 * path to the update_photo action and updateUserIcon writes croppedBitmap to a second file.
 * onFinished then deletes the cached upload file and recycles croppedBitmap, so those steps must
 * keep this order.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.kevin.crop.util.BitmapLoadUtils;
import com.kevin.crop.view.GestureCropImageView;
import com.kevin.crop.view.OverlayView;
import com.kevin.crop.view.TransformImageView;
import com.kevin.crop.view.UCropView;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.BitmapUtils;
import com.fenvatra.meiyan.utils.FileUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.HttpException;
import org.xutils.x;

public class SelectPortraitActivity extends BaseActivity implements View.OnClickListener {
    private UCropView cutView;
    GestureCropImageView mGestureCropImageView;
    OverlayView mOverlayView;
    private Uri mOutputUri;
    private Bitmap croppedBitmap;
    private ImageView iv_image_save;


    private String client_object = "user";
    private String client_action = "update_photo";
    private MyHttpParams params;
    private String cid;
    private String name;
    private String phone;
    private String userId;
    private String photo;
    /**
     * Hold the last update_photo reply; only upUserHeadUrl's callback writes them.
     */
    private int res_code;
    private String res_msg;
    private SPUtils spUtils;

    /**
     * Receives crop-view load events: a finished load fades the view in, and a failed load ends
     * the screen with the error result.
     */
    private TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onLoadComplete() {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.crop_fade_in);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    cutView.setVisibility(View.VISIBLE);
                    // Done at animation start, so the image already fills the crop frame when the
                    // view becomes visible.
                    mGestureCropImageView.setImageToWrapCropBounds();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            cutView.startAnimation(fadeInAnimation);
        }

        @Override
        public void onLoadFailure(Exception e) {
            setResultException(e);
            finish();
        }

        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }
    };
    String pageName = "SelectPortraitActivity_修改头像";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selectportrait, false);
        setTitle("移动和缩放");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        spUtils = SPUtils.getInstance(this);
        initView();
        setIsLoadSuc(true);
        initEvent();
    }

    public void initEvent() {
        mGestureCropImageView.setTransformImageListener(mImageListener);
        iv_image_save.setOnClickListener(this);
    }


    public void initView() {
        cutView = (UCropView) findViewById(R.id.cutview);
        mGestureCropImageView = cutView.getCropImageView();
        mOverlayView = cutView.getOverlayView();
        mGestureCropImageView.setScaleEnabled(true);
        mGestureCropImageView.setRotateEnabled(false);
        // Default ratio of 1/2 = 0.5, a frame half as wide as tall; setImageData runs later in
        // initView and overrides it when the intent sets a ratio.
        mGestureCropImageView.setTargetAspectRatio((float) 1 / 2);
        mOverlayView.setDimmedColor(Color.parseColor("#AA000000"));
        mOverlayView.setOvalDimmedLayer(true);
        mOverlayView.setShowCropFrame(true);
        mOverlayView.setShowCropGrid(false);
        iv_image_save = (ImageView) findViewById(R.id.iv_image_save);// 完成
        Intent intent = getIntent();
        setImageData(intent);
    }


    private void setImageData(Intent intent) {
        Uri inputUri = intent.getParcelableExtra("com.kevin.crop.InputUri");
        mOutputUri = intent.getParcelableExtra("com.kevin.crop.OutputUri");
        // Both Uris are required: the input is what gets loaded, and mOutputUri is where
        // saveImageToLocal later writes; a missing one ends the screen with a NullPointerException
        // result.
        if (inputUri != null && mOutputUri != null) {
            try {
                mGestureCropImageView.setImageUri(inputUri);
            } catch (Exception e) {
                setResultException(e);
                finish();
            }
        } else {
            setResultException(new NullPointerException("Both input and output Uri must be specified"));
            finish();
        }
        // Example: X = 4 and Y = 3 give 4 / 3 ≈ 1.33; if either is 0 or negative, 0 is passed
        // instead.
        if (intent.getBooleanExtra("com.kevin.crop.AspectRatioSet", false)) {
            float aspectRatioX = intent.getFloatExtra("com.kevin.crop.AspectRatioX", 0);
            float aspectRatioY = intent.getFloatExtra("com.kevin.crop.AspectRatioY", 0);
            if (aspectRatioX > 0 && aspectRatioY > 0) {
                mGestureCropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
            } else {
                mGestureCropImageView.setTargetAspectRatio(0);
            }
        }
        // The cap is applied only when both sides are positive; otherwise just a warning is logged
        // and the view keeps its current limits.
        if (intent.getBooleanExtra("com.kevin.crop.MaxSizeSet", false)) {
            int maxWidth = intent.getIntExtra("com.kevin.crop.MaxSizeX", 0);
            int maxHeight = intent.getIntExtra("com.kevin.crop.MaxSizeY", 0);
            if (maxWidth > 0 && maxHeight > 0) {
                mGestureCropImageView.setMaxResultImageSizeX(maxWidth);
                mGestureCropImageView.setMaxResultImageSizeY(maxHeight);
            } else {
                Log.w("TAG", "EXTRA_MAX_SIZE_X and EXTRA_MAX_SIZE_Y must be greater than 0");
            }
        }
    }

    private void setResultException(Throwable throwable) {
        // Result code 96 with the throwable under "com.kevin.crop.Error" is how every failure here
        // reaches the caller.
        setResult(96, new Intent().putExtra("com.kevin.crop.Error", throwable));
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // saveImageToLocal must come first because it sets croppedBitmap, which
                // updateUserIcon reads. The upload runs asynchronously, so its callbacks fire
                // after finishActivity has already closed this screen.
                case R.id.iv_image_save://完成
                    saveImageToLocal();
                    sendImgToService();
                    Log.e("TAG", "Click leftText  onClick: ");
                    AppManager.getAppManager().finishActivity(this);
                    break;
            }
        }
    }

    //保存图片到本地
    private void saveImageToLocal() {
        OutputStream outputStream = null;
        try {
            // A null crop is recorded as an error result but does not finish; only a thrown
            // exception does.
            croppedBitmap = mGestureCropImageView.cropImage();
            if (croppedBitmap != null) {
                outputStream = getContentResolver().openOutputStream(mOutputUri);
                // Written as JPEG at quality 100, the highest setting, before the success result
                // is set.
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                setResultUri(mOutputUri, mGestureCropImageView.getTargetAspectRatio());
            } else {
                setResultException(new NullPointerException("CropImageView.cropImage() returned null."));
            }
        } catch (Exception e) {
            setResultException(e);
            finish();
        } finally {
            // The stream is closed whether or not the write succeeded; it can still be null here
            // if cropImage returned null or opening it failed.
            BitmapLoadUtils.close(outputStream);
        }
    }

    /**
     * Success result: the output Uri plus the aspect ratio actually used, under the same extra
     * keys the caller passed in.
     */
    private void setResultUri(Uri uri, float resultAspectRatio) {
        setResult(RESULT_OK, new Intent().putExtra("com.kevin.crop.OutputUri", uri).putExtra("com.kevin.crop.CropAspectRatio", resultAspectRatio));
    }


    /**
     * Sends the server-relative path from the upload to update_photo. A reply of 0 shows the
     * server message, 1 posts "portrait" for other screens, 2 starts NetUtils.reLoading, and any
     * other code is ignored.
     */
    private void upUserHeadUrl(String fileName_relative) {

        params = new MyHttpParams(SelectPortraitActivity.this, "http://admin.app.example:80/app_service/client.do"
                , client_object, client_action);


        Map<String, ?> map = spUtils.readData("meiyan");
        cid = (String) map.get("cid");

        params.addBodyParameter("cid", cid);
        params.addBodyParameter("fileName_relative", fileName_relative);

        LogUtil.e(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Read with get and cast, so res_code must arrive as a JSON integer.
                    res_code = (int) jsonObject.get("res_code");
                    res_msg = jsonObject.getString("res_msg").toString();
                    if (res_code == 0) {
                        Toast.makeText(x.app(), res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code == 1) {
                        EventBus.getDefault().post(new EventMsg("portrait"));
                    } else if (res_code == 2) {
                        NetUtils.reLoading(SelectPortraitActivity.this, spUtils);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //发送图片文件到服务器
    private void sendImgToService() {
        //构建请求
        params = new MyHttpParams(SelectPortraitActivity.this, "http://admin.app.example:80/app_service/uploadFile", "", "");
        //设置本次多段请求
        params.setMultipart(true);
        //添加参数
        Map<String, ?> map = spUtils.readData("meiyan");
        // The cid and token are read fresh from "meiyan" preferences, so a resend after reloading
        // uses the stored values.
        cid = (String) map.get("cid");
        String token = (String) map.get("token");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);

        // The multipart file part is the fixed file meiyanPortrait0.jpg in the app's external
        // files directory; clearImageFromLocal deletes this same path when the request finishes.
        params.addBodyParameter("fileName", new File(getExternalFilesDir(null), "meiyanPortrait0.jpg"));
        //发起post请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The upload reply must carry fileName_relative; without it the JSONException
                    // skips both follow-up steps.
                    String fileName_relative = (String) jsonObject.get("fileName_relative");
                    upUserHeadUrl(fileName_relative);
                    // Runs in onSuccess, which xUtils calls before onFinished, so croppedBitmap is
                    // still usable here before clearImageFromLocal recycles it.
                    updateUserIcon();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An HttpException carries the HTTP code, message and response body; these are
                // only logged, and the user sees no message.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.e("TAG", "SelectPortraitActivity  onError: responseCode = " + responseCode + ",responseMsg = " + responseMsg + ",errorResult = " + errorResult);
                } else { // 其他错误
                    Log.e("TAG", "SelectPortraitActivity  onError: 其他错误");
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("TAG", "SelectPortraitActivity  onCancelled: ");
            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel alike, so the cached upload
                // file is removed whatever the outcome.
                Log.e("TAG", "SelectPortraitActivity  onFinished: ");
                //删除本地缓存的文件
                clearImageFromLocal();


            }
        });

    }

    //清空缓存到本地的图片
    private void clearImageFromLocal() {
        String imagePath = getExternalFilesDir(null).getPath() + File.separator + "meiyanPortrait0.jpg";
        FileUtils fileUtils = FileUtils.getInstance(this);
        boolean isDelete = fileUtils.deleteFile(imagePath);
        // After recycle croppedBitmap cannot be drawn or compressed again, so nothing may use it
        // after this point.
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
        }
        Log.e("TAG", "SelectPortraitActivity  clearImageFromLocal:用户头像是否删除 isDelete = " + isDelete + "，imagePath = " + imagePath);
    }

    //将bitmap转换成byte[]并更新手机本地图片文件
    private void updateUserIcon() {
        // meiyanPortrait.jpg is kept as the local copy of the new portrait, unlike
        // meiyanPortrait0.jpg, which is deleted after upload.
        File file = new File(getExternalFilesDir(null), "meiyanPortrait.jpg");

        //获取输出的图片
        try {
            // BitmapUtils.Bitmap2Bytes encodes the crop as quality-100 JPEG bytes, which are
            // written to the file whole.
            byte[] bitmapdata = BitmapUtils.Bitmap2Bytes(Bitmap.CompressFormat.JPEG, 100, croppedBitmap);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            Log.e("TAG", "PersonalDetailsActivity  updateUserIcon: 更新成功");
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //被订阅者重载监听方法
    @Subscribe
    public void reLoadMsg(final EventMsg msg) {
        // A successful reload restarts the full upload chain from sendImgToService; a failed one
        // only shows a toast, and "user_clean" goes to AppManager.userClean.
        if ("reload_suc".equals(msg.getMsg())) {
            sendImgToService();
        } else if ("reload_fail".equals(msg.getMsg())) {
            Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
        } else if ("user_clean".equals(msg.getMsg())) {
            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so bus events stop reaching this screen once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    //统计时长
    @Override
    public void onResume() {
        super.onResume();
        // Page timing in MobclickAgent starts here and ends in onPause, both under pageName.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}

/*
 * Runs the refund application screen for one order, showing the amount passed in the intent. The
 * user picks a reason from a wheel popup, writes a description and attaches up to three photos,
 * which must be filled in slot order. Each photo comes from the camera or the gallery and goes
 * through the system crop activity. It is then written over one shared temp file and uploaded on a
 * worker thread, and the reply reaches `MyHandlerp`, which stores the returned picture id in the
 * slot recorded in `isClick`. Submitting sends the order id, reason, picture ids and stored
 * credentials in one GET request, and the screen closes when the server answers code 200.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：退款申请
 */
public class RefundActivity extends HY_BaseEasyActivity {
    /**
     * Shows the refund amount taken from the "money" intent extra in `HY_init`.
     */
    @ViewInject(R.id.tv_money)
    TextView tv_money;
    /**
     * Shows the reason last confirmed in the wheel popup and is left unchanged when the popup is
     * cancelled.
     */
    @ViewInject(R.id.tv_type)
    TextView tv_type;
    //理由：
    String reason = "商品质量问题";
    /**
     * Free-text reason; submit is refused while it is empty, and its text is appended to `reason`
     * in the request.
     */
    @ViewInject(R.id.et_liyou)
    EditText et_liyou;
    /**
     * Preview images for the three photo slots, filled from the server's returned URL once each
     * upload succeeds.
     */
    @ViewInject(R.id.img_1)
    ImageView img_1;
    @ViewInject(R.id.img_2)
    ImageView img_2;
    @ViewInject(R.id.img_3)
    ImageView img_3;
    //图片 ID
    String id1 = "", id2 = "", id3 = "";
    //容器
    @ViewInject(R.id.lay_1)
    LinearLayout lay_1;
    /**
     * Tapping a slot container opens the photo source popup; `HY_init` sizes all three as equal
     * squares.
     */
    @ViewInject(R.id.lay_2)
    LinearLayout lay_2;
    @ViewInject(R.id.lay_3)
    LinearLayout lay_3;

    // 弹窗
    private PopupWindow popIT;
    /**
     * Wheel inside `popIT`; its current index is read back into the same reason array when the
     * user confirms.
     */
    private WheelView wheel1;

    /**
     * Request codes for `startActivityForResult`, dispatched in `onActivityResult`: 4 means the
     * camera returned, 2 the gallery, 3 the crop result.
     */
    public static final int PHOTOHRAPH = 4;// 拍照
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int NONE = 0;
    PopupWindow pwPhoto;
    /**
     * One path shared by the camera output, the saved crop and the upload, so each new photo
     * overwrites the file of the one before.
     */
    private String tmpImage = Environment.getExternalStorageDirectory() + "/te.jpg";
    /**
     * Created during construction, so it binds to the looper of the thread that built the
     * activity, normally the main thread. Replies posted from `MyThreadp` are therefore handled
     * there and can safely touch views.
     */
    MyHandlerp myHandlerp = new MyHandlerp();

    /**
     * Hands the instance and layout id to the base class, which presumably inflates the layout and
     * injects the annotated views before `HY_init` runs.
     */
    public RefundActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_refund;
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    /**
     * Splits the screen width into three equal square slots after removing 80 dp of gaps. For
     * example, on a 1080 px screen where dip2px gives 240, each slot is (1080 - 240) / 3 = 280 px.
     */
    @Override
    protected void HY_init() {
        //容器宽度计算
        int width = (Tools.getScreenWidth(getApplicationContext()) - Tools.dip2px(getApplicationContext(), 16 * 5)) / 3;
        // A single LayoutParams object is shared by all three containers, so a later change to it
        // resizes every slot.
        ViewGroup.LayoutParams lp = lay_1.getLayoutParams();
        lp.width = width;
        lp.height = lp.width;

        lay_1.setLayoutParams(lp);
        lay_2.setLayoutParams(lp);
        lay_3.setLayoutParams(lp);
        // If the "money" extra is missing, string concatenation shows "￥ null".
        tv_money.setText("￥ " + getIntent().getStringExtra("money"));
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    /**
     * `isClick` is set before the source popup opens, and `jsonDecodep` later uses it to decide
     * which slot the uploaded picture fills.
     */
    @OnClick({R.id.lay_1, R.id.lay_2, R.id.lay_3, R.id.tv_comit})
    public void onPhoto(View v) {
        switch (v.getId()) {
            case R.id.lay_1:
                isClick = 1;
                if (pwPhoto == null) PwPhoto();
                pwPhoto.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;
            case R.id.lay_2:
                // Enforces fill order: slot 2 needs a picture id in slot 1, and slot 3 needs one
                // in slot 2.
                if (id1.equals("")) {
                    showToast("请按顺序上传！");
                    return;
                }
                isClick = 2;
                if (pwPhoto == null) PwPhoto();
                pwPhoto.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;
            case R.id.lay_3:
                if (id2.equals("")) {
                    showToast("请按顺序上传！");
                    return;
                }
                isClick = 3;
                if (pwPhoto == null) PwPhoto();
                pwPhoto.showAtLocation(v, Gravity.CENTER, 0, 0);

                break;
            // Submit needs a non-empty description and at least one picture id; because of the
            // fill order, this in practice means slot 1 is set.
            case R.id.tv_comit:
                if (et_liyou.getText().toString().equals("")) {
                    showToast("请填写退货理由！");
                    return;
                }
                if (id1.equals("") && id2.equals("") && id3.equals("")) {
                    showToast("请至少上传一张照片！");
                    return;
                }
                RefundApply();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the reason popup on the first tap only and reuses the same instance afterwards.
     */
    @OnClick(R.id.lay_select2)
    public void onClick(View v) {
        if (popIT == null) {
            Popw();
        }
        popIT.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the full-screen reason picker; tapping the blank area or Cancel dismisses it without
     * changing `reason`.
     */
    private void Popw() {
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popw_select_time, null);
        popIT = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popIT.setFocusable(true);
        popIT.setBackgroundDrawable(new BitmapDrawable());
        popIT.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        wheel1 = (WheelView) v.findViewById(R.id.wheel1);
        // The wheel shows these entries by index, so the confirmed text is
        // `time[getCurrentItem()]`, with index 0 preselected.
        final String time[] = {"商品质量问题", "不喜欢\\不合适", "商品与描述不符", "其他"};
        wheel1.setCyclic(false);
        wheel1.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), time));
        wheel1.setCurrentItem(0);
        wheel1.setVisibleItems(7);
        //取消、确定
        Button no = (Button) v.findViewById(R.id.no);
        Button yes = (Button) v.findViewById(R.id.yes);
        //空白处
        LinearLayout lay_null = (LinearLayout) v.findViewById(R.id.lay_null);
        lay_null.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popIT.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popIT.dismiss();
            }
        });
        // Confirming copies the chosen entry into both `reason` and `tv_type` before closing.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason = time[wheel1.getCurrentItem()];
                tv_type.setText(reason);
                popIT.dismiss();
            }
        });

    }

    /**
     * Builds the photo source popup once and reuses it; each choice dismisses the popup after
     * launching the external activity.
     */
    public void PwPhoto() {
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_photo, null);
        pwPhoto = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pwPhoto.setBackgroundDrawable(new BitmapDrawable());
        TextView tv_photo_camera = (TextView) v
                .findViewById(R.id.tv_photo_camera);
        tv_photo_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full image to te.jpg in external storage, the same file as
                // `tmpImage`, so no data comes back in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(),
                                "te.jpg")));
                startActivityForResult(intent, PHOTOHRAPH);

                pwPhoto.dismiss();
            }
        });

        TextView tv_photo_xc = (TextView) v.findViewById(R.id.tv_photo_xc);
        tv_photo_xc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery picker returns a content URI in the result data, which
                // `onActivityResult` sends on to cropping.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_UNSPECIFIED);
                startActivityForResult(intent, PHOTOZOOM);

                pwPhoto.dismiss();
            }
        });

        TextView tv_photo_exit = (TextView) v.findViewById(R.id.tv_photo_exit);
        tv_photo_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwPhoto.dismiss();
            }
        });

    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 200 x 200 px. Because of return-data,
     * the bitmap comes back in the "data" extra, which the PHOTORESOULT branch reads.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 裁剪框比例
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);

        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    //点击的哪一个
    int isClick = 0;

    /**
     * Parses the upload reply. For any code other than the string "200", the "data" field is shown
     * as a message. On success, the picture id and preview go to the slot chosen by `isClick`, and
     * nothing is stored when it is 0. Parse errors are only printed, so the slot stays empty.
     */
    private void jsonDecodep(String jsonContent) {
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            String code = jsonObject.getString("code");
            if (!"200".equals(code)) {
                showToast(jsonObject.getString("data"));
            } else {
                try {
                    JSONObject json = jsonObject.getJSONObject("data");
                    String imageUrl = json.getString("url");
                    String pictureId = json.getString("pictureId");
                    if (isClick == 1) {
                        id1 = pictureId;
                        Tools.ImageLoaderShow(activity, imageUrl, img_1);
                    } else if (isClick == 2) {
                        id2 = pictureId;
                        Tools.ImageLoaderShow(activity, imageUrl, img_2);
                    } else if (isClick == 3) {
                        id3 = pictureId;
                        Tools.ImageLoaderShow(activity, imageUrl, img_3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保存压缩图片到本地
    private String savePicToSdcard(Bitmap bitmap, String filePath) {
        // Writes the bitmap as JPEG at quality 75 over `filePath`. It returns the path unchanged
        // on success or when the bitmap is null, and returns an empty string if writing fails.
        if (bitmap != null) {
            File destFile = new File(filePath);
            try {
                OutputStream os = new FileOutputStream(destFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);
                os.flush();
                os.close();
            } catch (IOException e) {
                filePath = "";
            }
        }
        return filePath;
    }

    /**
     * Blocking multipart upload, so it must run off the main thread. The file is sent as the
     * single part named "file" in a new client that is shut down before returning. The body is
     * decoded as UTF-8, and an empty string is returned when the response has no entity.
     */
    public String post(String pathToOurFile, String urlServer) throws Exception {
        String res = "";
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        System.out.println(">>" + urlServer);
        HttpPost httppost = new HttpPost(urlServer);

        System.out.println("tupianlujing>>" + pathToOurFile);
        File file = new File(pathToOurFile);

        MultipartEntity mpEntity = new MultipartEntity();
        ContentBody cbFile = new FileBody(file);
        mpEntity.addPart("file", cbFile);

        httppost.setEntity(mpEntity);
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();
        if (resEntity != null) {
            res = EntityUtils.toString(resEntity, "utf-8");
        }
        // Consumes any remaining content so the connection is released before the manager shuts
        // down.
        if (resEntity != null) {
            resEntity.consumeContent();
        }

        httpclient.getConnectionManager().shutdown();
        return res;
    }

    /**
     * Routes each stage of the photo pipeline: camera or gallery leads to crop, and crop leads to
     * saving and uploading.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the null-data check because a capture written through EXTRA_OUTPUT
        // returns no result intent to read.
        if (requestCode == PHOTOHRAPH) {
            // 设置文件保存路径这里放在跟目录下
            File picture = new File(tmpImage);
            startPhotoZoom(Uri.fromFile(picture));

        }
        if (data == null) {
            return;
        }

        // 读取相册缩放图片
        if (requestCode == PHOTOZOOM) {
            // The gallery URI is cropped directly and never written to `tmpImage` until the crop
            // result arrives.
            startPhotoZoom(data.getData());

        }
        // 处理结果
        if (requestCode == PHOTORESOULT) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");
                if (photo == null) {
                    return;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);

                // Replaces `tmpImage` with the 200 x 200 cropped JPEG, which is the file
                // `MyThreadp` uploads.
                savePicToSdcard(photo, tmpImage);

                Tools.getSmallBitmap(tmpImage, 300, 300);

                // Runs the upload on a plain thread because `post` blocks on the network.
                MyThreadp mp = new MyThreadp();
                new Thread(mp).start();
            }
        }
    }

    /**
     * 申请退款
     */
    public void RefundApply() {
        // The loading indicator is dismissed in every outcome: after any handled code, on a JSON
        // error and on failure.
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Throws if the intent has no extras, since `getExtras()` is dereferenced directly.
        params.add("orderRecordId", getIntent().getExtras().getString("orderRecordId"));
        // Sends the wheel reason and the typed text joined by a comma, for example "其他,size too
        // small".
        params.add("reason", reason + "," + et_liyou.getText().toString());
        // Always sends three comma-separated positions, with empty slots left blank; for example,
        // only slot 1 holding id 12 gives "12,,".
        params.add("pictureIds", id1 + "," + id2 + "," + id3);
        // Falls back to "-1" for both `memberId` and `token` when nothing is stored.
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
        client.get(AppConfig.URL + "scure/refund/apply?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    // Code 200 shows the server message and closes the screen, while 403 treats
                    // the account as disabled and logs out through `ExitLog`. Any other code shows
                    // the server's "data" text and keeps the form open.
                    switch (code) {
                        case 200:
                            showToast(json.getString("data"));
                            finish();
                            break;
                        case 403:
                            showToast("用户已禁用，请主动联系客服！");
                            ExitLog();
                            break;
                        default:
                            showToast(json.getString("data"));
                            break;
                    }
                    dismissLoading();
                } catch (JSONException e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("服务器繁忙，请稍后再试");
                dismissLoading();
            }
        });

    }

    /**
     * Receives upload replies on the thread it was bound to. Only `what` 0 is handled, with the
     * raw JSON string in `obj`.
     */
    class MyHandlerp extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String jsonDecode = (String) msg.obj;
                System.out.println("XXXXXXXXX" + msg);

                jsonDecodep(jsonDecode);

            }
        }
    }

    /**
     * Waits one second, uploads `tmpImage` and posts the reply to `myHandlerp`. If anything
     * throws, no message is sent and the slot stays unchanged.
     */
    class MyThreadp implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
                // Reads the shared path when the thread runs, so a newer crop saved during the
                // wait would be the file sent.
                String file = tmpImage;
                String path = AppConfig.URL + "picture/upload";
                String jsonString = post(file, path);
                System.out.println("json>>" + jsonString);
                myHandlerp.sendMessage(myHandlerp.obtainMessage(0, jsonString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Drives a form for re-submitting a regional agent application. It loads the member's previous
 * application, lets the user edit the region, name, phone and ID number, replace three ID photos
 * and manage up to five shop photos, then submits everything. On start HY_init calls Findone,
 * whose reply fills the text fields, the three ID photo slots and the shop photo strip through
 * addImg. Each ID photo goes camera or gallery, then crop, then a worker-thread upload whose reply
 * jsonDecodep stores under the preference key of the slot chosen by isClick. On confirm, onTrue
 * validates the form, UploadLogo and the handle counter upload any local shop photos, and Apply
 * sends the form with ID-photo picture IDs read from preferences.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.hytools.StringUtils.Format.impl.HYFormatImpl;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.IdentityPicturesBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.alvatix.taotumall.utils.UploadImage;
import com.alvatix.taotumall.utils.uploadImageCallBack;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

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
 * 区域代理再次申请
 */
public class RegionalAgentAgainActivity extends HY_BaseEasyActivity {

    /**
     * The region label and county ID come from Findone or from the region picker result (request
     * code 11). An empty CountyId blocks submission in onTrue.
     */
    String address = "";
    String CountyId = "";
    /**
     * Set only by Findone and sent back unchanged by Apply as "id".
     */
    String id = "";
    String name = "";
    String phone = "";
    String identityCard = "";
    /**
     * Replaced wholesale by the Gson result in Findone. Elements 0, 1 and 2 are treated as the
     * slots shown in img_scsfz, img_sfzzm and img_sfzfm respectively.
     */
    List<IdentityPicturesBin> identityPictures = new ArrayList<IdentityPicturesBin>();
    /**
     * Read only in Findone, to build the ";"-joined URL string passed to addImg.
     */
    List<IdentityPicturesBin> shopPictures = new ArrayList<IdentityPicturesBin>();


    /**
     * Three ID photo slots: isClick values 0, 1 and 2 select img_scsfz, img_sfzzm and img_sfzfm in
     * onZMClick, onActivityResult and jsonDecodep.
     */
    @ViewInject(R.id.img_scsfz)
    ImageView img_scsfz;
    @ViewInject(R.id.img_sfzzm)
    ImageView img_sfzzm;
    @ViewInject(R.id.img_sfzfm)
    ImageView img_sfzfm;

    @ViewInject(R.id.lay_img)
    LinearLayout lay_img;

    @ViewInject(R.id.lay_add)
    LinearLayout lay_add;

    @ViewInject(R.id.et_name)
    EditText et_name;

    @ViewInject(R.id.et_phone)
    EditText et_phone;

    @ViewInject(R.id.et_sfznum)
    EditText et_sfznum;

    @ViewInject(R.id.tv_sfzzm)
    TextView tv_sfzzm;

    @ViewInject(R.id.tv_sfzfm)
    TextView tv_sfzfm;

    @ViewInject(R.id.tv_my_address)
    TextView tv_my_address;
    @ViewInject(R.id.lay_sfzzm)
    LinearLayout lay_sfzzm;

    @ViewInject(R.id.lay_sfzfm)
    LinearLayout lay_sfzfm;

    /**
     * Selects which ID slot the current photo flow belongs to, as 0, 1 or 2 set by onZMClick. It
     * is read again when the crop result arrives and when the upload reply is decoded, so tapping
     * another slot while an upload is running routes that reply to the newly tapped slot.
     */
    int isClick = 0;

    PopupWindow pwT;

    PopupWindow pwZM;

    View view;

    /**
     * These hold each slot's picture URL, not its ID. onTrue only checks them for emptiness, while
     * the IDs that Apply sends live in MySharedPreference_2 under the keys "ZmId", "FmId" and
     * "ScId".
     */
    String ZmId = "";
    String FmId = "";
    String ScId = "";
    @Override
    public void HY_initWidgetAction() {
    }

    @Override
    protected void HY_init() {
        Findone();
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @Override
    public void HY_initLayoutParams() {
        // tmpImage is the single scratch file shared by the camera output, the saved crop result
        // and MyThreadp's upload. It is null until this method runs.
        tmpImage = getExternalFilesDir(null) + "/te.jpg";
    }

    /**
     * Sets the base class's activity reference and layout resource id before the base lifecycle
     * uses them.
     */
    public RegionalAgentAgainActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_regionalagent;
    }

    /**
     * Opens the region picker. Its result returns in onActivityResult under request code 11,
     * carrying "address" and "CountyId".
     */
    @OnClick(2131624261)
    public void onAdd(View view){
        Intent aIntent = new Intent(getApplicationContext(), SelectAddressActivity.class);
        startActivityForResult(aIntent, 11);
    }

    @OnClick(R.id.btn_true)
    public void onTrue(View v){
        System.out.println("---ZmId15---" + MySharedPreference_2.get("ZmId", "-1", getApplicationContext()));
        System.out.println("---ZmId16---" + MySharedPreference_2.get("FmId", "-1", getApplicationContext()));
            // Checks run in a fixed order and stop at the first failure with a single toast:
            // region, name, phone present, phone format via formatImpl.isMobilePhone, ID number,
            // then the ScId, ZmId and FmId photo slots.
            if(CountyId.equals("")){
                showToast("请上传将代理区域");
            }else if(et_name.getText().toString().equals("")){
                showToast("请填写姓名");
            }else if(et_phone.getText().toString().equals("")){
                showToast("请填写联系电话");
            }else if(!formatImpl.isMobilePhone(et_phone.getText().toString())){
                showToast("请填写正确的联系电话");
            }else if(et_sfznum.getText().toString().equals("")){
                showToast("请填写身份证");
            }else if(ScId.equals("")){
                showToast("请上传手持身份证照");
            }else if(ZmId.equals("")){
                showToast("请上传身份证正面照");
            }else if(FmId.equals("")){
                showToast("请上传身份证反面照");
            }else{
                // The clicked button is kept as the anchor for the success popup that Apply shows
                // later.
                view = v;
                // Both lists are rebuilt from imageList on every submit, so a second tap after a
                // failed attempt does not carry over old entries.
                urlList.clear();
                uploadImageList.clear();
                for (int i = 0; i < imageList.size(); i++) {
                    System.out.println("-----imageList-----" + imageList.get(i));
                    // Entries containing "http" are photos already on the server, and stripping
                    // the download prefix leaves the bare ID; for example, AppConfig.URL +
                    // "picture/download?id=42" becomes "42". Other entries are local paths that
                    // must be uploaded first.
                    if (imageList.get(i).contains("http")) {
                        String url = imageList.get(i).replace(AppConfig.URL + "picture/download?id=","");
                        urlList.add(url);
                    } else {
                        uploadImageList.add(imageList.get(i));
                    }
                }
                System.out.println("-----urlList-----" + urlList);
                // With local files present, UploadLogo uploads them and Apply runs from the handle
                // counter once every reply is in. Otherwise Apply runs at once with the IDs
                // already in urlList.
                if (uploadImageList != null && uploadImageList.size() > 0) {
                    UploadLogo();
                } else {
                    Apply();
                }
            }
    }

    /**
     * Builds the success popup once, lazily from Apply. Its confirm text finishes the activity and
     * dismisses the window.
     */
    public void PWT() {
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_complent, null);
        pwT = new PopupWindow(v, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        pwT.setBackgroundDrawable(new BitmapDrawable());
        TextView tv_true = (TextView) v.findViewById(R.id.tv_true);
        tv_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                pwT.dismiss();
            }
        });
    }

    /**
     * All three slot taps share one lazily built popup. Only isClick differs, so the later crop
     * and upload steps know which slot to fill.
     */
    @OnClick({R.id.lay_scsfz, R.id.lay_sfzzm, R.id.lay_sfzfm})
    public void onZMClick(View v) {
        switch (v.getId()) {
            case R.id.lay_scsfz:
                isClick = 0;
                if (pwZM == null) {
                    PWZM();
                }
                pwZM.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;
            case R.id.lay_sfzzm:
                isClick = 1;
                if (pwZM == null) {
                    PWZM();
                }
                pwZM.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;
            case R.id.lay_sfzfm:
                isClick = 2;
                if (pwZM == null) {
                    PWZM();
                }
                pwZM.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;

        }
    }

    /**
     * The camera choice writes the full photo to tmpImage under request PHOTOHRAPH, and the
     * gallery choice returns a content URI under PHOTOZOOM. onActivityResult sends both into
     * startPhotoZoom.
     */
    public void PWZM() {
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_photo, null);
        pwZM = new PopupWindow(v, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        pwZM.setBackgroundDrawable(new BitmapDrawable());
        TextView tv_photo_camera = (TextView) v.findViewById(R.id.tv_photo_camera);
        tv_photo_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用照相
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpImage)));
                startActivityForResult(intent, PHOTOHRAPH);
                pwZM.dismiss();
            }

        });

        TextView tv_photo_xc = (TextView) v.findViewById(R.id.tv_photo_xc);
        tv_photo_xc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从相册选取图片
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_UNSPECIFIED);
                startActivityForResult(intent, PHOTOZOOM);
                pwZM.dismiss();
            }

        });

        TextView tv_photo_exit = (TextView) v.findViewById(R.id.tv_photo_exit);
        tv_photo_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwZM.dismiss();
            }
        });
    }

    /**
     * Asks a crop activity for a square 1:1 image scaled to 200 by 200. The result returns inline
     * as a Bitmap in the "data" extra ("return-data") under request PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Runs on the main thread via MyHandlerp. On code "200" it reads data.pictureId and data.url,
     * saving the ID to preferences and the URL to the slot field and image view picked by isClick.
     * Any other code shows the "data" string as a toast. Loading is dismissed on every path,
     * including JSON errors.
     */
    private void jsonDecodep(String jsonContent) {
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            String code = jsonObject.getString("code");
            if ("200".equals(code)) {
                try {
                    JSONObject json = jsonObject.getJSONObject("data");
                    String Id = json.getString("pictureId");
                    String zm = json.getString("url");
                    if(isClick==1){
                        MySharedPreference_2.save("ZmId", Id,getApplicationContext());
                        ZmId = zm;
                        Tools.ImageLoaderShow(activity,zm,img_sfzzm);
                    }else if(isClick==2){
                        MySharedPreference_2.save("FmId", Id,getApplicationContext());
                        FmId = zm;
                        Tools.ImageLoaderShow(activity,zm,img_sfzfm);
                    }else if(isClick==0){
                        MySharedPreference_2.save("ScId", Id,getApplicationContext());
                        ScId = zm;
                        Tools.ImageLoaderShow(activity,zm,img_scsfz);
                    }
                    dismissLoading();
                } catch (Exception e) {
                    dismissLoading();
                    e.printStackTrace();
                }
                dismissLoading();
            } else {
                dismissLoading();
                showToast(jsonObject.getString("data"));
            }
        } catch (Exception e) {
            dismissLoading();
            e.printStackTrace();
        }
    }

    /**
     * @param bmp
     * @param filePath
     * @return 返回压缩后的图片所在路径
     * @Title: savePicToSdcard
     * @Description:保存bitmap到sdcard, 返回保存后的图片路径.
     */
    private String savePicToSdcard(Bitmap bmp, String filePath) {
        // A null bitmap returns the path unchanged without writing anything. A write failure
        // returns "" instead of the path.
        if (bmp == null) {
            return filePath;
        }
        File destFile = new File(filePath);
        try {
            OutputStream os = new FileOutputStream(destFile);
            // JPEG at quality 90 overwrites whatever file is already at filePath.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.flush();
            os.close();
        } catch (IOException e) {
            return "";
        }
        return filePath;
    }

    /**
     * Performs a blocking multipart POST with the file as the single "file" part, so it must run
     * off the main thread, as MyThreadp does. It returns the body decoded as UTF-8, or "" when the
     * response has no entity.
     */
    public String post(String pathToOurFile, String urlServer) throws Exception {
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
        String json = "";
        if (resEntity != null) {
            json = EntityUtils.toString(resEntity, "utf-8");
        }
        if (resEntity != null) {
            // Consuming the entity and shutting down the connection manager release the
            // connection, since a new client is created for every call.
            resEntity.consumeContent();
        }
        httpclient.getConnectionManager().shutdown();

        return json;
    }
    /**
     * Hands the upload reply from MyThreadp back to the main thread. Only message what 0 is
     * handled, with the JSON string as obj.
     */
    class MyHandlerp extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    String jsonString = (String) msg.obj;
                    System.out.println("XXXXXXXXX" + msg);
                    jsonDecodep(jsonString);
                }
                break;
                default:
                    break;
            }
        }
    }
    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper and jsonDecodep can touch views.
     */
    MyHandlerp myHandlerp = new MyHandlerp();

    /**
     * Uploads tmpImage to picture/upload on a background thread, deletes the file, then posts the
     * reply to myHandlerp. An exception is only printed, so no message is sent and jsonDecodep
     * does not run for that photo.
     */
    class MyThreadp implements Runnable {

        @Override
        public void run() {
            try {

                Thread.sleep(1000);
                String file = tmpImage;

                String path = AppConfig.URL +"picture/upload";
                String jsonString = post(file, path);
                // The file is deleted after the upload returns, so the next photo flow writes a
                // fresh scratch file.
                new File(file).delete();
                System.out.println("json>>" + jsonString);
                myHandlerp.sendMessage(myHandlerp.obtainMessage(0, jsonString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Opens the shop photo chooser, which PWphoto builds on first use.
     */
    @OnClick({R.id.lay_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_add:
                System.out.println("---ZmId17---" + MySharedPreference_2.get("ZmId", "-1", getApplicationContext()));
                System.out.println("---ZmId18---" + MySharedPreference_2.get("FmId", "-1", getApplicationContext()));
                if (pwPhoto == null) {
                    PWphoto();
                }
                pwPhoto.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;

        }
    }


    PopupWindow pwPhoto;

    /**
     * The camera choice goes through takePhoto (request 1). The gallery choice opens a multi-pick
     * activity (request 200) limited to the free places out of five, and shows a toast instead
     * when none are left.
     */
    public void PWphoto() {
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_photo, null);
        pwPhoto = new PopupWindow(v, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        pwPhoto.setBackgroundDrawable(new BitmapDrawable());
        TextView tv_photo_camera = (TextView) v.findViewById(R.id.tv_photo_camera);
        tv_photo_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                pwPhoto.dismiss();
            }
        });
        TextView tv_photo_xc = (TextView) v.findViewById(R.id.tv_photo_xc);
        tv_photo_xc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((5 - imageList.size()) == 0) {
                    Toast.makeText(getApplicationContext(), "图片已经选满", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent("TaoTu.ACTION_MULTIPLE_PICK");
                    Bundle bundle = new Bundle();
                    // For example, with 3 entries in imageList, "limit" is "2"; the value is
                    // passed as a string.
                    bundle.putString("limit", (5 - imageList.size()) + "");
                    i.putExtras(bundle);
                    startActivityForResult(i, 200);
                }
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

    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 4;// 拍照
    // 处理结果
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final int PHOTOZOOM = 2; // 缩放

    /**
     * Request code for the shop photo camera, which onActivityResult matches as the literal 1.
     */
    private int camera = 1;
    private File tempFile = null;
    /**
     * Path of the latest shop camera photo, read back when request code 1 returns.
     */
    private String upLoadimg = "";
    /**
     * Shop photo entries in display order, each either a server URL or a local path. Index i
     * matches child i of lay_img and element i of delList.
     */
    ArrayList<String> imageList = new ArrayList<String>();
    /**
     * Local paths found in imageList at submit time, each of which UploadLogo uploads.
     */
    List<String> uploadImageList = new ArrayList<>();
    ArrayList<ImageView> delList = new ArrayList<ImageView>();
    /**
     * Picture IDs sent as shopPictures by Apply: first the IDs stripped from server URLs, then the
     * IDs returned by uploads in the order their replies arrive.
     */
    ArrayList<String> urlList = new ArrayList<String>();


    private String tmpImage;

    /**
     * 拍照
     */
    private void takePhoto() {
        // If external storage is not mounted, the toast is shown but the camera still starts
        // without EXTRA_OUTPUT, and upLoadimg keeps its previous value.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The file name is the current epoch milliseconds plus ".jpg", and the path is stored
            // in upLoadimg for the request code 1 result.
            tempFile = new File(Environment.getExternalStorageDirectory(), String.valueOf(new Date().getTime()) + ".jpg");
            upLoadimg = tempFile.getPath();
            Uri uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            Toast.makeText(getApplicationContext(), "SD卡不可用", Toast.LENGTH_LONG).show();
        }
        startActivityForResult(intent, camera);
    }

    /**
     * Request codes 200 (multi-pick), 1 (shop camera) and 11 (region picker) take effect only with
     * RESULT_OK. PHOTOHRAPH is handled whatever the result code, while PHOTOZOOM and PHOTORESOULT
     * only need non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                // "all_path" holds the chosen local paths, and each one becomes a new strip item
                // through addItem.
                final String[] all_path = data.getStringArrayExtra("all_path");
                ArrayList<String> dataT = new ArrayList<String>();
                for (String string : all_path) {
                    dataT.add(string);
                }
                addItem(dataT);
            } else if (requestCode == 1) {
                ArrayList<String> dataT = new ArrayList<String>();
                dataT.add(upLoadimg);
                addItem(dataT);
            }else if(requestCode==11){
                // 选择的代理区域
                Bundle bundle = data.getExtras();
                address = bundle.getString("address");
                CountyId = bundle.getString("CountyId");
                tv_my_address.setText(address);
            }
        }
        // The camera wrote straight into tmpImage, so the crop step is fed that file's URI.
        if (requestCode == PHOTOHRAPH) {
            File picture = new File(tmpImage);
            startPhotoZoom(Uri.fromFile(picture));
        }
        if (data != null) {
            if (requestCode == PHOTOZOOM) {
                startPhotoZoom(data.getData());
            }
            if (requestCode == PHOTORESOULT) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The cropped image arrives inline under "data". A missing bitmap ends
                    // handling without an upload.
                    Bitmap photo = (Bitmap) extras.getParcelable("data");
                    if (photo == null) {
                        return;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    // The cropped bitmap overwrites tmpImage, which is the file MyThreadp uploads.
                    savePicToSdcard(photo, tmpImage);
                    // Only the slot's image view is made visible here. The picture itself is set
                    // by jsonDecodep after the upload succeeds.
                    if(isClick==1){
                        img_sfzzm.setVisibility(View.VISIBLE);
                    }else if(isClick==2){
                        img_sfzfm.setVisibility(View.VISIBLE);
                    }else if(isClick==0){
                        img_scsfz.setVisibility(View.VISIBLE);
                    }
                    Tools.getSmallBitmap(tmpImage, 200, 200);
                    // Loading is shown before the worker starts and is dismissed in jsonDecodep.
                    showLoading();
                    MyThreadp mp = new MyThreadp();
                    new Thread(mp).start();
                }
            }
        }
    }

    /**
     * Appends one strip item per path and appends the path to imageList in the same order, keeping
     * the lay_img children, delList and imageList aligned. lay_add is hidden once five entries
     * exist.
     */
    public void addItem(List<String> dataList) {
        for (String path : dataList) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_photo, null);
            ImageView image = (ImageView) view.findViewById(R.id.photo);
            ImageView del = (ImageView) view.findViewById(R.id.del);
            delList.add(del);
            Bitmap bip = Tools.getSmallBitmap(path, 100, 100);
            image.setImageBitmap(bip);
            lay_img.addView(view, lay_img.getChildCount());
            del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The delete button's position in delList is the index removed from all three
                    // parallel structures. For example, deleting the second item removes child 1,
                    // imageList[1] and delList[1], then shows lay_add again because fewer than
                    // five remain.
                    int index = 0;
                    for (ImageView imageView : delList) {
                        if (v == imageView) {
                            lay_img.removeViewAt(index);
                            imageList.remove(index);
                            delList.remove(index);
                            if ((5 - delList.size()) == 0) {
                                lay_add.setVisibility(View.GONE);
                            } else {
                                lay_add.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        index++;
                    }

                }
            });
            imageList.add(path);
            // For example, after the fifth entry 5 - 5 = 0, so lay_add is hidden. With four
            // entries it stays visible.
            if ((5 - imageList.size()) == 0) {
                lay_add.setVisibility(View.GONE);
            } else {
                lay_add.setVisibility(View.VISIBLE);
            }
        }
    }
    // 待上传图片的剩余数量，全部上传完成后提交申请
    int index = 0;
    /**
     * Each message marks one finished upload, and when the count set by UploadLogo drops to zero,
     * Apply runs. For example, three local files set index to 3, and the third successful reply
     * brings it to 0.
     */
    Handler handle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            index--;
            if (index == 0) {
                Apply();
            }
        }
    };
    /**
     * Uploads every path in uploadImageList to picture/upload and appends each returned pictureId
     * to urlList. A reply with a non-200 code or bad JSON dismisses loading and sends no message,
     * so index stays above zero and Apply is not called for that submit.
     */
    private void UploadLogo() {
        showLoading();
        UploadImage uploadImage = new UploadImage();
        index = uploadImageList.size();
        for (int i = 0; i < uploadImageList.size(); i++) {
            uploadImage.uploadImage(uploadImageList.get(i), AppConfig.URL+"picture/upload", activity, new uploadImageCallBack() {

                @Override
                public void getResult(String result) {
                    try {
                        System.out.println("----reult-------" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        if ("200".equals(jsonObject.getString("code"))) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            urlList.add(json.getString("pictureId"));
                            handle.sendMessage(new android.os.Message());
                        } else {
                            dismissLoading();
                            showToast(jsonObject.getString("data"));
                        }
                    } catch (JSONException e) {
                        dismissLoading();
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Used only by onTrue for the phone format check.
     */
    HYFormatImpl formatImpl = new HYFormatImpl();

    /**
     * 查询
     */
    private void Findone(){
        // Loads the member's existing application, sending memberId and token from preferences
        // with "-1" as the default for each.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
        client.get(AppConfig.URL+"scure/agent/apply/findone?", params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    switch (code) {
                        case 200:
                            JSONObject data = json.getJSONObject("data");
                            // CountyId is filled here, so a loaded application already passes the
                            // region check in onTrue.
                            CountyId = data.getString("zoneId");
                            id = data.getString("id");

                            name = data.getString("name");
                            et_name.setText(name);

                            phone = data.getString("phone");
                            et_phone.setText(phone);

                            identityCard = data.getString("identityCard");
                            et_sfznum.setText(identityCard);

                            String address = data.getString("address");
                            tv_my_address.setText(address);

                            Gson gson = new Gson();
                            Type type = new TypeToken<List<IdentityPicturesBin>>(){}.getType();
                            // The same TypeToken is reused for shopPictures below.
                            identityPictures = gson.fromJson(data.getString("identityPictures"), type);

                            // All three slot views are made visible, whatever the list size.
                            img_sfzzm.setVisibility(View.VISIBLE);
                            img_sfzfm.setVisibility(View.VISIBLE);
                            img_scsfz.setVisibility(View.VISIBLE);
                            // Pictures are mapped by position: a list of one fills only the ScId
                            // slot, two also fill ZmId, and three also fill FmId. Any other size
                            // fills no slot. For each filled slot, the pictureId goes to
                            // preferences and the URL to the field and its view.
                            if(identityPictures.size()==1){
                                MySharedPreference_2.save("ScId", identityPictures.get(0).getPictureId(),getApplicationContext());
                                ScId = identityPictures.get(0).getUrl();
                                Tools.ImageLoaderShow(activity,identityPictures.get(0).getUrl(),img_scsfz);
                            }else if(identityPictures.size()==2){
                                MySharedPreference_2.save("ScId", identityPictures.get(0).getPictureId(),getApplicationContext());
                                ScId = identityPictures.get(0).getUrl();
                                Tools.ImageLoaderShow(activity,identityPictures.get(0).getUrl(),img_scsfz);

                                MySharedPreference_2.save("ZmId",identityPictures.get(1).getPictureId(),getApplicationContext());
                                ZmId = identityPictures.get(1).getUrl();
                                Tools.ImageLoaderShow(activity,identityPictures.get(1).getUrl(),img_sfzzm);
                            }else if(identityPictures.size()==3){
                                MySharedPreference_2.save("ScId", identityPictures.get(0).getPictureId(),getApplicationContext());
                                ScId = identityPictures.get(0).getUrl();
                                Tools.ImageLoaderShow(activity,identityPictures.get(0).getUrl(),img_scsfz);

                                MySharedPreference_2.save("ZmId", identityPictures.get(1).getPictureId(),getApplicationContext());
                                ZmId = identityPictures.get(1).getUrl();
                                Tools.ImageLoaderShow(activity,identityPictures.get(1).getUrl(),img_sfzzm);

                                MySharedPreference_2.save("FmId", identityPictures.get(2).getPictureId(),getApplicationContext());
                                FmId = identityPictures.get(2).getUrl();
                                Tools.ImageLoaderShow(activity,identityPictures.get(2).getUrl(),img_sfzfm);
                            }


                            // For example, URLs "a" and "b" give "a;b;", and String.split drops
                            // the trailing empty piece, so addImg receives two entries.
                            shopPictures = gson.fromJson(data.getString("shopPictures"), type);
                            String shopPictureURL = "";
                            for (IdentityPicturesBin shopPicture : shopPictures) {
                                shopPictureURL += shopPicture.getUrl()+";";
                            }

                            addImg(shopPictureURL);
                            break;
                        // A 403 reply shows the account-disabled toast and calls ExitLog. Other
                        // codes only dismiss loading.
                        case 403:
                            showToast("用户已禁用，请主动联系客服！");
                            ExitLog();
                            break;
                    }
                    dismissLoading();
                } catch (JSONException e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                showToast("服务器繁忙，请稍后再试！");
                dismissLoading();
            }
        });
    }

    /**
     * Rebuilds the strip from a ";"-separated URL string, loading each image by URL and pushing
     * the URL into imageList and its delete button into delList. An empty string leaves the strip
     * empty.
     */
    public void addImg(String str) {
        lay_img.removeAllViews();
        if (str.equals("")) {
            lay_img.removeAllViews();
            return;
        }
        String[] certphotosStr = str.split(";");
        for (int i = 0; i < certphotosStr.length; i++) {

            final View clearView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_photo, null);
            ImageView photo = (ImageView) clearView.findViewById(R.id.photo);
            ImageView del = (ImageView) clearView.findViewById(R.id.del);
            System.out.println("---certphotosStr[i]--"+certphotosStr[i]);
            Tools.ImageLoaderShow(activity,certphotosStr[i],photo);
            delList.add(del);
            del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = 0;
                    for (ImageView imageView : delList) {
                        if (v == imageView) {
                            lay_img.removeViewAt(index);
                            imageList.remove(index);
                            delList.remove(index);
                            System.out.println("----delList1-----" + delList);
                            if ((5 - delList.size()) == 0) {
                                lay_add.setVisibility(View.GONE);
                            } else {
                                lay_add.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        index++;
                    }
                }
            });
            imageList.add(certphotosStr[i]);
            lay_img.addView(clearView);
            if ((5 - imageList.size()) == 0) {
                lay_add.setVisibility(View.GONE);
            } else {
                lay_add.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 提交代理申请
     */
    public void Apply(){
        // Sends the form as a GET to scure/agent/apply with id, zoneId, the current text fields,
        // memberId and token.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("id",id);
        params.add("zoneId",CountyId);
        params.add("name",et_name.getText().toString());
        params.add("phone",et_phone.getText().toString());
        params.add("identityCard",et_sfznum.getText().toString());

        // These picture IDs come from preferences, not from the ScId, ZmId and FmId fields, and
        // are joined with commas in that order. A missing key contributes "".
        params.add("identityPictures", MySharedPreference_2.get("ScId","",getApplicationContext())+","+MySharedPreference_2.get("ZmId","",getApplicationContext())
                +","+MySharedPreference_2.get("FmId","",getApplicationContext()));
        String[] uStrings = new String[urlList.size()];
        int i = 0;
        for (String url : urlList) {
            uStrings[i] = url;
            i++;
        }

        // One to five IDs are joined with commas; for example, ["12","34"] gives "12,34". Zero
        // entries, or more than five, send an empty string.
        if (uStrings.length == 1) {
            params.add("shopPictures", uStrings[0]);
        } else if (uStrings.length == 2) {
            params.add("shopPictures", uStrings[0] + "," + uStrings[1]);
        } else if (uStrings.length == 3) {
            params.add("shopPictures", uStrings[0] + "," + uStrings[1] + "," + uStrings[2]);
        } else if (uStrings.length == 4) {
            params.add("shopPictures", uStrings[0] + "," + uStrings[1] + "," + uStrings[2] + "," + uStrings[3]);
        } else if (uStrings.length == 5) {
            params.add("shopPictures", uStrings[0] + "," + uStrings[1] + "," + uStrings[2] + "," + uStrings[3] + "," + uStrings[4]);
        } else {
            params.add("shopPictures", "");
        }

        params.add("memberId", MySharedPreference_2.get("memberId","-1",getApplicationContext()));
        params.add("token", MySharedPreference_2.get("token","-1",getApplicationContext()));
        client.get(AppConfig.URL+"scure/agent/apply?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    switch (code) {
                        case 200:
                            // On success the three preference keys are reset to "-1", and the
                            // success popup is anchored on the view saved by onTrue, which always
                            // runs before Apply.
                            MySharedPreference_2.save("ScId", "-1",getApplicationContext());
                            MySharedPreference_2.save("ZmId", "-1",getApplicationContext());
                            MySharedPreference_2.save("FmId", "-1",getApplicationContext());
                            if (pwT == null) {
                                PWT();
                            }
                            pwT.showAtLocation(view, Gravity.CENTER, 0, 0);
                            break;
                        case 403:
                            showToast("用户已禁用，请主动联系客服！");
                            ExitLog();
                            break;
                    }
                    dismissLoading();
                } catch (JSONException e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                showToast("服务器繁忙，请稍后再试！");
                dismissLoading();
            }
        });
    }
}

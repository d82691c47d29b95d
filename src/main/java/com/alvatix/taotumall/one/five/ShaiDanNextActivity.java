/*
 * Lets the user write a share post with one to three photos and submit it to the server. Photos
 * come from the camera or from a multi-pick screen, appear as thumbnails with delete buttons, and
 * are kept in imageList in display order. On confirm the input is checked, and MyThreadp uploads
 * each photo on a background thread as a multipart POST. Each reply goes to a main-thread Handler,
 * which appends the returned id to pictrues and counts up index. When the count equals the number
 * of photos, ShareOrder posts the text, the ids and profile values from preferences, and finishes
 * the activity on success.
 */
package com.alvatix.taotumall.one.five;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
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

import java.io.File;
import java.nio.charset.Charset;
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
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShareOrder reads eventId, goodsId and eventsType from the starting intent's extras, so this
 * screen must be started with a bundle holding those keys.
 */
public class ShaiDanNextActivity extends HY_BaseEasyActivity {


    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.img_right)
    private ImageView img_right;

    @ViewInject(R.id.lay_img)
    LinearLayout lay_img;
    @ViewInject(R.id.lay_add)
    LinearLayout lay_add;
    PopupWindow pwPhoto;
    /**
     * Comma-joined ids returned by the upload endpoint, each followed by a comma: uploads
     * returning a and b give "a,b,". It is cleared before each submit and sent as the pictrues
     * parameter.
     */
    private String pictrues="";
    /**
     * Request code for the camera intent; onActivityResult tests it as the literal 1, so both must
     * change together.
     */
    private int camera = 1;
    private File tempFile = null;

    /**
     * Path of the file the latest camera capture is written to, read back when the camera returns
     * RESULT_OK.
     */
    private String upLoadimg = "";
    /**
     * Local paths of the chosen photos in display order. Entry i matches child i of lay_img and
     * entry i of delList. The add paths stop offering more once it holds three.
     */
    ArrayList<String> imageList=new ArrayList<String>();
    /**
     * Delete buttons of the thumbnails, kept parallel to imageList so that a button's position is
     * the position to remove.
     */
    ArrayList<ImageView> delList=new ArrayList<ImageView>();
    String[] urlList={};
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    private String tmpImage =  Environment.getExternalStorageDirectory() + "/" + "te.jpg" ;
    /**
     * Built together with the activity on the main thread, so the messages MyThreadp sends to it
     * are handled on the UI thread.
     */
    MyHandlerp myHandlerp = new MyHandlerp();
    String pictureId="";

    /**
     * Stores this instance and the layout resource in inherited fields before any lifecycle call.
     */
    public ShaiDanNextActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_shaidannext;
    }

    @Override
    public void HY_initWidgetAction() {
        tv_title.setText("晒单");
        img_right.setVisibility(View.GONE);

    }

    @Override
    public void HY_initLayoutParams() {

    }


    @Override
    protected void HY_init() {

    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    /**
     * The confirm button runs the checks in order and stops at the first one that fails, with a
     * toast; the add tile opens the photo-source popup.
     */
    @OnClick({R.id.tv_ok,R.id.lay_add})
    public void onClick(View view){

        switch(view.getId()){
            case R.id.tv_ok:
                if(et_content.getText().toString().equals("")){
                    showToast("请输入晒单内容");
                    break;
                }
                // length() counts UTF-16 chars, so fifteen Chinese characters are enough to pass.
                if(et_content.getText().toString().length()<15){
                    showToast("内容不得少于15个字符");
                    break;
                }
                if(et_content.getText().toString().equals("")){
                    showToast("请输入晒单内容");
                    break;
                }
                if(imageList.size()==0){
                    showToast("请至少上传一张片");
                    break;
                }
                showLoading();
                // Resets the counter and the id list so that a retry after a failed submit counts
                // from zero and does not append to the earlier attempt's ids.
                index=0;
                pictrues="";
                MyThreadp mp = new MyThreadp();
                new Thread(mp).start();

                break;
            case R.id.lay_add:
                // The popup is inflated once on the first tap and reused on later taps.
                if(pwPhoto == null){
                    PWphoto();
                }
                pwPhoto.showAtLocation(view, Gravity.CENTER, 0, 0);
                break;
        }

    }
    /**
     * Builds a full-screen popup with camera, gallery and cancel options. The first two check the
     * free slots out of three before they launch anything.
     */
    public void PWphoto(){
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_photo, null);
        pwPhoto = new PopupWindow(v,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        pwPhoto.setBackgroundDrawable(new BitmapDrawable());
        TextView tv_photo_camera = (TextView) v.findViewById(R.id.tv_photo_camera);
        tv_photo_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free slots out of three. With two photos, count is 1 and the camera opens; with
                // three, count is 0, only a toast appears and the popup stays open.
                int count = 3-imageList.size();
                if(count==0) {
                    Toast.makeText(getApplicationContext(), "图片已经选满",
                            Toast.LENGTH_SHORT).show();
                }else{
                    takePhoto();
                    pwPhoto.dismiss();
                }

            }
        });

        TextView tv_photo_xc = (TextView) v.findViewById(R.id.tv_photo_xc);
        tv_photo_xc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = 3-imageList.size();
                if(count==0) {
                    Toast.makeText(getApplicationContext(), "图片已经选满",
                            Toast.LENGTH_SHORT).show();
                }else{

                     // The picker is told how many more paths it may return, as a string in the
                     // limit extra. Its result comes back under request code 200.
                     Intent i = new Intent("TaoTu.ACTION_MULTIPLE_PICK");
                     Bundle bundle = new Bundle();
                     bundle.putString("limit",count+"");
                     i.putExtras(bundle);
                     startActivityForResult(i, 200);


                }
                // Unlike the camera option, this one closes the popup whether or not slots were
                // left.
                pwPhoto.dismiss();

            }
        });

        TextView tv_photo_exit = (TextView) v.findViewById(R.id.tv_photo_exit);
        tv_photo_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pwPhoto.dismiss();
            }
        });
    }
    /**
     * When external storage is mounted, the camera is asked to write the full image to a new file,
     * and that file's path is kept for onActivityResult.
     */
    private void takePhoto() { Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The file name is the current time in milliseconds plus .jpg, so each capture gets
            // its own file at the storage root.
            tempFile = new File(Environment.getExternalStorageDirectory(),
                    String.valueOf(new Date().getTime()) + ".jpg");
            upLoadimg = tempFile.getPath();
            Uri uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            Toast.makeText(getApplicationContext(), "SD卡不可用", Toast.LENGTH_LONG).show();
        }
        startActivityForResult(intent, camera);
    }
    /**
     * Only RESULT_OK replies are handled. Both sources turn into a list of local paths, which goes
     * to addItem.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(requestCode == 200){
                // The multi-pick screen returns its chosen paths as a String array under all_path.
                String[] all_path = data.getStringArrayExtra("all_path");
                ArrayList<String> dataT = new ArrayList<String>();

                for (String string : all_path) {
                    dataT.add(string);
                }
                addItem(dataT);
            }else if(requestCode==1){
                ArrayList<String> dataT = new ArrayList<String>();
                dataT.add(upLoadimg);
                addItem(dataT);
            }
        }
    }


    /**
     * For each path, inflates a thumbnail item, appends it to lay_img, records its delete button
     * and then its path. This keeps the three lists in step. After each add, the add tile is
     * hidden once three photos are present.
     */
    public void addItem(List<String> dataList){
        for (String a:dataList){
            View view= LayoutInflater.from(activity).inflate(R.layout.item_photo, null);
            ImageView image=(ImageView) view.findViewById(R.id.photo);
            final ImageView del=(ImageView) view.findViewById(R.id.del);
            delList.add(del);

            Bitmap bitmap = Tools.getSmallBitmap(a , 100, 100);
            image.setImageBitmap(bitmap);

            // Appending at getChildCount keeps the child order equal to the order of imageList and
            // delList. The delete handler relies on this.
            lay_img.addView(view,lay_img.getChildCount());
            del.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finds the tapped button's position by identity in delList, then removes that
                    // position from the layout, the paths and the buttons together.
                    int i=0;

                    for (ImageView a:delList)
                    {
                        if(v==a){
                            lay_img.removeViewAt(i);
                            imageList.remove(i);
                            delList.remove(i);
                            // For example, deleting one of three photos leaves two buttons, so
                            // count becomes 1 and the add tile shows again.
                            int count = 3-delList.size();
                            if(count==0) {
                                lay_add.setVisibility(View.GONE);
                            }else{
                                lay_add.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        i++;

                    }


                }
            });

            imageList.add(a);
            // Adding the third photo makes count 0 and hides the add tile. Fewer photos keep it
            // visible.
            int count = 3-imageList.size();
            if(count==0) {
                lay_add.setVisibility(View.GONE);
            }else{
                lay_add.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Uploads each distinct path once through UploadImage and tracks completions with handle. For
     * imageList [p, q, p], uploadImageList becomes [p, q] and urlList[2] becomes "+0".
     */
    private void UploadLogo(){
        showLoading();
        UploadImage uploadImage = new UploadImage();

        urlList = new String[imageList.size()];
        System.out.println("-----imageList-----"+imageList.get(0));
        List<String> uploadImageList=new ArrayList<String>();
        uploadImageList.add(imageList.get(0));
        for (int i=1;i<imageList.size();i++){
            boolean ishas=false;
            int j=0;
            for (String a:uploadImageList){
                if(a.equals(imageList.get(i))){
                    ishas=true;
                    break;
                }
                j++;
            }
            // duplicates are uploaded once and point to the earlier upload's position
            if(ishas){
                urlList[i]="+"+j;
            }else{
                uploadImageList.add(imageList.get(i));
            }
        }
        // handle counts this down once per successful upload and calls ShareOrder when it reaches
        // zero.
        index=uploadImageList.size();
        for (int i=0;i<uploadImageList.size();i++){
            final int index = i;

            uploadImage.uploadImage(uploadImageList.get(i), AppConfig.DB_URL+"op_upload", activity, new uploadImageCallBack() {
                @Override
                public void getResult(String result) {
                    try {
                        System.out.println("----reult-------"+result);
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.getBoolean("success")){

                            urlList[index]=jsonObject.getString("dataObject");
                            pictrues+=jsonObject.getString("dataObject")+",";
                            handle.sendMessage(new Message());
                        } else {
                            dismissLoading();
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        dismissLoading();
                        e.printStackTrace();
                    }
                }
            });
        }
        System.out.println("-----urlList-----"+urlList.length);



    }
    /**
     * Shared upload counter. The confirm path counts it up from 0 in jsonDecodep; UploadLogo sets
     * it to the number of uploads and handle counts it down.
     */
    int index=0;
    // counts down finished uploads and submits the order after the last one
    Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            index--;
            if(index==0){
                ShareOrder();
            }
        }
    };

    /**
     * Sends the post with the collected ids to op_createShareOrder. On a success reply it shows
     * the server message and closes the screen; otherwise it only shows the message.
     */
    public void ShareOrder(){
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("eventId", getIntent().getExtras().getString("eventId"));
        params.add("goodsId", getIntent().getExtras().getString("goodsId"));
        params.add("eventsType",  getIntent().getExtras().getString("eventsType"));
        // When a preference is absent, "-1" is sent. realName and nickName both come from the
        // nickname preference.
        params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        params.add("realName", MySharedPreference_2.get("nickname", "-1", getApplicationContext()));
        params.add("nickName", MySharedPreference_2.get("nickname", "-1", getApplicationContext()));
        params.add("description", et_content.getText().toString());
        params.add("userPicture", MySharedPreference_2.get("pictureUrl", "-1", getApplicationContext()));
        params.add("pictrues", pictrues);
        asyncHttpClient.post(AppConfig.DB_URL+"op_createShareOrder?",params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                System.out.println(".........."+result);
                try {
                    JSONObject json = new JSONObject(result);
                    if(json.getBoolean("success")){
                        showToast(json.getString("msg"));
                        finish();
                    }else{

                        showToast(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both success and failure replies, and also after a parse error, so
                // the loading view is always closed on the success callback.
                dismissLoading();
            }
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dismissLoading();
                Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Handles one upload reply on the main thread. A success appends its id and counts it. Once
     * the count equals the number of photos, the loading view closes and ShareOrder runs. For
     * example, with two photos the second success makes index 2 and triggers the submit.
     */
    private void jsonDecodep(String jsonContent) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonContent);
            if(jsonObject.getBoolean("success")){

                pictrues+=jsonObject.getString("dataObject")+",";
                index++;
                System.out.println(">>>>>>>>>>>>"+pictrues);
                System.out.println(">>>>>>>>>>>>"+index);
                if(imageList.size()==index){
                    dismissLoading();
                    ShareOrder();
                }

            }else{
                dismissLoading();
                showToast("服务器繁忙，请稍后再试！");
            }

        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
            showToast("服务器繁忙，请稍后再试！");
        }
    }
    /**
     * Uploads the file at the given path as a single multipart part named file and returns the
     * reply body as UTF-8 text, or "" when there is no body. It blocks, so it must run off the
     * main thread, as MyThreadp does.
     */
    public String post(String imageList,String urlServer)  throws Exception {

        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        System.out.println(">>" + urlServer);
        HttpPost httppost = new HttpPost(urlServer);

        // BROWSER_COMPATIBLE mode with a UTF-8 charset is used for the multipart encoding.
        MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8));

        File file = new File(imageList);
        ContentBody cbFile = new FileBody(file);
        mpEntity.addPart("file", cbFile);

        httppost.setEntity(mpEntity);
        // 执行
        HttpResponse response = httpclient.execute(httppost);

        HttpEntity resEntity = response.getEntity();
        String json = "";
        if (resEntity != null) {
            json = EntityUtils.toString(resEntity, HTTP.UTF_8);
        }
        if (resEntity != null) {
            // The reply entity is consumed and the connection manager is shut down, so each call
            // builds and releases its own client.
            resEntity.consumeContent();
        }
        httpclient.getConnectionManager().shutdown();
        return json;
    }
    String logo="";
    /**
     * Accepts only messages with what 0, whose obj is the reply text of one upload, and passes
     * that text to jsonDecodep.
     */
    class MyHandlerp extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                String jsonString = (String)msg.obj;
                System.out.println("XXXXXXXXX"+jsonString);
                jsonDecodep(jsonString);

            }
        }
    }
    /**
     * Runs the uploads on a worker thread started by the confirm button. Any exception ends the
     * loop, and a toast is then shown on the main thread.
     */
    class MyThreadp implements Runnable{

        public void run() {
            try {
                Thread .sleep(1000);
                String file = tmpImage;
                System.out.println("file>>"+file);
                String path = AppConfig.DB_URL+"op_upload";
                // The uploads run one after another in imageList order, and their messages are
                // queued in that order. As a result, the ids in pictrues follow the display order.
                for(int i = 0 ; i < imageList.size() ; i ++) {
                    String jsonString = post(imageList.get(i), path);
                    System.out.println(">>>>>json>>"+jsonString);
                    myHandlerp.sendMessage(myHandlerp.obtainMessage(0, jsonString));

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Posting through myHandlerp moves the dismiss and the toast onto the main thread,
                // since view calls cannot run on this worker thread.
                myHandlerp.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showToast("服务器繁忙，请稍后再试！");
                    }
                });
            }

        }

    }
}

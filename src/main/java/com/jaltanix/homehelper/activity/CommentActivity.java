/*
 * Lets the user rate an item and review it with a star rating, text and up to two camera photos,
 * then posts the review to the comment endpoint. A photo-button click checks permissions and opens
 * the camera, which writes into storageDir. onActivityResult compresses the shot into cacheDir and
 * previews it there. Publishing base64-encodes whichever cacheDir files exist and posts them with
 * the rating, text and stored login data. The network result becomes a Message, and messageHandler
 * dismisses the progress dialog, shows a toast and closes the screen on success; firstPhotoTaken
 * decides which photo slot every step works on.
 */
package com.jaltanix.homehelper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.xlhratingbar_lib.XLHRatingBar;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.FileEncoder;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.ImageFileUtils;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.SysApplication;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the review's state between camera round trips and the upload; the photo names set here
 * must match the files later read from cacheDir.
 */
public class CommentActivity extends AppCompatActivity implements View.OnClickListener {

/**
 * CommentActivity 订单评论界面
 */

    public int requestCode=1001;//自定义请求码
    /**
     * Camera output directory; these files are the raw shots before compression.
     */
    String storageDir = Environment.getExternalStorageDirectory()+"/kuaigou/";
    /**
     * Compressed copies land here, and both the previews and the upload read only from this
     * directory.
     */
    String cacheDir = Environment.getExternalStorageDirectory() + "/kuaigou2/";//自定义文件存放路径
    /**
     * Set only after the first photo comes back successfully; from then on every shot goes to the
     * second slot, replacing any earlier second photo.
     */
    boolean firstPhotoTaken =false;//标识是否已拍第一张
    String firstPhotoName="";//第一张图片文件名
    String secondPhotoName="";//第二张图片文件名
    String userToken = "";//用户Token
    String userPhone = "";
    String imagePath="";//商品图片URL
    String evaluationId ="";//商品或维修服务Id
    int itemType = 0;//标识商品或维修服务
    /**
     * Stays 0 until the user touches the rating bar, so a review sent untouched carries level 0.
     */
    int ratingLevel;//评论等级
    ImageView takePhotoView;//拍照按钮
    ImageView firstImageView;//照片1显示
    ImageView secondImageView;//照片2显示
    ImageView commentImageView;//显示评论图片
    EditText commentEditText;//编辑评论内容
    TextView releaseView;//发布按钮
    HttpClient httpRequest;
    public LoadingDialog loadingDialog;
    XLHRatingBar ratingBar;//评论星级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        SysApplication.getInstance().addActivity(this);
        // The id, type and image path come from the launching Intent; the id and type are sent
        // back unchanged as itemId and itemType.
        evaluationId = getIntent().getStringExtra("evaid");//得到商品id或维修服务Id
        itemType = getIntent().getIntExtra("types",0);//标识商品或服务
        imagePath = getIntent().getStringExtra("imgpath");//得到商品图片
        takePhotoView=(ImageView)findViewById(R.id.takephote);
        firstImageView = (ImageView)findViewById(R.id.image1);
        secondImageView = (ImageView)findViewById(R.id.image2);
        commentEditText = (EditText) findViewById(R.id.commentstv);
        releaseView = (TextView)findViewById(R.id.release);
        commentImageView = (ImageView)findViewById(R.id.commentimg);
        ratingBar = (XLHRatingBar) findViewById(R.id.ratingBar);//评论等级
        // Five stars with none selected, so the rating always starts empty.
        ratingBar.setCountNum(5);//设置总等级为5颗星
        ratingBar.setCountSelected(0);
        ratingBar.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener(){//星级监听
            @Override
            public void onChange(int selectedCount) {
                ratingLevel = selectedCount;
            }
        });
        // Token and phone default to empty strings when no user is stored, and are sent as they
        // are.
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.USER_TABLE, Context.MODE_PRIVATE);//读取登录用户信息
        userToken = sharedPreferences.getString("token","");//获取本地存储的token
        userPhone = sharedPreferences.getString("phone", "");//用户手机
        // The same default drawable covers loading, a null path and a failed load of the item
        // image.
        Glide.with(this).load(imagePath).placeholder(R.drawable.img_list_default).fallback(R.drawable.img_list_default).error(R.drawable.img_list_default).into(commentImageView);
        takePhotoView.setOnClickListener(this);
        releaseView.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.takephote://拍照按钮点击事件
                if(firstPhotoTaken==false){//这是拍第一张照片
                    // Names from the current time in milliseconds; the name is stored before the
                    // permission check so the permission callback can reuse it.
                    firstPhotoName = System.currentTimeMillis() + ".jpg";//命名第一张照片
                    takePhotoWithPermission(firstPhotoName);
                }else{//拍第二张
                    secondPhotoName = System.currentTimeMillis() + ".jpg";//命名第二张照片
                    takePhotoWithPermission(secondPhotoName);
                }
                break;
            case R.id.release://发布评论按钮点击事件
                // A name that was never set leaves the path pointing at cacheDir itself, which is
                // not a file, so that slot is skipped below.
                File imgFile1=new File(cacheDir+firstPhotoName);
                File imgFile2 = new File(cacheDir+secondPhotoName);
                JSONArray temp = new JSONArray();
                try {
                    // Each existing photo becomes an object with a ".jpg" suffix and its base64
                    // source; with no photos the array stays empty.
                    if(imgFile1.isFile()){
                        JSONObject tempObj = new JSONObject();
                        tempObj.put("suffix",".jpg");
                        tempObj.put("source", FileEncoder.encodeFileToBase64(cacheDir+firstPhotoName));//图片编码
                        temp.put(tempObj);
                    }
                    if(imgFile2.isFile()){
                        JSONObject tempObj = new JSONObject();
                        tempObj.put("suffix",".jpg");
                        tempObj.put("source", FileEncoder.encodeFileToBase64(cacheDir+secondPhotoName));//图片编码
                        temp.put(tempObj);
                    }
                    Log.e("arr","arr--------"+temp.toString());
                    // Not reached if building the JSON throws; the exception is only printed and
                    // nothing is sent.
                    submitComment(temp);//提交评论
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 评论提交
     */
    public void submitComment(JSONArray arr){
        // With no network, no dialog is shown and only a toast appears.
        if(HttpClient.isNetworkAvailable(this)){
            // This dialog stays up until messageHandler handles a result message of either kind.
            loadingDialog = LoadingDialog.show(this, "正在提交...", true, false);
            httpRequest = HttpClient.getInstance();
            Map<String, String> temp = new HashMap<String, String>();
            temp.put("token", userToken);
            temp.put("phone", userPhone);
            temp.put("itemId", evaluationId);
            temp.put("itemType",itemType+"");
            // The rating is sent on a doubled scale, e.g. 4 selected stars become "8" and 5 become
            // "10".
            temp.put("level", ratingLevel*2+"");
            if(commentEditText.getText()==null){
                temp.put("content","");
            }else{
                temp.put("content",commentEditText.getText().toString());
            }
            // imgSource is left out entirely when no photo exists, rather than sent as an empty
            // array.
            if(arr.length()>0){
                temp.put("imgSource",arr.toString());
            }
            // Both callbacks only post a Message to messageHandler, so the dialog, toast and
            // finish() run on the thread that owns the handler.
            httpRequest.post(AppConstants.COMMENT_URL, temp, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    Log.e("CommentActivity","success--------"+responseStr);
                    // The raw body goes to handleSubmitResponse, which decides between success and
                    // failure.
                    handleSubmitResponse(responseStr);
                }
                @Override
                public void onFailure(Call call, IOException ioException) {
                    Log.e("CommentActivity","fail--------"+ioException.getMessage());
                    // A transport failure uses what 0, the same case as a server-side rejection,
                    // with the exception text as the toast.
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = ioException.getMessage();
                    messageHandler.sendMessage(msg);
                }
            });
        }else{
            showToast("网络未连接");
        }
    }

    /**
     * 评论提交结果处理
     */
    public void handleSubmitResponse(String responseStr){
        // Turns the server's JSON into a Message: what 1 with a fixed success text, or what 0 with
        // the server's "msg" text.
        Message msg = messageHandler.obtainMessage();
        try{
            JSONObject jsonObject = new JSONObject(responseStr);
            int code = jsonObject.getInt("code");
            if(code==1){//当前code==1为成功
                msg.what=1;//提交成功反馈
                msg.obj="评论成功！";
            }else{
                msg.what=0;//提交失败反馈
                msg.obj=jsonObject.getString("msg");
            }
        }catch(Exception e){
            msg.what=0;
            msg.obj=e.getMessage();
        }
        messageHandler.sendMessage(msg);
    }

    //打开相机
    public void openCamera(String fileName){
        // Creates the parent directory if needed so the camera app has somewhere to write the
        // file.
        File file = new File(storageDir+fileName);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        Uri imgUri;
        // From Android N on, a FileProvider content Uri is passed instead of a file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //需要配置FileProvider
            imgUri = FileProvider.getUriForFile(this,"com.example.cameratest.fileprovider",file);
        } else {
            imgUri = Uri.fromFile(file);
        }
        // The camera result comes back in onActivityResult under the requestCode field.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);//指定图片输出地址
        startActivityForResult(intent, requestCode);
    }

    //onActivityResult回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled shots or other request codes leave the photo state unchanged, so the same slot
        // is tried again next time.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {//判断请求码和结果码
            if(firstPhotoTaken==false){//如果这是第一次拍
                // The camera writes into storageDir, but preview and upload both read from
                // cacheDir. So compressAndSave must run before Glide loads the file.
                ImageFileUtils.compressAndSave(storageDir,cacheDir,firstPhotoName);
                Glide.with(this).load(cacheDir+firstPhotoName).into(firstImageView);
                // Set only after the first preview loads, so the next click names and fills the
                // second slot.
                firstPhotoTaken=true;
            }else{//这是第二次拍照了
                // Each second shot replaces secondPhotoName and the preview, so only the latest
                // one is uploaded.
                ImageFileUtils.compressAndSave(storageDir,cacheDir,secondPhotoName);
                Glide.with(this).load(cacheDir+secondPhotoName).into(secondImageView);
            }
        }
    }

    //动态权限申请
    public void takePhotoWithPermission(String fileName) {
        // The camera opens only when both storage and camera are granted; before Android M, they
        // are assumed granted.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permWExternalStorage = ContextCompat.checkSelfPermission(CommentActivity.this, perms[0]);
            int permcamera = ContextCompat.checkSelfPermission(CommentActivity.this, perms[1]);
            // Either permission missing triggers a request for both under code 1, and the camera
            // opens later in onRequestPermissionsResult.
            if (permWExternalStorage != 0 || permcamera != 0) {
                // 如果没有获取相应权限则申请
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
            }else{
                //有权限执行业务
                openCamera(fileName);
            }
        } else {
            //执行业务
            openCamera(fileName);
        }
    }

    //动态权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //requestCode即所声明的权限获取码，在requestPermissions时传入
        // Storage and camera are asked for together, and the camera needs both.
        if (requestCode == 1 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // Uses the file name stored in onClick before the request, choosing the slot with the
            // same flag.
            if(firstPhotoTaken==false){
                openCamera(firstPhotoName);
            }else{
                openCamera(secondPhotoName);
            }
        } else {
            //没有权限申请到,做一些应对措施
            Toast.makeText(this, "需要存储权限", Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(String toastText){
        // A null text, such as an exception without a message, shows no toast.
        if((toastText==null)||(this==null)){
        }else {
            Toast.makeText(this,toastText,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created while the activity is built, so it runs on the main thread's looper, where the
     * dialog and toast must be handled.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both cases dismiss the dialog first; only success (what 1) also closes the screen.
            switch(msg.what){
                case 0://提交错误监听
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();//提交进度对话框取消
                    }
                    showToast((String) msg.obj);//显示提交错误信息
                    break;
                case 1://提交成功监听
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();//进度对话框显示消失
                    }
                    showToast((String) msg.obj);//显示评论成功信息
                    // Closes the review screen after the success toast, returning to the screen
                    // that launched it.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}

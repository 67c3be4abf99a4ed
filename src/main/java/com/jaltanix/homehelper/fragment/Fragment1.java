/*
 * Drives the home tab: it fetches one JSON payload and fills a banner carousel, up to four hot
 * category images, a horizontal list of specials and a video player from it. loadData runs on each
 * resume while the main activity's selectedIndex is 0, requests the data through HttpClient, and
 * posts the response body back through the handler so parseData clears and refills the lists on
 * the handler's thread. parseData then calls handler.dispatchMessage directly, so case 1 redraws
 * everything within the same call and case 0 reports errors. Taps either post a CategoryEvent on
 * the default EventBus or open another activity.
 */
package com.jaltanix.homehelper.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import order.CategoryEvent;
import order.F1ClassInfo;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.activity.CommodityServiceDetailActivity;
import com.jaltanix.homehelper.activity.F1_ClassListAcitivty;
import com.jaltanix.homehelper.activity.HomeKnowledgeActivity;
import com.jaltanix.homehelper.activity.MainActivity_two;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.activity.RecruitingMasterWebviewActivity;
import com.jaltanix.homehelper.adapter.BannerImageLoader;
import com.jaltanix.homehelper.adapter.F1_ClassRecyclerAdapter;
import com.jaltanix.homehelper.adapter.ItemInfo;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.PhoneCaller;
import com.jaltanix.util.WrapContentLinearLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */

public class Fragment1 extends Fragment implements View.OnClickListener {
    /**
     * The four hot slots map by position to hotSorts indices 0 to 3, and both showHotImages and
     * onClick rely on that order.
     */
    ImageView hotImage1, hotImage2, hotImage3, hotImage4,  moreServices;
    TextView cityTitle,serverPhone;
    BGABanner bannerView;
    /**
     * bannerImages and bannerItems are filled in the same loop, so index i in one matches index i
     * in the other; the banner click gets a position from the image list and uses it to read
     * bannerItems.
     */
    List<String> bannerImages = new ArrayList<>();
    List<ItemInfo> bannerItems = new ArrayList<>();
    /**
     * hotSorts and specials are cleared and refilled in place by parseData and never reassigned; a
     * response code other than 1 leaves their previous contents untouched.
     */
    List<CategoryEvent> hotSorts = new ArrayList<>();
    List<F1ClassInfo> specials = new ArrayList<>();
    RecyclerView recyclerView;
    F1_ClassRecyclerAdapter classAdapter;
    JZVideoPlayerStandard videoPlayer;
    ImageView  homeKnowledgeImage, registerImage;
    /**
     * Set by parseData to VIDEO_BASE_URL plus the payload's video path; while it is still empty,
     * playVideo shows a toast instead of setting up the player.
     */
    String videoUrl = "";
    PhoneCaller phoneHelper; //拨打电话帮助类

    public LoadingDialog loadingDialog; //加载等待对话框

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    //出错提示及关闭对话框
                    if(msg.obj!=null){
                        showToast((String) msg.obj);
                        Log.e("handler", "handler-------"+msg.obj);
                    }
                    // Reached for network failures sent from onFailure and for parse or server
                    // errors; a null obj skips the toast, but the dialog still closes.
                    if (loadingDialog!=null)     loadingDialog.dismiss();
                    break;
                case 1:
                    if (loadingDialog!=null)     loadingDialog.dismiss();
                    // The reply can come after the fragment has left its activity.
                    if (getActivity() == null) break;

                    //轮播图
                    bannerView.setData(bannerImages,null);
                    // The adapter and delegate are set again on every successful load; the
                    // delegate reads bannerItems when it is clicked, so it sees the list from the
                    // latest load.
                    bannerView.setAdapter(new BannerImageLoader(getActivity()));
                    bannerView.setDelegate(new BGABanner.Delegate<ImageView, String>() {
                        @Override
                        public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                            Intent intent = new Intent(getActivity(),CommodityServiceDetailActivity.class);
                            // The banner's serveId becomes the id extra, and its serverName, or an
                            // empty string when absent, becomes the title extra.
                            intent.putExtra("id", bannerItems.get(position).getValue());
                            intent.putExtra("title", bannerItems.get(position).getHint());
                            startActivity(intent);
                        }
                    });
                    //热门类别
                    showHotImages(hotSorts);
                    // specials was refilled in place, so a notify on the existing adapter is
                    // enough to redraw the horizontal list.
                    classAdapter.notifyDataSetChanged();

                    //播放视频
                    playVideo();
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here; the specials adapter is created in onStart, which runs after this,
        // so recyclerView already exists by then.
        View view = inflater.inflate(R.layout.fragment_fragment1, container, false);
        initViews(view);
        phoneHelper = new PhoneCaller();
        return view;
    }

    public void initViews(final View view) {
        //初始化热门类别四个图片
        hotImage1 = (ImageView) view.findViewById(R.id.hotimg1);
        hotImage2 = (ImageView) view.findViewById(R.id.hotimg2);
        hotImage3 = (ImageView) view.findViewById(R.id.hotimg3);
        hotImage4 = (ImageView) view.findViewById(R.id.hotimg4);
        cityTitle = (TextView) view.findViewById(R.id.title_city);
        //初始化更多服务
        moreServices = (ImageView) view.findViewById(R.id.more_services);
        serverPhone = (TextView) view.findViewById(R.id.server_phone);

        //绑定视频控件
        videoPlayer = (JZVideoPlayerStandard) view.findViewById(R.id.videoplayer);

        hotImage1.setOnClickListener(this);
        hotImage2.setOnClickListener(this);
        hotImage3.setOnClickListener(this);
        hotImage4.setOnClickListener(this);
        moreServices.setOnClickListener(this);
        cityTitle.setOnClickListener(this);


        // 轮播图
        bannerView = (BGABanner) view.findViewById(R.id.bgabanner);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        homeKnowledgeImage = (ImageView) view.findViewById(R.id.home_kownldege);
        registerImage = (ImageView) view.findViewById(R.id.register);
        homeKnowledgeImage.setOnClickListener(this);
        registerImage.setOnClickListener(this);
        //客服电话号码
        serverPhone.setText(AppConstants.SERVICE_PHONE);
        // Tapping the number dials the same AppConstants.SERVICE_PHONE through PhoneCaller.
        serverPhone.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new adapter and layout manager are built on every start, before onResume triggers the
        // load whose case 1 notifies that adapter.
        initClassList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume","onResume----------------------");
        //只在当前显示首页时加载数据
        if (MainActivity_two.selectedIndex==0){
            // Loading is skipped while another tab is selected in MainActivity_two; every resume
            // on the home tab fetches and redraws again.
            loadData();
        }
    }
    /**
     * 初始化专场列表
     */
    private void initClassList() {
        //创建Adapter
        classAdapter = new F1_ClassRecyclerAdapter(specials, getActivity());
        // Horizontal orientation lays the specials out in a single row that scrolls sideways.
        WrapContentLinearLayoutManager mLayoutManager  = new  WrapContentLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(classAdapter);

        //设置点击事件
        classAdapter.setOnItemClickListener(new F1_ClassRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // position indexes specials as it stands at tap time; the title goes out as
                // titlename and the id as specialId.
                Intent intent = new Intent(getActivity(), F1_ClassListAcitivty.class);
                intent.putExtra("titlename", specials.get(position).getTitle());
                intent.putExtra("specialId",specials.get(position).getId());
                startActivity(intent);
            }
        });
    }
    //主页数据加载
    public void loadData() {
        //创建请求对象
        HttpClient requestHelper = HttpClient.getInstance();
        //显示正在加载
        loadingDialog = LoadingDialog.show(getActivity(), "正在加载...", true, false);
        // Plain concatenation, so INDEX_DATAS_URL must already end with "?" or "&". The limit of 4
        // matches the four hot image slots.
        String url = AppConstants.INDEX_DATAS_URL+"sortLimit=4";
        Log.e("getData", "getData-------------"+url);
        //访问
        if (HttpClient.isNetworkAvailable(getActivity())){
            // The callback's two paths meet in the handler: success goes through post into
            // parseData, failure through a what 0 message.
            requestHelper.get(url, new HttpClient.HttpCallback(){
                @Override
                public void onResponse(Call call, Response response) throws IOException{
                    //成功
                    final String result = response.body().string();
                    Log.e("Fragment1", "success--------"+result);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseData(result);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    //失败
                    Log.e("Fragment1", "fail--------"+e.getMessage());
                    // sendMessage queues the error to the handler's looper rather than handling it
                    // on the thread running this callback.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();        //错误信息
                    handler.sendMessage(msg);
                }
            });
        }else{
            // The dialog was shown before the connectivity check, so the offline branch has to
            // close it itself.
            loadingDialog.dismiss();
            showToast("网络未连接！");
        }
    }
    //解析主页数据并显示
    public void parseData(String result){
        // Any exception, including getString or getJSONArray on a missing required key such as id,
        // name, code, createTime, serveId or video, lands in the catch and becomes a what 0
        // message carrying the exception text.
        Message msg = handler.obtainMessage();
        try {
            JSONObject root = new JSONObject(result);
            // A code other than 1 is a server-reported error whose msg field becomes the toast
            // text; a missing msg throws and falls into the catch instead.
            Integer code = root.getInt("code");
            if (code ==1){
                //先清空集合
                hotSorts.clear();
                specials.clear();

                JSONObject dataObj = root.getJSONObject("data");

                //热门类别(热点类别)
                JSONArray sorts = dataObj.getJSONArray("sorts");
                for (int i = 0; i < sorts.length(); i++) {
                    CategoryEvent sort = new CategoryEvent();
                    JSONObject sortItem = sorts.getJSONObject(i);
                    sort.setId(sortItem.getString("id"));
                    // image is optional here, as are icon and subtitle on specials and link and
                    // serverName on banners; they are read only when present, while getString on
                    // the other keys throws if they are missing.
                    if (sortItem.has("image")){
                        sort.setImage(sortItem.getString("image"));
                    }
                    sort.setName(sortItem.getString("name"));
                    sort.setCode(sortItem.getString("code"));
                    sort.setCreateTime(sortItem.getString("createTime"));
                    hotSorts.add(sort);
                }
                //专场列表（品牌类别）
                JSONArray specialArray = dataObj.getJSONArray("specials");
                for (int i = 0; i < specialArray.length(); i++) {
                    F1ClassInfo special = new F1ClassInfo();
                    JSONObject specialItem = specialArray.getJSONObject(i);
                    special.setId(specialItem.getString("id"));
                    special.setTitle(specialItem.getString("title"));
                    special.setCreateTime(specialItem.getString("createTime"));
                    //有没有icon
                    if (specialItem.has("icon")){
                        special.setIcon(specialItem.getString("icon"));
                    }
                    //有没有subTitle
                    if (specialItem.has("subtitle")){
                        special.setSubtitle(specialItem.getString("subtitle"));
                    }
                    specials.add(special);
                }

                //轮播图
                JSONArray banners = dataObj.getJSONArray("banner");
                // Cleared only after the banner array has been read, so a payload without a banner
                // key fails before touching the previous banner data.
                bannerItems.clear();
                bannerImages.clear();
                for (int i = 0; i < banners.length(); i++) {
                    ItemInfo imageItem = new ItemInfo();
                    JSONObject bannerItem = banners.getJSONObject(i);
                    //提取各个字段值
                    imageItem.setKey(bannerItem.getString("image")); //图片的url
                    //图片跳转至链接时    获取链接url
                    if (bannerItem.has("link")){
                        imageItem.setLabel(bannerItem.getString("link"));
                    }

                    imageItem.setValue(bannerItem.getString("serveId"));     //要跳转至的界面
                    //放在轮播图图片下方的说明文字
                    if (bannerItem.has("serverName")){
                        imageItem.setHint(bannerItem.getString("serverName"));
                    }else{
                        // An empty hint makes the title extra a string even when serverName is
                        // absent.
                        imageItem.setHint("");
                    }

                    //添加至集合
                    bannerImages.add(bannerItem.getString("image"));
                    bannerItems.add(imageItem);
                }

                //首页视频
                videoUrl = AppConstants.VIDEO_BASE_URL + dataObj.getString("video");

                // Set last, so what becomes 1 only after every section has been read without an
                // exception.
                msg.what=1;        //解析成功，加载标志设为1
            }else{
                msg.what=0;        //解析出错，加载标志设为0
                msg.obj = root.getString("msg");    //错误信息
            }
        } catch (Exception ex) {
            msg.what=0;        //解析出错，加载标志设为0
            msg.obj = ex.getMessage();    //错误信息
        }
        // dispatchMessage calls handleMessage at once on the current thread, so the UI update
        // finishes before parseData returns.
        handler.dispatchMessage(msg);
    }

    //显示热门类别的图片
    public void showHotImages(List<CategoryEvent> sorts) {
        // A reload can bring fewer categories than the last one, so every slot starts hidden.
        hotImage1.setVisibility(View.GONE);
        hotImage2.setVisibility(View.GONE);
        hotImage3.setVisibility(View.GONE);
        hotImage4.setVisibility(View.GONE);
        // Sizes 0 or above 4 match no case and leave all four slots hidden; for a size n from 1 to
        // 4, slots 1 to n show sorts indices 0 to n-1, so a size of 3 shows hotImage1 to hotImage3
        // and hides hotImage4.
        switch (sorts.size()) {
            case 1:
                // Server image paths are relative and get IMAGE_BASE_URL as a prefix.
                Glide.with(getActivity()).load(AppConstants.IMAGE_BASE_URL + sorts.get(0).getImage()).into(hotImage1);
                hotImage1.setVisibility(View.VISIBLE);
                break;
            case 2:
                hotImage1.setVisibility(View.VISIBLE);
                hotImage2.setVisibility(View.VISIBLE);

                Glide.with(getActivity()).load(AppConstants.IMAGE_BASE_URL + sorts.get(0).getImage()).into(hotImage1);
                Glide.with(getActivity()).load(AppConstants.IMAGE_BASE_URL + sorts.get(1).getImage()).into(hotImage2);
                break;
            case 3:
                hotImage1.setVisibility(View.VISIBLE);
                hotImage2.setVisibility(View.VISIBLE);
                hotImage3.setVisibility(View.VISIBLE);

                Glide.with(getActivity()).load(AppConstants.IMAGE_BASE_URL + sorts.get(0).getImage()).into(hotImage1);
                Glide.with(getActivity()).load(AppConstants.IMAGE_BASE_URL + sorts.get(1).getImage()).into(hotImage2);
                Glide.with(getActivity()).load(AppConstants.IMAGE_BASE_URL + sorts.get(2).getImage()).into(hotImage3);
                break;
            case 4:
                hotImage1.setVisibility(View.VISIBLE);
                hotImage2.setVisibility(View.VISIBLE);
                hotImage3.setVisibility(View.VISIBLE);
                hotImage4.setVisibility(View.VISIBLE);

                Glide.with(getActivity()).load(AppConstants.IMAGE_BASE_URL + sorts.get(0).getImage()).into(hotImage1);
                Glide.with(getActivity()).load(AppConstants.IMAGE_BASE_URL + sorts.get(1).getImage()).into(hotImage2);
                Glide.with(getActivity()).load(AppConstants.IMAGE_BASE_URL + sorts.get(2).getImage()).into(hotImage3);
                Glide.with(getActivity()).load(AppConstants.IMAGE_BASE_URL + sorts.get(3).getImage()).into(hotImage4);
                break;
        }
    }

    //显示Toast信息
    public void showToast(String msg){
        // getActivity is null once the fragment is detached, and the toast is then dropped.
        if (getActivity()!=null) {Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();}
    }

    //用图片资源创建铺满的图片控件
    private View createImageView(@DrawableRes int resId) {
        // FIT_XY stretches the drawable to the view's bounds regardless of its aspect ratio.
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resId);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotimg1:
                // A GONE view takes no taps, and showHotImages makes slot n visible only when
                // hotSorts has an element at index n-1.
                EventBus.getDefault().post(hotSorts.get(0));
                break;
            case R.id.hotimg2:
                EventBus.getDefault().post(hotSorts.get(1));
                break;
            case R.id.hotimg3:
                EventBus.getDefault().post(hotSorts.get(2));
                break;
            case R.id.hotimg4:
                EventBus.getDefault().post(hotSorts.get(3));
                break;
            case R.id.more_services: //更多服务
                // More services posts a fresh CategoryEvent with nothing set on it, unlike the hot
                // slots, which post the parsed category.
                EventBus.getDefault().post(new CategoryEvent());
                break;

            case R.id.home_kownldege:
                startActivity(new Intent(getActivity(), HomeKnowledgeActivity.class));
                break;
            case R.id.register: //入驻大师
                //跳转到入驻大师界面
                startActivity(new Intent(getActivity(), RecruitingMasterWebviewActivity.class));
                break;
            case R.id.server_phone: //点击拨打电话
                phoneHelper.call(AppConstants.SERVICE_PHONE, getActivity());
                break;
            case R.id.title_city: //地区选择————弹出提示信息， 暂只支持深圳市
                showCityDialog();
                break;

            default:
                break;

        }
    }

    public void playVideo(){

        //播放视频
        if (!videoUrl.equals("")){
            // Each successful load calls setUp again with the latest URL; the thumbnail is a fixed
            // local drawable stretched to fill the view.
            videoPlayer.setUp(videoUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
            videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            videoPlayer.thumbImageView.setImageResource(R.drawable.understand_mv_img);
        } else{
            showToast("暂没有相关视频！");
        }

    }
    //暂停
    @Override
    public void onPause() {
        super.onPause();
        // Every video player is stopped and released when the fragment pauses; the next load on
        // resume sets the player up again.
        JZVideoPlayer.releaseAllVideos();
    }
    //只支持深圳市
    public void showCityDialog() {

        // The dialog only informs the user; no city is stored or changed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog alertDialog = builder.setTitle("提示")
                .setMessage("抱歉，暂只支持深圳地区！")
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }
}

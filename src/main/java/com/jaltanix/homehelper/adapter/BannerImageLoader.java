/*
 * Binds each BGABanner slide by handing its model string to Glide, which loads it asynchronously
 * into the slide's ImageView using the context given at construction.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;

//自动轮播图片的加载适配器类
public class BannerImageLoader implements BGABanner.Adapter<ImageView, String> {
    private Context context;
    int index;

    public BannerImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable String model, int position) {
        // FIT_XY stretches the picture to fill the slide exactly, so its aspect ratio is not kept.
        itemView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context).load(model).into(itemView);
    }
}

/*
 * Shows a list of images, one per row, passing each string in the list straight to Glide and
 * showing a placeholder drawable until the image arrives. There is no click handling.
 * RecyclerView's create and bind callbacks hand off to createHolder and bindHolder.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.activity.R;

import java.util.List;

public class F2_ImageAdapter extends RecyclerView.Adapter{


    Context context;
    /**
     * Entries are used as complete addresses; no base URL is prepended, unlike the other
     * image-loading adapters in this package.
     */
    List<String> imageUrls;


    public F2_ImageAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @NonNull
    public F2_ImageAdapter.MyF2ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_f2_image,parent,false);
        F2_ImageAdapter.MyF2ViewHolder holder = new F2_ImageAdapter.MyF2ViewHolder(view);
        return holder;
    }

    public void bindHolder(@NonNull F2_ImageAdapter.MyF2ViewHolder holder, int position) {
        // Logs each address at debug level, with an empty tag, on every bind.
        Log.d("", "onBindViewHolder---" + imageUrls.get(position));
        // The placeholder is shown while loading. It also replaces the previous image on a
        // recycled holder, so a stale picture does not linger.
        Glide.with(context).load(imageUrls.get(position)).placeholder(R.drawable.img_detail_default).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        bindHolder((F2_ImageAdapter.MyF2ViewHolder) holder,position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createHolder(parent,viewType);
    }

    public class MyF2ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public MyF2ViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.item_image);
        }

    }


}

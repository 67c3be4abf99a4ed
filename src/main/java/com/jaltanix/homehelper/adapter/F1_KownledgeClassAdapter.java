/*
 * Shows knowledge categories as image tiles loaded with Glide and reports taps on a tile to a
 * listener. RecyclerView's create and bind callbacks hand off to createHolder and bindHolder.
 * Binding sets only the image, whose URL is IMAGE_BASE_URL joined to the category's image path.
 * The listener is copied into each holder at creation, so it must be set before the list builds
 * its rows.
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
import android.widget.TextView;

import order.KnowledgeClass;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.util.AppConstants;

import java.util.List;

/**
 * 知识分类
 */
public class F1_KownledgeClassAdapter  extends RecyclerView.Adapter {

    Context context;
    List<KnowledgeClass> knowledgeClasses;
    /**
     * Null until setOnItemClickListener runs. Holders built before that keep null.
     */
    OnItemClickListener itemClickListener = null;

    public F1_KownledgeClassAdapter(Context context, List<KnowledgeClass> knowledgeClasses) {
        this.context = context;
        this.knowledgeClasses = knowledgeClasses;
    }

    @NonNull
    public F1_KownledgeClassAdapter.MyF2ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the tile to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_kwonledge_class,parent,false);
        F1_KownledgeClassAdapter.MyF2ViewHolder holder = new F1_KownledgeClassAdapter.MyF2ViewHolder(view,itemClickListener);
        return holder;
    }

    public void bindHolder(@NonNull F1_KownledgeClassAdapter.MyF2ViewHolder holder, int position) {
        // Logs the URL at debug level under the tag "url"; the same string is then handed to
        // Glide.
        Log.d("url", AppConstants.IMAGE_BASE_URL+knowledgeClasses.get(position).getImagePath());
        // Glide cancels the previous load into this ImageView when a recycled holder is rebound,
        // so tiles do not show a stale image.
        Glide.with(context).load(AppConstants.IMAGE_BASE_URL+knowledgeClasses.get(position).getImagePath()).into(holder.typeImage);
    }

    @Override
    public int getItemCount() {
        return knowledgeClasses.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds every holder.
        bindHolder((F1_KownledgeClassAdapter.MyF2ViewHolder) holder,position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createHolder(parent,viewType);
    }

    public class MyF2ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView typeImage;
        TextView typeName;

        OnItemClickListener listener;

        public MyF2ViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            // The whole tile is the click target.
            view.setOnClickListener(this);
            typeImage = (ImageView) view.findViewById(R.id.type_img);
            typeName = (TextView) view.findViewById(R.id.type_name);
        }

        @Override
        public void onClick(View v) {
            // Reports the position at tap time, which is RecyclerView.NO_POSITION while the tile
            // is pending layout.
            listener.onItemClick(v,getAdapterPosition());
        }
    }


    public void setOnItemClickListener(F1_KownledgeClassAdapter.OnItemClickListener listener){

        this.itemClickListener = listener;
    }

    public static interface OnItemClickListener{

        void onItemClick(View view, int position);

    }

}

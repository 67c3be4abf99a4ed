/*
 * Shows knowledge articles as rows, each with a title, detail text and an image, and reports row
 * taps to a listener. RecyclerView's callbacks hand off to createHolder and bindHolder. The image
 * URL is IMAGE_BASE_URL joined to the article's image path. Each holder captures the listener when
 * built, so setOnItemClickListener has to be called before rows are created.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import order.KnowledgeItem;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.util.AppConstants;

import java.util.List;

/**
 * 知识列表
 */
public class F1_KownledgeListRecyclerAdapter extends RecyclerView.Adapter {

    Context context;
    List<KnowledgeItem> knowledgeItems;

    /**
     * Copied into each holder at construction. A later change reaches only holders created
     * afterwards.
     */
    OnItemClickListener itemClickListener = null;

    public F1_KownledgeListRecyclerAdapter(Context context, List<KnowledgeItem> knowledgeItems) {
        this.context = context;
        this.knowledgeItems = knowledgeItems;
    }

    @NonNull
    public MyF2ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_f1_kownledge_list,parent,false);
        MyF2ViewHolder holder = new MyF2ViewHolder(view,itemClickListener);
        return holder;
    }

    public void bindHolder(@NonNull MyF2ViewHolder holder, int position) {

        // Title and detail are set on every bind, so a recycled row carries no text over from its
        // previous item.
        holder.titleText.setText(knowledgeItems.get(position).getTitle());
        holder.detailText.setText(knowledgeItems.get(position).getDetail());

        // The path is appended to the base URL unchanged. Glide cancels any earlier load into this
        // view.
        Glide.with(context).load(AppConstants.IMAGE_BASE_URL+knowledgeItems.get(position).getImagePath()).into(holder.knowledgeImage);

    }

    @Override
    public int getItemCount() {
        return knowledgeItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        bindHolder((MyF2ViewHolder) holder,position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createHolder(parent,viewType);
    }

    public class MyF2ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleText;
        TextView detailText;
        ImageView knowledgeImage;

        OnItemClickListener listener;

        public MyF2ViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            // The whole row is the click target.
            view.setOnClickListener(this);
            titleText = (TextView) view.findViewById(R.id.f1_kownledge_title);
            detailText = (TextView) view.findViewById(R.id.f1_kownledge_detail);
            knowledgeImage = (ImageView) view.findViewById(R.id.f1_kownledge_img);
        }

        @Override
        public void onClick(View v) {
            // Forwards the position at tap time, which is RecyclerView.NO_POSITION while the row
            // is pending layout.
            listener.onItemClick(v,getAdapterPosition());
        }
    }


    public void setOnItemClickListener(OnItemClickListener listener){

        this.itemClickListener = listener;
    }

    public static interface OnItemClickListener{

        void onItemClick(View view, int position);

    }

}

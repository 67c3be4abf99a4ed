/*
 * Shows class entries as rows, each with a name and an icon that Glide loads from IMAGE_BASE_URL
 * joined to the entry's image path. Row taps are reported to a listener. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which hand off to createHolder and bindHolder. Each
 * holder keeps the listener that was set when it was created, so setOnItemClickListener must be
 * called before the list builds its rows.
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

import order.ClassInfo;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.util.AppConstants;

import java.util.List;

public class F1_ClassListRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Copied into each new holder. Setting it afterwards does not update holders that are already
     * built.
     */
    OnItemClickListener itemClickListener = null;
    List<ClassInfo> classItems;
    Context context;

    public F1_ClassListRecyclerAdapter(Context context, List<ClassInfo> classItems) {
        this.context = context;
        this.classItems = classItems;
    }

    @NonNull
    public MyF2ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_servicelist,parent,false);
        MyF2ViewHolder holder = new MyF2ViewHolder(view,itemClickListener);
        return holder;
    }

    public void bindHolder(@NonNull MyF2ViewHolder holder, int position) {
        holder.titleText.setText(classItems.get(position).getName());
        // Logs the full image URL at error level, with an empty tag, on every bind.
        Log.e("","onBindViewHolder----"+AppConstants.IMAGE_BASE_URL+classItems.get(position).getImagePath());
        // The path is appended to the base URL unchanged: a base ending in "/" plus the path
        // "a.png" gives that base followed by "a.png". Glide cancels any earlier load into the
        // same ImageView, so a recycled row does not end up showing the previous entry's icon.
        Glide.with(context).load(AppConstants.IMAGE_BASE_URL+classItems.get(position).getImagePath()).into(holder.iconImage);
    }

    @Override
    public int getItemCount() {
        return classItems.size();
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
        ImageView iconImage;

        OnItemClickListener listener;

        public MyF2ViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            // The whole row is the click target.
            view.setOnClickListener(this);
            titleText = (TextView) view.findViewById(R.id.service_tv);
            iconImage = (ImageView) view.findViewById(R.id.service_img);
        }

        @Override
        public void onClick(View v) {
            // Reports the position at tap time, which is RecyclerView.NO_POSITION while the row is
            // pending layout.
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

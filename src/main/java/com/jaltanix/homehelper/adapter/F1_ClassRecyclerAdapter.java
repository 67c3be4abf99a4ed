/*
 * Shows recommendation entries, each with a cover image, a title and an optional detail line, and
 * reports row taps to a listener. RecyclerView's callbacks hand off to createHolder and
 * bindHolder. Each holder keeps the listener that was set when it was built. Unlike the other
 * adapters in this package, the constructor takes the list first and the context second.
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

import order.F1ClassInfo;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.util.AppConstants;

import java.util.List;

/**
 * F1fragment 中的数据显示。
 */
public class F1_ClassRecyclerAdapter extends RecyclerView.Adapter {

    List<F1ClassInfo> classItems;
    Context context;
    /**
     * Null until set. Holders capture it at creation, so it has to be set before rows are created.
     */
    private OnItemClickListener itemClickListener = null;


    /**
     * The argument order is list, then context, so callers cannot copy the call pattern used by
     * the neighbouring adapters.
     */
    public F1_ClassRecyclerAdapter(List<F1ClassInfo> classItems, Context context) {
        this.classItems = classItems;
        this.context = context;
    }

    @NonNull
    public MyHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_f1_class,parent,false);
        MyHolder holder = new MyHolder(view,itemClickListener);
        return holder;
    }

    public void bindHolder(@NonNull MyHolder holder, int position) {
        holder.titleText.setText(classItems.get(position).getTitle());
        // A null detail is replaced with an empty string rather than skipped. Otherwise a recycled
        // row would keep the detail text of the entry it showed before.
        if(null!=classItems.get(position).getDetail()){
            holder.detailText.setText(classItems.get(position).getDetail());
        }else {
            holder.detailText.setText("");
        }
        // The image URL is IMAGE_BASE_URL followed directly by the entry's image path. Glide
        // replaces any load still pending on this view.
        Glide.with(context).load(AppConstants.IMAGE_BASE_URL+classItems.get(position).getImagePath()).into(holder.coverImage);
    }

    @Override
    public int getItemCount() {
        return classItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds every holder.
        bindHolder((MyHolder) holder,position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createHolder(parent,viewType);
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView coverImage;
        public TextView titleText;
        TextView detailText;
        private OnItemClickListener listener;

        public MyHolder(View view,OnItemClickListener listener){

            super(view);
            this.listener = listener;
            // The whole row view receives the click.
            view.setOnClickListener(this);
            coverImage = (ImageView) view.findViewById(R.id.f1_recommend_img);
            titleText = (TextView) view.findViewById(R.id.f1_recommend_title);
            detailText = (TextView) view.findViewById(R.id.f1_recommend_detail);

        }

        @Override
        public void onClick(View v) {

            // Forwards the position at tap time, which is RecyclerView.NO_POSITION if the row is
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

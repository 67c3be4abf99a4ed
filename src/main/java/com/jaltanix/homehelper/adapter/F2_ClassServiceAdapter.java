/*
 * Shows a column of categories, each with a name and an icon, and highlights one of them. The row
 * at selectedPosition gets a blue marker line and a grey background; every other row is drawn
 * white. A category named "热门" uses a bundled drawable, while all others load an image with Glide
 * from IMAGE_BASE_URL plus their image path. RecyclerView's callbacks hand off to createHolder and
 * bindHolder, and taps go, with the row position, to the listener each holder captured at
 * creation. The caller picks the highlighted row by writing selectedPosition and then having the
 * adapter rebind.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import order.ClassCategory;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.util.AppConstants;

import java.util.List;

/**
 * 项目服务列表
 */
public class F2_ClassServiceAdapter extends RecyclerView.Adapter {

    Context context;
    List<ClassCategory> categories;
    /**
     * Captured by holders at creation, so it must be set before rows are built.
     */
    OnItemClickListener itemClickListener = null;

    public F2_ClassServiceAdapter(Context context, List<ClassCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    public F2_ClassServiceAdapter.MyF2ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_leftlist,parent,false);
        F2_ClassServiceAdapter.MyF2ViewHolder holder = new F2_ClassServiceAdapter.MyF2ViewHolder(view,itemClickListener);
        return holder;
    }

    public void bindHolder(@NonNull F2_ClassServiceAdapter.MyF2ViewHolder holder, int position) {

        holder.className.setText(categories.get(position).getName());
        // Exact string equality on the name selects the bundled drawable. Any other name,
        // including one that merely contains "热门", takes the Glide path.
        if(categories.get(position).getName().equals("热门"))
            holder.classImage.setImageResource(R.drawable.img_hot_class);
        else {
            Glide.with(context).load(AppConstants.IMAGE_BASE_URL + categories.get(position).getImagePath()).into(holder.classImage);
        }

        // Both branches set both colours, so a recycled row always drops the highlight of the row
        // it showed before.
        if(selectedPosition==position){
            holder.popularLine.setBackgroundColor(context.getResources().getColor(R.color.blue_text));
            holder.classLayout.setBackgroundColor(context.getResources().getColor(R.color.grey_litter));
        }else {
            // The non-selected colours come from the R class of the com.yyydjk.library package,
            // not from this app's resources.
            holder.popularLine.setBackgroundColor(context.getResources().getColor(com.yyydjk.library.R.color.white));
            holder.classLayout.setBackgroundColor(context.getResources().getColor(com.yyydjk.library.R.color.white));
        }

    }

        /**
         * Public and never written here, so it starts at 0 and the first row is highlighted until
         * the caller changes it. Rows pick up a new value only when they are rebound, for example
         * after notifyDataSetChanged.
         */
        public int selectedPosition;

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because createHolder builds every holder.
        bindHolder((F2_ClassServiceAdapter.MyF2ViewHolder) holder,position);

    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createHolder(parent,viewType);
    }

    public class MyF2ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View popularLine;
        ImageView classImage;
        TextView className;
        LinearLayout classLayout;

        OnItemClickListener listener;

        public MyF2ViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            // The whole row is the click target.
            view.setOnClickListener(this);
            popularLine = view.findViewById(R.id.popular_line);
            classImage = (ImageView) view.findViewById(R.id.class_img);
            className = (TextView) view.findViewById(R.id.item_class);
            classLayout = (LinearLayout) view.findViewById(R.id.layoutclass);
        }

        @Override
        public void onClick(View v) {
            // Reports the position at tap time, which is RecyclerView.NO_POSITION while the row is
            // pending layout.
            listener.onItemClick(v,getAdapterPosition());

        }
    }


    public void setOnItemClickListener(F2_ClassServiceAdapter.OnItemClickListener listener){

        this.itemClickListener = listener;
    }

    public static interface OnItemClickListener{

        void onItemClick(View view, int position);

    }

}

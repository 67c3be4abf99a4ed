/*
 * Shows class entries by name only, one text view per row, and reports row taps with their
 * position to a listener. RecyclerView's callbacks hand off to createHolder and bindHolder. Each
 * holder copies the listener when it is created, so setOnItemClickListener must be called before
 * the list builds its rows.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import order.ClassInfo;

import com.jaltanix.homehelper.activity.R;

import java.util.List;

/**
 * F2中的数据显示。
 */
public class F2_listRecyclerAdapter extends RecyclerView.Adapter {

    Context context;
    List<ClassInfo> classItems;
    /**
     * Null until set. Holders created before that keep the null they captured.
     */
    OnItemClickListener itemClickListener = null;

    public F2_listRecyclerAdapter(Context context, List<ClassInfo> classItems) {
        this.context = context;
        this.classItems = classItems;
    }

    @NonNull
    public MyF2ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_f2_list,parent,false);
        MyF2ViewHolder holder = new MyF2ViewHolder(view,itemClickListener);
        return holder;
    }

    public void bindHolder(@NonNull MyF2ViewHolder holder, int position) {
        // Only the name is bound, so rebinding fully replaces a recycled row's content.
        holder.itemText.setText(classItems.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return classItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds every holder.
        bindHolder((MyF2ViewHolder) holder,position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createHolder(parent,viewType);
    }

    public class MyF2ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView itemText;

        OnItemClickListener listener;

        public MyF2ViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            // The whole row view is the click target.
            view.setOnClickListener(this);
            itemText = (TextView) view.findViewById(R.id.item_tv);
        }

        @Override
        public void onClick(View v) {
            // Passes the position at tap time, which is RecyclerView.NO_POSITION while the row is
            // pending layout.
            listener.onItemClick(v,getAdapterPosition());
        }
    }


    public void setOnItemClickListener(F2_listRecyclerAdapter.OnItemClickListener listener){

        this.itemClickListener = listener;
    }

    public static interface OnItemClickListener{

        void onItemClick(View view, int position);

    }

}

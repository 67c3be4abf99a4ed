/*
 * Shows a list of plain strings, one per row in a single text view, with no click handling.
 * RecyclerView's callbacks hand off to createHolder and bindHolder.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltanix.homehelper.activity.R;

import java.util.List;

/**
 * 项目列表   --- 服务内容
 */
public class F2_ServiceAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Each string is shown exactly as given; the list length sets the row count.
     */
    List<String> services;

    public F2_ServiceAdapter(Context context, List<String> services) {
        this.context = context;
        this.services = services;
    }

    @NonNull
    public F2_ServiceAdapter.MyF2ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_f2_service,parent,false);
        F2_ServiceAdapter.MyF2ViewHolder holder = new F2_ServiceAdapter.MyF2ViewHolder(view);
        return holder;
    }

    public void bindHolder(@NonNull F2_ServiceAdapter.MyF2ViewHolder holder, int position) {
        // The text is replaced on every bind, so recycled rows show only their current string.
        holder.serviceText.setText(services.get(position));
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        bindHolder((F2_ServiceAdapter.MyF2ViewHolder) holder,position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createHolder(parent,viewType);
    }

    public class MyF2ViewHolder extends RecyclerView.ViewHolder {

        TextView serviceText;

        public MyF2ViewHolder(View view) {
            super(view);

            serviceText = (TextView) view.findViewById(R.id.service_tv);
        }

    }

}

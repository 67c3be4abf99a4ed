/*
 * Lists service items by name for a selection dialog and forwards a tap anywhere on a row to the
 * listener, along with the row's position. RecyclerView's create and bind callbacks hand off to
 * createHolder and bindHolder. Each holder captures the listener at creation, so it must be set
 * before rows are built. A static selectedPosition is shared by every instance of the class and is
 * set back to -1 whenever a new adapter is constructed.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import order.ServiceItem;

import com.jaltanix.homehelper.activity.R;

import java.util.List;

/**
 *  上门服务选择
 */
public class Dialog_Service_Adapter extends RecyclerView.Adapter {

    /**
     * Static, so all instances and any other class that reads it see one value.
     */
    public static int selectedPosition = -1;
    private OnItemClickListener itemClickListener;
    List<ServiceItem> services;
    Context context;

    public Dialog_Service_Adapter(Context context, List<ServiceItem> services) {
        this.context = context;
        this.services = services;
        // Resetting here means building a new adapter discards any position stored while an
        // earlier one was in use.
        selectedPosition = -1;
    }

    @NonNull
    public MyViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_item_service,parent,false);
        // The listener passed here is whatever was set before this call; a null here stays null in
        // this holder.
        MyViewHolder holder = new MyViewHolder(view,itemClickListener);
        return holder;
    }

    public void bindHolder(@NonNull MyViewHolder holder, int position) {
        // Only the name is bound, so rebinding a recycled row fully replaces its content.
        holder.serviceText.setText(services.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((Dialog_Service_Adapter.MyViewHolder) holder,position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createHolder(parent,viewType);
    }

    public void setOnItemClickListener(OnItemClickListener listener){

        this.itemClickListener = listener;
    }

    public interface OnItemClickListener{

        void onItemClick(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView serviceText;

        private OnItemClickListener listener;

        public MyViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            // The whole row view is the click target.
            view.setOnClickListener(this);

            serviceText = (TextView) view.findViewById(R.id.item_service);

        }

        @Override
        public void onClick(View v) {
            // Passes the row's current adapter position, which is RecyclerView.NO_POSITION while
            // the row is pending layout.
            listener.onItemClick(v,getAdapterPosition());
        }
    }
}

/*
 * Lists refund reasons as rows holding a radio button and a flag image, both drawn from each
 * reason's selected flag. A tap anywhere on a row's layout is reported to the listener with the
 * row position. The adapter itself never changes any reason's selection. A choice only shows once
 * the owner updates the RefundReason flags and notifies the adapter to rebind.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;

import order.RefundReason;

import com.jaltanix.homehelper.activity.R;

import java.util.List;

//退款原因选择的列表适配器
public class SelectRefundReasonAdapter extends RecyclerView.Adapter {
    Context context;
    List<RefundReason> reasons;
    /**
     * Copied into each holder at creation, so setClickListener must be called before rows are
     * first created.
     */
    ReasonItemClickListener clickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createReasonViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindReason((ReasonViewHolder)holder,position);
    }

    public SelectRefundReasonAdapter(List reasons,Context context){

        this.context=context;
        this.reasons=reasons;
    }

    @NonNull
    public ReasonViewHolder createReasonViewHolder(@NonNull ViewGroup parent, int viewType){
        View view=LayoutInflater.from(context).inflate(R.layout.item_select_reason,parent,false);
        ReasonViewHolder viewHolder=new ReasonViewHolder(view,clickListener);
        return viewHolder;
    }

    public void bindReason(@NonNull ReasonViewHolder holder, final int position){
        // Clearing the listener first means setChecked below cannot trigger a listener left on a
        // recycled button.
        holder.radioButton.setOnCheckedChangeListener(null);
        holder.radioButton.setText(reasons.get(position).getReason());
        holder.radioButton.setChecked(reasons.get(position).isSelected());
        // The icon must be set in both branches, or a recycled row would keep the previous
        // reason's selected icon.
        if(reasons.get(position).isSelected()){
            holder.flagView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_reason_select));
        }
        else{
            holder.flagView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_reason_unselect));
        }
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

     class ReasonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RadioButton radioButton;
        ImageView flagView;
        LinearLayout layout;
        ReasonItemClickListener clickListener;
        public ReasonViewHolder(View itemView,ReasonItemClickListener clickListener) {
            super(itemView);
            this.clickListener=clickListener;
            radioButton= (RadioButton) itemView.findViewById(R.id.refund_reason);
            flagView= (ImageView) itemView.findViewById(R.id.selectflag);
            layout= (LinearLayout) itemView.findViewById(R.id.reasonlayout);
            // Clicks are taken on the surrounding layout; the radio button's own checked state
            // comes only from rebinding.
            layout.setOnClickListener(ReasonViewHolder.this);

        }

        @Override
        public void onClick(View v) {
            Log.e("onClick","onClick----------"+getAdapterPosition());
            clickListener.onItemClick(v,getAdapterPosition());
        }
    }

    public interface ReasonItemClickListener{
        void onItemClick(View view, int position);
    }
    public void setClickListener(ReasonItemClickListener clickListener){
        this.clickListener=clickListener;
    }
}

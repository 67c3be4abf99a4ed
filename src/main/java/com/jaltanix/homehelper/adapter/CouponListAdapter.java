/*
 * Shows a list of coupons. Each row has a spend-threshold-and-discount caption, the discount
 * amount and an effective date, and taps on a row's receive area go to a listener the caller
 * supplies. RecyclerView calls onCreateViewHolder, which hands off to createHolder to inflate the
 * row and build a holder. It then calls onBindViewHolder, which casts that holder back and passes
 * it to bindHolder to fill it from the coupon at that position. Each holder copies the listener
 * when it is built, so setOnItemClickListener has to be called before the list first creates its
 * rows.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import order.Coupon;

import com.jaltanix.homehelper.activity.R;

import java.util.List;

/**
 * 优惠券列表
 */
public class CouponListAdapter  extends RecyclerView.Adapter {

    Context context;
    List<Coupon> coupons;
    /**
     * Null until setOnItemClickListener is called. Holders read it only when they are constructed,
     * so setting it later does not reach holders that already exist.
     */
    OnItemClickListener itemClickListener = null;

    public CouponListAdapter(Context context, List<Coupon> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    @NonNull
    public CouponListAdapter.MyF2ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is passed only so the row's layout parameters are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_get_coupon,parent,false);
        CouponListAdapter.MyF2ViewHolder holder = new CouponListAdapter.MyF2ViewHolder(view,itemClickListener);
        return holder;
    }

    /**
     * Sets all three text fields on every bind, so a recycled holder never keeps a previous
     * coupon's values.
     */
    public void bindHolder(@NonNull CouponListAdapter.MyF2ViewHolder holder, int position) {

        //满100减10
        holder.useCondition.setText("满"+coupons.get(position).getFullAmount()+"减"+coupons.get(position).getMoney());


        holder.moneySum.setText(coupons.get(position).getMoney());

        holder.effectiveDate.setText(coupons.get(position).getEffectiveDate());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor. Changes to that list appear
        // only after the caller notifies the adapter.
        return coupons.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter receives was built by createHolder.
        bindHolder((CouponListAdapter.MyF2ViewHolder) holder,position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createHolder(parent,viewType);
    }


    public class MyF2ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView useCondition;
        TextView moneySum;
        TextView effectiveDate;
        LinearLayout receiveNowLayout;

        OnItemClickListener listener;

        public MyF2ViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            effectiveDate = (TextView) view.findViewById(R.id.effective_date);
            useCondition = (TextView) view.findViewById(R.id.use_condition);
            moneySum = (TextView) view.findViewById(R.id.money_sum);
            receiveNowLayout = (LinearLayout) view.findViewById(R.id.receive_now);
            // Only the receive_now layout is registered, so taps elsewhere on the row are not
            // reported.
            receiveNowLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.receive_now) {
                // getAdapterPosition gives the row's position at tap time. This can differ from
                // the position it was bound at if the list has changed, and it is
                // RecyclerView.NO_POSITION while the row is pending layout.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }


    public void setOnItemClickListener(CouponListAdapter.OnItemClickListener listener){

        this.itemClickListener = listener;
    }

    public static interface OnItemClickListener{

        void onItemClick(View view, int position);

    }

}

/*
 * Lists Coupon entries in item_f5_coupon rows showing the amount, the name and the effective date.
 * A flag given at construction marks the whole list as available or used. The click listener is
 * copied into each holder when it is created, so it must be set before rows are made.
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

public class F5_CouponAdapter extends RecyclerView.Adapter {

    Context context;
    List<Coupon> coupons;

    CouponClickListener listener = null;
    /**
     * Fixed for the adapter's lifetime. When it is false, every row gets the used-coupon
     * background.
     */
    boolean available;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        bindViewHolder((MyViewHolder) holder, position);
    }

    public F5_CouponAdapter(Context context, List<Coupon> coupons, boolean available) {
        this.context = context;
        this.coupons = coupons;
        this.available = available;
    }

    @NonNull
    public MyViewHolder newViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_f5_coupon, viewGroup, false);

        MyViewHolder viewHolder = new MyViewHolder(view, listener);
        return viewHolder;
    }


    public void bindViewHolder(@NonNull MyViewHolder viewHolder, int i) {

        viewHolder.moneyView.setText(coupons.get(i).getMoney());
        viewHolder.nameView.setText(coupons.get(i).getName());
        viewHolder.validDateView.setText(coupons.get(i).getEffectiveDate());

        // Only the unavailable case sets a background. Since the flag is the same for every row, a
        // reused row needs no reset; available rows keep the layout's own background.
        if (!available) {
            viewHolder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.register_used_coupon));
        }
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    public void setOnItemClickListener(CouponClickListener listener) {
        this.listener = listener;
    }


    /**
     * Holds the row's views; a tap on the row reports getAdapterPosition to the
     * CouponClickListener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CouponClickListener listener;
        LinearLayout backgroundLayout;
        TextView moneyView, nameView, validDateView;

        public MyViewHolder(View view, CouponClickListener listener) {

            super(view);
            this.listener = listener;
            view.setOnClickListener(this);
            moneyView = (TextView) view.findViewById(R.id.money_sum);
            nameView = (TextView) view.findViewById(R.id.coupon_name);
            validDateView = (TextView) view.findViewById(R.id.effective_date);
            backgroundLayout = (LinearLayout) view.findViewById(R.id.couponlayout);
        }

        @Override
        public void onClick(View v) {
            listener.onCouponClick(v, getAdapterPosition());
        }
    }

    /**
     * Implemented by the screen to react to a tap on a coupon.
     */
    public interface CouponClickListener {

        public void onCouponClick(View view, int position);
    }
}

/*
 * Shows a list of OrderItem orders in rows from item_f4_order. Each row has the product name, the
 * order count, the new price, the old price struck through, and an image loaded with Glide. Create
 * and bind calls are passed on to newViewHolder and bindViewHolder, and the rows have no click
 * handling.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.util.AppConstants;

import order.OrderItem;

import java.util.List;

public class F4_OrderAdapter extends RecyclerView.Adapter {

    Context context;
    List<OrderItem> orders;

    public F4_OrderAdapter(Context context, List<OrderItem> orders) {
        this.context = context;
        this.orders = orders;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        bindViewHolder((OrderViewHolder) holder, position);
    }

    @NonNull
    public OrderViewHolder newViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_f4_order, viewGroup, false);

        OrderViewHolder orderViewHolder = new OrderViewHolder(view);

        return orderViewHolder;
    }


    public void bindViewHolder(@NonNull OrderViewHolder viewHolder, int i) {

        viewHolder.nameView.setText(orders.get(i).getName());
        // getOrderNum gives a String, as the cart adapter parses it with Integer.parseInt, so it
        // is shown as text just as it is.
        viewHolder.sumView.setText(orders.get(i).getOrderNum());
        // Unlike the mall adapter, there is no test for a missing new price here: both prices are
        // written with the str_money prefix on every bind.
        viewHolder.newPriceView.setText(context.getResources().getString(R.string.str_money) + orders.get(i).getNewPrice());
        viewHolder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.oldPriceView.setText(context.getResources().getString(R.string.str_money) + orders.get(i).getOldPrice());
        // The image path is appended to AppConstants.IMAGE_BASE_URL, with no placeholder while it
        // loads.
        Glide.with(context).load(AppConstants.IMAGE_BASE_URL+orders.get(i).getImage()).into(viewHolder.imageView);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }


    /**
     * Looks up the five views once for each inflated row, so binding only sets their contents.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, sumView, newPriceView, oldPriceView;
        ImageView imageView;

        public OrderViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.product_name);
            imageView = (ImageView) view.findViewById(R.id.img_order);
            newPriceView = (TextView) view.findViewById(R.id.new_price);
            oldPriceView = (TextView) view.findViewById(R.id.old_price);
            sumView = (TextView) view.findViewById(R.id.sum);

        }

    }
}

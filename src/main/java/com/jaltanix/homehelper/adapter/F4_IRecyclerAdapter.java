/*
 * Shows a list of OrderItem products as mall rows inflated from item_f4_mall, each with name,
 * description, price text and an image loaded with Glide. The RecyclerView's create and bind calls
 * are passed on to newViewHolder and bindViewHolder. The two click listeners are copied into each
 * holder when it is created, so they must be set before the first rows are made; a holder made
 * earlier keeps whatever listener it got, possibly null. A tap on the row goes to
 * ItemClickListener and a tap on the order button goes to OrderClickListener, each with the
 * holder's adapter position.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.util.AppConstants;

import order.OrderItem;

import java.util.List;

public class F4_IRecyclerAdapter extends RecyclerView.Adapter {

    Context context;

    List<OrderItem> products;

    /**
     * Only read in newViewHolder, which hands them to each new ProductViewHolder, so a later
     * setter call does not reach holders that already exist.
     */
    ItemClickListener itemClickListener;
    OrderClickListener orderClickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return newViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        bindViewHolder((ProductViewHolder) viewHolder, i);
    }


    public F4_IRecyclerAdapter(Context context, List<OrderItem> products) {
        this.context = context;
        this.products = products;
    }

    @NonNull
    public ProductViewHolder newViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_f4_mall, viewGroup, false);

        ProductViewHolder productViewHolder = new ProductViewHolder(view, itemClickListener, orderClickListener);

        return productViewHolder;
    }


    public void bindViewHolder(@NonNull ProductViewHolder viewHolder, int i) {

        viewHolder.nameView.setText(products.get(i).getName());
        viewHolder.descView.setText(products.get(i).getDescription());

        // The new price counts as missing when it is null, empty after trimming, or the text
        // "null". In that case the old price is shown as the current price and the old-price view
        // is emptied. For example, a new price of " null " shows the str_money string followed by
        // the old price.
        if (products.get(i).getNewPrice() == null || products.get(i).getNewPrice().trim().equals("null") || products.get(i).getNewPrice().trim().equals("")) {
            viewHolder.nowPriceView.setText(context.getResources().getString(R.string.str_money) + products.get(i).getOldPrice());
            viewHolder.oldPriceView.setText("");
        } else {
            viewHolder.nowPriceView.setText(context.getResources().getString(R.string.str_money) + products.get(i).getNewPrice());

            // The strike-through flag is set here only. The first branch leaves the flag alone but
            // empties that view's text, so nothing struck through is visible there.
            viewHolder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.oldPriceView.setText(context.getResources().getString(R.string.str_money) + products.get(i).getOldPrice());

        }
        // This log line builds its URL from AppConstants.BASE_URL, while the image below is loaded
        // from IMAGE_BASE_URL.
        Log.e("", "url----------" + AppConstants.BASE_URL + products.get(i).getImage());

        // The item's image path is appended to AppConstants.IMAGE_BASE_URL. For example, "a.png" is
        // loaded from IMAGE_BASE_URL + "a.png".
        Glide.with(context).load(AppConstants.IMAGE_BASE_URL + products.get(i).getImage()).placeholder(R.drawable.img_list_default).error(R.drawable.img_list_default).into(viewHolder.imageView);

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOrderClickListener(OrderClickListener orderClickListener) {
        this.orderClickListener = orderClickListener;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }


    /**
     * Holds the row's views and handles clicks on the row and on its order button.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ItemClickListener itemClickListener;
        OrderClickListener orderClickListener;

        TextView nameView;
        ImageView imageView;
        TextView descView;
        TextView nowPriceView, oldPriceView;
        Button orderButton;

        public ProductViewHolder(View view, ItemClickListener itemClickListener, OrderClickListener orderClickListener) {
            super(view);
            this.itemClickListener = itemClickListener;
            this.orderClickListener = orderClickListener;

            // Both the whole row and the order button send clicks to this holder's onClick.
            view.setOnClickListener(this);
            nameView = (TextView) view.findViewById(R.id.commod_name);
            imageView = (ImageView) view.findViewById(R.id.commod_img);
            descView = (TextView) view.findViewById(R.id.commod_describle);
            nowPriceView = (TextView) view.findViewById(R.id.commod_now_price);
            oldPriceView = (TextView) view.findViewById(R.id.commod_old_price);
            orderButton = (Button) view.findViewById(R.id.order_btn);
            orderButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.e("position", "position-----------------------" + getAdapterPosition());

            // The view id decides which listener gets the click: the order button goes to
            // orderClickListener, and any other view (the row itself) goes to itemClickListener.
            if (v.getId() == R.id.order_btn) {

                orderClickListener.onOrderClick(v, getAdapterPosition());
            } else {

                itemClickListener.onItemClick(v, getAdapterPosition());
            }

        }


    }

    /**
     * Implemented by the screen to react to a tap on a whole row, given the adapter position.
     */
    public interface ItemClickListener {

        public void onItemClick(View view, int position);
    }

    /**
     * Implemented by the screen to react to a tap on a row's order button, given the adapter
     * position.
     */
    public interface OrderClickListener {

        public void onOrderClick(View view, int position);
    }
}

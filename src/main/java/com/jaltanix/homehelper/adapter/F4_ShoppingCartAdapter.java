/*
 * Shows cart rows from item_f4_shoppingcart, each with a check box, a quantity field and minus and
 * plus buttons. The adapter does not change an item's orderNum itself. Typing in the quantity
 * field and the two buttons each post a ShoppingCartEvent(quantity, position) on the default
 * EventBus. A change to the check box writes isChecked into the item, counts the checked items
 * again, and calls the static F4_ShoppingCartActivity.updateCountText and updateTotalPrice.
 * Because holders are reused, bindViewHolder detaches the old check and text listeners before
 * setting the state, then attaches new ones for the new position.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import order.OrderItem;
import order.ShoppingCartEvent;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.activity.F4_ShoppingCartActivity;
import com.jaltanix.homehelper.activity.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class F4_ShoppingCartAdapter extends RecyclerView.Adapter {

    Context context;
    List<OrderItem> products;

    /**
     * Handed to each CartViewHolder when it is created, so it must be set before rows are made for
     * row taps to reach it.
     */
    CartClickListener itemClickListener;

    /**
     * Rebuilt from zero on every check change by counting isChecked over the whole list.
     */
    int selectedCount;
    List<String> checkedIds = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return newViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        bindViewHolder((CartViewHolder) viewHolder, i);
    }


    public F4_ShoppingCartAdapter(Context context, List<OrderItem> products) {
        this.context = context;
        this.products = products;
    }

    @NonNull
    public CartViewHolder newViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_f4_shoppingcart, viewGroup, false);

        CartViewHolder cartViewHolder = new CartViewHolder(view, itemClickListener);

        return cartViewHolder;
    }


    public void bindViewHolder(@NonNull CartViewHolder viewHolder, int i) {

        // Clearing the old listener first keeps setChecked below from firing the previous row's
        // listener, which would write this checked value into another item's position.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.nameView.setText(products.get(i).getName());
        viewHolder.newPriceView.setText(products.get(i).getNewPrice());
        viewHolder.oldPriceView.setText(products.get(i).getOldPrice());
        viewHolder.sumView.setText("x" + products.get(i).getOrderNum());
        // The check box's tag holds the item id of the row it now shows.
        viewHolder.checkBox.setTag(products.get(i).getId());
        viewHolder.checkBox.setChecked(products.get(i).isChecked());
        // The image path is loaded as it is, with no IMAGE_BASE_URL prefix, unlike the other
        // adapters.
        Glide.with(this.context).load(products.get(i).getImage()).into(viewHolder.imageView);

        if (viewHolder.quantityEdit.getTag() instanceof TextWatcher) {// 判断保存资源的地方是否存在TextWatcher
            // 移除复用视图上旧的TextWatcher
            viewHolder.quantityEdit.removeTextChangedListener((TextWatcher) viewHolder.quantityEdit.getTag());
        }
        // The text is set after the old watcher is removed and before the new one is added, so
        // binding a row does not post a quantity event.
        viewHolder.quantityEdit.setText(products.get(i).getOrderNum());// 在绑定时设置数据
        // Captured at bind time; the watcher and both button listeners report this index rather
        // than getAdapterPosition.
        final int position = i;
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String num = s.toString();
                // An empty field becomes "0", so clearing the text posts ShoppingCartEvent(0,
                // position).
                if (num == null || num.equals("")) {
                    num = "0";
                }
                if (!num.equals("") && num != null && !num.equals("null")) {
                    // The literal text "null" produces no event, nor does other text that is no
                    // int, such as a number too long for one.
                    try {
                        EventBus.getDefault().post(new ShoppingCartEvent(Integer.parseInt(num), position));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        viewHolder.quantityEdit.addTextChangedListener(textWatcher);
        // The watcher is kept in the tag so the next bind of this holder can find it and remove
        // it.
        viewHolder.quantityEdit.setTag(textWatcher);

        bindListeners(viewHolder, i);
    }

    public void bindListeners(final CartViewHolder viewHolder, final int position) {
        viewHolder.reduceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the current quantity from the list. An event is posted only when it is
                // above 1, so the minus button never asks for less than 1: "3" posts 2, and "1"
                // posts nothing.
                int quantity = Integer.parseInt(products.get(position).getOrderNum());

                if (quantity > 1) {
                    quantity--;
                    EventBus.getDefault().post(new ShoppingCartEvent(quantity, position));

                }

            }
        });

        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // There is no upper bound here: "3" posts 4.
                int quantity = Integer.parseInt(products.get(position).getOrderNum());
                quantity++;
                EventBus.getDefault().post(new ShoppingCartEvent(quantity, position));
            }
        });

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                products.get(position).setChecked(b);
                // 把当前状态及时的反应到itemData中

                if (products.get(position).isChecked()) {
                    // Setting the box to the value it already has does not fire this listener
                    // again, so this call causes no loop.
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }

                // For example, with three items of which two are checked, updateCountText receives
                // 2.
                selectedCount = 0;
                for (int i = 0; i < products.size(); i++) {

                    if (products.get(i).isChecked()) {
                        selectedCount++;
                    }
                }

                // Static calls on the activity class, run after the item's checked state and the
                // count are up to date.
                F4_ShoppingCartActivity.updateCountText(selectedCount);
                F4_ShoppingCartActivity.updateTotalPrice();
            }
        });
    }


    public void setItemClickListener(CartClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public int getItemCount() {
        return products.size();
    }


    /**
     * Caches the row's views; a tap on the whole row reports getAdapterPosition to the
     * CartClickListener.
     */
    class CartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CartClickListener clickListener;

        TextView nameView;
        ImageView imageView;
        TextView sumView;
        TextView newPriceView, oldPriceView;
        CheckBox checkBox;
        Button reduceButton, addButton;
        EditText quantityEdit;

        public CartViewHolder(View view, CartClickListener itemClickListener) {
            super(view);
            this.clickListener = itemClickListener;
            view.setOnClickListener(this);
            // The check box id, like the add button id below, comes from the com.yyydjk.library R
            // class and not the app's own.
            checkBox = (CheckBox) view.findViewById(com.yyydjk.library.R.id.checkbox);
            imageView = (ImageView) view.findViewById(R.id.order_img);
            nameView = (TextView) view.findViewById(R.id.product_name);
            sumView = (TextView) view.findViewById(R.id.sum);
            newPriceView = (TextView) view.findViewById(R.id.new_price);
            oldPriceView = (TextView) view.findViewById(R.id.old_price);
            reduceButton = (Button) view.findViewById(R.id.reduce);
            addButton = (Button) view.findViewById(com.yyydjk.library.R.id.add);
            quantityEdit = (EditText) view.findViewById(R.id.quantity);
            // Strike-through is set once when the holder is made, since every cart row shows its
            // old price struck through.
            oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        }


        @Override
        public void onClick(View v) {
            Log.e("position", "position-----------------------" + getAdapterPosition());

            clickListener.onCartItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Implemented by the screen to react to a tap on a cart row.
     */
    public interface CartClickListener {

        public void onCartItemClick(View view, int position);
    }
}

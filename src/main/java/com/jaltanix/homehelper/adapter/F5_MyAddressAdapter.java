/*
 * Lists AddressEvent2 addresses, showing the consignee, the phone, the full address joined from
 * its parts, and a default check box. Rows with isDefault equal to 1 show the box checked with the
 * default_name text; the others hide it. A change to the box writes isDefault into the list,
 * clears the previously recorded default row, and calls notifyDataSetChanged so every row binds
 * again. Taps on the edit area, the delete area or the rest of the row go to two listener
 * interfaces, which are copied into each holder when it is created.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import order.AddressEvent2;

import com.jaltanix.homehelper.activity.R;

import java.util.List;

public class F5_MyAddressAdapter extends RecyclerView.Adapter {

    Context context;
    List<AddressEvent2> addresses;

    AddressActionListener actionListener;
    AddressClickListener clickListener;

    /**
     * The index of the last bound row whose isDefault is 1. It is set only in bindViewHolder,
     * starts at 0, and so depends on which rows have been bound.
     */
    int defaultPosition;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return newViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        bindViewHolder((MyF2ViewHolder) holder, i);

    }


    public F5_MyAddressAdapter(Context context, List<AddressEvent2> addresses) {
        this.context = context;
        this.addresses = addresses;

    }

    @NonNull
    public MyF2ViewHolder newViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_f5_myaddress, viewGroup, false);

        MyF2ViewHolder viewHolder = new MyF2ViewHolder(view, actionListener, clickListener);

        return viewHolder;
    }


    public void bindViewHolder(@NonNull final MyF2ViewHolder viewHolder, final int i) {

        // The listener is detached so the setChecked calls below do not fire the listener left
        // from a previous binding of this holder.
        viewHolder.defaultCheckBox.setOnCheckedChangeListener(null);
        viewHolder.consigneeView.setText(addresses.get(i).getConsignee());
        viewHolder.phoneView.setText(addresses.get(i).getPhone());
        // Province, city, area and detail are joined with no separator.
        viewHolder.addressView.setText(addresses.get(i).getProvinceName() + addresses.get(i).getCityName() + addresses.get(i).getAreaName() + addresses.get(i).getDetailAddress());

        if (addresses.get(i).getIsDefault() == 1)  //判断是否为默认地址
        {
            defaultPosition = i;

            viewHolder.defaultCheckBox.setChecked(true);
            viewHolder.defaultCheckBox.setText(context.getResources().getString(R.string.default_name));
            viewHolder.defaultCheckBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.defaultCheckBox.setChecked(false);
            viewHolder.defaultCheckBox.setText(context.getResources().getString(R.string.set_default));
            // The box is hidden on rows that are not the default, so in this code only the default
            // row's visible box can be changed by the user.
            viewHolder.defaultCheckBox.setVisibility(View.GONE);
        }
        viewHolder.defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Setting the box to its current value does not fire this listener again.
                viewHolder.defaultCheckBox.setChecked(isChecked);
                if (isChecked) {
                    addresses.get(i).setIsDefault(1);
                } else {
                    addresses.get(i).setIsDefault(0);
                }
                // For example, if the default is at 2 and row 5 is checked, row 5 gets 1 and row 2
                // gets 0. Unchecking the default row itself only sets that row to 0.
                if (i != defaultPosition) {
                    addresses.get(defaultPosition).setIsDefault(0);
                }
                // Binding every row again refreshes the box text and visibility and updates
                // defaultPosition from the new isDefault values.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public void setActionListener(AddressActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setClickListener(AddressClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds one address row. The edit area, the delete area and the whole row all send clicks to
     * this holder's onClick.
     */
    public class MyF2ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout deleteLayout, editLayout;
        CheckBox defaultCheckBox;
        TextView consigneeView, phoneView, addressView;
        AddressActionListener actionListener;
        AddressClickListener clickListener;

        public MyF2ViewHolder(View view, AddressActionListener actionListener, AddressClickListener clickListener) {

            super(view);
            this.actionListener = actionListener;
            this.clickListener = clickListener;
            consigneeView = (TextView) view.findViewById(R.id.consignee);
            phoneView = (TextView) view.findViewById(R.id.phonenumber);
            addressView = (TextView) view.findViewById(R.id.detailaddress);
            defaultCheckBox = (CheckBox) view.findViewById(com.yyydjk.library.R.id.checkbox);
            editLayout = (RelativeLayout) view.findViewById(R.id.editlayout);
            deleteLayout = (RelativeLayout) view.findViewById(R.id.deletelayout);
            editLayout.setOnClickListener(this);
            deleteLayout.setOnClickListener(this);
            view.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // 2: delete, 1: edit, otherwise a click on the whole item
            switch (v.getId()) {
                case R.id.deletelayout:
                    // The action codes passed are 2 for delete and 1 for edit; the listener must
                    // tell them apart by this number.
                    actionListener.onAddressAction(v, getAdapterPosition(), 2);
                    break;
                case R.id.editlayout:
                    actionListener.onAddressAction(v, getAdapterPosition(), 1);
                    break;
                default:
                    clickListener.onAddressClick(v, getAdapterPosition());
                    break;

            }

        }
    }


    /**
     * Implemented by the screen to react to a tap on an address row outside its edit and delete
     * areas.
     */
    public interface AddressClickListener {

        public void onAddressClick(View view, int position);

    }

    /**
     * Implemented by the screen for edit (1) and delete (2) actions on the row at the given
     * position.
     */
    public interface AddressActionListener {

        public void onAddressAction(View view, int position, int action);
    }

}

/*
 * Shows recharge amounts as radio buttons with a single choice. The choice is held in the static
 * selectedPosition. Checking one stores its position, rebinds every row so only that row stays
 * checked, and pushes the amount text to RechargeActivity.setMoneyText.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.activity.RechargeActivity;

import java.util.List;

public class F5_RechargeAdapter extends RecyclerView.Adapter<F5_RechargeAdapter.MyViewHolder>{

    Context context;
    List<String> amounts;
    /**
     * Static, so it is shared by every instance. -1 matches no row, so nothing starts checked.
     * Each new adapter resets it.
     */
    static public int selectedPosition = -1;
    public F5_RechargeAdapter(Context context, List<String> amounts) {
        this.context=context;
        this.amounts=amounts;
        selectedPosition = -1;
    }
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(context).inflate(R.layout.item_f5_recharge,parent,false);
            //实例化viewholder
            final MyViewHolder viewHolder=new MyViewHolder(view);
            return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // The listener is removed before setChecked, so setting the state during bind does not
        // fire the previous row's callback.
        holder.accountRadio.setOnCheckedChangeListener(null);
        holder.accountRadio.setText(amounts.get(position));
        if(selectedPosition != position ){
            holder.accountRadio.setChecked(false);
        }else{
            holder.accountRadio.setChecked(true);
        }
        holder.accountRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecks are ignored. notifyDataSetChanged rebinds every other row as unchecked.
                if(isChecked) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    // Checking row 2 whose text is "50" stores 2 and sends "50" to the recharge
                    // screen.
                    RechargeActivity.setMoneyText(amounts.get(selectedPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return amounts.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        RadioButton accountRadio;
        private OnItemClickListener listener;
        public MyViewHolder(View view){
            super(view);
            accountRadio=(RadioButton)view.findViewById(R.id.account);
        }
    }
}

/*
 * Shows recharge history, one row per RechargeRecord, with the amount after the currency string
 * and the time as delivered.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import order.RechargeRecord;

import com.jaltanix.homehelper.activity.R;

import java.util.List;

public class F5_RechargeRecordAdapter extends RecyclerView.Adapter<F5_RechargeRecordAdapter.MyF2ViewHolder> {

    Context context;
    List<RechargeRecord> records;
    public F5_RechargeRecordAdapter(Context context, List<RechargeRecord> records) {
        this.context=context;
        this.records=records;
    }

    @NonNull
    @Override
    public MyF2ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_f5_recharge_record,parent,false);
        //实例化viewholder
        final MyF2ViewHolder viewHolder=new MyF2ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyF2ViewHolder holder, final int position) {
        // An amount of "100" is shown as the str_money text followed by 100.
        holder.amount.setText(context.getResources().getString(R.string.str_money)+records.get(position).getAmount());
        holder.time.setText(records.get(position).getTime());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed in, so changes to that list need a notify call to
        // appear.
        return records.size();
    }
    public class MyF2ViewHolder extends RecyclerView.ViewHolder{
        TextView amount;
        TextView time;
        public MyF2ViewHolder(View view){
            super(view);
            amount=(TextView)view.findViewById(R.id.recharge_amount);
            time=(TextView)view.findViewById(R.id.recharge_time);
        }
    }
}

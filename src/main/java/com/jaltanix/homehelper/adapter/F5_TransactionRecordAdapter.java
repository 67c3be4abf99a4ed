/*
 * Shows a list of orders, each row holding a nested list of that order's commodities plus item
 * count, price, creation time and a status line. The status text and the detail-screen extras both
 * come from the order's first item: its numeric status and its commodity type string, where type 1
 * selects service wording and anything else goods wording. A click on a whole row goes to the
 * listener registered through setClickListener. A click inside the nested list opens
 * F5OrderDetailActivity for that order directly. Each bound order must contain at least one item,
 * because its first item is always read.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import order.Order;
import order.OrderItem;

import com.jaltanix.homehelper.activity.F5OrderDetailActivity;
import com.jaltanix.homehelper.activity.R;

import java.util.List;

//F5-交易记录列表适配器
public class F5_TransactionRecordAdapter extends RecyclerView.Adapter {

    Context context;
    List<Order> orders;
    /**
     * Holds the nested adapter built by the most recent bind; setCommodityItemClick attaches its
     * listener to whatever instance this field holds at that moment.
     */
    F5_Order_Commodity_item commodityAdapter;
    /**
     * Copied into each view holder when it is created, so it must be set before the list first
     * lays out rows, or earlier holders keep the old value.
     */
    F5ItemClickListener clickListener;
    int lastPosition;
    public F5_TransactionRecordAdapter(Context context, List<Order> orders){
        this.context=context;
        this.orders=orders;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindOrderItem((MyViewHolder)holder,position);
    }

    @NonNull
    public MyViewHolder createOrderViewHolder(@NonNull ViewGroup parent, int viewType){
        // Passing parent with attachToRoot false lets the row keep its XML layout params while
        // RecyclerView does the attaching.
        View view=LayoutInflater.from(context).inflate(R.layout.item_f5_order_transactionrecord_two,parent,false);
        MyViewHolder viewHolder=new MyViewHolder(view,clickListener);
        return viewHolder;
    }

    /**
     * Every bind creates a fresh nested adapter and layout manager, so a recycled row never keeps
     * the previous order's commodities.
     */
    public void bindOrderItem(@NonNull MyViewHolder holder, final int position){

        commodityAdapter=new F5_Order_Commodity_item(context,orders.get(position).getItems());
        holder.commodityList.setLayoutManager(new LinearLayoutManager(context));
        holder.commodityList.setAdapter(commodityAdapter);
        // Builds the count text from the item list size, e.g. an order with 3 items shows "共3件商品".
        holder.countView.setText("共"+orders.get(position).getItems().size()+"件商品");
        holder.priceView.setText(orders.get(position).getPrice());
        holder.timeView.setText(orders.get(position).getCreateTime());
        showOrderStatus(holder.statusView,position);
        // Must run after the nested adapter is assigned above, since it installs the click handler
        // on the commodityAdapter field.
        setCommodityItemClick(position);
    }

    public void showOrderStatus(TextView statusView, int position) {
        // Reads only the first item, so an order with an empty item list throws
        // IndexOutOfBoundsException here.
        List<OrderItem> commodityList=orders.get(position).getItems();
        String commodityType=commodityList.get(0).getCommodityType();
        int status = ((OrderItem) orders.get(position).getItems().get(0)).getStatus();
        Log.e("showOrderStatus","showOrderStatus---------"+status);
        int flag;
        // A null type counts as 0 and takes the goods wording; a non-numeric string makes parseInt
        // throw NumberFormatException.
        if(commodityType==null){
            flag=0;
        }
        else{
            flag=Integer.parseInt(commodityType);
        }
        // Only statuses 2 and 5 depend on flag: e.g. status 2 with type "1" shows "服务待上门", while
        // status 2 with type null or "0" shows "商品待发货". Unknown statuses clear the text so a
        // recycled row shows nothing stale.
        switch (status){
            case 1:
                statusView.setText("订单状态：待付款");
                break;
            case 2:
                if(flag==1) {
                    statusView.setText("订单状态：服务待上门");
                }
                else {
                    statusView.setText("订单状态：商品待发货");
                }
                break;
            case 3:
                statusView.setText("订单状态：已取消");
                break;
            case 4:
                statusView.setText("订单状态：已退款");
                break;
            case 5:
                if (flag==1) {
                    statusView.setText("订单状态：服务未接单");
                } else {
                    statusView.setText("订单状态：商品已发货");
                }
                break;
            case 6:
                statusView.setText("订单状态：已申请退款，正在后台审核");
                break;
            case 7:
                statusView.setText("订单状态：待评价");
                break;
            case 8:
                statusView.setText("订单状态：已完成");
                break;
            case 9:
                statusView.setText("订单状态：服务已接单");
                break;
            case 10:
                statusView.setText("订单状态：服务中");
                break;
            case 11:
                statusView.setText("订单状态：服务已完成");
                break;
            default:
                statusView.setText("");
                break;
        }

    }
    @Override
    public int getItemCount() {
        return orders.size();
    }


    /**
     * Row holder that forwards a click on the entire item view to the listener it captured at
     * construction.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        RecyclerView commodityList;
        TextView countView,priceView,timeView,statusView;
        F5ItemClickListener clickListener;
        public MyViewHolder(View itemView,F5ItemClickListener clickListener) {
            super(itemView);
            commodityList= (RecyclerView) itemView.findViewById(R.id.commoditylist);
            countView= (TextView) itemView.findViewById(R.id.commdsum);
            priceView= (TextView) itemView.findViewById(R.id.commdpirce);
            timeView= (TextView) itemView.findViewById(R.id.createtime);
            statusView= (TextView) itemView.findViewById(R.id.orderstatus);
            this.clickListener=clickListener;
            itemView.setOnClickListener(MyViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row is being removed
            // or the adapter is mid-update when the click arrives.
            clickListener.onItemClick(v,getAdapterPosition());
        }
    }
    public void setClickListener(F5ItemClickListener clickListener){
        this.clickListener=clickListener;
    }

    public interface F5ItemClickListener{
        void onItemClick(View view, int position);
    }
    /**
     * The pos of the clicked commodity is ignored; any commodity click opens the detail screen of
     * the whole order at the captured position.
     */
    public void setCommodityItemClick(final int position){
        commodityAdapter.setClickListener(new F5_Order_Commodity_item.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Log.e("setSecondClick","setSecondClick--------------"+position);
                // Status and type are read again at click time from the first item, so the extras
                // reflect the list's current contents rather than what was shown at bind time.
                int status=((OrderItem) orders.get(position).getItems().get(0)).getStatus();
                String commodityType=((OrderItem) orders.get(position).getItems().get(0)).getCommodityType();
                int flag;
                if(commodityType==null){
                    flag=0;
                }
                else{
                    flag=Integer.parseInt(commodityType);
                }
                Log.e("ClickListener","setMyOnItemClickListener---"+status);
                // The extra keys, including the spelling "commdityType", have to match what the
                // detail activity reads.
                Intent intent=new Intent(context,F5OrderDetailActivity.class);
                intent.putExtra("orderid",orders.get(position).getOrderId());
                intent.putExtra("currType",2);
                intent.putExtra("status",status);
                intent.putExtra("commdityType",flag);
                context.startActivity(intent);
                Log.d("gotoDetail","gotoDetail---"+position);
            }
        });
    }
}

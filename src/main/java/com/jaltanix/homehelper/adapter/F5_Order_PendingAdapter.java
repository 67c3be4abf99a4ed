/*
 * Lists orders. Each row holds a nested RecyclerView of the order's goods, built with
 * F5_Order_Commodity_item, plus the item count, total price, creation time, and buttons that
 * depend on status. At each bind a fresh nested adapter is made. The order status string is parsed
 * to an int that picks the button texts and which views are visible. commodityType 1 switches the
 * wording to the service variants. Button taps reach OnButtonClickListener with a flag saying
 * which button was pressed. Row taps reach OnItemClickListener. A tap on any listed item opens
 * F5OrderDetailActivity for the whole order.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import order.Order;

import com.jaltanix.homehelper.activity.F5OrderDetailActivity;
import com.jaltanix.homehelper.activity.MyOrderActivity;
import com.jaltanix.homehelper.activity.R;

import java.util.List;

public class F5_Order_PendingAdapter extends RecyclerView.Adapter<F5_Order_PendingAdapter.MyViewHolder> {
    /**
     * Value 3 makes the nested adapter show review links. Value 2 adds the first item's status to
     * the detail intent.
     */
    int orderType;                              //订单类型
    int unusedCount;
    OnItemClickListener itemClickListener;      //条目的点击监听事件
    OnButtonClickListener buttonClickListener;  //按钮的点击监听事件
    /**
     * Replaced at every bind. bindCommodityClick sets its listener on whatever this field holds,
     * so the two calls must stay in the same bind, in this order.
     */
    F5_Order_Commodity_item commodityAdapter;   //订单商品的适配器
    Context context;                            //上下文
    List<Order> orders;                       //Order类的数据集
    /**
     * 0 means goods and 1 means service. It is used for the status wording, the nested adapter
     * mode when orderType is 3, and the detail intent.
     */
    int commodityType=0;                        //1:服务型订单商品
    /**
     * 构造器
     * @param orders  数据
     */
    public F5_Order_PendingAdapter(Context context, List<Order> orders,int orderType) {
        this.context = context;
        this.orders = orders;
        this.orderType=orderType;
    }

    /**
     * The string is parsed with Integer.parseInt, so text that is not a number throws
     * NumberFormatException here.
     */
    public F5_Order_PendingAdapter(Context context, List<Order> orders,int orderType,String commodityType) {
        this.context = context;
        this.orders = orders;
        this.orderType=orderType;
        this.commodityType=Integer.parseInt(commodityType);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //获取视图
        View view = LayoutInflater.from(context).inflate(R.layout.item_f5_order_pendingpayment,parent,false);
        final MyViewHolder viewHolder = new MyViewHolder(view, itemClickListener,buttonClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        //填充数据
        if(orderType==3){
            commodityAdapter = new F5_Order_Commodity_item(context, orders.get(position).getItems(),commodityType);
        }else{
            commodityAdapter = new F5_Order_Commodity_item(context, orders.get(position).getItems());
        }
        // A non-null static MyOrderActivity.orderType replaces commodityType. This happens after
        // the nested adapter above was built, so that adapter got the earlier value. The status
        // texts and the detail intent use the new one.
        if(MyOrderActivity.orderType !=null){
            commodityType =Integer.parseInt(MyOrderActivity.orderType);
        }
        // Runs before the nested list is attached. It only touches this holder's status text,
        // buttons and hint.
        bindStatusButtons(position,orders.get(position).getStatus(),holder);
        holder.commodityList.setLayoutManager(new LinearLayoutManager(context));
        holder.commodityList.setAdapter(commodityAdapter);

        // An order with 3 items shows "共3件商品".
        holder.commoditySum.setText("共"+orders.get(position).getItems().size()+"件商品");
        // The total is shown as delivered, with no currency prefix added.
        holder.commodityPrice.setText(orders.get(position).getTotalPrice());
        holder.createTime.setText(orders.get(position).getCreateTime());

        //条目的点击监听（在条目holder中已经设置监听，所以此处不需要设置.)
        bindCommodityClick(position);
    }
    /**
     * 根据订单的状态动态换按钮的显示
     * @param status 订单的状态
     */
    public void bindStatusButtons(int position, String status, MyViewHolder holder) {
        // A null or empty status changes nothing, so the row keeps whatever a recycled holder last
        // showed.
        if(status!=null&&!status.equals("")) {
            int type = Integer.parseInt(status);
            // The button row is shown and the hint hidden first, because status 6 reverses both
            // and a recycled holder may still carry that.
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.hintText.setVisibility(View.GONE);
            switch (type) {
                // Status 1 puts back the unpaid row as the layout gives it, since a recycled row
                // may have shown another status. Statuses 7 and 8 only hide the button row.
                case 1:
                    holder.orderStatus.setText("");
                    holder.cancelPaymentsButton.setText("取消订单");
                    holder.cancelPaymentsButton.setVisibility(View.VISIBLE);
                    holder.paymentsButton.setVisibility(View.VISIBLE);
                    break;
                // Unpaid-then-paid state. Only the refund button is shown, and the text reads
                // "服务待上门" for services or "商品待发货" for goods.
                case 2:
                    holder.cancelPaymentsButton.setVisibility(View.VISIBLE);
                    holder.paymentsButton.setVisibility(View.GONE);
                    holder.orderStatus.setVisibility(View.VISIBLE);
                    holder.cancelPaymentsButton.setText(context.getResources().getString(R.string.request_refund));
                    Log.e("cancal_payments", "111111111111111111111111111111111111-------------"+commodityType);
                    if(commodityType ==1) {
                        holder.orderStatus.setText("服务待上门");
                    }
                    else {
                        holder.orderStatus.setText("商品待发货");
                    }
                    break;
                case 3://取消
                    holder.orderStatus.setText("已取消");
                    holder.cancelPaymentsButton.setVisibility(View.GONE);
                    holder.paymentsButton.setVisibility(View.GONE);
                    break;
                case 4://已经退款
                    holder.orderStatus.setText("已退款");
                    holder.cancelPaymentsButton.setVisibility(View.GONE);
                    holder.paymentsButton.setVisibility(View.GONE);
                    break;
                // Services get only the refund button. Goods get refund plus a confirm-receipt
                // button.
                case 5://已经发货
                    holder.cancelPaymentsButton.setVisibility(View.VISIBLE);
                    holder.cancelPaymentsButton.setText(context.getResources().getString(R.string.request_refund));
                    if(commodityType ==1) {
                        holder.paymentsButton.setVisibility(View.GONE);
                        holder.orderStatus.setText("服务未接单");
                    }
                    else {
                        holder.orderStatus.setText("商品已发货");
                        holder.paymentsButton.setVisibility(View.VISIBLE);
                        holder.paymentsButton.setText(context.getResources().getString(R.string.confirm_receipt));
                    }

                    break;
                // The buttons are replaced by the review-in-progress hint.
                case 6://已经申请退款
                    holder.hintText.setText("已申请退款，正在后台审核");
                    holder.hintText.setVisibility(View.VISIBLE);
                    holder.buttonLayout.setVisibility(View.GONE);
                    break;
                case 7:
                    holder.buttonLayout.setVisibility(View.GONE);
                    break;
                case 8:
                    holder.buttonLayout.setVisibility(View.GONE);
                    break;
                // Statuses 9 to 11 change views only for services (commodityType 1). For goods,
                // only the button row and hint reset above apply.
                case 9://已经接单
                    if(commodityType ==1) {
                        holder.orderStatus.setText("服务已接单");
                        holder.cancelPaymentsButton.setVisibility(View.VISIBLE);
                        holder.paymentsButton.setVisibility(View.GONE);
                        holder.cancelPaymentsButton.setText(context.getResources().getString(R.string.request_refund));
                    }
                    break;
                case 10://服务中
                    if(commodityType ==1) {
                        holder.orderStatus.setText("服务中");
                        holder.cancelPaymentsButton.setVisibility(View.GONE);
                        holder.paymentsButton.setVisibility(View.GONE);
                    }
                    break;
                case 11://服务已经完成
                    if(commodityType ==1) {
                        holder.orderStatus.setText("服务已完成");
                        holder.cancelPaymentsButton.setVisibility(View.GONE);
                        holder.paymentsButton.setVisibility(View.VISIBLE);
                        holder.paymentsButton.setText(context.getResources().getString(R.string.service_end));
                    }
                    break;
                // Unknown statuses hide both buttons and leave the status text untouched.
                default:
                    holder.cancelPaymentsButton.setVisibility(View.GONE);
                    holder.paymentsButton.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * 设置条目点击监听事件的方法
     * @param itemClickListener          自定义的条目点击监听
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置按钮点击监听事件的方法
     * @param buttonClickListener      自定义的按钮点击监听
     */

    public void setButtonClickListener(OnButtonClickListener buttonClickListener) {
        // Also read at holder construction, so it must be set before rows are laid out.
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * 商品在item中的点击监听
     * @param position 条目位置
     */
    public void bindCommodityClick(final int position){
        //商品点击监听接口回调
        commodityAdapter.setClickListener(new F5_Order_Commodity_item.OnItemClickListener() {
            // A tap on any item opens the detail of the enclosing order. The tapped item index
            // position1 is ignored, and the outer position captured at bind is used.
            @Override
            public void onItemClick(View view, int position1) {//跳转到订单详情
                Log.e("setSecondClick","setSecondClick--------------"+position);
                // Reads the first item's status, so an order with an empty item list makes get(0)
                // throw IndexOutOfBoundsException before the intent is built.
                Log.e("setSecondClick","setSecondClick---status-----------"+orders.get(position).getItems().get(0).getStatus());
                Intent intent = new Intent(context, F5OrderDetailActivity.class);
                // The whole Order object goes in as "orderinfo", next to its id, orderType and
                // commodityType.
                intent.putExtra("orderinfo",orders.get(position));
                intent.putExtra("orderid",orders.get(position).getOrderId());
                intent.putExtra("currType",orderType);
                intent.putExtra("commdityType", commodityType);
                // Only for orderType 2 is the first item's status passed as "status".
                if(orderType==2)
                    intent.putExtra("status",orders.get(position).getItems().get(0).getStatus());
                context.startActivity(intent);
                Log.d("gotoDetail","gotoDetail---"+position);
            }
        });
    }

    /**
     *自定义ViewHodler类，子类，内部类
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView orderStatus,       //订单状态
                commoditySum,     //商品总数
                commodityPrice,   //合计价格
                hintText,         //提示文本
                createTime;       //创建时间
        RecyclerView commodityList;         //商品列表(嵌套recyclerview)
        Button cancelPaymentsButton,        //取消支付、申请退款按钮
                paymentsButton;             //支付按钮
        LinearLayout buttonLayout;   //底部按钮布局
        /**
         * Both listeners are the adapter's values at construction time.
         */
        OnItemClickListener itemListener;
        OnButtonClickListener buttonListener;

        //构造器
        public MyViewHolder(View view,OnItemClickListener itemListener,OnButtonClickListener buttonListener) {
            super(view);
            //初始化视图元素
            orderStatus=(TextView)view.findViewById(R.id.orderstatus);
            commodityList=(RecyclerView)view.findViewById(R.id.commoditylist);
            commoditySum=(TextView)view.findViewById(R.id.commdsum);
            commodityPrice=(TextView)view.findViewById(R.id.commdpirce);
            cancelPaymentsButton =(Button)view.findViewById(R.id.cancal_payments);
            paymentsButton =(Button)view.findViewById(R.id.payments);
            buttonLayout =(LinearLayout)view.findViewById(R.id.buttomlayout);
            hintText=(TextView)view.findViewById(R.id.hinttext);
            createTime=(TextView)view.findViewById(R.id.createtime);
            //设置按钮点击监听事件
            cancelPaymentsButton.setOnClickListener(this);
            paymentsButton.setOnClickListener(this);
            //获取自定义的按钮监听器
            this.buttonListener=buttonListener;
            //获取自定义的条目监听器
            this.itemListener=itemListener;
            //设置条目的点击监听事件
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Dispatches by view id. The cancel/refund button sends true, the pay/confirm button
            // sends false, and anything else (the row itself) becomes an item click.
            switch(v.getId()){
                case R.id.cancal_payments://取消订单或者退款
                    buttonListener.onButtonClick(v,getAdapterPosition(),true);
                    break;
                case R.id.payments://订单支付
                    buttonListener.onButtonClick(v,getAdapterPosition(),false);
                    break;
                default://商品条目点击
                    itemListener.onItemClick(v,getAdapterPosition());
                    break;
            }
        }

    }
    /**
     * 条目点击的回调接口
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    /**
     * 按钮点击的回调接口：支付、取消、申请退款
     */
    public interface OnButtonClickListener{
        /**
         * The flag is true for the cancel/refund button and false for the pay/confirm-receipt
         * button.
         */
        void onButtonClick(View view, int position,boolean isCancalOrRequestButton);
    }
}

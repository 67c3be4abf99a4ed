/*
 * Shows the goods of one order in a list: name, quantity, price or prices, an image loaded by
 * Glide, and an optional review link. Each bind reads one OrderItem by position. A tap on the
 * review link opens CommentActivity for that item. A tap on the row is passed to the
 * OnItemClickListener that was set before the holder was created.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.activity.CommentActivity;
import com.jaltanix.homehelper.activity.R;

import order.OrderItem;

import java.util.List;

/**
 * 订单商品列表适配器
 */
public class F5_Order_Commodity_item extends RecyclerView.Adapter<F5_Order_Commodity_item.MyViewHolder> {
    /**
     * Mode flag. When it is 0 the review link is always hidden. Any other value shows the link
     * only for items whose evaluation state is "7". The value is also passed to CommentActivity as
     * "types".
     */
    int type = 0;    //为0时不显示评价按钮
    Context context;                 //上下文
    List<OrderItem> commodities;//订单商品数据集

    /**
     * Leaves type at 0, so rows built by this adapter never show the review link.
     */
    public F5_Order_Commodity_item(Context context, List<OrderItem> commodities) {
        this.context = context;
        this.commodities = commodities;
    }

    public F5_Order_Commodity_item(Context context, List<OrderItem> commodities, int type) {
        this.context = context;
        this.commodities = commodities;
        this.type = type;
    }

    /**
     * Handed to each holder when the holder is created, so setClickListener has to run before rows
     * are laid out. Holders built earlier keep the listener they were given.
     */
    OnItemClickListener clickListener;
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //获取视图
        View view= LayoutInflater.from(context).inflate(R.layout.item_order_commodity,parent,false);
        final MyViewHolder viewHolder=new MyViewHolder(view,clickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        //填充数据
        holder.nameText.setText(commodities.get(position).getName());
        // Quantity 3 is shown as "x3".
        holder.countText.setText("x"+commodities.get(position).getQuantity());
        // The new price is used only when it is non-null, not the text "null" and not empty.
        // Beside it, the old price is shown struck through only when it is non-null and not
        // "null". For example, new "9.9" with old "12" shows the currency string plus 9.9 next to
        // a struck-through currency string plus 12.
        if(commodities.get(position).getNewPrice()!=null && !commodities.get(position).getNewPrice().equals("null") && !commodities.get(position).getNewPrice().equals("")){
            if(commodities.get(position).getOldPrice()!=null && !commodities.get(position).getOldPrice().equals("null")){
                holder.newPriceText.setText(context.getResources().getString(R.string.str_money)+commodities.get(position).getNewPrice());
                holder.oldPriceText.setText(context.getResources().getString(R.string.str_money)+commodities.get(position).getOldPrice());
                holder.oldPriceText.setVisibility(View.VISIBLE);
            }else{
                holder.newPriceText.setText(context.getResources().getString(R.string.str_money)+commodities.get(position).getNewPrice());
                holder.oldPriceText.setVisibility(View.GONE);
            }
        }else{
            // With no usable new price, the old price goes into the main price field and the
            // struck-through field is hidden.
            holder.newPriceText.setText(context.getResources().getString(R.string.str_money)+commodities.get(position).getOldPrice());
            holder.oldPriceText.setVisibility(View.GONE);
        }
        //使用Glide框架异步加载图片
        Glide.with(context)
                .load(commodities.get(position).getImagePath())
                .into(holder.image);
        // Every branch sets the visibility explicitly because holders are recycled and may still
        // carry another row's state.
        if(type==0)
            holder.evaluationText.setVisibility(View.GONE);
        else if(commodities.get(position).getEvaluationState().equals("7"))
            holder.evaluationText.setVisibility(View.VISIBLE);
        else
            holder.evaluationText.setVisibility(View.GONE);
        // A new listener is attached at each bind and captures the position passed to that bind.
        holder.evaluationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommentActivity.class);
                // The item id goes out as "evaid" and its image path as "imgpath" for the review
                // screen.
                intent.putExtra("evaid",commodities.get(position).getId());
                intent.putExtra("types",type);
                intent.putExtra("imgpath",commodities.get(position).getImagePath());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return commodities.size();
    }

    /**
     *自定义ViewHodler类，子类，内部类
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView image;      //商品图片
        TextView nameText,       //商品名称
                  countText,       //商品数量
                  newPriceText,       //现价
                  oldPriceText,       //原价
                  evaluationText ;      //评价
        OnItemClickListener clickListener;

        //构造器
        public MyViewHolder(View view,OnItemClickListener clickListener) {
            super(view);
           //初始化视图元素
            image=(ImageView)view.findViewById(R.id.order_img);
            nameText=(TextView)view.findViewById(R.id.product_name);
            countText=(TextView)view.findViewById(R.id.sum);
            newPriceText=(TextView) view.findViewById(R.id.new_price);
            oldPriceText=(TextView) view.findViewById(R.id.old_price);
            // The strike-through flag is set once on the TextView's paint and stays for the
            // holder's whole life.
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置原价有划线的效果
            evaluationText =(TextView)view.findViewById(R.id.evaluationtv);
            //设置条目的点击监听事件
            view.setOnClickListener(this);
            //获取自定义的条目监听器
            this.clickListener=clickListener;
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position, not the position it was first bound
            // at.
            clickListener.onItemClick(v,getAdapterPosition());
        }
    }
    /**
     * 设置条目点击监听事件的接口回调
     */
    public void setClickListener(OnItemClickListener clickListener){
        this.clickListener=clickListener;
    }
    public interface OnItemClickListener{
         void onItemClick(View view,int position);
    }
}

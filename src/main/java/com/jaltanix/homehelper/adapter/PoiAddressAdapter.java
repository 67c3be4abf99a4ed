/*
 * Shows a mixed list of location entries in which entries of type 1 render as section titles and
 * all others as clickable places showing a name and an address. The view type decided in
 * getItemViewType picks the layout in onCreateViewHolder. onBindViewHolder then dispatches on the
 * holder class. A click on a place row is reported to the registered listener, and the adapter
 * then records that row in selectedPosition.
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

import order.LocationEvent;

import com.jaltanix.homehelper.activity.R;

import java.util.List;

//地址列表的适配器类
public class PoiAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<LocationEvent> addresses;
    /**
     * -1 means no place has been clicked yet; afterwards it holds the last clicked adapter
     * position.
     */
    public int selectedPosition=-1;
    /**
     * Captured by each place holder at creation, so it must be set before rows are created, or
     * those holders keep null.
     */
    PoiItemClickListener clickListener=null;
    private final int viewTypePoi=1;
    private final int viewTypeTitle=2;
//构造方法
    public PoiAddressAdapter(Context context, List<LocationEvent> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getItemViewType(int position){
        // E.g. an entry with type 1 gets viewTypeTitle (2); type 0 or any other value gets
        // viewTypePoi (1).
        if(addresses.get(position).getType()==1){
            return viewTypeTitle;
        }
        else{
            return viewTypePoi;
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType==viewTypePoi) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_poi_address, parent, false);
            RecyclerView.ViewHolder holder = new MyPOIViewHolder(view,clickListener);
            return holder;
        }
        else{
            View view = LayoutInflater.from(context).inflate(R.layout.item_poi_title, parent, false);
            RecyclerView.ViewHolder holder = new TitleViewHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // Dispatching on the holder's class keeps each bind method paired with the layout that
        // onCreateViewHolder chose for the same view type.
        if(holder instanceof MyPOIViewHolder) {
            bindPoi((MyPOIViewHolder) holder,position);
        }
        else if(holder instanceof TitleViewHolder){
            bindTitle((TitleViewHolder)holder,position);
        }
    }
    public void bindTitle(TitleViewHolder holder, final int position){
        holder.titleView.setText(addresses.get(position).getTitle());
    }
    public void bindPoi(MyPOIViewHolder holder, final int position){
        holder.nameView.setText(addresses.get(position).getName());
        holder.addressView.setText(addresses.get(position).getAddress());
        int size=addresses.size();
    }
    @Override
    public int getItemCount() {
        return addresses.size();
    }

    class TitleViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView= (TextView) itemView.findViewById(R.id.poititle);
        }
    }
    /**
     * Holder for a place row; the whole item view is the click target.
     */
    public class MyPOIViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        PoiItemClickListener clickListener;
        TextView nameView;
        TextView addressView;
        LinearLayout layout;
        View divider;
        public MyPOIViewHolder(View itemView,PoiItemClickListener clickListener) {
            super(itemView);
            this.clickListener=clickListener;
            itemView.setOnClickListener(MyPOIViewHolder.this);
            layout= (LinearLayout) itemView.findViewById(R.id.adresslayout);
            nameView= (TextView) itemView.findViewById(R.id.addressname);
            addressView= (TextView) itemView.findViewById(R.id.detailaddress);
            divider=itemView.findViewById(R.id.line);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(v,getAdapterPosition());
            // The listener runs before this update, so inside onItemClick selectedPosition still
            // holds the previously clicked position.
            selectedPosition=getAdapterPosition();
        }
    }
    public void setClickListener(PoiItemClickListener clickListener){
        this.clickListener=clickListener;
    }

    public interface PoiItemClickListener{
        void onItemClick(View view, int position);
    }
}

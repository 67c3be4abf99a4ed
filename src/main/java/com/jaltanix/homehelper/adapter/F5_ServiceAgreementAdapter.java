/*
 * Shows service agreement paragraphs, one per row. Backgrounds alternate white and grey, and the
 * first row's text is set to black. Row taps go to the OnItemClickListener that was set before the
 * holder was built.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import order.Agreement;

import com.jaltanix.homehelper.activity.R;

import java.util.List;

public class F5_ServiceAgreementAdapter extends RecyclerView.Adapter<F5_ServiceAgreementAdapter.MyF2ViewHolder> {
    Context context;
    List<Agreement> agreements;
    /**
     * Captured by each holder at creation, so setItemClickListener has to run before rows are laid
     * out.
     */
    OnItemClickListener itemClickListener = null;
    public F5_ServiceAgreementAdapter(Context context, List<Agreement> agreement) {
        this.context = context;
        this.agreements = agreement;
    }

    @NonNull
    @Override
    public MyF2ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_f5_serviceagreement, parent, false);
        //实例化viewholder
        final MyF2ViewHolder viewHolder = new MyF2ViewHolder(view,itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyF2ViewHolder holder, final int position) {
        // Only position 0 sets a text color. Other rows keep whatever color their holder already
        // has.
        if(position==0){
            holder.serviceText.setTextColor(context.getResources().getColor(R.color.black));
        }
        holder.serviceText.setText(agreements.get(position).getContent());
        // Even positions get white from the library's colors and odd positions get grey. Rows 0,
        // 1, 2 are white, grey, white.
        if(position%2==0){
            holder.serviceText.setBackgroundColor(context.getResources().getColor(com.yyydjk.library.R.color.white));
        }else {
            holder.serviceText.setBackgroundColor(context.getResources().getColor(R.color.grey));
        }
    }

    @Override
    public int getItemCount() {
        return agreements.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public class MyF2ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View rootView;
        TextView serviceText;
        OnItemClickListener listener;
        public MyF2ViewHolder(View view,OnItemClickListener listener){
            super(view);
            this.listener = listener;
            view.setOnClickListener(this);
            serviceText = (TextView)view.findViewById(R.id.service_item);
        }
        @Override
        public void onClick(View v) {
            // Passes the holder's current adapter position to the listener taken at construction.
            listener.onItemClick(v,getAdapterPosition());
        }
    }
}

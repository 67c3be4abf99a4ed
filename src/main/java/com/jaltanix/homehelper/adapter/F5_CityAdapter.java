/*
 * Lists Region names in item_f5_city rows and reports taps through CityClickListener. The listener
 * is copied into each holder when it is created, so setOnItemClickListener must come before the
 * first rows are made. selectedPosition records the last tapped position but is not read during
 * binding.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import order.Region;

import com.jaltanix.homehelper.activity.R;

import java.util.List;

public class F5_CityAdapter extends RecyclerView.Adapter {

    Context context;
    List<Region> cities;

    /**
     * -1 means no city has been tapped yet.
     */
    public int selectedPosition = -1;
    CityClickListener listener = null;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return newViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        bindViewHolder((MyF2ViewHolder) holder, i);
    }


    public F5_CityAdapter(Context context, List<Region> cities) {
        this.context = context;
        this.cities = cities;
    }

    @NonNull
    public MyF2ViewHolder newViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_f5_city, viewGroup, false);
        MyF2ViewHolder viewHolder = new MyF2ViewHolder(view, listener);

        return viewHolder;
    }


    public void bindViewHolder(@NonNull MyF2ViewHolder viewHolder, int i) {

        viewHolder.cityNameView.setText(cities.get(i).getName());

    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    public void setOnItemClickListener(CityClickListener listener) {
        this.listener = listener;
    }


    public class MyF2ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CityClickListener listener;
        TextView cityNameView;

        public MyF2ViewHolder(View view, CityClickListener listener) {
            super(view);
            this.listener = listener;
            view.setOnClickListener(this);
            cityNameView = (TextView) view.findViewById(R.id.city_name);
        }


        @Override
        public void onClick(View v) {
            // The listener runs before selectedPosition is updated, so if it reads the field
            // during the call it sees the previous tap's position.
            listener.onCityClick(v, getAdapterPosition());

            selectedPosition = getAdapterPosition();

        }
    }


    /**
     * Implemented by the screen to receive the tapped city's adapter position.
     */
    public interface CityClickListener {

        public void onCityClick(View view, int position);
    }
}

/*
 * Lists filter choices by name in an AdapterView, reusing recycled rows through a tag-held
 * ViewHolder. The number of rows follows the size of the list passed in. getItem and getItemId
 * return fixed values, so callers read the chosen FilterItem from their own list by position.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import order.FilterItem;

import com.jaltanix.homehelper.activity.R;

import java.util.List;

//筛选列表适配器
public class FilterAdapter extends BaseAdapter {
    Context context;
    List<FilterItem> filters;
  public FilterAdapter (Context context, List<FilterItem> filters){
      this.context=context;
      this.filters=filters;
  }
    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is available for reuse, so one is inflated and its
        // TextView looked up once and stored as the tag.
        if(convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.item_f4_filter,null);
            viewHolder=new ViewHolder();
            viewHolder.nameView= (TextView) convertView.findViewById(R.id.select_item);
            convertView.setTag(viewHolder);
        }
        else{
            // A recycled row already carries its holder, which avoids repeating findViewById on
            // every scroll.
            viewHolder= (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(filters.get(position).getName());
        return convertView;
    }
    class ViewHolder{
      TextView nameView;
    }
}

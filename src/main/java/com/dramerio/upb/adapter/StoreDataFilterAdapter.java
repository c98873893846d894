/*
 * Feeds a popup list of SingleTag entries, each row showing name and code, with the selected row
 * highlighted. Callers must set items with setItems before the list is shown, since getCount reads
 * the list directly. Selection and colour changes take effect only on the next getView.
 */
package com.dramerio.upb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramerio.upb.R;
import com.dramerio.upb.bean.SingleTag;

import java.util.List;

public class StoreDataFilterAdapter extends PopupListAdapter {
    private List<SingleTag> items;

    /**
     * Highlight colour for the selected row; other rows use #333333.
     */
    private int selectColor = Color.parseColor("#5577FF");
    //默认选中项
    private int selectedPosition = 0;

    private Context context;
    private LayoutInflater inflater;

    public StoreDataFilterAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public List<SingleTag> getItems() {
        return this.items;
    }
    @Override
    public String getShowKey(int i, String code) {
        // Any code other than "name" returns the tag's code, so getShowKey(0, "code") gives
        // items.get(0).code; a null code argument throws.
        if(code.equals("name")) {
            return this.items.get(i).name;
        } else {
            return this.items.get(i).code;
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        // Does not redraw; the new selection shows once the list next calls getView.
        this.selectedPosition = selectedPosition;
    }

    /**
     * 设置数据源
     *
     * @param items
     */
    public void setItems(List<SingleTag> items) {
        // Stored as given, without notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must be set first; getCount does not check for null.
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public View getView(final int i, View view, final ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder kept in the view's tag, so findViewById runs only
        // when a row is first inflated.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.pup_list_item, parent, false);
            holder.name = view.findViewById(R.id.name);
            holder.code = view.findViewById(R.id.code);
            holder.root = view.findViewById(R.id.root);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both branches set the colour so a recycled row does not keep the highlight of the row it
        // showed before.
        if (selectedPosition == i) {
            holder.name.setTextColor(selectColor);
        }else {
            holder.name.setTextColor(Color.parseColor("#333333"));
        }

        // Left padding comes from setMargin, truncated to whole pixels, so 12.7 gives 12.
        holder.name.setPadding((int) mX, 0 , 0, 0);

        holder.name.setText(items.get(i).name );
        holder.code.setText(items.get(i).code);
        return view;
    }

    @Override
    public void setSelectColor(int color) {
     this.selectColor = color;
    }

    class ViewHolder {
        TextView code;
        TextView name;
        LinearLayout root;
    }
}

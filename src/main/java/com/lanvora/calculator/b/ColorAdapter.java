/*
 * Backs a list of colour choices. Each row shows an item's image, its name in its own text colour,
 * and a check mark on the selected row. Rows are reused through a view holder kept in the view's
 * tag.
 */
package com.lanvora.calculator.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvora.calculator.R;

import java.util.List;

public class ColorAdapter extends BaseAdapter {

    final Context context;
    private List<ColorItem> items;
    /**
     * Defaults to 0, so the first row shows the check until another index is set.
     */
    private int selectedPosition;

    public ColorAdapter(Context context, List<ColorItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ColorViewHolder holder;
        // A recycled view already carries its holder, so inflating and looking up child views
        // happens only for new rows.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.colors_image_layout, null);
            holder = new ColorViewHolder();
            holder.colorImage = (ImageView) view.findViewById(R.id.img_1);
            holder.checkImage = (ImageView) view.findViewById(R.id.img_2);
            holder.nameText = (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            holder = (ColorViewHolder) view.getTag();
        }
        holder.colorImage.setImageResource(items.get(position).getImageResId());
        // The item's colour is a resource id and is resolved here to an actual colour value.
        holder.nameText.setTextColor(context.getResources().getColor(items.get(position).getColor()));
        holder.nameText.setText(items.get(position).getName());
        if (selectedPosition == position) {
            holder.checkImage.setImageResource(R.drawable.ic_done_white);
        } else {
            // The image is cleared explicitly because a reused row may still show another row's
            // check.
            holder.checkImage.setImageDrawable(null);
        }
        return view;
    }

    /**
     * Only stores the index. Rows reflect it the next time getView draws them.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    static class ColorViewHolder {
        ImageView colorImage;
        ImageView checkImage;
        TextView nameText;
    }
}

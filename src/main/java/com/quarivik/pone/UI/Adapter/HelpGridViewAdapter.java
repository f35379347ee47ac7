/*
 * Supplies the help grid's cells, pairing each icon resource with the label at the same index of
 * R.array.help_grid_labels.
 */
package com.quarivik.pone.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivik.pone.R;

/**
 * The help grid: an icon with its label per entry. Labels come from R.array.help_grid_labels in
 * the same order as the icons.
 */
public class HelpGridViewAdapter extends BaseAdapter
{
    private Context mContext;
    private int[] mIcons;
    private String[] mLabels;

    public HelpGridViewAdapter(Context context, int[] icons)
    {
        mContext = context;
        mIcons = icons;
        mLabels = context.getResources().getStringArray(R.array.help_grid_labels);
    }

    @Override
    public int getCount()
    {
        // The icons set the cell count, so the labels array needs at least as many entries, or
        // getItem and getView fail with an index out of range.
        return mIcons.length;
    }

    @Override
    public Object getItem(int position)
    {
        return mLabels[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled cell is reused as it is; both of its views are looked up again and
        // overwritten on every call.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_help_grid, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_help_grid_icon)).setImageResource(mIcons[position]);
        ((TextView) convertView.findViewById(R.id.tv_help_grid_label)).setText(mLabels[position]);
        return convertView;
    }
}

package com.quarivik.pone.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivik.pone.R;
import com.quarivik.pone.UI.Activity.PictureActivity;
import com.quarivik.pone.imageloader.ImageLoader;
import com.quarivik.tasks.TaskPictureFileInfo;

import java.util.List;

/**
 * PictureActivity's picture grid: one cell per item of the very list it is given, in its order.
 * The first cell of each run of equal headerId shows that day above its picture.
 */
public class StickyGridAdapter extends BaseAdapter
{
    private Context mContext;
    private List<TaskPictureFileInfo> mList;
    private GridView mGridView;
    private ImageLoader mImageLoader;

    public StickyGridAdapter(Context context, List<TaskPictureFileInfo> list, GridView gridView)
    {
        mContext = context;
        mList = list;
        mGridView = gridView;
        mImageLoader = ImageLoader.getInstance(1, ImageLoader.Type.LIFO);
    }

    /**
     * Keeps the caller's list itself, so its later removals show after notifyDataSetChanged.
     */
    public void setData(List<TaskPictureFileInfo> list)
    {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sticky_grid, parent, false);
            holder = new Holder();
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_sticky_grid_date);
            holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_sticky_grid_picture);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        // Square cells as wide as a column; before the grid's first layout, a third of the screen.
        int side = mGridView.getColumnWidth();
        if (side <= 0)
        {
            side = mContext.getResources().getDisplayMetrics().widthPixels / 3;
        }
        holder.iv_picture.getLayoutParams().height = side;

        TaskPictureFileInfo info = mList.get(position);
        if (position == 0 || mList.get(position - 1).headerId != info.headerId)
        {
            holder.tv_date.setVisibility(View.VISIBLE);
            holder.tv_date.setText(info.timeTitle != null ? info.timeTitle
                    : PictureActivity.paserTimeToYM(info.createtime.getTime()));
        }
        else
        {
            // INVISIBLE keeps the cells of a row the same height.
            holder.tv_date.setVisibility(View.INVISIBLE);
        }
        mImageLoader.loadImage(info.name, holder.iv_picture, true);
        return convertView;
    }

    class Holder
    {
        TextView tv_date;
        ImageView iv_picture;
    }
}

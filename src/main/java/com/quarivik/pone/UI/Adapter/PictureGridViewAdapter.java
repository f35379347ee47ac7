/*
 * Feeds a picture grid in which each cell loads its image through a shared ImageLoader by file
 * name. A cell shows its timeTitle only when the item's ifShowDate flag is set. Sorting through
 * UtilsDate.picSort happens only in setData, so the list given to the constructor is shown in its
 * original order.
 */
package com.quarivik.pone.UI.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivik.pone.R;
import com.quarivik.pone.imageloader.ImageLoader;
import com.quarivik.pone.utils.UtilsDate;
import com.quarivik.tasks.TaskPictureFileInfo;

import java.util.List;

public class PictureGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<TaskPictureFileInfo> pictureList;
    private int screenWidth;
    private ImageLoader mImageLoader;
    private UtilsDate utilsDate;

    /**
     * The context must be an Activity, because it is cast to read the display width used to size
     * each picture.
     */
    public PictureGridViewAdapter(Context context, List<TaskPictureFileInfo> pictureList) {
        this.context = context;
        this.pictureList = pictureList;
        screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        mImageLoader = ImageLoader.getInstance(1, ImageLoader.Type.LIFO);
        utilsDate = new UtilsDate();
    }

    @Override
    public int getCount() {
        return pictureList.size();
    }

    @Override
    public Object getItem(int position) {
        return (pictureList != null && pictureList.size() > 0) ? pictureList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskPictureFileInfo taskPictureFileInfo = pictureList.get(position);
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_picture, null);
            holder = new Holder();
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            // Height is three sixteenths of the screen width, using integer division; for example,
            // 1080 gives 202. It is set only when the view is inflated, because recycled views
            // keep their layout params.
            holder.iv_picture.getLayoutParams().height = screenWidth * 3 / 16;
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        mImageLoader.loadImage(taskPictureFileInfo.name, holder.iv_picture, true);
       if (taskPictureFileInfo.ifShowDate) {
            holder.tv_date.setVisibility(View.VISIBLE);
            holder.tv_date.setText(taskPictureFileInfo.timeTitle);
        } else {
            // INVISIBLE rather than GONE keeps the space for the date, so cells with and without a
            // date line up.
            holder.tv_date.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void sort() {
        // An empty list skips picSort, and a non-empty list is replaced by the list picSort
        // returns.
        if (pictureList.size() > 0) {
            pictureList = utilsDate.picSort(pictureList, context);
        }
    }

    public void setData(List<TaskPictureFileInfo> files) {
        this.pictureList = files;
        sort();
        refreshData();
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    class Holder {
        TextView tv_date;
        ImageView iv_picture;
    }
}

/*
 * Shows a list of TaskFileInfo entries as a three-column grid of images, handing each cell's image
 * to a shared ImageLoader by the entry's name. Callers pass a list through setData, which stores
 * the reference and tells the adapter to redraw. The adapter reads that field on every count, item
 * and view request, so later changes to the same list appear after refreshData. The view must be
 * created with an Activity context, because init casts the context to read the display width.
 */
package com.quarivik.pone.UI.CustomView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.quarivik.pone.R;
import com.quarivik.pone.imageloader.ImageLoader;
import com.quarivik.tasks.TaskFileInfo;

import java.io.File;
import java.util.List;

public class PicGridView extends GridView {
    /**
     * The list is kept by reference, not copied; null means an empty grid.
     */
    private List<TaskFileInfo> files;
    private int width;
    private ImageLoader mImageLoader;

    public PicGridView(Context context) {
        super(context);
        init();
    }

    public PicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mImageLoader = ImageLoader.getInstance(1, ImageLoader.Type.LIFO);
        setVerticalScrollBarEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
        setNumColumns(3);
        setPadding(5, 0, 5, 0);
        // One third of the screen width in pixels, e.g. 1080 / 3 = 360; cells use it to size their
        // images.
        width = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth() / 3;
        setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                // Returning 0 for a null list means getItem and getView are never asked for a
                // position before setData supplies data.
                return files == null ? 0 : files.size();
            }

            @Override
            public TaskFileInfo getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
                // Recycled cells carry their Holder in the tag, so the inflate and findViewById
                // steps run only for new cells.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.piture_item, parent, false);
                    holder.picture_item_img = (ImageView) convertView.findViewById(R.id.picture_item_img);
                    // Sets the image height to 9/16 of the column width using integer math, e.g.
                    // 360 * 9 / 16 = 202.
                    holder.picture_item_img.getLayoutParams().height = width * 9 / 16;
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                TaskFileInfo info = getItem(position);
                // Each bind, including one on a recycled cell, requests the image for the current
                // entry's name, so the view is pointed at this position's file every time.
                mImageLoader.loadImage(info.name, holder.picture_item_img, true);

                return convertView;
            }

        });
    }

    /**
     * Returns true only when the path exists; otherwise asks the shared loader to fetch and save
     * it and returns false, as it also does on any exception.
     */
    private boolean fileIsExists(String strFile) {
        boolean flag = false;
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                ImageLoader.getInstance().loadAndSaveImg(strFile);
            } else {
                flag = true;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    public void setData(List<TaskFileInfo> files) {
        this.files = files;
        refreshData();
    }

    public void refreshData() {
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /**
     * Returns null when no list is set or the position is past its end, unlike getItem, which
     * reads the list directly.
     */
    public TaskFileInfo getData(int position) {
        if (files != null && files.size() > position) {
            return files.get(position);
        }
        return null;
    }

    class Holder {
        ImageView picture_item_img;
    }

}

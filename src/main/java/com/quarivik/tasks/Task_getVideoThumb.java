/*
 * Downloads the thumbnail numbered thumbImageId for a video file and decodes the result's Base64
 * "originData" text into a Bitmap stored in thumbImage. Unlike the relative paths of the other
 * tasks, getUri builds a full HTTP address from Constant.IPAddress.
 */
package com.quarivik.tasks;

import com.quarivik.pone.constant.Constant;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.util.Map;

public class Task_getVideoThumb extends TaskBase {
    private String fileName;
    private int thumbImageId;
    public Bitmap thumbImage;

    public Task_getVideoThumb(String fileName, int thumbImageId){
        this.fileName = fileName;
        this.thumbImageId = thumbImageId;
    }

    @Override
    public String getUri() {
        return "http://" + Constant.IPAddress + "/api/v1" + "/" + "files" + "/" + "videos" + "/" + fileName + "/" + "thumb" + "/" + thumbImageId;
    }
    @Override
    public void handleTaskResult(Map<String, Object> result) {
        if(result!=null){
            String thumbBase64 = result.get("originData").toString();
            thumbBase64.replace("+", "%2B");
            thumbImage = convertStringToIcon(thumbBase64);
        }

        super.handleTaskResult(result);
    }

    /*
     * makebitmap
     */

    public static Bitmap convertStringToIcon(String base64)
    {
        // Stays null, and is returned as null, when decoding throws; BitmapFactory also returns
        // null for bytes it cannot decode, so callers must check thumbImage.
        Bitmap bitmap = null;
        try
        {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(base64, Base64.DEFAULT);
            bitmap =
                    BitmapFactory.decodeByteArray(bitmapArray, 0,
                            bitmapArray.length);

        }
        catch (Exception e)
        {
            Log.e("dayede", e.toString());
        }

        return bitmap;

    }
}

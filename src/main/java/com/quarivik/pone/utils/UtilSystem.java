package com.quarivik.pone.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class UtilSystem
{
    /**
     * An intent that shows the picture file at path in an image viewer.
     */
    public static Intent playImage(String path)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        return intent;
    }
}

package com.quarivik.pone.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilFile
{
    /**
     * Copies the file at from to to, creating to's folder if needed. Failures are only logged.
     */
    public static void copyFile(String from, String to)
    {
        try
        {
            new File(to).getParentFile().mkdirs();
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file if it exists.
     */
    public static void deleteFile(String path)
    {
        File file = new File(path);
        if (file.exists())
        {
            file.delete();
        }
    }
}

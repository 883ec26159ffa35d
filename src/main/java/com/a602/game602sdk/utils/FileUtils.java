/*
 * Gives the app an id that stays the same across calls: a random UUID is written once to a private
 * file, then read back on every call, and any I/O failure yields an empty string.
 */
package com.a602.game602sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FileUtils {
    /** This installation's own device id: made once (a random UUID), kept in the app's files. */
    public static String readMyOnlyDeviceId(Context context) {
        File file = new File(context.getFilesDir(), "s602_device_id");
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                out.close();
            }
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int read = in.read(bytes);
            in.close();
            // read returns -1 when the file is empty, so Math.max keeps the length at 0 and the id
            // comes back empty.
            return new String(bytes, 0, Math.max(read, 0), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}

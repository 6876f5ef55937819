package com.pelsavio.drtube;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utils {

    public static final String TAG = "Utils";

    /**
     * Format of convertTimeToGmtFormat: ISO 8601 in GMT, e.g. "2024-05-01T10:00:00Z". Strings in
     * this format sort in time order.
     */
    public static final String GMT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static Date getCurrentTime() {
        return new Date();
    }

    public static Date getTimeBefore(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }

    public static String convertTimeToGmtFormat(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(GMT_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" for null.
     */
    public static String md5(String s) {
        if (s == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "md5: " + e);
            return "";
        }
    }

    /**
     * Applies the locale to the context's resources, so its R.string lookups use it. A null
     * context (a detached fragment) is ignored.
     */
    public static void setLocale(Context context, Locale locale) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * The app's own log (the logcat dump that the crash report sends), keeping its last maxBytes
     * bytes. Never null: "" when the log can't be read.
     */
    public static String getLogFileContentWithMaxSize(int maxBytes) {
        String log = ((Application) Global.sharedContext).new CustomCrashManagerListener().getDescription();
        byte[] bytes = log.getBytes(StandardCharsets.UTF_8);
        if (bytes.length <= maxBytes) {
            return log;
        }
        int start = bytes.length - maxBytes;
        // Do not start inside a multi-byte character.
        while (start < bytes.length && (bytes[start] & 0xC0) == 0x80) {
            start++;
        }
        return new String(bytes, start, bytes.length - start, StandardCharsets.UTF_8);
    }

    /**
     * Writes the files to a new zip at zipPath, each under its own file name.
     */
    public static void zip(String[] srcPaths, String zipPath) throws IOException {
        byte[] buf = new byte[8 * 1024];
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            for (String path : srcPaths) {
                File file = new File(path);
                InputStream in = new FileInputStream(file);
                try {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.closeEntry();
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
    }
}

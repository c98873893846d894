/*
 * Static helpers for an Android app: phone-number checks, screen metrics, dp/sp/px conversion,
 * Java serialization of objects to files, date formatting and parsing, JPEG compression and
 * saving, directory and content-URI creation, and a network check. The date helpers rest on
 * getTimeMillis, getDayMillis and getMonthMillis, which turn empty or unparseable text into 0, so
 * comparisons and durations built on them treat bad input as the epoch. compressImage writes into
 * the screenshot directory that getScreenShotFile creates once and caches in a static field, as
 * getDownloadFile does for downloads.
 */
package com.dramerio.upb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.ralrelia.lib_core.util.BenzIs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonUtil {

    public CommonUtil() {
    }

    /**
     * Requires exactly 11 digits, a leading 1 and a second digit from 3 to 9: "13800000000"
     * passes, while "12800000000" and any 10-digit string fail. Null or empty input returns false.
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else {
            return mobiles.matches("[1][3456789]\\d{9}");
        }
    }

    /**
     * The Activity overloads read metrics from the activity's own WindowManager; the Context
     * overloads fetch the WINDOW_SERVICE system service. Both fill a fresh DisplayMetrics from the
     * default display.
     */
    public static int getScreenWidth(Activity mActivity) {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenWidth(Context mActivity) {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context mActivity) {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static float getDensity(Context mActivity) {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    public static float getDensity(Activity mActivity) {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    public static int getScreenHeight(Activity mActivity) {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 把sp转换成px
     */
    public static int spToPx(int sp, Context context) {
        // applyDimension with COMPLEX_UNIT_SP scales by the scaled density, so the user's font
        // size setting is included; the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Divides by density: 60 at density 3 gives 20. The fraction is truncated.
     */
    public static int px2dip(Context context, int pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density);
    }

    public static void writeObject(Object o, String filepath) {
        // The object must be Serializable, or writeObject throws an IOException that is printed
        // here. An existing file at the path is overwritten.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(filepath)))) {
            out.writeObject(o);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is absent or reading fails, including ClassNotFoundException;
     * every error is only printed.
     */
    public static Object readObject(String filepath) {
        Object o = null;
        try {
            File file = new File(filepath);
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    o = in.readObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    public static String getToday() {
        // Formats in the device's default time zone, the same pattern getDayMillis parses.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date(System.currentTimeMillis()));
    }

    public static String getDateFormatString(Date time){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(time);
    }

    public static boolean isToday(String format, String time) {

        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat(format);

        String today = df.format(calendar.getTime());

        // This is plain string equality, so time must be written in exactly the given format. A
        // null time throws NullPointerException.
        if (time.equals(today)) {
            return true;
        }

        return false;
    }


    public static boolean isYesterday(String format, String time) {

        Calendar calendar = Calendar.getInstance();
        // Calendar rolls back across month and year boundaries, so the first of a month compares
        // against the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        SimpleDateFormat df = new SimpleDateFormat(format);

        String today = df.format(calendar.getTime());

        if (time.equals(today)) {
            return true;
        }

        return false;
    }

    public static String getTodayString() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date(System.currentTimeMillis()));
    }

    public static long getTimeMillis(String timeStr) {
        long millis = 0;
        // Returns 0 for empty input and for text that does not parse as yyyy-MM-dd HH:mm:ss, so
        // callers cannot tell a failure from the epoch.
        if (BenzIs.getInstance().isEmpty(timeStr)) {
            return millis;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = simpleDateFormat.parse(timeStr);
            millis = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static long getDayMillis(String timeStr) {
        long millis = 0;
        if (BenzIs.getInstance().isEmpty(timeStr)) {
            return millis;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = simpleDateFormat.parse(timeStr);
            millis = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static long getMonthMillis(String timeStr) {
        long millis = 0;
        if (BenzIs.getInstance().isEmpty(timeStr)) {
            return millis;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        try {
            Date d = simpleDateFormat.parse(timeStr);
            millis = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }


    public static String subYear(String timeStr) {
        String res = "";
        if (BenzIs.getInstance().isEmpty(timeStr)) {
            return res;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Drops the year and seconds: "yyyy-MM-dd HH:mm:ss" input comes back as "MM/dd HH:mm". It
        // returns "" when the input is empty or fails to parse.
        SimpleDateFormat newSimpleDateFormat = new SimpleDateFormat("MM/dd HH:mm");
        try {
            Date d = simpleDateFormat.parse(timeStr);
            res = newSimpleDateFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * @param start 开始时间
     * @param end   结束时间
     *              格式例如:yyyy-MM-dd HH:mm:ss
     */
    public static String getTimeExpend(String start, String end) {
        // Takes the absolute difference, so argument order does not matter, then splits it into
        // whole hours and leftover minutes; seconds are dropped. 1h30m10s (5,410,000 ms) gives
        // "1小时30分钟", exactly 2h gives "2小时", 45 minutes gives "45分钟", and 0 gives "0分钟".
        long st = getTimeMillis(start);
        long et = getTimeMillis(end);
        long ct = Math.abs(et - st);
        long hour = ct / (60 * 60 * 1000);
        long min = (ct - hour * 60 * 60 * 1000) / (60 * 1000);
        if (hour == 0) {
            return min + "分钟";
        } else if (min == 0) {
            return hour + "小时";
        } else {
            return hour + "小时" + min + "分钟";
        }
    }

    /**
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public static long getDateExpend(String startTime, String endTime) {
        // Returns start minus end in milliseconds, the opposite sign to getTimeExpendForLong: the
        // result is positive when startTime is later.
        long st = getTimeMillis(startTime);
        long et = getTimeMillis(endTime);
        return st - et;
    }

    public static long getDateExpendByMonth(String startTime, String endTime) {
        long st = getMonthMillis(startTime);
        long et = getMonthMillis(endTime);
        return st - et;
    }


    public static boolean isExceedToday(String selectDate) {
        // Compares at day granularity, so a later time on the current day does not count. The
        // result is true only for a strictly later date.
        long st = getDayMillis(selectDate);
        long et = getDayMillis(getToday());
        long ct = st - et;
        return ct > 0L;
    }

    public static boolean isExceedCurrentMonth(String selectDate) {
        long st = getMonthMillis(selectDate);
        // DateFormat.parse reads from the start of the text and ignores what follows, so the
        // "yyyy-MM-dd" string from getToday parses to the current month.
        long et = getMonthMillis(getToday());
        long ct = st - et;
        return ct > 0L;
    }

    public static int getYear(){
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }

    /**
     * @param second 秒数
     */
    public static String getTimeExpend(long second) {
        // 3725 seconds gives hour 1, then (3725 - 3600) / 60 = 2 minutes, so "1小时2分钟"; leftover
        // seconds are dropped.
        long hour = second / 3600;
        long min = (second - 3600 * hour) / 60;
        if (hour == 0) {
            return min + "分钟";
        } else if (min == 0) {
            return hour + "小时";
        } else {
            return hour + "小时" + min + "分钟";
        }
    }

    /**
     * @param start 开始时间
     * @param end   结束时间
     *              格式例如:yyyy-MM-dd HH:mm:ss
     */
    public static long getTimeExpendForLong(String start, String end) {
        long st = getTimeMillis(start);
        long et = getTimeMillis(end);
        // End minus start in milliseconds; it is negative when end is earlier.
        return et - st;
    }

    public static File getCrashCacheDir(Context context) {
        // Uses a "crash" folder under the external cache directory. The result of mkdirs is not
        // checked.
        File file = new File(context.getExternalCacheDir(), "crash");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static String getFloatValue(String value) {
        // point is the fractional part rounded to hundredths, and it picks how many decimals to
        // show. "3.00" gives 0, so "3"; "3.50" gives 50, so "3.5"; "2.34" gives 34, so "2.34";
        // "2.999" rounds to 100, so "%.0f" prints "3". Non-numeric text throws
        // NumberFormatException.
        Float f = Float.valueOf(value);
        int point =Math.round((f - f.intValue()) * 100);
        String res="";
        if(point%100==0){
            res= String.format("%.0f", f);
        }else if(point%10==0){
            res= String.format("%.1f", f);
        }else{
            res= String.format("%.2f", f);
        }
        return res;
    }

    public static String compressImage(Bitmap image, Context context) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // In the loop, quality runs 100, 90, and so on down to 20. When options reaches 10 the
        // loop stops, so the output can still be larger than 1 MB.
        int options = 100;
        while (options != 10 && baos.toByteArray().length > 1024 * 1024) {  //循环判断如果压缩后图片是否大于1M,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        // The name is a millisecond timestamp. Only the bare name is returned, relative to
        // getScreenShotFile(). The compressed bytes are written as they are.
        String name = System.currentTimeMillis() + ".jpg";
        try (FileOutputStream fos = new FileOutputStream(createNewFile(getScreenShotFile(context), name))) {
            baos.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public static void storePic(Bitmap bitmap, String fileName) {
        // Writes a quality-100 JPEG to the given path without creating parent directories. A
        // failure to open the file is only printed.
        File f = new File(fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (null != fos) {
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static File createNewFile(File dir, String fileName) {
        // Returns the File even when createNewFile fails or throws, so the caller's later write
        // reports the problem.
        File file = new File(dir, fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File createDirectory(Context context, String name) {
        File file = null;
        // Falls back to the app's internal cache when external storage is not mounted; otherwise
        // it uses a folder under the external storage root.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(context.getCacheDir(), name);
        } else {
            file = new File(Environment.getExternalStorageDirectory(), name);
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Created lazily on first use and then reused, so the storage state at the first call fixes
     * the location for the rest of the process.
     */
    private static File screenFile = null;
    private static File downloadFile = null;

    public static File getScreenShotFile(Context context) {
        if (screenFile == null) {
            screenFile = createDirectory(context, "sample_app" + File.separator + "screenshot");
        }
        return screenFile;
    }

    public static File getDownloadFile(Context context) {
        if (downloadFile == null) {
            downloadFile = createDirectory(context, "sample_app" + File.separator + "download");
        }
        return downloadFile;

    }

    public static Uri getFileForUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static Uri getFileForUri(Context context, File file, Intent intent) {
        Uri resultUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Same as the two-argument version, but it also grants the intent read permission on
            // the content URI so the receiving app can open it.
            resultUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            resultUri = Uri.fromFile(file);
        }
        return resultUri;
    }

    /**
     * 判断是否有网络
     *
     * @return true 有网
     */
    public static boolean isNetWorkAvailable(Context context) {

        // Returns true as soon as any network reports CONNECTED; a null array or no connected
        // network gives false.
        boolean isNetWorkAvailable = false;

        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = cManager.getAllNetworkInfo();

        if (info == null) {
            return false;
        }

        for (int i = 0; i < info.length; i++) {

            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                isNetWorkAvailable = true;
                return isNetWorkAvailable;
            }
        }
        return isNetWorkAvailable;
    }

}

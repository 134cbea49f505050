package com.elrebex.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.elrebex.base.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

public class DeviceUtils {
    /**
     * 字节数组转十六进制字符串
     *
     * @param data
     * @param isUpperCase 是否大写
     * @return
     */
    public static String bytesToHex(byte[] data, boolean isUpperCase) {
        StringBuffer buffer = new StringBuffer();
        int val;
        for (int i = 0; i < data.length; i++) {
            val = data[i];
            if (val < 0) {
                val += 256;
            }
            if (val < 16) {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(val));
        }
        String value = buffer.toString();
        return isUpperCase ? value.toUpperCase() : value.toLowerCase();
    }

    // 获取安卓id
    public static String getAndroidId() {
        String result = "";
        try {
            result = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 获取版本号 例：3
    public static int getVersionCode() {
        Context context = BaseApplication.getInstance();
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 获取版本号 例：1.2
    public static String getVersionName() {
        Context context = BaseApplication.getInstance();
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // 返回设备唯一Id
    public static String getDeviceId() {
        String DEVICE_ID = PreferenceUtils.getString("PREF_DEVICE_ID", "");

        if (!TextUtils.isEmpty(DEVICE_ID)) {
            return DEVICE_ID;
        }

        DEVICE_ID = generateDeviceId();
        PreferenceUtils.putString("PREF_DEVICE_ID", DEVICE_ID);

        return DEVICE_ID;
    }

    // 设备型号信息
    public static String getDeviceModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String generateDeviceId() {
        String devId = null;

        Context appContext = BaseApplication.getInstance().getApplicationContext();
        devId = readDeviceIdFile(appContext);
        if (TextUtils.isEmpty(devId)) {
            String tmpid = getAndroidId();
            if (TextUtils.isEmpty(tmpid)) {
                tmpid = UUID.randomUUID().toString().replace("-", "");
            }
            devId = md5(tmpid, false);

            if (!TextUtils.isEmpty(devId)) {
                writeDeviceIdFile(devId, appContext);
            }
        }

        return devId;
    }

    private static File getDeviceIdFile(Context context) {
        final String id_filename = BaseApplication.getInstance().getPackageName() + ".DEVICES";

        String state = "";
        try {
            state = android.os.Environment.getExternalStorageState();
        } catch (NullPointerException npe) {
            // 暂不处理
        }

        File id_dir;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            id_dir = new File(Environment.getExternalStorageDirectory(), "Android/data");
        } else {
            id_dir = new File(context.getFilesDir(), "Android/data");
        }

        if (!id_dir.exists()) {
            id_dir.mkdirs();
        }
        return new File(id_dir, id_filename);
    }

    public static String md5(String rawPwd, boolean isUpperCase) {
        String encryPwd = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] md5 = messageDigest.digest(rawPwd.getBytes());
            encryPwd = bytesToHex(md5, isUpperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryPwd;
    }

    // 操作系统版本号
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    // 获取User-Agent
    public static String getUserAgent() {
        Context context = BaseApplication.getInstance();
        String versionName = DeviceUtils.getVersionName();
        int versionCode = DeviceUtils.getVersionCode();
        return "Design/" + versionName + "(" + context.getPackageName() + ";" + "build:" + versionCode + ";" + DeviceUtils.getDeviceModel() + ";Android " + DeviceUtils.getOsVersion() + ")";
    }

    /**
     * 检查App是否在前台正在运行中
     *
     * @return
     */
    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager acm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = acm.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.processName.equals(context.getPackageName())
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * 读取deviceID文件
     *
     * @param context
     * @return
     */
    private static String readDeviceIdFile(Context context) {
        File file = getDeviceIdFile(context);
        FileInputStream inputStream = null;
        StringBuffer buffer = new StringBuffer();
        try {
            inputStream = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            Reader bufferedReader = new BufferedReader(reader);

            int charInt;
            while ((charInt = bufferedReader.read()) > -1) {
                buffer.append((char) charInt);
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return buffer.toString();
    }

    /**
     * 写入deviceID的文件
     *
     * @param id
     * @param context
     */
    private static void writeDeviceIdFile(String id, Context context) {
        File file = getDeviceIdFile(context);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
            writer.write(id);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Derives one device identifier and keeps it in two stores: a private SharedPreferences file, and
 * a file in the directory that FileStorage provides, both holding the value after Utils.encode
 * with 19. The constructor opens the preferences and runs initDeviceId, which computes a fresh id
 * and writes it only to a store that reads back empty, so an id saved earlier is kept. getKid and
 * getUid read the preferences copy and the file copy, decode them and cache the result in fields,
 * so later calls skip storage while the cached value is non-empty.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

class DeviceIdProvider {
    private Context context = null;
    private String spDeviceId = null;
    private String fileDeviceId = null;
    private Log4Android log = new Log4Android();
    private SharedPreferences prefs = null;

    public DeviceIdProvider(final Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("sp_device_id",
                Context.MODE_PRIVATE);
        initDeviceId();
    }

    /**
     * Hashes the telephony device id when the system returns a non-empty one, and otherwise uses
     * buildFallbackDeviceId, which also ends in StringUtils.hash.
     */
    private String readTelephonyDeviceId() {
        String deviceId;
        TelephonyManager tel = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tel.getDeviceId();
        log.debug("deviceId" + deviceId + "  ====");
        if (!StringUtils.isEmpty(deviceId)) {
            deviceId = StringUtils.hash(deviceId);
        } else {
            deviceId = buildFallbackDeviceId();
        }
        return deviceId;
    }

    /**
     * When both reads are empty, both stores get the fresh id; otherwise each empty store alone is
     * filled, so a saved id survives and the two stores may end up holding different ids.
     */
    private void initDeviceId() {
        String deviceId = readTelephonyDeviceId();
        String deviceIdSP = readSpDeviceId();
        String deviceIdFile = readFileDeviceId();

        log.debug("保存deviceid===deviceId=" + deviceId + "deviceIdSP=" + deviceIdSP
                + ",deviceIdFile=" + deviceIdFile);
        if (StringUtils.isEmpty(deviceIdSP)
                && StringUtils.isEmpty(deviceIdFile)) {// 本地没有存储
            saveToPrefs(deviceId);
            saveToFile(deviceId);
        } else {
            if (StringUtils.isEmpty(deviceIdSP)) {
                saveToPrefs(deviceId);
            }
            if (StringUtils.isEmpty(deviceIdFile)) {
                saveToFile(deviceId);
            }
        }
    }

    /**
     * A null read is cached as "", which counts as empty, so the next call reads the file again
     * instead of keeping the miss.
     */
    public String getFileDeviceId() {
        if (StringUtils.isEmpty(fileDeviceId)) {
            String deviceId = readFileDeviceId();
            fileDeviceId = (deviceId == null ? "" : Utils.decode(deviceId, 19));
        }
        log.debug("file id===" + fileDeviceId);
        return fileDeviceId;
    }

    /**
     * Same lazy decode-and-cache as getFileDeviceId, fed from the preferences entry instead of the
     * file.
     */
    public String getSpDeviceId() {
        if (StringUtils.isEmpty(spDeviceId)) {
            String deviceId = readSpDeviceId();
            spDeviceId = (deviceId == null ? "" : Utils.decode(deviceId, 19));
        }
        log.debug("sp id===" + spDeviceId);
        return spDeviceId;
    }

    /**
     * The preferences id, which the quick login page sends as kid.
     */
    public String getKid() {
        return getSpDeviceId();
    }

    /**
     * The file id.
     */
    public String getUid() {
        return getFileDeviceId();
    }

    /**
     * commit writes synchronously, so the preferences entry is on disk before initDeviceId moves
     * on to the file store.
     */
    private void saveToPrefs(final String deviceId) {
        log.debug("存在saveDeviceIdSP====" + deviceId);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("key_deviceid", Utils.encode(deviceId, 19));
        edit.commit();
    }

    /**
     * Nothing is written when FileStorage gives no directory, and a write IOException is only
     * printed, so the file store can stay empty without the caller being told.
     */
    private void saveToFile(final String deviceId) {

        File dir = FileStorage.getStorageDir();
        log.debug("存在本地====" + deviceId);

        if (dir != null) {
            File file = new File(dir, "xxxa");
            try {
                FileStorage.writeString(file,
                        Utils.encode(deviceId, 19));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A stored value of 1 to 31 characters is taken as invalid: the preferences are cleared and
     * refilled from readTelephonyDeviceId, and the method returns a recomputed id. It returns null
     * when nothing is stored.
     */
    private String readSpDeviceId() {
        String deviceId = prefs.getString("key_deviceid", null);
        if (!StringUtils.isEmpty(deviceId)
                && deviceId.length() < 32) {
            prefs.edit().clear().commit();
            saveToPrefs(readTelephonyDeviceId());
            deviceId = readTelephonyDeviceId();
        } else {
            deviceId = prefs.getString("key_deviceid", null);
        }
        return deviceId;
    }

    /**
     * Returns the encoded file text, or null when there is no directory or the read fails. Text of
     * 1 to 31 characters is taken as invalid: the file is deleted, initDeviceId refills the empty
     * stores, and the file is read again.
     */
    private String readFileDeviceId() {
        String str = null;
        File dir = FileStorage.getStorageDir();
        if (dir != null) {
            File file = new File(dir, "xxxa");
            try {
                str = FileStorage.readString(file);
                log.debug(str + "  str+ " + file.getPath());
                if (StringUtils.isEmpty(str) || str.length() >= 32) {
                    str = FileStorage.readString(file);
                } else {
                    file.delete();
                    initDeviceId();
                    str = readFileDeviceId();
                }
            } catch (IOException e) {
                e
                        .printStackTrace();
                str = null;
            }
        }
        return str;
    }

    /**
     * Each term is a length mod 10, and % binds tighter than +, so each adds one digit to the
     * string. For example, a BRAND of length 6 adds "6". The 13 fields after "1602" give a
     * 17-character string, which is hashed together with ANDROID_ID.
     */
    private String buildFallbackDeviceId() {
        String id = "1602" + Build.BOARD.length() % 10 + Build.BRAND.length()
                % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                + Build.USER.length() % 10;

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (!StringUtils.isEmpty(id)) {

            return StringUtils.hash(id + android_id);
        } else {
            return "";
        }
    }
}

/*
 * Public constants for talking to the device: the BLE service and characteristic UUIDs, and small
 * int codes for device mode, system language and data-reset type. Each group is paired with a
 * source-retention annotation that tags the int or byte parameters carrying those codes.
 */
package com.lannozo.skip.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

/**
 * 常量枚举
 */

public class YakConstantEnum {

    // START--------------------------- BLE ------------------------------------
    public static UUID YAK_SERVICE_UUID = UUID.fromString("C2E6FAB0-E966-1000-8000-BEF9C223DF6A");//装置服务特征码
    /**
     * UUID.fromString reads hex digits regardless of case, so upper- and lower-case spellings here
     * parse the same way.
     */
    public static UUID YAK_NOTIFY_UUID = UUID.fromString("c2e6fab1-e966-1000-8000-bef9c223df6a");
    public static UUID YAK_WRITE_UUID = UUID.fromString("c2e6fab2-e966-1000-8000-bef9c223df6a");
    // END-------------------------- BLE -------------------------------------
    /**
     * 模式参数
     */
    public static final int DEVICE_MODE_FREE = 0, DEVICE_MODE_COUNTDOWN = 1, DEVICE_MODE_COUNT_DOWN = 2;
    /**
     * Retained only in source and declares no members, so it marks parameters such as
     * MessageHelper.setMode with no compile-time check and no trace in class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceMode {
    }

    /**
     * 系统语言
     */
    public static final int LANGUAGE_SIMPLE_CHINESE = 0, LANGUAGE_ENGLISH = 1, LANGUAGE_TRADITIONAL_CHINESE = 2;
    @Retention(RetentionPolicy.SOURCE)
    public @interface SystemLanguage {
    }

    /**
     * 重置设备数据
     */
    public static final int RESET_DEVICE_ONLY_DATA = 0, RESET_DEVICE_ALL = 1;

    /**
     * Tags the reset type that MessageHelper.resetDeviceData casts to one payload byte, 0 or 1
     * from the constants above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResetDeviceType {
    }
}

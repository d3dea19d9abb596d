/*
 * Null-safe empty check plus big-endian conversions between ints and 2- or 4-byte arrays.
 */
package com.lannozo.skip.sdk;

/**
 * 字符串与字节转换工具
 */
class StringHelper {

    static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 2 个字节（高位在前）转 int，无符号
     */
    static int bytesToInt3(byte[] bytes) {
        // Reads only the first two bytes, so {0x01, 0x2C} gives 300.
        return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
    }

    /**
     * 4 个字节（高位在前）转 int
     */
    static int bytesToInt2(byte[] bytes) {
        // The result is negative when the first byte is 0x80 or more.
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16)
                | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    /**
     * int 的低 16 位转 2 个字节（高位在前），与 bytesToInt3 对应
     */
    static byte[] intToBytes3(int value) {
        // Bits above 16 are dropped, so 70000 comes back as 4464 through bytesToInt3.
        return new byte[]{(byte) ((value >>> 8) & 0xff), (byte) (value & 0xff)};
    }
}

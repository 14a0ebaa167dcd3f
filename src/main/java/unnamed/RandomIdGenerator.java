/*
 * Generates random IDs of 22 URL-safe Base64 characters from a random UUID. It overwrites the top
 * four bits of the first byte with a fixed marker and moves that byte's original value to an extra
 * trailing byte.
 */
package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 唯一ID生成类
 */
public class RandomIdGenerator {
    /**
     * 写入首字节高四位的标记位 0111
     */
    public static final byte VERSION_BITS = Byte.parseByte("01110000", 2);
    /**
     * 保留首字节低四位的掩码
     */
    public static final byte LOW_NIBBLE_MASK = Byte.parseByte("00001111", 2);

    /**
     * 基于随机UUID生成ID
     *
     * @return 22个字符的URL安全Base64字符串
     */
    public static String nextId() {
        UUID uuid = UUID.randomUUID();
        // The 16 UUID bytes take slots 0 to 15, and slot 16 is left free for the original first
        // byte.
        ByteBuffer bb = ByteBuffer.wrap(new byte[17]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        // 原首字节存入第17个字节，首字节高四位替换为标记位
        byte[] b = bb.array();
        b[16] = b[0];
        // & binds tighter than |, so the low nibble is kept and the marker is then set. For
        // example, 0xA5 becomes 0x05 | 0x70 = 0x75.
        b[0] = (byte) (b[0] & LOW_NIBBLE_MASK | VERSION_BITS);
        String base64Str = new String(Base64.encode(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), Charset.defaultCharset());
        // 17个字节编码为23个字符，只取前22个
        return base64Str.substring(0, 22);
    }
}

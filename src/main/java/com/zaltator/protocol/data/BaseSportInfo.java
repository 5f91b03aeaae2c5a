package com.zaltator.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base of the band's data records. Every record is read from the band's little-endian payload by
 * parseWithBytes.
 */
public abstract class BaseSportInfo {

    public abstract void parseWithBytes(byte[] bytes);

    /**
     * A little-endian buffer over bytes. Null gives an empty buffer, so reading it underflows like
     * a short payload does.
     */
    protected ByteBuffer createByteBuffer(byte[] bytes) {
        ByteBuffer buffer = bytes == null ? ByteBuffer.allocate(0) : ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }
}

/*
 * Decodes one day's exercise record from a little-endian byte array: a two-byte year, one-byte
 * month and day, and a four-byte count, then ten fixed exercise items, then heart data for the
 * first count items. Each item receives a copy of the day's date. Any parse failure is caught and
 * printed, leaving whatever was filled so far.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("WeakerAccess")
public class BHExerciseInfo {

    public int year;            // 年: 2bytes
    public int month;           // 月: 1bytes
    public int day;             // 日: 1bytes
    public int exerciseLength;  // 数组中运动数据的长度
    public BHExerciseItem[] exerciseItems = new BHExerciseItem[10];  // 最多同时存储十条运动数据

    public void parseWithData(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            year = UInt16.toInt(buffer.getShort());
            month = UInt8.toInt(buffer.get());
            day = UInt8.toInt(buffer.get());
            exerciseLength = buffer.getInt();
            // All ten slots are replaced on each parse, whatever exerciseLength says.
            for (int i = 0, length = exerciseItems.length; i < length; i++) {
                BHExerciseItem item = new BHExerciseItem();
                item.parseWithBuffer(buffer);
                item.year = this.year;
                item.month = this.month;
                item.day = this.day;
                exerciseItems[i] = item;
            }
            // Heart data follows all ten items in item order; a count above 10 throws an index
            // exception, which the catch below absorbs.
            for (int i = 0; i < exerciseLength; i++) {
                exerciseItems[i].parseExerciseHearts(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BHExerciseItem lastExerciseItem() {
        // Returns null when the count is zero or negative.
        return exerciseLength > 0 ? exerciseItems[exerciseLength - 1] : null;
    }

    @Override
    public String toString() {
        return StringUtils.format("date = %d-%02d-%02d, exerciseLength = %d",
                year, month, day, exerciseLength);
    }
}

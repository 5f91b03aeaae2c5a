/*
 * Holds the protocol constants used by the command layer: command and sub-command codes, result
 * codes, packet flag masks and sizes, alarm weekday masks, and the operation ids that
 * BHCommandHolder puts into each callback message. Its static helpers decode the packet flag byte,
 * where bit 7 marks the last packet and the low seven bits carry the packet number. They also test
 * whether a command code has the read bit set. BHCommandManager relies on them to tell read
 * replies from write replies and to find where a multi-packet reply ends.
 */
package com.zaltator.protocol.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("PointlessBitwiseExpression")
public class BHCommands {

	/**************************************************************************************
	 * Definitions of the commands between mobile and the band.								*
	 **************************************************************************************/

	public static final byte CMD_ID_HAND_TEST_HEART = (byte)0x11;


	public static final byte CMD_ID_AGPS_BAND_WRITE = (byte)0x10;


	/**
	 * 0x87 has bit 7 set, so isReadCMD treats it as a read command.
	 */
	public static final byte CMD_ID_NOTIFICATION_INDICATOR = (byte)0x87;
	//链接蓝牙
    public final static byte CMD_ID_CONNECT = (byte)0x1;
	public final static byte CMD_ID_BLSPEED_WRITE = (byte)0x3;	
	
	// 工厂复位
	public final static byte CMD_ID_CONTROL_RESTORE_FACTORY = (byte)0x0B;

	
	//Read Command
    private final static byte CMD_MASK_READ = (byte)0x80;
	/**
	 * Read codes are write codes with bit 7 set, such as 0x84 alarm read against 0x04 alarm write,
	 * and isReadCMD tests exactly that bit.
	 */
	public final static byte CMD_ID_DATE_READ = (byte)0x82;
	public final static byte CMD_ID_SPORT_INSTANT_MEASURE = (byte)0x91;
	public final static byte CMD_ID_RECORDDATE_READ = (byte)0x88;
	
	/**
	 * Replies to this command get the 2048-byte buffer in BHCommandHolder; every other command
	 * gets 512 bytes.
	 */
	public final static byte CMD_ID_SPORTDETAIL_READ = (byte)0x89;

	//Alarms Command
	public final static byte CMD_ID_ALARM_WRITE = (byte)0x4;
	public final static byte CMD_ID_ALARM_READ = (byte)0x84;

	//User info
	public final static byte CMD_ID_USERINFO_WRITE = (byte)0x5;
	public final static byte CMD_ID_USERINFO_READ = (byte)0x85;
	public final static byte CMD_ID_DEVICEINFO_WRITE = (byte)0x6;
	public final static byte CMD_ID_DEVICEINFO_READ = (byte)0x86;

	//Notification & Control
	public final static byte CMD_ID_NOTIFICATION_WRITE = (byte)0x7;
	
	public final static byte CMD_ID_CONTROL_READ = (byte)0x8C;
	public final static byte CMD_ID_CONTROL_WRITE = (byte)0x0C;
	
	//Drink info
	public final static byte CMD_ID_DRINKINFO_WRITE = (byte)0x0D;
	public final static byte CMD_ID_DRINKINFO_READ = (byte)0x8D;
		
	public final static byte CMD_ID_WEATHERINFO_WRITE = (byte)0x12;
	
	//Date write (Set DateTime)
	public final static byte CMD_ID_DATE_WRITE = (byte)0x2;
	
	//拍照功能打开、关闭
	public final static int CMD_ID_ACCESS_PHOTOGRAPH = (byte)0x02;
	public final static int CMD_ID_EXIT_PHOTOGRAPH = (byte)0x03;

	// 退出 正在心率测试 正在血压测试
	public final static byte CMD_EXIT_HEART_RATE = (byte)0x01;
	public final static byte CMD_EXIT_BLOOD = (byte)0x02;
	
	//Command result code
	private final static byte CMD_RESULT_BASE = ((byte)0);
	/**
	 * Values of a reply's status byte. BHCommandManager also reports CMD_RESULT_ERROR itself for
	 * timeouts, cancels, clear and malformed packets.
	 */
	public final static byte CMD_RESULT_SUCCESS = (CMD_RESULT_BASE + 0);
	public final static byte CMD_RESULT_ERROR = (CMD_RESULT_BASE + 1);
	public final static byte CMD_NOT_SUPPORTED = (CMD_RESULT_BASE + 2);
	public final static byte CMD_INVALID_PARAM = (CMD_RESULT_BASE + 3);
	public final static byte CMD_INVALID_LENGTH = (CMD_RESULT_BASE + 4);
	public final static byte CMD_INVALID_STATE = (CMD_RESULT_BASE + 5);
	
	/**
	 * The not-last and last constants both equal 0x80; isLastPacket only checks whether bit 7 of
	 * the flag is set.
	 */
	private final static byte PACKET_NO_LAST = ((byte)0x80);
	public final static byte PACKET_LAST = ((byte)0x80);
	private final static byte PACKET_NO_MASK_NUM  = ((byte)0x7F);
	
	// 获取包序号
	public static int getPacketNo(byte pkt_info)
	{
		// Keeps the low seven bits, so the packet number ranges from 0 to 127; 0x83 gives 3.
		return (pkt_info & PACKET_NO_MASK_NUM) & 0xFF;
	}
	
	//判断是否是读指令，读指令返回参数不一样
	public static boolean isReadCMD(byte cmd)
	{
		// Bit 7 set means read: 0x89 is a read, 0x09 is not.
		return (cmd & CMD_MASK_READ) == CMD_MASK_READ;
	}
	
	//判断是否是第一包
	public static boolean isFirstPacket(byte cmd)
	{
		// Packet number 1 marks the first packet whatever bit 7 holds, so 0x81 is both first and
		// last, a single-packet reply.
		return (cmd & PACKET_NO_MASK_NUM) == 1;
	}

	public static boolean isAlarmChecked(byte weekFlag)
	{
		// Bit 7 of an alarm's week byte marks it active; 0x81 is active and repeats only on the
		// MASK_WEEK0 day.
		return (weekFlag & MASK_ALARM_ACTIVITED) == MASK_ALARM_ACTIVITED;
	}

	//判断是否是最后一包
	public static boolean isLastPacket(byte cmd)
    {
        // 0x02 is a middle packet, 0x82 the final one of several.
        return (cmd & PACKET_NO_LAST) == PACKET_LAST;
    }
	
	/**
	 * Every packet starts with these 4 header bytes. MAX_DATALEN_ONCEPACKET, 16, also sets
	 * NOTIFY_EACH_LEN below.
	 */
	public static final byte PACKET_HEADER_LEN = (byte)4;
	public static final byte MAX_DATALEN_ONCEPACKET = (byte)16;

	//包头的定义
	public static final byte MIN_PACKETLEN_WRITECMD_RETURN = (byte)(PACKET_HEADER_LEN + 1);
	/**
	 * Shortest replies: a write reply is the header plus one status byte (5), and a read reply the
	 * header plus two bytes (6), matching the result-pair form BHCommandManager handles.
	 */
	public static final byte MIN_PACKETLEN_READCMD_RETURN = (byte)(PACKET_HEADER_LEN + 2);
	
	//用户参数
	public static final byte MASK_ALARM_ACTIVITED = (byte)0x80;
	public static final byte ALARM_MASK_SET = (byte)0x80;
	public static final byte MASK_WEEK0 = (byte)0x01;
	public static final byte MASK_WEEK1 = (byte)0x02;
	public static final byte MASK_WEEK2 = (byte)0x04;
	public static final byte MASK_WEEK3 = (byte)0x08;
	public static final byte MASK_WEEK4 = (byte)0x10;
	public static final byte MASK_WEEK5 = (byte)0x20;
	public static final byte MASK_WEEK6 = (byte)0x40;
	public static final byte MASK_WEEK_NODAY = (byte)0x00;
	public static final byte MASK_WEEK_EVERYDAY = (byte)0x7f;
	public static final byte MASK_WEEK_WORKDAY = (byte)0x3E;
	
	public final static int AlarmRepeatStateNoDay = 0;
	public final static int AlarmRepeatStateEveryDay = 1;
	public final static int AlarmRepeatStateWorkDay = 2;
	public final static int AlarmRepeatStateOther = 3;
	
	@Retention(RetentionPolicy.SOURCE)
	public @interface AlarmRepeatState{}
	
	/**
	 * Indexed by day 0 to 6, so weekFlags[d] equals 1 shifted left by d.
	 */
	public static final byte weekFlags[] =
		{
			MASK_WEEK0, MASK_WEEK1, MASK_WEEK2, MASK_WEEK3, MASK_WEEK4, MASK_WEEK5, MASK_WEEK6,				
		};
	
	/**
	 * Strips the active bit before comparing. So 0xBE gives AlarmRepeatStateWorkDay, 0xFF everyday
	 * and 0x80 no day, while any other pattern, such as 0x05, gives AlarmRepeatStateOther.
	 */
	public static int checkAlarmSet(byte weekFlag)
	{
		int retFlag = AlarmRepeatStateOther;
		weekFlag = (byte)(weekFlag & 0x7F);
		if (weekFlag == MASK_WEEK_EVERYDAY)
		{
			retFlag = AlarmRepeatStateEveryDay;
		}
		else if (weekFlag == MASK_WEEK_WORKDAY)
		{
			retFlag = AlarmRepeatStateWorkDay;
		}
		else if (weekFlag == MASK_WEEK_NODAY)
		{
			retFlag = AlarmRepeatStateNoDay;
		}
		return retFlag;
	}
	
	public static final byte EXT_CMD_NOTIFY_CALL_REMOVE = (byte)(0x0B);
	public static final byte EXT_CMD_NOTIFY_TELE = (byte)(0x0A);
	/**
	 * 256 - 0x5B is 0xA5, which is -91 as a byte.
	 */
	public static final byte EXT_CMD_NOTIFY_MSG = (byte)(256 - 0x5B);

	public static final int MSGNOTIFY_MAX = 240;
	public static final int CALLNOTIFY_MAX = 120;	
	
	public static final byte NOTIFY_EACH_LEN = MAX_DATALEN_ONCEPACKET ;

	
	//运行数据区段索引定义
	public static final byte EXT_CMD_SPORT_TYPE_GPS = (byte)(0x02);
		
	public static final byte EXT_CMD_SPORTINFO_T0 = (byte)(0x00);
	/**
	 * Section indexes step by 16, from 0 up to 112 in T7. One more step, 128, would wrap to -128
	 * in a byte.
	 */
	public static final byte EXT_CMD_SPORTINFO_T1 = (byte)(EXT_CMD_SPORTINFO_T0 + 16);
	public static final byte EXT_CMD_SPORTINFO_T2 = (byte)(EXT_CMD_SPORTINFO_T0 + 32);
	public static final byte EXT_CMD_SPORTINFO_T3 = (byte)(EXT_CMD_SPORTINFO_T0 + 48);
	public static final byte EXT_CMD_SPORTINFO_T4 = (byte)(EXT_CMD_SPORTINFO_T0 + 64);
	public static final byte EXT_CMD_SPORTINFO_T5 = (byte)(EXT_CMD_SPORTINFO_T0 + 80);
	public static final byte EXT_CMD_SPORTINFO_T6 = (byte)(EXT_CMD_SPORTINFO_T0 + 96);
	public static final byte EXT_CMD_SPORTINFO_T7 = (byte)(EXT_CMD_SPORTINFO_T0 + 112);
	
	public static final byte EXT_CMD_SPORTINFO_SLEEP = (byte)(0x03);
	public static final byte EXT_CMD_SPORTINFO_TOTAL = (byte)(0x00);
	public static final byte EXT_CMD_SPORTINFO_EXERCISE = (byte)(0x04);
	public static final byte EXT_CMD_SPORTINFO_WALK = (byte)(0x01);
	public static final byte EXT_CMD_SPORTINFO_HEART = (byte)(0x02);
	
	public static final byte EXT_CMD_CONTROL_GPS = (byte)(0x00);
	public static final byte EXT_CMD_CONTROL_FIND_BIND = (byte)(0x04);
	/**
	 * -0x5 is the byte 0xFB.
	 */
	public static final byte EXT_CMD_CONTROL_RESTORE_FACTORY = (byte)(-0x5);
	public static final byte EXT_CMD_CONTROL_PLAY = (byte)(0x5A);

    /**
     * Static fields initialize in textual order, and each id takes the next value from this
     * counter. So OperationID_CONNECT is 1025 and each later id is one higher; inserting a
     * constant shifts every id after it.
     */
    private static int OperationID_BASE = 1024;
    public static final int OperationID_CONNECT = ++OperationID_BASE;

	//Device Time
	static final int OperationID_DeviceTime_READ = ++OperationID_BASE;
	static final int OperationID_DeviceTime_WRITE = ++OperationID_BASE;

	//HighSpeed
	static final int OperationID_HighSpeed_Open = ++OperationID_BASE;
	static final int OperationID_HighSpeed_Close = ++OperationID_BASE;

	//Alarms
	static final int OperationID_Alarm_READ = ++OperationID_BASE;
	static final int OperationID_Alarm_WRITE = ++OperationID_BASE;

	//User
	static final int OperationID_UserInfo_READ = ++OperationID_BASE;
	static final int OperationID_UserInfo_WRITE = ++OperationID_BASE;

	//Drink
	static final int OperationID_DrinkInfo_READ = ++OperationID_BASE;
	static final int OperationID_DrinkInfo_WRITE = ++OperationID_BASE;

	//Weather
	static final int OperationID_WeatherInfo_WRITE = ++OperationID_BASE;

	static final int OperationID_Weather24Hour_WRITE = ++OperationID_BASE;

	//Control
	public final static int OperationID_UNBIND = ++OperationID_BASE;
	public final static int OperationID_RESET = ++OperationID_BASE;

	//DeviceInfo
	static final int OperationID_DeviceInfo_READ = ++OperationID_BASE;
	
	//Sport History Date
	static final int OperationID_RecordsDate_READ = ++OperationID_BASE;
	
	static final int OperationID_SPORTINFO_TODAY_TOTAL = ++OperationID_BASE;

	static final int OperationID_NOTIFY_CALLING = ++OperationID_BASE;
	static final int OperationID_NOTIFY_MESSAGE = ++OperationID_BASE;

	//测试
	public final static int OperationID_TEST_SCREEN = ++OperationID_BASE;

	//测量心跳
	public final static int OperationID_TEST_HEART = ++OperationID_BASE;

	/**
	 * Last in the sequence, at 1047.
	 */
	public final static int OperationID_TEST_CLOSE = ++OperationID_BASE;
}

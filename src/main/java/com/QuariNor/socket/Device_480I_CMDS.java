/*
 * Holds the command names carried in the "cmd" field of the JSON datagrams exchanged with the
 * device: MyUDPSocket.cmd2Json wraps one for sending, and receiveProcess compares incoming cmd
 * values against them.
 */
package com.QuariNor.socket;

public class Device_480I_CMDS {
    public static String CMD_RECORDSTART = "RecordStart";
    public static String CMD_RECORDSTOP = "RecordStop";
    public static String CMD_APP_RECORD_START = "APPRecordStart";
    public static String CMD_APP_RECORD_STOP = "APPRecordStop";

    public static String CMD_ONSHAPSHOT = "OnSnapShot";
    public static String CMD_CHARGE_START = "ChargeStart";
    public static String CMD_CHARGE_STOP = "ChargeStop";
    public static String CMD_RECORD = "Record";

    public static String CMD_LIGHT_UP = "LightUp";
    public static String CMD_LIGHT_DOWN = "LightDown";

    /**
     * Sent as the heartbeat by MyUDPSocket.setHeartBeat.
     */
    public static String CMD_HEARTBEAT = "HI";
    public static String CMD_INFO_BATTERY = "Battery";
    public static String CMD_INFO_FIRMWAREVER = "FirmwareVersion";
    public static String CMD_INFO_LIGHT_LEVEL = "LightLevel";

    public static String CMD_ON_LIGHT_UP = "OnLightUp";
    public static String CMD_ON_LIGHT_DOWN = "OnLightDown";

    public static String CMD_CHARGE_START_ACK = "ChargeStartACK";
    public static String CMD_CHARGE_STOP_ACK = "ChargeStopACK";
}

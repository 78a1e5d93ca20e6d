/*
 * Runs a UDP client that exchanges one-line JSON commands with a device. startUDPSocket binds
 * local port 19998, then starts a receive thread and a HeartbeatTimer; sendMessage hands each
 * datagram to a thread pool, and cmd2Json plus the public helpers build the cmdID/cmd text it
 * carries. receiveProcess parses each datagram, forwards query replies, skips a notification whose
 * cmdID matches the last one seen for its cmd, and posts the raw text to the Handler under an
 * integer code. client, receivePacket, isThreadRunning and lastReceiveTime are shared by caller,
 * receive, timer and pool threads; stopUDPSocket clears them.
 */
package com.QuariNor.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  个人建议: 创建单例对象, 保证 多个activity中可以使用同一个socket
 */
public class MyUDPSocket {



    /**
     * 通过 tag 查询日志
     */
	public static final String TAG = "MyUDPSocket";

    /**
     * 开辟 线程池 的数量(利用 CPU核心数量 进行线程池的初始化)
     */
	private final int THERAD_POOL_SIZE = 5;

    /**
     * 字节缓冲区大小
     */
	private final int BUFFER_LENGTH = 1024;

    /**
     * 接收数据的 字节数组
     */
	private byte[] receiveByte = new byte[BUFFER_LENGTH];


    /**
     * Every outgoing packet goes to the device at the care.device.host and care.device.port system
     * properties; by default 10.10.10.254 on the same port the client binds locally.
     */
    private final String BROADCAST_IP = System.getProperty("care.device.host", "10.10.10.254");           // 设备端 接收数据 IP地址

    /**
     * Local port bound on every start, so a restart reclaims the same port.
     */
    private final int CLIENT_PORT = 19998;                      // 端口号
    /**
     * Integer.getInteger falls back to CLIENT_PORT when the property is missing or cannot be
     * parsed.
     */
    private final int DEVICE_PORT = Integer.getInteger("care.device.port", CLIENT_PORT);
	/**
	 * Wraps receiveByte, so every read overwrites the same 1024 bytes; set to null by
	 * stopUDPSocket.
	 */
	private DatagramPacket receivePacket;                       // 接收数据包
	private DatagramSocket client;                              // UDP Client
	private Thread clientThread;                                // 子线程处理接收数据
	/**
	 * Volatile because stopUDPSocket may run on the UI thread or the receive thread while the
	 * receive loop reads the flag.
	 */
	private volatile boolean isThreadRunning = false;           // 子线程标志位
	private ExecutorService mThreadPool;                        // 线程池
	private Calendar calendar;                                  // 时间戳
	/**
	 * Millisecond time of the last receive pass; written by the receive thread and by the timer on
	 * timeout, read by the timer on every tick.
	 */
	private volatile long lastReceiveTime = 0;

    /**
     * 心跳包 超时检查(超过 12秒 没有接收数据, 重置接收时间)
     */
	private final long TIME_OUT = 12 * 1000;

    /**
     * 心跳包发送间隔(超过 1秒 没有 接收数据, 发送 HI 进行心跳保活)
     */
	private final long HEARTBEAT_MESSAGE_DURATION = 1 * 1000;

    /**
     * 心跳包定时器
     */
	private HeartbeatTimer timer;

	/***************** 此处添加 需要监听的业务 *****************/

	/**
	 * 录像
	 */
	public static final int CMD_RECORDSTART = 9870003;

	/**
	 * 停止录像
	 */
	public static final int CMD_RECORDSTOP = 9870004;

	/**
     * App录像
     */
    public static final int CMD_APP_RECORDSTART = 9870006;

    /**
     * 停止App录像
     */
    public static final int CMD_APP_RECORDSTOP = 9870007;

    /**
     * 拍照
     */
	public static final int CMD_SNAPSHOT = 9870002;

    /**
     * 亮度查询
     */
	public static final int CMD_LIGHT_LEVEL = 9870001;

	/**
	 * 电池电量查询
	 */
	public static final int CMD_BATTERYLIFE = 9870005;

	/**
     * 固件版本查询
     */
    public static final int CMD_FW_VERSION = 9870008;

    /**
     * 录像状态更新
     */
    public static final int CMD_RECORD = 9870011;

    /**
     * 充电器插入检测
     */
    public static final int CMD_CHARGE_START = 9870009;

    /**
     * 充电器拔出检测
     */
    public static final int CMD_CHARGE_STOP = 9870010;



 	/*******************************************************/
	private Map<String, String> recvMap;

    private Context mContext;

    /**
     * Handler消息处理
     */
    private Handler mHandler;

	
	/**
	 * Builds an instance without a Handler; replies are still parsed but posted nowhere until
	 * setHandler runs. Nothing is bound until startUDPSocket.
	 */
	public MyUDPSocket(Context c) {

        mContext = c;
		recvMap = new HashMap<String, String>();
		calendar = Calendar.getInstance();
        int cpuNumbers = Runtime.getRuntime().availableProcessors();
        // Pool size is cores times THERAD_POOL_SIZE, for example 4 cores give 20 sender threads;
        // each instance creates its own pool.
        mThreadPool = Executors.newFixedThreadPool(cpuNumbers * THERAD_POOL_SIZE);
        // Seeded with the current time so the timer's first diff counts from construction rather
        // than from 0, which would exceed TIME_OUT at once.
        lastReceiveTime = System.currentTimeMillis();
	}

    /**
     * Same setup as the one-argument constructor, plus the Handler that receives parsed replies.
     */
    public MyUDPSocket(Context c, Handler h) {

        mContext = c;
        recvMap = new HashMap<String, String>();
        calendar = Calendar.getInstance();
        int cpuNumbers = Runtime.getRuntime().availableProcessors();
        mThreadPool = Executors.newFixedThreadPool(cpuNumbers * THERAD_POOL_SIZE);
        lastReceiveTime = System.currentTimeMillis();

        mHandler = h;
    }

    /**
     *  设置 Handler, 用于在 Acvitity 中 处理 消息并且更新界面 (使用场景:在Acvitity中进行UDP连接)
     *
     * @param h
     */
    public void setHandler(Handler h) {

        mHandler = h;
    }

    /**
     * 启动UDPSocket 连接, 之后 即可使用 sendMessage发送数据 与 使用 handler 更新界面(心跳数据的 收发 依靠开启子线程完成)
     */
	public void startUDPSocket() {
		// Tearing down first lets a repeated start release the earlier socket, receive thread and
		// timer before the port is bound again.
		stopUDPSocket();
		// The sleep runs on the caller's thread, so a caller on the UI thread is held for one
		// second.
		try {
            // 等待之前的线程停止后再重新开启
			Thread.sleep(1000);
		} catch (InterruptedException e) {

			// An interrupt only cuts the wait short; the start continues.
			e.printStackTrace();
		}
		try {
			// If the bind throws, no receive thread or timer starts. The heartbeat below is still
			// queued, but sendMessage drops it because client is null. Address reuse only takes
			// effect when it is set before the bind.
			DatagramSocket socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(CLIENT_PORT));
			client = socket;

			// stopUDPSocket above has just set receivePacket to null, so a new packet over the
			// shared 1024-byte buffer is made here; longer datagrams are cut to 1024 bytes.
			if (receivePacket == null)
				receivePacket = new DatagramPacket(receiveByte, BUFFER_LENGTH);
			startSocketThread();
		} catch (SocketException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		}
		// On a successful bind startHeartbeatTimer has already queued one heartbeat, so this
		// queues a second, and the timer's first tick at delay 0 may add a third.
		setHeartBeat();
	}

    /**
     * 关闭UDP连接
     */
	public void stopUDPSocket() {
		// Cleared first so the receive loop leaves at its next flag check instead of handling
		// another datagram.
		isThreadRunning = false;
		receivePacket = null;
		// Interrupting does not wake a thread blocked in DatagramSocket.receive; closing the
		// socket below does, by making receive throw, which ends the loop.
		if (clientThread != null)
			clientThread.interrupt();
		clientThread = null;
		if (client != null)
			client.close();
		client = null;
		// A cancelled Timer cannot be reused, so the reference is dropped and startHeartbeatTimer
		// makes a fresh one.
		if (timer != null)
			timer.exit();
		timer = null;

	}

	// 启动子线程, 用于接收数据, 与 监控心跳包
	private void startSocketThread() {
		clientThread = new Thread(new Runnable() {

			@Override
			public void run() {
                Log.d(TAG, "clientThread is running...");
				receiveMessage();
			}
		});
		// Set before start so the new thread's first flag check passes.
		isThreadRunning = true;
		clientThread.start();
		
		startHeartbeatTimer();
	}
	
	
	/**
	 * 数据接收，此处可以根据指令集对设备发回的数据进行解析
	 */	
	private void receiveProcess(String recvMsg) 
	{

        // Non-empty text must be a JSON object with cmdID and cmd; a parse error or a missing key
        // throws JSONException, caught below, and the datagram is dropped.
        if (!TextUtils.isEmpty(recvMsg)) {

            try {

                // 将接收数据转化为 JSON对象
                JSONObject jsonObject = new JSONObject(recvMsg);
                // A numeric cmdID, as cmd2Json produces, is coerced to its decimal string, which
                // is what recvMap stores and compares.
                String id = jsonObject.getString("cmdID");
                String cmd = jsonObject.getString("cmd");

                // Replies with a return key for light level, battery, firmware version and APP
                // record stop are forwarded on every arrival, ahead of the duplicate check; other
                // return replies fall through to it.
                if (jsonObject.has("return")) {

                    /**
                     * 亮度查询结果通知
                     */
                    if (TextUtils.equals(cmd, Device_480I_CMDS.CMD_INFO_LIGHT_LEVEL)) {

                        if (mHandler != null) {
                            //将LightLevel求回的数据通过Handler传送到主界面
                            Message mMsg = new Message();
                            mMsg.what = CMD_LIGHT_LEVEL;
                            mMsg.obj = recvMsg;
                            // Removing a pending message of the same code before the 100 ms
                            // delayed post coalesces bursts: two LightLevel replies 50 ms apart
                            // reach the handler once, with the later text.
                            mHandler.removeMessages(CMD_LIGHT_LEVEL);
                            mHandler.sendMessageDelayed(mMsg, 100);
                        }
                        return;
                    }

                    /**
                     * 电池使用查询 通知
                     */
                    if (TextUtils.equals(cmd, Device_480I_CMDS.CMD_INFO_BATTERY)) {

                        if (mHandler != null) {
                            //将Battery求回的数据通过Handler传送到主界面
                            Message mMsg = new Message();
                            mMsg.what = CMD_BATTERYLIFE;
                            mMsg.obj = recvMsg;
                            mHandler.removeMessages(CMD_BATTERYLIFE);
                            mHandler.sendMessageDelayed(mMsg, 100);

                        }
                        return;
                    }

                    /**
                     * 软件版本信息 通知
                     */
                    if (TextUtils.equals(cmd, Device_480I_CMDS.CMD_INFO_FIRMWAREVER)) {

                        if (mHandler != null) {
                            //将FirmwareVersion求回的数据通过Handler传送到主界面
                            Message mMsg = new Message();
                            mMsg.what = CMD_FW_VERSION;
                            mMsg.obj = recvMsg;
                            mHandler.removeMessages(CMD_FW_VERSION);
                            mHandler.sendMessageDelayed(mMsg, 100);
                        }
                        return;
                    }



                    /**
                     * App录像停止结果通知
                     */
                    if (TextUtils.equals(cmd, Device_480I_CMDS.CMD_APP_RECORD_STOP)) {

                        if (mHandler != null) {
                            //将App录像结束求回的数据通过Handler传送到主界面
                            Message mMsg = new Message();
                            // Posted under CMD_RECORDSTOP, the same code as a device RecordStop
                            // notification, so the handler cannot tell the two apart by what.
                            mMsg.what = CMD_RECORDSTOP;
                            mMsg.obj = recvMsg;
                            mHandler.removeMessages(CMD_RECORDSTOP);
                            mHandler.sendMessageDelayed(mMsg, 100);
                        }
                        return;
                    }


                }

                /**
                 * 已处理过的相同命令不再处理
                 */
                if (recvMap.containsKey(cmd) && recvMap.get(cmd).equals(id)) {
                    return;
                }


                /**************************** 更新上次执行命令记录 ****************************/
                // Keyed by command, so the map holds one last cmdID per command and stays small.
                recvMap.put(cmd, id);


                // A cmd with no branch below is still recorded in recvMap and otherwise ignored.
                if (TextUtils.equals(cmd, Device_480I_CMDS.CMD_ONSHAPSHOT)) {

                    if (mHandler != null) {
                        //将拍照的数据通过Handler传送到主界面
                        Message mMsg = new Message();
                        mMsg.what = CMD_SNAPSHOT;
                        mMsg.obj = recvMsg;
                        mHandler.removeMessages(CMD_SNAPSHOT);
                        mHandler.sendMessageDelayed(mMsg, 100);
                    }
                }
                else if (TextUtils.equals(cmd, Device_480I_CMDS.CMD_RECORDSTART)) {

                    if (mHandler != null) {
                        //将录像开始的数据通过Handler传送到主界面
                        Message mMsg = new Message();
                        mMsg.what = CMD_RECORDSTART;
                        mMsg.obj = recvMsg;
                        mHandler.removeMessages(CMD_RECORDSTART);
                        mHandler.sendMessageDelayed(mMsg, 100);
                    }
                }
                else if (TextUtils.equals(cmd, Device_480I_CMDS.CMD_RECORDSTOP)) {

                    if (mHandler != null) {
                        //将录像停止的数据通过Handler传送到主界面
                        Message mMsg = new Message();
                        mMsg.what = CMD_RECORDSTOP;
                        mMsg.obj = recvMsg;
                        mHandler.removeMessages(CMD_RECORDSTOP);
                        mHandler.sendMessageDelayed(mMsg, 100);
                    }
                }

                else if (TextUtils.equals(cmd, Device_480I_CMDS.CMD_CHARGE_START)) {

                    if (mHandler != null) {

                        Message mMsg = new Message();
                        mMsg.what = CMD_CHARGE_START;
                        mMsg.obj = recvMsg;
                        mHandler.removeMessages(CMD_CHARGE_START);
                        mHandler.sendMessageDelayed(mMsg, 100);
                    }
                }


                else if (TextUtils.equals(cmd, Device_480I_CMDS.CMD_CHARGE_STOP)) {

                    if (mHandler != null) {

                        Message mMsg = new Message();
                        mMsg.what = CMD_CHARGE_STOP;
                        mMsg.obj = recvMsg;
                        mHandler.removeMessages(CMD_CHARGE_STOP);
                        mHandler.sendMessageDelayed(mMsg, 100);
                    }
                }

                else if (TextUtils.equals(cmd, Device_480I_CMDS.CMD_RECORD)) {

                    if (mHandler != null) {
                        //将录像状态通过Handler传送到主界面
                        Message mMsg = new Message();
                        mMsg.what = CMD_RECORD;
                        mMsg.obj = recvMsg;
                        mHandler.removeMessages(CMD_RECORD);
                        mHandler.sendMessageDelayed(mMsg, 100);
                    }
                }

            } catch (JSONException e) {
                // The datagram is skipped and the receive loop keeps running.
                e.printStackTrace();
            }
        }
	}

	/**
	 * 接收消息
	 */
	private void receiveMessage() {

		// Runs until isThreadRunning is cleared or receive throws; each pass reads at most one
		// datagram.
		while (isThreadRunning) {
			// stopUDPSocket on another thread can null client and receivePacket at any moment, so
			// each pass works on the references it reads here.
			DatagramSocket socket = client;
			DatagramPacket packet = receivePacket;
			try {
				//接收数据packet，若没有接收到数据则线程会一直卡在此行无法进入下一步
				if (socket != null && packet != null)
					socket.receive(packet);

				// Set after each pass of the try block; when receive returned, this is the arrival
				// time from which the heartbeat timer measures silence.
				lastReceiveTime = System.currentTimeMillis();

			} catch (IOException e) {
			    Log.e(TAG, "UDP err, Stop UDP");
				// Any I/O error, including the one raised when stopUDPSocket closes the socket,
				// tears the client down; a second stop finds the fields already null and only
				// clears the flag again.
				stopUDPSocket();
				e.printStackTrace();
                break;
			}
			// A datagram that lands while stopUDPSocket closes the socket can still be read; after
			// a stop it is dropped.
			if (!isThreadRunning)
				break;
			// A zero-length datagram, or a pass where the packet was already cleared, carries
			// nothing to parse.
			if (packet == null || packet.getLength() == 0){ 
			    Log.e(TAG, "UDP Empty");
				continue;
			}


			// Decoded with the platform default charset, UTF-8 on Android, over only the received
			// length.
			String strReceive = new String(packet.getData(), 0,
					packet.getLength());

			receiveProcess(strReceive);

			// receive shrinks the packet length to the datagram just read; without this reset a
			// 20-byte datagram would cap every later read at 20 bytes.
			packet.setLength(BUFFER_LENGTH);
		}

	}

	// 启动心跳定时器
	private void startHeartbeatTimer() {
	    // Sends one heartbeat right away, before the first tick.
	    setHeartBeat();
		timer = new HeartbeatTimer();
		timer.setOnScheduleListener(new HeartbeatTimer.OnScheduleListener() {
			@Override
			public void onSchedule() throws JSONException {
				//如果现在时间与上次接收时间超过 HEARTBEAT_MESSAGE_DURATION
				long diff = (System.currentTimeMillis() - lastReceiveTime);
				// With ticks every 100 ms and last data at t=0, ticks from about t=1.1 s to t=12 s
				// each send HI; the first tick past 12 s only resets the clock, so sending pauses
				// for about a second and then resumes.
				if (diff > TIME_OUT)
				{
					lastReceiveTime = System.currentTimeMillis();
				}
				else if(diff > HEARTBEAT_MESSAGE_DURATION)
				{
					//发送1个心跳包
					setHeartBeat();
				}
            }
		});
		// No initial delay and a 100 ms fixed-delay period, so up to ten heartbeats a second while
		// the device is silent.
		timer.startTimer(0, 100);
	}

    /**
     * 发送消息
     *
     * @param message
     */
    public synchronized void sendMessage(final String message) {
		// synchronized covers only the hand-off to the pool; the send happens later on one of
		// several pool threads, so datagrams may leave in a different order than the calls.
		Log.d(TAG, message);
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				InetAddress targetAddress;
				try {
					// Resolved per send; a literal IP such as the default needs no DNS lookup.
					targetAddress = InetAddress.getByName(BROADCAST_IP);
					DatagramPacket packet = new DatagramPacket(
							message.getBytes(), message.length(),
							targetAddress, DEVICE_PORT);
                    // Checked when the task runs, not when it was queued, so a stop in between
                    // also drops the message.
                    if (client != null) {
                        client.send(packet);

                    }
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 使用JSON解析,将字符串封装成JSON对象
	 *
	 * @param cmd
	 * @return
	 */
	public static synchronized String cmd2Json(String cmd) {
		// Returned unchanged for null or empty cmd, and when a put fails.
		String ret = "";

        JSONObject mJson = new JSONObject();

		if (!TextUtils.isEmpty(cmd)) {
			try {
                // cmdID is the current millisecond count, so for "Battery" the text is a JSON
                // object with that number as cmdID and "Battery" as cmd; two commands built in the
                // same millisecond share an id.
                mJson.put("cmdID", System.currentTimeMillis());
                mJson.put("cmd", cmd);

			} catch (JSONException e) {
				e.printStackTrace();
				return ret;
			}
			ret = mJson.toString();
		}
		return ret;
	}

	// 发送心跳包
	private void setHeartBeat() {
		// Each heartbeat goes through cmd2Json, so it carries a fresh cmdID.
		String msg = cmd2Json(Device_480I_CMDS.CMD_HEARTBEAT);
		sendMessage(msg);
	}

    /**
     * 以下指令 通过MyUDPSocket调用，命令发送后可以通过socket监听处理的handler获得回馈的结果
     * 例如：socket方案中可查看请求Battery的结果
     *      MyUDPSocket中自动获取回馈，然后通过handler（mHandler）发送到页面，
     *      随后在具体对应的activity中更新页面，显示传递来的最新数值/状态
     */
	//电池电量查询
	public void getBattery() {
		// The device's reply with a return key comes back through receiveProcess as
		// CMD_BATTERYLIFE on the Handler.
		String msg = cmd2Json(Device_480I_CMDS.CMD_INFO_BATTERY);
		sendMessage(msg);	
	}
    //固件版本查询
    public void getFWVer() {
        // The reply is posted as CMD_FW_VERSION.
        String msg = cmd2Json(Device_480I_CMDS.CMD_INFO_FIRMWAREVER);
        sendMessage(msg);   
    }

	//灯的亮度查询
	public void getLEDLevel() {
		// The reply is posted as CMD_LIGHT_LEVEL.
		String msg = cmd2Json(Device_480I_CMDS.CMD_INFO_LIGHT_LEVEL);
		sendMessage(msg);
	}

	//APP录像启动
	public void setAPP_RECORD_START() {
        String msg = cmd2Json(Device_480I_CMDS.CMD_APP_RECORD_START);
        sendMessage(msg);
    }

    //APP录像结束
    public void setAPP_RECORD_STOP() {
        // The reply with a return key is posted as CMD_RECORDSTOP.
        String msg = cmd2Json(Device_480I_CMDS.CMD_APP_RECORD_STOP);
        sendMessage(msg);
    }



	//点灯按钮
	public void setLightUp() {
		String msg = cmd2Json(Device_480I_CMDS.CMD_LIGHT_UP);
		sendMessage(msg);
	}

    //灭灯按钮
	public void setLightDown() {
		String msg = cmd2Json(Device_480I_CMDS.CMD_LIGHT_DOWN);
		sendMessage(msg);
	}


}

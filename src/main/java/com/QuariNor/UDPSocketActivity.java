/*
 * Keeps a scrolling log of device replies and offers buttons that send JSON commands to the device
 * through a MyUDPSocket. onStart opens a fresh socket and onStop closes it, so the UDP link exists
 * only while the screen is visible. The UDP Start and UDP Stop buttons do the same on demand.
 * Replies travel from the socket's receive thread to mHandler, which adds them to the text view on
 * the main thread.
 */
package com.QuariNor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.QuariNor.socket.Device_480I_CMDS;
import com.QuariNor.socket.MyUDPSocket;

public class UDPSocketActivity extends AppCompatActivity {


    /**
     * Replaced with a new instance on every connect and kept after a disconnect; null until the
     * first onStart.
     */
    private MyUDPSocket socket;    // UDP Client
    private TextView mRecvMsg;


    private Button mAPPRecordStart;
    private Button mAPPRecordStop;
    private Button mLightUp;
    private Button mLightDown;
    private Button mBatteryLife;
    private Button mUDPStart;
    private Button mUDPStop;


    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage may update views.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg != null) {
                switch (msg.what) {

                    // Codes posted by MyUDPSocket.receiveProcess; each message carries the raw
                    // JSON text of the device datagram in obj.
                    case MyUDPSocket.CMD_BATTERYLIFE:
                    case MyUDPSocket.CMD_LIGHT_LEVEL:
                    case MyUDPSocket.CMD_RECORDSTART:
                    case MyUDPSocket.CMD_RECORDSTOP:
                    case MyUDPSocket.CMD_APP_RECORDSTART:
                    case MyUDPSocket.CMD_APP_RECORDSTOP:
                    case MyUDPSocket.CMD_SNAPSHOT:
                        final String recvStr = msg.obj.toString();
                        // Prepending keeps the newest reply on the first line.
                        mRecvMsg.setText(recvStr + "\n" + mRecvMsg.getText().toString());
                        break;

                    // Other codes, such as firmware version, record status or charger events, are
                    // ignored here.
                    default:
                        break;

                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket);
        this.mRecvMsg = (TextView) findViewById(R.id.Recv_message);


        this.mAPPRecordStart = (Button) findViewById(R.id.bt_APPRecordStart);
        this.mAPPRecordStop = (Button) findViewById(R.id.bt_APPRecordStop);
        this.mLightUp = (Button) findViewById(R.id.bt_LightUp);
        this.mLightDown = (Button) findViewById(R.id.bt_LightDown);
        this.mBatteryLife = (Button) findViewById(R.id.bt_BatteryLife);
        this.mUDPStart = (Button) findViewById(R.id.bt_UDPStart);
        this.mUDPStop = (Button) findViewById(R.id.bt_UDPStop);


        // Each command button wraps one command name with cmd2Json and sends it; the device's
        // answer arrives later through mHandler.
        mAPPRecordStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String msg = Device_480I_CMDS.CMD_APP_RECORD_START;
                // Clicks only arrive after onStart, which has already created socket; after UDP
                // Stop the send is still queued but dropped, because the socket's client is
                // closed.
                socket.sendMessage(MyUDPSocket.cmd2Json(msg));

            }
        });

        mAPPRecordStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String msg = Device_480I_CMDS.CMD_APP_RECORD_STOP;
                socket.sendMessage(MyUDPSocket.cmd2Json(msg));

            }
        });


        mLightUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String msg = Device_480I_CMDS.CMD_LIGHT_UP;
                socket.sendMessage(MyUDPSocket.cmd2Json(msg));
            }
        });

        mLightDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String msg = Device_480I_CMDS.CMD_LIGHT_DOWN;
                socket.sendMessage(MyUDPSocket.cmd2Json(msg));
            }
        });

        mBatteryLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String msg = Device_480I_CMDS.CMD_INFO_BATTERY;
                socket.sendMessage(MyUDPSocket.cmd2Json(msg));
            }
        });


        mUDPStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsConnect(true);
            }
        });


        mUDPStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsConnect(false);
            }
        });


    }




    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties the link to visibility, so the port is
        // released while another screen is in front.
        IsConnect(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        IsConnect(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * @param IsConnect 是否建立UDP连接(sendMessage前需要建立UDP连接)
     */
    private void IsConnect(boolean IsConnect) {

        if (IsConnect) {
            // 先关闭旧的连接, 释放端口
            if (socket != null) {
                socket.stopUDPSocket();
            }
            socket = new MyUDPSocket(this, mHandler);
            // startUDPSocket sleeps one second on the calling thread, here the UI thread, before
            // binding.
            socket.startUDPSocket();
        } else {
            // The instance is kept, so buttons can still call sendMessage, but nothing reaches the
            // device until the next connect.
            if (socket != null) {
                socket.stopUDPSocket();
            }
        }
    }




}

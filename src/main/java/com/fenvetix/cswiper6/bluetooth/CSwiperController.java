/*
 * Drives a Bluetooth card reader over an RFCOMM serial socket, with one ASCII line per command and
 * per answer. connect opens or reuses the socket for btAddress, send writes a command line, and
 * receive reads one answer line and maps it to a value, null or an exception. getKsn and readCard
 * hold the object's lock for a whole exchange. cancel and disconnect take no lock, so they can act
 * on a read that is still blocked.
 */
package com.fenvetix.cswiper6.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 蓝牙刷卡器驱动：串口(SPP)上的行协议。
 * 命令 "KSN" 答 "KSN:&lt;ksn&gt;"；命令 "SWIPE:&lt;random&gt;" 在刷卡后答
 * "CARD:&lt;pan&gt;;&lt;track2&gt;;&lt;track3&gt;;&lt;expiry&gt;;&lt;cardSn&gt;;&lt;icc55&gt;"；
 * 等待中的 "CANCEL" 使其答 "ERR:CANCELLED"；其它错误答 "ERR:&lt;msg&gt;"。
 */
public class CSwiperController {
    /**
     * Matches "btaddr:" followed by six colon-separated pairs of hex digits, with nothing before
     * or after.
     */
    public static final Pattern BTADDR_PATTERN = Pattern
            .compile("^btaddr:([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$");
    /**
     * The standard Serial Port Profile UUID.
     */
    private static final UUID SERIAL_PORT = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset ASCII = Charset.forName("US-ASCII");

    public static class Logger {
        public void error(String message) {
            Log.e("CSwiperController", message);
        }
    }

    public final Logger logger = new Logger();
    public String btAddress;
    public BluetoothSocket socket;
    private String connectedAddress;
    private BufferedReader reader;
    private OutputStream writer;

    private synchronized void connect() throws IOException {
        // The socket is reused only when it was opened for the current btAddress. A changed
        // address closes it and connects anew.
        if (socket != null && btAddress.equals(connectedAddress)) {
            return;
        }
        disconnect();
        if (btAddress == null) {
            throw new IOException("no device");
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothSocket newSocket = adapter.getRemoteDevice(btAddress)
                .createRfcommSocketToServiceRecord(SERIAL_PORT);
        // Discovery is cancelled before connecting, because an ongoing scan slows a Bluetooth
        // connection.
        adapter.cancelDiscovery();
        newSocket.connect();
        reader = new BufferedReader(new InputStreamReader(newSocket.getInputStream(), ASCII));
        writer = newSocket.getOutputStream();
        connectedAddress = btAddress;
        // Assigned last, so a failed connect leaves socket null and the next call tries again.
        socket = newSocket;
    }

    private void send(String command) throws IOException {
        // Read once into a local so a disconnect on another thread cannot null it mid-write.
        // Locking the stream keeps a CANCEL line from interleaving with another command.
        OutputStream out = writer;
        if (out == null) {
            throw new IOException("not connected");
        }
        synchronized (out) {
            out.write((command + "\n").getBytes(ASCII));
            out.flush();
        }
    }

    private String receive(String prefix) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            throw new IOException("device closed");
        }
        // For example, "KSN:ABC" with prefix "KSN:" returns "ABC".
        if (line.startsWith(prefix)) {
            return line.substring(prefix.length());
        }
        // Checked before the general ERR case, so a cancel becomes a null result rather than an
        // error.
        if (line.equals("ERR:CANCELLED")) {
            return null;
        }
        if (line.startsWith("ERR:")) {
            throw new IllegalStateException(line.substring(4));
        }
        throw new IOException("bad answer: " + line);
    }

    public synchronized String getKsn() throws IOException {
        try {
            connect();
            send("KSN");
            return receive("KSN:");
        } catch (IOException e) {
            logger.error("ksn: " + e.getMessage());
            // Drops the link so the next call reconnects.
            disconnect();
            throw e;
        } catch (IllegalStateException e) {
            logger.error("ksn: " + e.getMessage());
            // A device error answer gives null, while I/O failures are rethrown.
            return null;
        }
    }

    /**
     * 等待刷卡
     *
     * @return pan, track2, track3, expiry, cardSn, icc55；取消时为null
     */
    public synchronized String[] readCard(String random) throws IOException {
        connect();
        send("SWIPE:" + random);
        // Unlike getKsn, device errors reach the caller as IllegalStateException, and I/O failures
        // leave the connection as it is.
        String card = receive("CARD:");
        if (card == null) {
            return null;
        }
        // Limit -1 keeps trailing empty fields: "A;B;;D;;" gives six fields, where a plain split
        // would give four.
        String[] fields = card.split(";", -1);
        if (fields.length != 6) {
            throw new IOException("bad card data");
        }
        return fields;
    }

    /** 取消正在等待的刷卡 */
    public void cancel() {
        try {
            send("CANCEL");
        } catch (IOException e) {
            logger.error("cancel: " + e.getMessage());
        }
    }

    /** 断开（不等待进行中的读，关闭连接使其结束） */
    public void disconnect() {
        BluetoothSocket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                logger.error("close: " + e.getMessage());
            }
        }
        // Cleared even when close fails, so the next exchange always reconnects.
        socket = null;
        reader = null;
        writer = null;
        connectedAddress = null;
    }
}

/*
 * Runs one TCP connection. The constructor opens the output stream, and start() spawns a reader
 * thread that runs run(). run() opens the input stream, flushes queued sends, then reads
 * length-prefixed packets until an I/O error or stop(). Each packet is parsed into a KdPacket and
 * handed to the subclass's onReceive. When the loop ends, the streams and socket are closed and
 * onDisconnect is called. send() writes on the caller's thread and reports repeated socket errors
 * to the state listener.
 */
package com.sydalix.unicorn.communicate.tcp;

import android.util.Log;

import com.sydalix.common.util.LogU;
import com.sydalix.unicorn.communicate.base.KdPacket;
import com.sydalix.unicorn.communicate.base.OnStateChangeListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class SocketTransceiver implements Runnable {
	/**
	 * socket 对象
	 */
	protected Socket socket = null;

	/**
	 * 输入流
	 */
	protected DataInputStream in = null;

	/**
	 * 输出流
	 */
	protected DataOutputStream out = null;
	/**
	 * 连接管理flag
	 */
	private boolean runFlag = false;
	/**
	 * 连接的IP地址
	 */
	protected InetAddress addr;

	/**
	 * Counts consecutive SocketExceptions in send(); any successful write resets it to 0.
	 */
	private int mSocketErrCount;

	private final int MAX_REV_SIZE = 10240;

	/**
	 * Largest accepted packet, header included: 100 * 1024 * 1024 = 104857600 bytes.
	 */
	private final int MAX_PACKET_SIZE = 100 * 1024 * 1024;

	/**
	 * Holds sends made while out is null; sendTempCommand drains it when run() starts.
	 */
	private Deque<TempCommand> tempCommands = new LinkedBlockingDeque<>();
	private OnStateChangeListener mOnStateChangeListener;


	/**
	 * @param socket
	 *            与设备连接的socket对象
	 * @throws IOException 
	 */
	public SocketTransceiver(Socket socket) throws IOException {
		this.socket = socket;
		addr = socket.getInetAddress();
		// Opened here, so a send right after start() does not find it missing.
		this.out = new DataOutputStream(socket.getOutputStream());
	}

	/**
	 * 获取设备IP地址
	 */
	public InetAddress getInetAddress() {
		return this.addr;
	}

    /**
	 * 当连接断开的时需要做的工作
	 * 
	 * @param address
	 *            连接断开连接的设备的IP地址
	 */
	public abstract void onDisconnect(InetAddress address);

	/**
	 * 当收到消息时要做的工作
	 * 
	 * @param address
	 *            发送消息的设备IP地址
	 * */
	public abstract void onReceive(InetAddress address,
			KdPacket packet);

	/**
	 * 启动连接
	 */
	public void start() {
		LogU.d("start ");
		runFlag = true;
		Thread t = new Thread(this, "socket-" + "unicorn");
		t.start();
	}

	/**
	 * 断开连接
	 */
	public void stop(){
		LogU.d("stop disConnect");
		LogU.d("stop 0000");
		runFlag = false;
		// Shutting down input makes the blocking read in run() return -1, which throws
		// EOFException and ends the read loop.
		try {
			if (socket != null)
				socket.shutdownInput();
			if (in != null)
				in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// run() also calls onDisconnect when its loop ends, so a stop() leads to two calls for the
		// same address.
		onDisconnect(addr);
	}

	/**
	 * 向设备发送消息
	 * @param bytes
	 *          要发送的数据
	 * */
	public boolean send(byte[] bytes,int size) {
		if (null != out) {
			try {
			    Log.d("lzh","send");
				out.write(bytes);
				out.flush();
				mSocketErrCount=0;
				return true;
			} catch (Exception e) {
			    Log.d("lzh","Exception");
				e.printStackTrace();
				// Only SocketExceptions count. Starting from 0, the first three failures raise the
				// count to 3, and the fourth and each later consecutive failure calls onError.
				if(e instanceof SocketException){
					if(mSocketErrCount<3){
						mSocketErrCount++;
					}else{
						if(mOnStateChangeListener!=null){
							mOnStateChangeListener.onError(e);
						}
					}
				}
				return false;
			}
		}
		else {
		    // After the connection has ended the bytes are queued, and false is returned.
		    TempCommand tcommand = new TempCommand(bytes,size);
		    tempCommands.add(tcommand);
		}
		return false;
	}

	/**
	 * Drains the queue in FIFO order through send(); runs on the reader thread before the first
	 * read.
	 */
	private void sendTempCommand(){
		if(tempCommands.size()>0){
			while (tempCommands.peek()!=null){
				TempCommand command = tempCommands.poll();
				send(command.getBytes(),command.getSize());
			}
		}
	}

	@Override
	public void run() {
		runFlag = true;

		try {
			/**
			 * 初始化输入输出流
			 */
			this.in = new DataInputStream(this.socket.getInputStream());
			sendTempCommand();
		} catch (IOException e1) {
			e1.printStackTrace();
			LogU.d("stop 222");
			runFlag = false;
		}

		// Holds the 8-byte header and is reused for every packet.
		byte[] buffer = new byte[8];
		int len = 0;

		while (runFlag) {
			len = 0;
			try {
				/**
				 * 先读取8byte的消息头数据，用来获取包的长度
				 */
				while (len < 8) {
					// read may return fewer bytes than asked, so this loop keeps reading until all
					// 8 header bytes are in.
					int readLen = in.read(buffer, len, 8 - len);

					if (readLen < 0) {
						throw new EOFException();
					}

					len += readLen;
				}

				/**
				 * 获取包的长度
				 */
				int packetLength = KdPacket.getPacketSize(buffer);

				// A length outside 8..MAX_PACKET_SIZE is skipped: no body is read, and the next 8
				// bytes of the stream are taken as a new header.
				if (packetLength > MAX_PACKET_SIZE || packetLength < 8) {
					continue;
				}

				// The buffer holds the whole packet, so the header is copied in first and the body
				// is read after it; for example, packetLength 20 reads 12 more bytes into offsets
				// 8..19.
				byte[] packetBuffer = new byte[packetLength];
				System.arraycopy(buffer, 0 , packetBuffer, 0, 8);

				len = 8;
				while (len < packetLength) {
					int readLen = in.read(packetBuffer, len, packetLength - len);

					if (readLen < 0) {
						throw new EOFException();
					}

					len += readLen;
				}

				ByteBuffer byteBuffer = ByteBuffer.wrap(packetBuffer);
				// Packet fields are parsed in the device's native byte order.
				byteBuffer.order(ByteOrder.nativeOrder());
				((Buffer) byteBuffer).position(0);
				KdPacket packet = KdPacket.parseFromData(byteBuffer);

				/**
				 * 解析出一整包数据，包括8个字节的包头
				 */
				onReceive(addr, packet);

				continue;
			} catch (IOException e) {
				LogU.d("stop 333");
				// Any IOException, including the EOFException from a -1 read, ends the loop.
				runFlag = false;
					e.printStackTrace();
			}

		}

		// The fields are nulled only if all three closes succeed; once out is null, send() queues
		// bytes instead of writing.
		try {
			if (in != null)
				in.close();
			out.close();
			socket.close();
			in = null;
			out = null;
			socket  = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		LogU.d(" onDisconnect ");


		onDisconnect(addr);
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		mOnStateChangeListener = listener;
	}
}

/*
 * Keeps at most one RFCOMM link to the speaker's serial port service, run by two daemon threads.
 * ConnectThread opens the socket and hands it to connected(), which starts a ConnectedThread that
 * reads until the link drops. Every state change goes through the synchronized setState, which
 * also posts the new state to the handler. Threads report back with themselves as a token, so a
 * cancelled or replaced thread cannot change the state of a newer connection.
 */
package com.zennolor.avc.diga.musicstreaming.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * @brief SPP(シリアルポートプロファイル)でリモコンコードを送るクライアント<br>
 * An RFCOMM connection to the speaker's serial port service. State changes are posted to the
 * handler as what=1, arg1=state (0 none, 1 connecting, 2 connected).
 */
public class BluetoothSppService {
	private static final String TAG = "BluetoothSppService";
	private static final boolean DEBUG = false;

	/** Serial Port Profile */
	private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final int MESSAGE_STATE_CHANGE = 1;

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	private final Handler mHandler;
	private int mState = STATE_NONE;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public BluetoothSppService(Context context, Handler handler) {
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state) {
		MyLog.d(DEBUG, TAG, "setState " + mState + " -> " + state);
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/**
	 * Drops any link and connects to the device's serial port in the background.
	 */
	public synchronized void connect(BluetoothDevice device) {
		// Cancelling closes the old sockets, so the old threads' blocked connect() or read()
		// throws and ends; their later lost() call is ignored because they are no longer the
		// current threads.
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		// The state is posted before the thread starts, and the thread's callbacks need this lock,
		// so the handler sees CONNECTING before any CONNECTED or NONE from the new attempt.
		setState(STATE_CONNECTING);
		mConnectThread.start();
	}

	/**
	 * Closes the link.
	 */
	public synchronized void stop() {
		cancelThreads();
		if (mState != STATE_NONE) {
			setState(STATE_NONE);
		}
	}

	/**
	 * Sends bytes over the link; ignored while not connected.
	 */
	public void write(byte[] bytes) {
		// The thread is taken under the lock but written to outside it, so a slow write does not
		// block connect, stop or the threads' callbacks.
		ConnectedThread connected;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			connected = mConnectedThread;
		}
		connected.write(bytes);
	}

	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/**
	 * An identity check against mConnectThread tells the live attempt from one that was cancelled
	 * while connect() was blocking.
	 */
	private synchronized void connected(ConnectThread from, BluetoothSocket socket) throws IOException {
		if (mConnectThread != from) {
			// stopped or replaced meanwhile
			socket.close();
			return;
		}
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
	}

	/**
	 * Only a current thread may reset the state. For example, after stop() has nulled both fields,
	 * the closing thread's lost() matches neither, so stop's single NONE stays the only one
	 * posted.
	 */
	private synchronized void lost(Thread from) {
		if (mConnectThread == from || mConnectedThread == from) {
			mConnectThread = null;
			mConnectedThread = null;
			setState(STATE_NONE);
		}
	}

	private static void closeQuietly(BluetoothSocket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			MyLog.d(DEBUG, TAG, "close failed: " + e);
		}
	}

	/**
	 * Opens the RFCOMM socket; connect() blocks until the peer answers or fails.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private volatile BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			super("SppConnect");
			setDaemon(true);
			mmDevice = device;
		}

		@Override
		public void run() {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				adapter.cancelDiscovery();
			}
			try {
				// The socket is stored in the volatile field before the blocking connect(), so
				// cancel() from another thread can close it and end the wait.
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(UUID_SPP);
				mmSocket.connect();
				connected(this, mmSocket);
			} catch (IOException e) {
				MyLog.d(DEBUG, TAG, "connect failed: " + e);
				closeQuietly(mmSocket);
				lost(this);
			}
		}

		void cancel() {
			closeQuietly(mmSocket);
		}
	}

	/**
	 * Holds the open link; reading from it notices when the speaker drops the link.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmIn;
		private final OutputStream mmOut;

		ConnectedThread(BluetoothSocket socket) throws IOException {
			super("SppConnected");
			setDaemon(true);
			mmSocket = socket;
			mmIn = socket.getInputStream();
			mmOut = socket.getOutputStream();
		}

		@Override
		public void run() {
			byte[] buffer = new byte[64];
			try {
				// read returns -1 at end of stream, or throws when cancel or the peer closes the
				// socket; either way the loop ends and the state is reset.
				while (mmIn.read(buffer) >= 0) {
					// the speaker sends nothing the app uses
				}
			} catch (IOException e) {
				MyLog.d(DEBUG, TAG, "link lost: " + e);
			}
			closeQuietly(mmSocket);
			lost(this);
		}

		void write(byte[] bytes) {
			try {
				mmOut.write(bytes);
				mmOut.flush();
			} catch (IOException e) {
				MyLog.d(DEBUG, TAG, "write failed: " + e);
			}
		}

		void cancel() {
			closeQuietly(mmSocket);
		}
	}
}

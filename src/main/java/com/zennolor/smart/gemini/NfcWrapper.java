package com.zennolor.smart.gemini;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaException;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.io.IOException;
import java.util.Arrays;

/**
 * NFC/FeliCaチップ経由でスピーカーのタグを読み書きする.
 * <p>
 * NFC phones receive the tag through foreground dispatch and talk to it as an NFC-F (FeliCa,
 * NFC Forum Type 3) tag: an address is a byte offset in the tag memory, 16 bytes a block, read
 * and written with the Read/Write Without Encryption commands on the NDEF services. Phones with
 * a FeliCa chip use the chip instead. Results go to the StatusListener: 0 tag found, 10 NFC
 * usable, 20 FeliCa usable, 21-22 FeliCa errors.
 */
public class NfcWrapper {
	private static final String TAG = "NfcWrapper";
	private static final boolean DEBUG = false;

	public static final int STATUS_TAG_DETECTED = 0;
	public static final int STATUS_NFC_AVAILABLE = 10;
	public static final int STATUS_NFC_DISABLED = 11;
	public static final int STATUS_NFC_NOT_SUPPORTED = 12;
	public static final int STATUS_FELICA_AVAILABLE = 20;
	public static final int STATUS_FELICA_NOT_AVAILABLE = 21;
	public static final int STATUS_FELICA_ERROR = 22;

	private static final String MIME_BT_OOB = "application/vnd.bluetooth.ep.oob";
	private static final int BLOCK_SIZE = 16;
	/** NDEF service codes of a Type 3 tag: read only / read-write */
	private static final int SERVICE_NDEF_READ = 0x000B;
	private static final int SERVICE_NDEF_WRITE = 0x0009;
	private static final byte CMD_READ = 0x06;
	private static final byte CMD_WRITE = 0x08;

	public interface StatusListener {
		void onStatusReceived(int status);
	}

	private static StatusListener sListener;
	private static volatile boolean sFelicaPolling = false;

	private final Activity mActivity;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDetecting = false;
	private Tag mTag;
	private NfcF mNfcF;

	public NfcWrapper(Activity activity) {
		mActivity = activity;
	}

	public static void setStatusListener(StatusListener listener) {
		sListener = listener;
	}

	/**
	 * @return true while FeliCa polling runs on the chip
	 */
	public static boolean isFelicaPollingInProgress() {
		return sFelicaPolling;
	}

	private void notifyStatus(final int status) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				StatusListener listener = sListener;
				if (listener != null) {
					listener.onStatusReceived(status);
				}
			}
		});
	}

	/**
	 * @param openSettings true: open the NFC settings when NFC is off
	 * @return 10 NFC usable, 11 NFC off, 12 no NFC
	 */
	public int checkNfcAvailability(boolean openSettings) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mActivity);
		if (adapter == null) {
			return STATUS_NFC_NOT_SUPPORTED;
		}
		if (!adapter.isEnabled()) {
			if (openSettings) {
				mActivity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
			}
			return STATUS_NFC_DISABLED;
		}
		return STATUS_NFC_AVAILABLE;
	}

	/**
	 * Opens the FeliCa chip; answers 20 when usable, 21/22 otherwise, on the main thread.
	 */
	public void checkFelicaAvailability() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				notifyStatus(openFelica());
			}
		}, "FelicaCheck").start();
	}

	private int openFelica() {
		try {
			Felica.open(mActivity).close();
			return STATUS_FELICA_AVAILABLE;
		} catch (FelicaException e) {
			MyLog.d(DEBUG, TAG, "FeliCa: " + e.getMessage());
			return e.getID() == FelicaException.ID_NOT_AVAILABLE ? STATUS_FELICA_NOT_AVAILABLE : STATUS_FELICA_ERROR;
		}
	}

	/**
	 * @param nfcMode true: take tags from NFC foreground dispatch; false: poll with the FeliCa chip
	 */
	public void startTagDetection(boolean nfcMode) {
		if (nfcMode) {
			mDetecting = true;
			return;
		}
		// Polling needs the chip; when it cannot be opened the attempt ends with its error.
		int status = openFelica();
		if (status != STATUS_FELICA_AVAILABLE) {
			notifyStatus(status);
		}
	}

	public void dispatchOnResume(Activity activity) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		if (adapter == null || !adapter.isEnabled()) {
			return;
		}
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
				Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			ndef.addDataType(MIME_BT_OOB);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			MyLog.d(DEBUG, TAG, e.toString());
		}
		IntentFilter[] filters = new IntentFilter[] { ndef, new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };
		String[][] techLists = new String[][] { new String[] { NfcF.class.getName() } };
		adapter.enableForegroundDispatch(activity, pendingIntent, filters, techLists);
	}

	public void dispatchOnPause(Activity activity) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		if (adapter == null) {
			return;
		}
		try {
			adapter.disableForegroundDispatch(activity);
		} catch (IllegalStateException e) {
			// the activity is no longer resumed; the system has ended the dispatch
			MyLog.d(DEBUG, TAG, e.toString());
		}
	}

	/**
	 * Takes the tag of an NFC intent while detection runs and reports status 0 for it.
	 */
	public void dispatchOnNewIntent(Intent intent) {
		if (!mDetecting || intent == null) {
			return;
		}
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		NfcF nfcF = tag != null ? NfcF.get(tag) : null;
		if (nfcF == null) {
			MyLog.d(DEBUG, TAG, "no FeliCa tag in " + intent);
			return;
		}
		disconnect();
		try {
			nfcF.connect();
		} catch (IOException e) {
			MyLog.d(DEBUG, TAG, "connect failed: " + e);
			return;
		}
		mTag = tag;
		mNfcF = nfcF;
		StatusListener listener = sListener;
		if (listener != null) {
			listener.onStatusReceived(STATUS_TAG_DETECTED);
		}
	}

	/**
	 * Releases the tag.
	 */
	public void disconnect() {
		if (mNfcF != null) {
			try {
				mNfcF.close();
			} catch (IOException e) {
				MyLog.d(DEBUG, TAG, "close failed: " + e);
			}
		}
		mNfcF = null;
		mTag = null;
	}

	/**
	 * Reads len bytes from the tag memory.
	 *
	 * @param addr  byte address, a multiple of 16
	 * @param len   bytes to read
	 * @param retry tries when the tag does not answer
	 */
	public byte[] transceiveReadCommand(int addr, int len, int retry)
			throws RfidStatusException, IOException, FelicaException {
		int blocks = (len + BLOCK_SIZE - 1) / BLOCK_SIZE;
		byte[] response = transceive(command(CMD_READ, SERVICE_NDEF_READ, addr / BLOCK_SIZE, blocks, null), retry);
		// [len][0x07][IDm x8][status1][status2][blocks][data]
		if (response.length < 13 + len) {
			throw new IOException("short read response: " + toHexString(response));
		}
		return Arrays.copyOfRange(response, 13, 13 + len);
	}

	/**
	 * Writes data (padded to whole blocks) into the tag memory.
	 */
	public void transmitWriteCommand(int addr, byte[] data, int retry)
			throws RfidStatusException, IOException, FelicaException {
		int blocks = (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
		transceive(command(CMD_WRITE, SERVICE_NDEF_WRITE, addr / BLOCK_SIZE, blocks, data), retry);
	}

	private byte[] command(byte code, int service, int block, int blocks, byte[] data) throws IOException, FelicaException {
		if (mTag == null) {
			if (sFelicaPolling) {
				throw new FelicaException(FelicaException.ID_UNUSABLE, FelicaException.TYPE_OPEN);
			}
			throw new IOException("no tag");
		}
		byte[] idm = mTag.getId();
		int elementSize = block + blocks - 1 > 0xFF ? 3 : 2;
		int dataSize = data != null ? blocks * BLOCK_SIZE : 0;
		byte[] cmd = new byte[2 + idm.length + 3 + 1 + blocks * elementSize + dataSize];
		int i = 0;
		cmd[i++] = (byte) cmd.length;
		cmd[i++] = code;
		System.arraycopy(idm, 0, cmd, i, idm.length);
		i += idm.length;
		cmd[i++] = 1;
		cmd[i++] = (byte) service;
		cmd[i++] = (byte) (service >> 8);
		cmd[i++] = (byte) blocks;
		for (int b = block; b < block + blocks; b++) {
			if (elementSize == 2) {
				cmd[i++] = (byte) 0x80;
				cmd[i++] = (byte) b;
			} else {
				cmd[i++] = 0x00;
				cmd[i++] = (byte) b;
				cmd[i++] = (byte) (b >> 8);
			}
		}
		if (data != null) {
			System.arraycopy(data, 0, cmd, i, data.length);
		}
		return cmd;
	}

	private byte[] transceive(byte[] cmd, int retry) throws RfidStatusException, IOException {
		NfcF nfcF = mNfcF;
		if (nfcF == null) {
			throw new IOException("no tag");
		}
		byte[] response = null;
		for (int tries = Math.max(1, retry); response == null; tries--) {
			try {
				response = nfcF.transceive(cmd);
			} catch (IOException e) {
				if (tries <= 1) {
					throw e;
				}
			}
		}
		// [len][code+1][IDm x8][status1][status2]...
		if (response.length < 12 || response[1] != cmd[1] + 1) {
			throw new IOException("bad response: " + toHexString(response));
		}
		if (response[10] != 0) {
			throw new RfidStatusException(((response[10] & 0xFF) << 8) | (response[11] & 0xFF));
		}
		return response;
	}

	public static String toHexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}

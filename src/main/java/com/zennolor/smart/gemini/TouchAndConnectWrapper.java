/*
 * Reads a Bluetooth device address from an NFC or FeliCa chip, then connects to, disconnects from
 * or pairs with that device through a bound BluetoothManagerService. The constructor picks the
 * chip mode, registers with NfcWrapper and starts the service bind. A supported-tag status leads
 * onTagDetected to read and check the chip and pull out the address. onMacDetected waits for the
 * service and writes a block back to the chip, then either starts a disconnect watch or walks
 * connectBluetooth through enabling, pairing and connecting; a service callback resumes each step,
 * and mBluetoothProcessingState tracks it. Outcomes end in doFinish, which clears the flow's state
 * and notifies the TouchWrapperListener, while release unbinds and drops all references.
 */
package com.zennolor.smart.gemini;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.felicanetworks.mfc.FelicaException;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.bluetooth.BluetoothInfoData;
import com.zennolor.avc.diga.musicstreaming.bluetooth.BluetoothManagerService;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as listener both with NfcWrapper, statically, and with the bound service, so their
 * callbacks drive the flow; the Timer tasks below run on their own threads and touch the same
 * fields as those callbacks.
 */
public class TouchAndConnectWrapper implements NfcWrapper.StatusListener, BluetoothManagerService.BluetoothManagerListener {
	// ログ用タグ名称
	private final static String TAG = TouchAndConnectWrapper.class.getSimpleName();
	private final static String LOG_TAG_NFC =  "NFC-Bluetooth" + "_" + "NFC";
	private final static String LOG_TAG_BLUETOOTH = "NFC-Bluetooth" + "_" + "Bluetooth";
	
	
    // TouchWrapperからのイベント受信用リスナ
    public interface TouchWrapperListener {

    	// Bluetooth接続完了
        public void onFinishConnect(boolean result);
        
        // スキャン結果
        // 0 : 対応Tag発見
        // 20 : FeliCa利用可能
        // その他 : エラー
        public void onStatusReceived(int status);
        
        // 終了
        public void doFinish();
    }
    
    // 定数
    private final static String SCHEME_PANA_POSTER_1 = "panasonic.jp/pss/avc/audio/?ac=00";
    private final static String SCHEME_PANA_POSTER_2 = "panasonic.jp/pss/avc/audio/?ac=01";
    private final static String AVC_CATEGORY_ID_STRING_1 = "SC-0001";
    private final static String AVC_CATEGORY_ID_STRING_2 = "SC-0002";
    private final static String AVC_CATEGORY_ID_STRING_3 = "SC-0003";
    private final static byte AVC_TYPE_1 = 0x0C;
    private final static byte AVC_TYPE_2 = 0x0D;
    private final static byte[] RECORD_TYPE_BTSSP =
	    		                { 97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 47, 118, 110, 100, 46, 98,
	                                108, 117, 101, 116, 111, 111, 116, 104, 46, 101, 112, 46, 111, 111, 98 }; //application/vnd.bluetooth.ep.oob
    
    /**
     * A BT SSP tag keeps its address reversed at offset 5 of the block at 0x30; any other accepted
     * tag keeps it in the first six bytes of the block at MAC_ADDR.
     */
    private final static int MAC_ADDR_BTSSP = 0x30;
    private final static int MAC_ADDR_BTSSP_OFFSET = 5;
    private final static int HEAD_ADDR         = 0x00;
    private final static int BLOCK1_ADDR       = 0x10;
    private final static int TIME_ADDR         = 0x4000;
    private final static int MAC_ADDR          = 0xB0;
    /**
     * Offsets inside the 0x40 bytes isGemini reads: the type byte sits at 0x30 and a 20-character
     * ID window starts at 0x10.
     */
    private final static int AVC_CHECK_TYPE_OFFS       = 0x30;
    private final static int AVC_CHECK_CONNECT_ID_OFFS = 0x10;
    private final static int AVC_CONNECT_ID_SIZE       = 20;
    private final static int MAC_SIZE          = 0x10;
    private final static int BEFORE_MAC_SIZE   = 0x06;
    /**
     * Reads here go in 16-byte blocks; onTagDetected also uses this size to turn the head's block
     * number into a byte address.
     */
    private final static int BLOCK_SIZE        = 16;
    /**
     * Pairing is abandoned once this much time has passed since mPairingStartTime; see
     * isOverPairingTimeout.
     */
    private final static int BT_PAIRING_TIMEOUT = 10 * 1000; // msec
    
    // 変数
    private int mNfcMode;
    /**
     * Which step of the Bluetooth flow is awaiting a callback; each BluetoothManagerListener
     * callback checks it and either drops the report or ends the flow on a mismatch.
     */
    private BluetoothProcessingState mBluetoothProcessingState; 
    private NfcWrapper mNfcWrapper;
    private BluetoothManagerService mBluetoothManagerService;
    private Activity mParentActivity;
    private TouchWrapperListener mWrapperListener;
    /**
     * Address of the device being handled, as "XX:XX:XX:XX:XX:XX"; null outside a flow.
     */
    private String mMacAddress;
    private Toast mToast;
    /**
     * Last text passed to showToast; a repeat of it is not shown, and while it is null nothing is
     * shown at all.
     */
    private String mPrevMessage;
    /**
     * Each timer field is non-null only while its task is pending, which also keeps a second timer
     * of the same kind from starting.
     */
    private Timer mBluetoothServiceWait;
    private Timer mBluetoothDisconnectTimer;
    private Timer mPairingRetryTimer;
    private BluetoothConnection mBluetoothConnection;
    /**
     * Time in ms when the first pairing attempt of a flow started; 0 means pairing has not
     * started.
     */
    private long mPairingStartTime;
    /**
     * Self reference that the inner BluetoothConnection uses to add and remove this object as the
     * service listener.
     */
    private TouchAndConnectWrapper mThis;
    
	// Logcat出力 テストコード
	private int count;
	/**
	 * One 16-byte block, which writeTimeWithTunnelMode writes at TIME_ADDR.
	 */
	private static byte[] TUNNEL_MODE_WRITE_DATA = {(byte) 0x01,(byte) 0x02,(byte) 0x03,(byte) 0x04,
												(byte) 0x05,(byte) 0x06,(byte) 0x07,(byte) 0x08,
												(byte) 0x09,(byte) 0x10,(byte) 0x11,(byte) 0x12,
												(byte) 0x13,(byte) 0x14,(byte) 0x15,(byte) 0x16};
	
    /**
     * コンストラクタ : NFCモードであればタグ検知を開始する
     * 
     * @param context
     *            コンテキスト
     */
    public TouchAndConnectWrapper(Activity context) {
    	// The status listener is registered before checkHard so that reports from the hardware
    	// check reach onStatusReceived; the bind is asynchronous, so mBluetoothManagerService
    	// stays null until onServiceConnected runs.
    	START();
    	// 変数初期化
    	mNfcMode = 0;
    	count = 0;
        mBluetoothProcessingState = BluetoothProcessingState.NONE; 
        mPrevMessage = "";
        mBluetoothConnection = null;
        mMacAddress = null;
        mToast = null;
        mPairingStartTime = 0;
    	mParentActivity = context;
    	// The activity becomes the listener when it implements TouchWrapperListener; setListener
    	// can replace it later.
    	if (context instanceof TouchWrapperListener) {
    		mWrapperListener = (TouchWrapperListener) context;
    	}
    	mThis = this;

    	// NFC/Felicaチップの検知リスナに自分自身を登録
    	mNfcWrapper = new NfcWrapper(mParentActivity);
    	NfcWrapper.setStatusListener(this);
    	mNfcMode = 0;
    	
    	// NFC/Felica対応チェック
    	checkHard();
	
    	// Bluetoothサービスとのバインド
    	doBindBluetoothService();
    	
		// Only NFC mode starts detection here; FeliCa mode is set later by onStatusReceived and
		// needs its own startTagDetection call.
		if (mNfcMode == 1) {
			startTagDetection(); // NFCモードならタグ検知を開始
		}
		END();
    }
    
    /**
     * 画面表示時動作
     */
    public void foregroundStart() {
    	START();
    	mPrevMessage = "";
    	// NfcWrapper holds a single static listener, so this reclaims it in case another instance
    	// registered in the meantime.
    	NfcWrapper.setStatusListener(this);
    	if (mNfcWrapper != null && mParentActivity != null) {
    		// Feilca/NFCのForegroundを開始
    		mNfcWrapper.dispatchOnResume(mParentActivity);
    	}
    	else {
    		END();
    		doFinish();
    		return;
    	}

    	if (mNfcMode == 1) {
    		// In NFC mode the activity's current intent is handed to NfcWrapper when it has an
    		// action, so an intent that arrived before this resume is still processed.
    		Intent intent = mParentActivity.getIntent();
    		if (intent.getAction() != null) {
    			mNfcWrapper.dispatchOnNewIntent(intent);
    		}
    	}
    	END();
    	    	
    }
    
    /**
     * 画面非表示時動作
     */
    public void foregroundStop() {
    	START();
    	if (mNfcWrapper == null) {
    		END();
    		doFinish();
    		return;
    	}
    	// Feilca/NFCのForegroundを終了
    	mNfcWrapper.dispatchOnPause(mParentActivity);
    	END();
    }
    
    /**
    * 登録したイベントリスナに対して通知する
    */
    public void doFinish() {
    	START();
    	// 状態初期化
        mBluetoothProcessingState = BluetoothProcessingState.NONE; 
        mPairingStartTime = 0;
        mMacAddress = null;
        // A null here makes showToast show nothing until foregroundStart sets the field again.
        mPrevMessage = null;
        mToast = null;
    	if (mWrapperListener != null) {
            mWrapperListener.doFinish();
    	}
    	END();
    }
   
    /**
     * Bluetoothサービスとのunbind
     */
    public void release() {
    	START();

    	// Bluetoothサービスとのunbind
    	doUnbindBluetoothService();
    	
    	// Felica自動切断抑止解除
    	nfcDisconnect();

    	MyLog.d(isDebugI(), LOG_TAG_BLUETOOTH, "Felica disconect End");
    	
    	// 変数クリア
    	mBluetoothProcessingState = BluetoothProcessingState.NONE; 
        mPairingStartTime = 0;
    	mMacAddress = null;
        mPrevMessage = null;
    	mToast = null;
    	mThis = null;
    	// After this, the null checks on mNfcWrapper and mParentActivity make most entry points
    	// return at once.
    	mNfcWrapper = null;
    	mWrapperListener = null;
    	mParentActivity = null;
    	
    	END();
    }
    
    /**
     * Bluetooth Serviceをbind
     */
	private void doBindBluetoothService() {
		START();
		
		//Bluetooth Serviceの起動と接続
		if (mBluetoothConnection == null && mParentActivity != null) {
			Intent intent = new Intent(mParentActivity, BluetoothManagerService.class);
			mBluetoothConnection = new BluetoothConnection();
			mParentActivity.getApplication().bindService(intent, mBluetoothConnection, Context.BIND_AUTO_CREATE);
		}
		else {
	    	END();
	    	doFinish();
	    	return;
		}
		END();
	}

	/**
	 * Bluetooth Serviceをunbind
	 */
	private void doUnbindBluetoothService() {
		START();
		
		// Serviceが接続されていなければ終了
		if (mBluetoothConnection == null) {
			END();
			return;
		}

		// Service終了
		mBluetoothConnection.closeService();
		
		// 開放
		if (mParentActivity != null) {
			mParentActivity.getApplication().unbindService(mBluetoothConnection);
		}
		mBluetoothConnection = null;
		END();
	}

	//================================================================================
	// BluetoothManagerListener interface
	/**
	 *  BT ON/OFF結果を受信
	 */
	@Override
	public void onEnableStateChanged(boolean result) {
		START();
		MyLog.d(isDebugI(), LOG_TAG_BLUETOOTH, "### " + Thread.currentThread().getStackTrace()[2].getMethodName() + " result = " + result);
		
		// 現在BT ON/OFF動作中でなければ終了
		if (mBluetoothProcessingState != BluetoothProcessingState.ENABLING) {
			END();
			doFinish();
			return;
		}
		
		if (result) {
			// Bluetooth is on now, so connectBluetooth moves on to pairing or connecting.
			connectBluetooth();
		}
		else {
			showToast(R.string.bt_setup_failed, true);
			doFinish();
		}
		END();
	}

	/**
	 * ペアリング結果を受信処理
	 */
	@Override
	public void onBondStateChanged(boolean result, BluetoothDevice device) {
		START();
		if (device == null) {
			END();
			return;
		}
		MyLog.d(isDebugI(), LOG_TAG_BLUETOOTH, "### " + Thread.currentThread().getStackTrace()[2].getMethodName() + " result = " + result + " device = " + device.getAddress());
		
		// 現在ペアリング動作中でなければ終了
    	if (mBluetoothProcessingState != BluetoothProcessingState.PAIRING || device.getAddress() == null || !device.getAddress().equals(mMacAddress)) {
    		END();
    		return;
    	}
		
		// Cancels the pairing toast so the next message can appear at once.
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		// ペアリング成功
		if (result) {
			mPairingStartTime = 0;
			connectBluetooth();
		}
		else if (isOverPairingTimeout(mPairingStartTime)) {
			mPairingStartTime = 0;
			showToast(R.string.bt_pairing_failed, true);
			doFinish();
			END();
			return;
		}
		else {
			// タイムアウト前ならペアリングを再試行
			setPairingRetryTimer();
		}
		
		END();
	}

	/**
	 * Bluetooth 接続結果受信
	 */
	@Override
	public void onFinishConnect(boolean result) {
		START();
		MyLog.d(isDebugI(), LOG_TAG_BLUETOOTH, "###  A2DP Finsh " + Thread.currentThread().getStackTrace()[2].getMethodName() + " result = " + result);
    	
		// リスナにイベント通知
        if (mWrapperListener != null) {
            mWrapperListener.onFinishConnect(result);
        }
		
        // 現在動作中でなければ終了
    	if (mBluetoothProcessingState != BluetoothProcessingState.CONNECTING) {
        	doFinish();
    		END();
    		return;
    	}

    	// 接続結果を通知
		if (result) {
			showToast(R.string.bt_connected, true);
		}
		else {
			showToast(R.string.bt_connection_failed, true);
		}
		doFinish();
		END();
	}
	
	@Override
	public void onFinishConnectSpp(boolean result) {
		// 未使用
	}

	@Override
	public void onGetStateA2dp(BluetoothInfoData[] data, String address, String deviceName) {
		// 未使用
	}

	@Override
	public void onGetStateSpp(int recvState) {
		// 未使用
	}

	//================================================================================
	// NfcWrapper.StatusListener interface
	/**
	 *  NFCチップの状態変化を受信
	 */
	@Override
	public void onStatusReceived(int status) {
		START();
		MESSAGE(Integer.toHexString(status));
		
		// リスナにイベント通知
		if (mWrapperListener != null) {
			mWrapperListener.onStatusReceived(status);
		}
		// Status values follow TouchWrapperListener: 0 is a supported tag, 20 means FeliCa can be
		// used, and any other value ends the flow.
		switch (status) {
		case 0: {
			MyLog.i(isDebugI(), LOG_TAG_NFC, "Detected tag!!");
			showToast(R.string.nfc_connecting, true);
            onTagDetected();
			break;
		}
		case 20: {
			showToast("FeliCa use OK", false);
			// Only switches to FeliCa mode; detection starts when startTagDetection is called.
			mNfcMode = 2;
			break;
		}
		default:{
			showToast(R.string.please_nfc_on, true);
			doFinish();
			break;
		}
		}
		END();
	}

	/**
	 *  Tunnelモード用データをNFCに書き込む
	 */
	private void writeTimeWithTunnelMode() {
		if (mNfcWrapper == null) {
			return;
		}
		// Every failure is caught here, so the caller goes on with the Bluetooth step whether or
		// not the write worked.
		try {
			mNfcWrapper.transmitWriteCommand(TIME_ADDR, TUNNEL_MODE_WRITE_DATA,0x05);
		} catch (RfidStatusException e) {
			handleRfidStatusException(e);
		} catch (IOException e) {
			handleIOException(e);
		} catch (FelicaException e) {
			handleFelicaException(e);
		} catch (Exception e) {
			e.printStackTrace();
			handleException(e);
		}
	}
	
	/**
	 *  GEMINIかどうかのチェック
	 */
	private boolean isGemini(int addr) throws Exception {
		if (mNfcWrapper == null) {
			return false;
		}

		// 4ブロック読み込み
		byte[] data = mNfcWrapper.transceiveReadCommand(addr, 0x40, 0x04);
		// data[0x30] must be 0x0C or 0x0D; the ID is the 20 characters at indexes 0x10 to 0x23 of
		// the decoded text, and it passes if it contains any of the three category strings.
		byte tmpAvcType = data[AVC_CHECK_TYPE_OFFS];
		String strAvcConnectID = new String(data).subSequence(AVC_CHECK_CONNECT_ID_OFFS,AVC_CHECK_CONNECT_ID_OFFS+AVC_CONNECT_ID_SIZE).toString();
		boolean result = true;

		if (tmpAvcType != AVC_TYPE_1 && tmpAvcType != AVC_TYPE_2) {
			result = false;
			// The caller shows the same text right after this, and showToast drops that repeat.
			showToast(R.string.not_compatible_product, true);
			MyLog.d(isDebugI(), LOG_TAG_NFC, "err = Type");
		}
		else if (strAvcConnectID.matches(".*" + AVC_CATEGORY_ID_STRING_1 +".*") || strAvcConnectID.matches(".*" + AVC_CATEGORY_ID_STRING_2 +".*")|| strAvcConnectID.matches(".*" + AVC_CATEGORY_ID_STRING_3 + ".*")) {
			result = true;
		}
		else {
			result = false;
			showToast(R.string.not_compatible_product, true);
			MyLog.d(isDebugI(), LOG_TAG_NFC, "err = AVC_CATEGORY ID");
			
		}
		MyLog.d(isDebugI(), LOG_TAG_NFC, "-------------------------Check End : " + result);
		return result;
		
	}
	
	/**
	 *  パナソニックのスキームを含むかどうかのチェック
	 */
	private boolean isPanaScheme(byte[] data) {
		// Decodes with the platform default charset and accepts the data when either scheme string
		// occurs anywhere in it.
		String str = new String(data);
		int lastPosition1  = 0;
		int lastPosition2  = 0;
		
		lastPosition1 = str.indexOf(SCHEME_PANA_POSTER_1);
		lastPosition2 = str.indexOf(SCHEME_PANA_POSTER_2);
		
		if (lastPosition1 == -1 && lastPosition2 == -1) {
			return false;
		}

		return true;
	}
	
	/**
	 * Blutooth SSPかどうかのチェック
	 */
	private boolean isBtsspTag(byte[] btsspData) {
		String byteData = new String(btsspData);
		int lastPosition = 0;

		// ENCODINGチェック
		lastPosition = byteData.indexOf(new String(RECORD_TYPE_BTSSP));

		return lastPosition != -1;
	}
	
	/**
	 * 利用可能なハードがあるかチェック
	 */
	private void checkHard() {
		if (mNfcWrapper == null) {
			return;
		}
		
		// NFCハードが存在するかチェック
		final int status = mNfcWrapper.checkNfcAvailability(false);
		// Status 10 means NFC hardware is present and selects NFC mode; otherwise the FeliCa check
		// runs, and FeliCa mode is set only when onStatusReceived later gets 20.
		switch(status) {
		
		// NFCハードが存在する場合
		case 10:
			mNfcMode = 1;
			showToast("NFC use OK", false);
			break;
		
		// それ以外はFelicaハードをチェック
		default:
			mNfcWrapper.checkFelicaAvailability();
			break;
		}
	}

	/**
	 *  NFCチップが認識された場合の処理
	 */
	private void onTagDetected() {
		START();
	    if (mNfcWrapper == null) {
	    	doFinish();
	        END();
	        return;
	    }
	    
		String macAddress;
		try {
			// Reads the head block and the three blocks from 0x10, 48 bytes in all; the latter are
			// checked both for a BT SSP record and for the scheme strings.
			byte[] headData = mNfcWrapper.transceiveReadCommand(HEAD_ADDR,BLOCK_SIZE,0x04);
			byte[] btsspData = mNfcWrapper.transceiveReadCommand(BLOCK1_ADDR,BLOCK_SIZE*3,0x04);
			boolean isBtssp = isBtsspTag(btsspData);

			// A tag must carry one of the two forms to go on; a BT SSP tag has its address read
			// differently below.
			if (!isBtssp && !isPanaScheme(btsspData)) {
            	nfcDisconnect();
        		showToast(R.string.not_compatible_product, true);
	    		doFinish();
	            END();
	            return;
			}
			
			// Head bytes 3 and 4 form a big-endian block number; one is added and the sum times 16
			// is the byte address isGemini checks. Example: 0x00 and 0x03 give (3 + 1) * 16 =
			// 0x40.
			if (!isGemini((((headData[3] << 8) + (headData[4] & 0xFF)) + 1) * BLOCK_SIZE)) {
            	nfcDisconnect();
        		showToast(R.string.not_compatible_product, true);
	    		doFinish();
	            END();
	            return;
			}

			if (isBtssp) {
				byte[] macData = mNfcWrapper.transceiveReadCommand(MAC_ADDR_BTSSP, BLOCK_SIZE, 0x04);
				byte[] mData = new byte[6];
				int j = 0;
				// MACアドレスは逆順に格納されている
		    	for(int i = 0; i < 6;) {
		    		mData[5 - i++] = macData[MAC_ADDR_BTSSP_OFFSET + j++];
		    	}
				MyLog.d(isDebugI(), LOG_TAG_NFC, NfcWrapper.toHexString(mData));
				macAddress = changeByteToMacString(mData);

			}
			else {
				// changeByteToMacString uses only the first six of the 16 bytes read.
				byte[] macData = mNfcWrapper.transceiveReadCommand(MAC_ADDR, BLOCK_SIZE, 0x04);
				MyLog.d(isDebugI(), LOG_TAG_NFC, NfcWrapper.toHexString(macData));
				macAddress = changeByteToMacString(macData);
			}

			// This is null only when the read returned fewer than six bytes.
			if (macAddress == null) {
            	nfcDisconnect();
				doFinish();
				END();
				return;
			}
			
			showToast("MAC Address<" + macAddress + ">", false);

			// Mac Address正常に取得できた場合
			mMacAddress = macAddress;
			onMacDetected();
			
		} catch (RfidStatusException e) {
			handleRfidStatusException(e);
        	nfcDisconnect();
    		showToast(R.string.nfc_connection_1, true);
    		doFinish();
		} catch (IOException e) {
			handleIOException(e);
        	nfcDisconnect();
    		showToast(R.string.nfc_connection_2, true);
    		doFinish();
		} catch (FelicaException e) {
			handleFelicaException(e);
        	nfcDisconnect();
    		showToast(R.string.nfc_connection_3, true);
    		doFinish();
		} catch (Exception e) {
			e.printStackTrace();
			handleException(e);
        	nfcDisconnect();
    		showToast(R.string.nfc_connection_4, true);
    		doFinish();
		}
		END();
	}
	
    /**
     * Mac Address取得(Androidアプリ内で呼び出し用)
     */
	public void onMacDetected(String macAddress) {
		if (macAddress != null) {
			mMacAddress = macAddress;
			onMacDetected();
		}else {
			doFinish();
		}
	}
	
    /**
     * Mac Address取得
     */
	private void onMacDetected() {
    	// ポーリングして，Bluetoothサービス起動まで待つ
    	connectPollingBluetoothService(new Runnable() {
            public void run() {
            	onMacDetectedBody();
            }
    	});
	}
					
	/**
	*  NFCチップからのデータとMacが取得された場合の処理
	*/
	private void onMacDetectedBody() {
		START();
		if (mBluetoothManagerService == null) {
        	doFinish();
            END();
            return;
		}

		// 接続確認
		boolean connect = mBluetoothManagerService.isConnectedA2dp(mMacAddress);
		MyLog.d(isDebugI(), LOG_TAG_BLUETOOTH, "Now connect = " + connect);
		
		// NFCモードなしでかつ接続中の場合，接続完了のメッセージを表示して終了
		if (mNfcMode == 0 && connect) {
			showToast(R.string.bt_connected, true);
        	doFinish();
            END();
            return;
		}
		
		// Tunnelモードのデータを書き込む
		MyLog.d(isDebugI(), LOG_TAG_BLUETOOTH, "WriteTunnelMode");
		writeTimeWithTunnelMode();
		
		if (connect) {
			// 接続中ならBluetooth disconnect
			disconnectBluetooth();
		}
		else if (mBluetoothManagerService.isConnectedA2dp(mMacAddress)) {
			showToast(R.string.bt_connected, true);
			doFinish();
		}
		else {
			// 未接続ならMacAddressからBluetooth connect(or pairing)
			MyLog.d(isDebugI(), LOG_TAG_BLUETOOTH, "MAC Bluetooth Connect!!");
			connectBluetooth();
		}
		END();
	}
	
	/**
	 * Bluetoothサービスがバインドされるまでポーリングする
	 */
	private void connectPollingBluetoothService(final Runnable method) {
        // new Handler() needs a Looper on the current thread, so one is prepared when it is
        // missing.
        if(null == Looper.myLooper()){
            Looper.prepare();
        }
        final Handler handler = new Handler();

		// 既に接続済みなら即実行
        if (mBluetoothManagerService != null) {
    		handler.post(method);
            return;
    	}
    	if (mBluetoothServiceWait != null) {
    		handler.post(method);
            return;
    	}

        // 未接続なら接続確認するまでループ
    	mBluetoothServiceWait = new Timer();
        mBluetoothServiceWait.schedule(new TimerTask(){
        	int i = 0;
            @Override
            public void run() {
            	if (mBluetoothManagerService != null || i > 100) {
            		mBluetoothServiceWait.cancel();
               		mBluetoothServiceWait = null;
               		onConnectBluetoothService();
            		handler.post(method);
            	}
            	i++;
            }
        },0,10);
	}
	
	/**
	 * Bluetoothサービス接続後の処理
	 */
	private void onConnectBluetoothService() {
		START();
		// When the service is bound, onMacDetected polls again, finds it and posts the body
		// directly; when the wait timed out, the flow ends.
		if (mBluetoothManagerService != null) {
			onMacDetected();
		}
		else {
			doFinish();
		}
		END();
	}
	
	// Bluetooth 接続
	protected void connectBluetooth() {
		START();
		
		// 接続情報なければ終了
		if (mMacAddress == null || mBluetoothManagerService == null) {
			END();
			return;
		}
		
		if (!mBluetoothManagerService.isEnabledBluetooth()) {
			// Bluetoothオフなのでオンにして処理継続
			mBluetoothProcessingState = BluetoothProcessingState.ENABLING;
			MyLog.d(isDebugI(), LOG_TAG_BLUETOOTH, "Bluetooth Enable");
			mBluetoothManagerService.enableBluetooth();
		}
		else if (!mBluetoothManagerService.hasBondedDevice(mMacAddress)) {
			// ペアリングされていないのでペアリング処理実行
			// 100msごとのポーリングを行うが、一定時間内にペアリング成功報告
			// なければペアリング失敗で終了
			mBluetoothProcessingState = BluetoothProcessingState.PAIRING;
			showToast(R.string.bt_pairing, true);
			MyLog.d(isDebugI(), LOG_TAG_BLUETOOTH, "Pairing Start");
			if (mPairingStartTime == 0) {
				// ペアリング開始時刻は初回のみ代入
				mPairingStartTime = System.currentTimeMillis();
			}
			
			// ペアリング処理
			if (!mBluetoothManagerService.createBondDevice(mMacAddress)) {
				setPairingRetryTimer();
			}
		}
		else {
			// A2DP接続がなければ接続処理開始
			mPairingStartTime = 0;
			// A bonded device that is not reported as disconnected is not connected again; the
			// flow ends as a failed connection.
			if (!mBluetoothManagerService.isDisconnectedA2dp(mMacAddress)) {
	    		mBluetoothProcessingState = BluetoothProcessingState.NONE;
				showToast(R.string.bt_connection_failed, true);
				doFinish();
			}
			else {
				showToast(R.string.bt_connecting, true);
				mBluetoothProcessingState = BluetoothProcessingState.CONNECTING;
				MyLog.d(isDebugI(), LOG_TAG_BLUETOOTH, "Connect A2DP");
				// ペアリング済みなので接続開始
				mBluetoothManagerService.connect(mMacAddress);
			}
		}

		END();
	}
	
	private void setPairingRetryTimer() {
		// Only one retry timer exists at a time; a call made while one is pending does nothing.
		if (mPairingRetryTimer != null) {
			return;
		}
		mPairingRetryTimer = new Timer();
		// The task cancels its timer on the first run, so each timer yields a single run, at once
		// and on the timer's thread.
		mPairingRetryTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				if (isOverPairingTimeout(mPairingStartTime)) {
					showToast(R.string.bt_pairing_failed, true);
					mPairingRetryTimer.cancel();
					mPairingRetryTimer = null;
					doFinish();
				}
				else {
					mPairingRetryTimer.cancel();
					mPairingRetryTimer = null;
					connectBluetooth();
				}
			}
		},0,100);
	}
	

	protected void disconnectBluetooth() {
		// disconnect is requested on every call, but only the first call starts the watch timer.
		mBluetoothManagerService.disconnect(mMacAddress);
		if (mBluetoothDisconnectTimer != null) {
			END();
			return;
		}
		showToast(R.string.bt_disconnecting, true);
		mBluetoothDisconnectTimer = new Timer();
		mBluetoothDisconnectTimer.schedule(new TimerTask() {
			// The countdown starts at 3000 ms and drops 500 ms per tick. Seeing the disconnect for
			// the first time resets it to 3000. The result is decided on the seventh tick after
			// the start or after that reset (about 3 s). When the service is null, the watch ends
			// at once as a failure.
			private int mmRetrytime = 3000;
			private boolean mmDisconnected = false;
			@Override
			public void run() {
				if (mBluetoothManagerService == null) {
					showToast(R.string.bt_disconnection_failed, true);
					mBluetoothDisconnectTimer.cancel();
					mBluetoothDisconnectTimer = null;
					doFinish();
				}
				else {
					if (mBluetoothManagerService.isDisconnectedA2dp(mMacAddress)) {
						if (!mmDisconnected) {
							// 切断成功
							mmRetrytime = 3000;
						}
						mmDisconnected = true;
					}

					if (mmRetrytime <= 0) {
						// Success also needs the device to still be disconnected at the final
						// tick.
						if (mmDisconnected && mBluetoothManagerService.isDisconnectedA2dp(mMacAddress)) {
							showToast(R.string.bt_disconnected, true);
						}
						else {
							showToast(R.string.bt_disconnection_failed, true);
						}
						mBluetoothDisconnectTimer.cancel();
						mBluetoothDisconnectTimer = null;
						doFinish();
						END();
						return;
					}
					
					mmRetrytime -= 500;
				}
			}
		}, 0, 500);
	}
	
	// NFC/FelicaチップのForeground開始処理
	public void startTagDetection() {
		START();
		
		// Without a wrapper the mode is forced to 0, which takes the error branch.
		if(mNfcWrapper == null) {
			mNfcMode = 0;
		}
		
		MESSAGE(Integer.toHexString(mNfcMode));
		
		// NFC mode passes true to NfcWrapper.startTagDetection and FeliCa mode passes false.
		switch(mNfcMode){
		case 1:
			showToast("Tag detection start (NFC)", false);
			mNfcWrapper.startTagDetection(true);
			break;
		case 2:
			showToast("Tag detection start (FeliCa)", false);
			mNfcWrapper.startTagDetection(false);
			break;
		default:
			showToast("Tag detection error", false);
			doFinish();
			return;
		}
		END();

	}
	
	/**
	 * タグ検知のコネクションを明示的に解除
	 */
	private void nfcDisconnect() {
		if (mNfcWrapper != null) {
			// Skipped in mode 0, where no detection was started.
			if (mNfcMode != 0) {
				START();
	        	mNfcWrapper.disconnect();
	        	END();
			}
		}
	}

	public BluetoothDevice getConnectedBluetoothDevice() {
		if (mBluetoothManagerService == null) {
			return null;
		}
		// Returns null unless the service is bound and the stored address is not reported as
		// disconnected; otherwise it returns the service's connected A2DP device.
		if (mBluetoothManagerService.isDisconnectedA2dp(getMacAddress())) {
			return null;
		}
		return mBluetoothManagerService.getConnectedDeviceA2dp();
	}
	
	public String getMacAddress() {
		return mMacAddress;
	}
	
	public boolean isModeFelica() {
		return (mNfcMode == 2);
	}
	 
	public void setListener(TouchWrapperListener listener) {
		mWrapperListener = listener;
	}

	public boolean isEqualListener(TouchWrapperListener listener) {
		// Compares with equals; a null argument or no listener set gives false.
		if (mWrapperListener != null && mWrapperListener.equals(listener)) {
			return true;
		}
		return false;
	}
	
	/**
     * 画面上にトースト表示するためのヘルパーメソッド
     * 
     * @param msg
     *            表示させる文字列
     */
    private void showToast(final String msg, final boolean release) {
    	// 終了処理中は表示しない
    	if (mParentActivity == null || mParentActivity.isFinishing()){
    		return;
    	}else{
	    	// 直前のメッセージと比べ重複してたら無視
		    if (mPrevMessage != null && !mPrevMessage.equals(msg)) {
		    		// Only a message that differs from the last one, while mPrevMessage is
		    		// non-null, is recorded and posted. Messages with release false would need
		    		// isDebugTD, which returns false, so they never show, but they still become
		    		// the last message.
		    		mPrevMessage = msg;
		    		// kept here: a result reported from a timer thread releases the wrapper (mParentActivity null) before this runs
		    		final Activity parent = mParentActivity;
		    		 parent.runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
					        	MyLog.d(isDebugD(), TAG, "showToast: msg="+msg);
					            if (!parent.isFinishing()) {
					                if (msg != null && (release || isDebugTD())) {
					                    if (mToast != null) {
					                        // An existing toast is cancelled before the new one
					                        // when it has no view or its window is visible.
					                        if (mToast.getView() == null || mToast.getView().getWindowVisibility() == View.VISIBLE) {
					                            mToast.cancel();
					                            mToast = null;
					                        }
					                    }
					                    mToast = Toast.makeText(parent, msg, Toast.LENGTH_SHORT);
					                    mToast.show();
					                }
					            }
					        }
		    		});
	        }
		    else {
		    	MyLog.d(isDebugD(), TAG, "showToast(Hide): " + msg);
		    }
    	}
    }
    
    /**
     * Returns early because resolving the resource needs the activity.
     */
    private void showToast(final int rec, final boolean release) {
    	if (mParentActivity == null || mParentActivity.isFinishing()) {
    		return;
    	}
    	showToast(mParentActivity.getString(rec), release);
    }
    
	/**
     * byte型のMacAddressを文字列型に変換
     * 
     * @param data
     *            byte型のBluetooth端末のMacアドレス
     * @return String型 Bluetooth端末のMacアドレス 例) "XX:XX:XX:XX:XX:XX"
     */
    public static String changeByteToMacString(byte[] data) {
    	if (data == null) {
    		return null;
    	}
        // Uses only the first six bytes and needs at least six. Example: 00 1B 0A FF 10 02 gives
        // "00:1B:0A:FF:10:02"; masking with 0xff turns the byte -1 into 255, printed as FF.
        int macSize = 6;
        if (data.length < macSize) {  // 長さが足りないものは処理しない
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < macSize; i++) {
            int c = data[i] & 0xff;
            buf.append(String.format("%02X", c));
            buf.append(":");
        }
        // Drops the colon added after the last byte.
        return buf.substring(0, buf.length() - 1);
    }

    /**
     * String型のMacAddressをコロン区切りのMacAddressに変換
     * 
     * @param data
     *            String型のBluetooth端末のMacアドレス
     * @return String型 Bluetooth端末のMacアドレス 例) "XX:XX:XX:XX:XX:XX"
     */
    public static String changeByteToMacString(String data) {
        if (data == null) {
            return null;
        }
    	int macSize = 6;
        // Expects exactly 12 hex characters with no separators.
        if (data.length() != macSize*2) {  // 長さが一致しないものは処理しない
            return null;
        }
        StringBuffer buf = new StringBuffer(data.toUpperCase(Locale.ENGLISH));

        // Inserts from the end so that the earlier positions do not shift. Example: "a1b2c3d4e5f6"
        // is uppercased, then colons go in at 10, 8, 6, 4 and 2, giving "A1:B2:C3:D4:E5:F6".
        for (int i = buf.length() - 2; i > 0; i-=2) {
        	buf.insert(i, ":");
        }
    	return buf.toString();
    }

   /**
	 * デバッグ用
	 */
	@SuppressWarnings("unused")
	private void showLogNfcData(int startAdd, int endAdd) {
		// Dumps whole 16-byte blocks, at least one. Example: 0x20 to 0x25 becomes 0x20 to 0x30,
		// one read labelled "0x0020 - 0x002f"; a failed read ends the dump.
		if (endAdd - startAdd < 0x10) {
			endAdd = startAdd + 0x10;
		}
		int add = startAdd;
		byte[] data = null;
		while (add < endAdd) {
			try {
				data = mNfcWrapper.transceiveReadCommand(add,0x10,0x04);
			} catch (Exception e) {
				return;
			}
			String str = makeHex4String(add) + " - ";
			add += 0x10 - 1;
			str += makeHex4String(add);
			MyLog.d(isDebugD(), "NFC_DATA", NfcWrapper.toHexString(data) + "    " + str);
			MyLog.d(isDebugD(), "NFC_DATA", "    ");
			add++;
		}
	}
	
	/**
	 * デバッグ用
	 */
	@SuppressWarnings("unused")
	private boolean writeNfcData(int startAdd, byte[] data, boolean[] changeFlag) {
		// Each data byte has a flag; only flagged bytes replace the chip's bytes, and the rest of
		// each block is written back as it was read.
		if (data.length != changeFlag.length) {
			MyLog.d(isDebugD(), "NFC_DATA", "writeNfcData() argment 1 and 2 length not equals");
			return false;
		}
		
		byte[] readData = null;
		int blockAddrStart = 0x00;
		int blockAddrEnd = 0x00;
		int add = startAdd;
		// Rounds startAdd down to the start of its block; 0x23 gives block 0x20 and offset 3.
		blockAddrStart = add >> 4;
		blockAddrStart = blockAddrStart << 4;
		// ブロック内の開始オフセット
		add = add - blockAddrStart;
		// One past the block number that holds the last byte; the loop makes that many passes,
		// each one reading, patching and writing a block.
		blockAddrEnd = (startAdd + data.length) >> 4;
		blockAddrEnd++;
		int di = 0;
		int blockAddr = blockAddrStart;
		
		// ブロックデータ修正
		for (int block = 0; block < blockAddrEnd; block++) {
			try {
				readData = mNfcWrapper.transceiveReadCommand(blockAddr,0x10,0x04);
				while(add < 0x10 && di < data.length) {
					if (changeFlag[di]) {
						MyLog.d(isDebugD(), "NFC_DATA", makeHex4String(startAdd + di) + " : " + makeHex4String(readData[add]) + " --> " + makeHex4String(data[di]));
						readData[add] = data[di];
					}
					add++;
					di++;
				}
				mNfcWrapper.transmitWriteCommand(blockAddr,readData,0x05);
				blockAddr += 0x10;
				add = 0;
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
	
	private String makeHex4String(int value) {
    	StringBuilder result = new StringBuilder();
    	result.append("0x");
    	// Adds zeros to reach four hex digits. Example: 0x2f is below 0x1000 and 0x100 but not
    	// below 0x10, so it gets two zeros: "0x002f".
    	int i = 0x1000;
    	while (i > 1) {
			if (value < i) {
				result.append("0");
			}
			i /= 0x10;
		}
    	result.append(Integer.toHexString(value));
    	
		return result.toString();
	}



    /**
     * NONE means no step awaits a callback; each other value names the step whose result the flow
     * is waiting for.
     */
    private enum BluetoothProcessingState {
    	NONE,
    	ENABLING,
    	PAIRING,
    	CONNECTING
    }
    
 
    // Bluetooth関係処理用サービスと接続
    private class BluetoothConnection implements ServiceConnection {
        /**
         * サービス切断時処理
         */
		@Override
        public void onServiceDisconnected(ComponentName name) {
        	START();
    		closeService();
        	END();
        }

        /**
         * サービス接続時処理
         */
		@Override
        public void onServiceConnected(ComponentName name, IBinder service) {
  			START();
  			MyLog.d(isDebugI(), LOG_TAG_BLUETOOTH, "onServiceConnect");
  			// The binder is the service's local binder, so the service object is used directly and
  			// this object is registered as its listener.
  			mBluetoothManagerService = ((BluetoothManagerService.BluetoothManagerServiceLocalBinder)service).getService();
			mBluetoothManagerService.setListener(mThis);
  			END();
        }

        /**
         * サービスのクローズ
         */
		public void closeService() {
			// A second call, or a call made before the service connected, returns at once.
			if (mBluetoothManagerService == null) {
				return;
			}
  			START();
			
			// 終了
			mBluetoothManagerService.deleteListener(mThis);
			mBluetoothManagerService = null;

  			END();
		}

    }

    
    /**
     * Each isDebug flag returns false and is passed as the first argument of every MyLog call
     * here; isDebugTD also gates non-release toasts in showToast.
     */
    private boolean isDebugI() {
    	return false;
    }

    private boolean isDebugD() {
    	return false;
    }
    
    private boolean isDebugMD() {
    	return false;
    }
    
    private boolean isDebugTD() {
    	return false;
    }
    
    private boolean isOverPairingTimeout(long startTime) {
    	// A startTime of 0 counts as timed out at once, since the difference is the whole clock
    	// value.
    	return (System.currentTimeMillis() - startTime) >= BT_PAIRING_TIMEOUT;
    }
    private void handleRfidStatusException(RfidStatusException e) {
		MyLog.d(isDebugD(), "Debug", "error="+e.getStatusCode());
    	e.getStatusCode();
    }
    
    private void handleFelicaException(FelicaException e) {
    	if (e.getID() == 3) {
    		e.getType();
    	}
    }
    
    private void handleException(Exception e) {
    }

    private void handleIOException(IOException e) {
    }
    
    
    // Logcat出力 テストコード
    private void START() {
    	// Frame 3 is one level above frame 2, which onEnableStateChanged reads for its own name,
    	// so it names the method that called START; MESSAGE and END do the same.
    	String name = Thread.currentThread().getStackTrace()[3].getMethodName();
    	int    line = Thread.currentThread().getStackTrace()[3].getLineNumber();
        
		MyLog.d(isDebugMD(), "SmartGemini", "<<<" + count + " (SmartGemini)" + name + " : " + line + " START >>>\n");
    }

    private void MESSAGE(String message) {
    	String name = Thread.currentThread().getStackTrace()[3].getMethodName();
    	int    line = Thread.currentThread().getStackTrace()[3].getLineNumber();
        
		MyLog.d(isDebugMD(), "SmartGemini", "<<<" + count + " (SmartGemini)" + name + " : " + line + " MESSAGE:" + message + " >>>\n");
    }
    
    private void END() {
    	String name = Thread.currentThread().getStackTrace()[3].getMethodName();
    	int    line = Thread.currentThread().getStackTrace()[3].getLineNumber();
        
		MyLog.d(isDebugMD(), "SmartGemini", "<<<" + count + " (SmartGemini)" + name + " : " + line + " END >>>\n");
    }
}

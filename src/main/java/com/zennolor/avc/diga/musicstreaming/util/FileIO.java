package com.zennolor.avc.diga.musicstreaming.util;

import android.content.Context;
import android.content.ContextWrapper;

import com.zennolor.avc.diga.musicstreaming.data.LauncherItem;
import com.zennolor.avc.diga.musicstreaming.player.LastDevice;
import com.zennolor.avc.diga.musicstreaming.queue.QueueInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ファイルI/Oクラス.
 * 
 */
public class FileIO extends ContextWrapper {

	/**
	 * Data is written under this suffix first, so the file under the real name is replaced only
	 * after a complete write.
	 */
	private static final String TMP_EXTENSION = ".tmp";

	private static final String FILENAME_UUID = "Uuid";
	private static final String FILENAME_PLAY_MODE = "PlayMode";
	private static final String FILENAME_QUEUE_MAP = "QueueMap";
	private static final String FILENAME_CHECKED_SERVICE_APP = "CheckedServiceApp";
	private static final String FILENAME_LAST_DEVICE = "LastDevice";
	private static final String FILENAME_BLUETOOTH_ALLPLAY_IDS_MAP = "BluetoothAllPlayIDsMap";
	private static final String FILENAME_ALLPLAY_SPEAKER_COLOR_MAP = "AllPlaySpeakerColorMap";

	/**
	 * コンストラクタ.
	 * 
	 * @param context コンテキスト
	 */
	public FileIO(Context context) {
		super(context);
	}

	/**
	 * ファイル保存メソッド.
	 * 一時ファイルに書き込んだ後にリネームする.
	 * 
	 * @param fileName ファイル名
	 * @param data データ
	 */
	private void save(String fileName, Object data) {
		ObjectOutputStream objOut = null;
		try {
			String tmpFileName = fileName + TMP_EXTENSION;
			// MODE_PRIVATE overwrites any temporary file left over from an earlier failed save.
			FileOutputStream out = openFileOutput(tmpFileName, Context.MODE_PRIVATE);
			objOut = new ObjectOutputStream(out);
			objOut.writeObject(data);
			objOut.close();
			File tmpFile = getFileStreamPath(tmpFileName);
			File file = getFileStreamPath(fileName);
			tmpFile.renameTo(file);

		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (objOut != null) {
					objOut.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * ファイル読み込みメソッド.
	 * 
	 * @param fileName ファイル名
	 * @return データ
	 * @throws FileNotFoundException ファイルが存在しない場合に発行されます
	 * @throws Exception 読み込みに失敗した場合に発行されます
	 */
	private Object load(String fileName) throws FileNotFoundException, Exception {
		// Throws FileNotFoundException when nothing was ever saved under this name. Callers cast
		// the returned object, so a file holding another type fails with ClassCastException.
		FileInputStream in = openFileInput(fileName);
		try {
			ObjectInputStream objIn = new ObjectInputStream(in);
			Object data = objIn.readObject();
			objIn.close();
			return data;
		} finally {
			in.close();
		}
	}

	/**
	 * データの削除.
	 */
	public void deleteAll() {
		// Deletes every file in the app's private file directory, including temporary files and
		// any file not written by this class.
		String[] fileList = fileList();

		for (String file : fileList) {
			deleteFile(file);
		}
	}

	/**
	 * チェック済みサービスアプリ一覧を読み込む.
	 * @return data
	 * @throws FileNotFoundException ファイルが存在しない場合に発行されます
	 * @throws Exception 読み込みに失敗した場合に発行されます
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<LauncherItem> loadCheckedServiceAppList() throws FileNotFoundException, Exception {
		return (ArrayList<LauncherItem>) load(FILENAME_CHECKED_SERVICE_APP);
	}

	/**
	 * チェック済みサービスアプリ一覧を保存する.
	 * @param data data
	 */
	public void saveCheckedServiceAppList(ArrayList<LauncherItem> data) {
		save(FILENAME_CHECKED_SERVICE_APP, data);
	}

	/**
	 * UUIDを保存する.
	 * @param uuid data
	 */
	public void saveUuid(byte[] uuid) {
		save(FILENAME_UUID, uuid);
	}

	/**
	 * UUIDを読み込む.
	 * @return data
	 * @throws FileNotFoundException ファイルが存在しない場合に発行されます
	 * @throws Exception 読み込みに失敗した場合に発行されます
	 */
	public byte[] loadUuid() throws FileNotFoundException, Exception {
		return (byte[])load(FILENAME_UUID);
	}

	/**
	 * キューマップを保存する.
	 * @param queueMap キューマップ
	 */
	public void saveQueueMap(HashMap<String, Integer> queueMap) {
		save(FILENAME_QUEUE_MAP, queueMap);
	}

	/**
	 * キューマップを読み込む.
	 * @return キューマップ
	 * @throws FileNotFoundException ファイルが存在しない場合に発行されます
	 * @throws Exception 読み込みに失敗した場合に発行されます
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Integer> loadQueueMap() throws FileNotFoundException, Exception {
		return (HashMap<String, Integer>)load(FILENAME_QUEUE_MAP);
	}

	/**
	 * キューIDを指定してキュー情報を保存する.
	 * @param info キュー情報
	 */
	public void saveQueueInfo(QueueInfo info) {
		// There is one file per queue id; for example, queue 3 is stored as "PlayMode3".
		save(FILENAME_PLAY_MODE + info.getQueueId(), info);
	}

	/**
	 * キューIDを指定してキュー情報を読み込む.
	 * @param queueId キューID
	 * @return キュー情報
	 * @throws FileNotFoundException ファイルが存在しない場合に発行されます
	 * @throws Exception 読み込みに失敗した場合に発行されます
	 */
	public QueueInfo loadQueueInfo(int queueId) throws FileNotFoundException, Exception {
		// queueId must match the value getQueueId() returned when the data was saved.
		return (QueueInfo)load(FILENAME_PLAY_MODE + queueId);
	}

	/**
	 * 最後に選択したデバイスを保存する.
	 * @param lastDevice data
	 */
	public void saveLastDevice(LastDevice lastDevice) {
		save(FILENAME_LAST_DEVICE, lastDevice);
	}

	/**
	 * 最後に選択したデバイスを読み込む.
	 * @return data
	 * @throws FileNotFoundException ファイルが存在しない場合に発行されます
	 * @throws Exception 読み込みに失敗した場合に発行されます
	 */
	public LastDevice loadLastDevice() throws FileNotFoundException, Exception {
		return (LastDevice)load(FILENAME_LAST_DEVICE);
	}

	/**
	 * Bluetoothアドレスとdeviceidの対応表
	 * @param map map
	 */
	public void saveBluetoothAllPlayIDsMap(HashMap<String, String> map) {
		save(FILENAME_BLUETOOTH_ALLPLAY_IDS_MAP, map);
	}

	/**
	 * Bluetoothアドレスとdeviceidの対応表
	 * @return data
	 * @throws FileNotFoundException ファイルが存在しない場合に発行されます
	 * @throws Exception 読み込みに失敗した場合に発行されます
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, String> loadBluetoothAllPlayIDsMap() throws FileNotFoundException, Exception {
		return (HashMap<String, String>)load(FILENAME_BLUETOOTH_ALLPLAY_IDS_MAP);
	}

	/**
	 * AllPlayスピーカーのカラーマップを保存する
	 * @param map AllPlayスピーカーのカラーマップ
	 */
	public void saveAllPlaySpeakerColorMap(Map<String, Integer> map) {
		// nullなら保存しない
		if (map != null) {
			// Without this check a serialized null would be written and later loaded as null.
			save(FILENAME_ALLPLAY_SPEAKER_COLOR_MAP, map);
		}
	}

	/**
	 * AllPlayスピーカーのカラーマップを読み込む
	 * @return data
	 * @throws FileNotFoundException ファイルが存在しない場合に発行されます
	 * @throws Exception 読み込みに失敗した場合に発行されます
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Integer> loadAllPlaySpeakerColorMap() throws FileNotFoundException, Exception {
		return (Map<String, Integer>) load(FILENAME_ALLPLAY_SPEAKER_COLOR_MAP);
	}
}

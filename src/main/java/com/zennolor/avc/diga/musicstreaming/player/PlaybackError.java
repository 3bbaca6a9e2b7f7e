/*
 * Lists playback results and errors whose ordinals double as int codes. Playback.sendError sends
 * error.ordinal(), and toEnum maps an int back to a constant. Because the codes come from
 * declaration order, inserting or reordering constants changes every later code. The numbers in
 * the comments, 0 to 20, match the current order. convertDigaError swaps three general codes for
 * their DIGA counterparts.
 */
package com.zennolor.avc.diga.musicstreaming.player;

public enum PlaybackError {

    /**
     * 0:成功
     */
    OK,
    /**
     * 1:失敗
     */
    NG,
    /**
     * 2:library異常
     */
    ERROR,
    /**
     * 3:他の機器が再生しています。
     */
    ERR_PLAYED,
    /**
     * 4:サーバとの接続が切断されました。
     */
    ERR_SERVER_DISCONNECTED,
    /**
     * 5:ワイヤレススピーカーとの接続が切断されました。
     */
    ERR_SPEAKER_DISCONNECTED,
    /**
     * 6:ワイヤレススピーカーと接続できません。
     */
    ERR_SPEAKER_CANNOT_CONNECT,
    /**
     * 7:未対応の音楽です。
     */
    ERR_UNSUPPORTED_SONG,
    /**
     * 8:曲が見つかりません
     */
    ERR_NOT_FOUND,
    /**
     * 9:音量調整できない機器です
     */
    ERR_VOLUME,
    /**
     * 10:イコライザーはサポートされていません
     */
    ERR_EQUALIZER,
    /**
     * 11:DIGAのlibrary異常
     */
    ERROR_DIGA,
    /**
     * 12:DIGA 他の機器が再生しています。
     */
    ERR_PLAYED_DIGA,
    /**
     * 13:DIGA サーバとの接続が切断されました。
     */
    ERR_SERVER_DISCONNECTED_DIGA,
    /**
     * 14:MCU 失敗
     */
    ERR_MCU_FAIL,
    /**
     * 15:ワイヤレススピーカーとのネットワークエラーが発生しました。
     */
    ERR_MCU_NETWORK_ERROR,
    /**
     * 16:セレクター切替のタイムアウトエラーが発生しました。
     */
    ERR_MCU_SELECTOR_CHANGE_TIMEOUT_ERROR,
    /**
     * 17:ワイヤレススピーカーは再生ができない状態です。
     */
    ERR_MCU_CANNOT_PLAY,
    /**
     * 18:MCU メモリ不足
     */
    ERR_MCU_NO_MEMORY,
    /**
     * 19:プログラム再生中のため再生できません
     */
    ERR_MCU_CANNOT_PLAY_IN_PROGRAM,
    /**
     * 20:ランダム再生中のため再生できません
     */
    ERR_MCU_CANNOT_PLAY_IN_RANDOM,
    /**
     * MCU 電源OFF通知.
     */
    OK_NOTIFY_MCU_POWER_OFF,
    /**
     * MCU 録画中.
     */
    OK_NOTIFY_RECORDING,
    /**
     * MCU 録画開始による停止予告.
     */
    OK_NOTIFY_RECORDING_WILL_STOP,
    /**
     * MCU 曲の削除中.
     */
    OK_NOTIFY_DELETING,
    /**
     * MCU 音量変更通知.
     */
    OK_NOTIFY_VOLUME,
    /**
     * ストリームが開けない場合.
     */
    ERR_FAILED_TO_OPEN_STREAM;

    /**
     * A linear scan of values(). Any code with no matching constant, such as -1 or 99, yields
     * ERROR, so this method never returns null.
     */
    public static PlaybackError toEnum(int errorCode) {
        for (PlaybackError e : values()) {
            if (e.ordinal() == errorCode) {
                return e;
            }
        }
        return ERROR;
    }

    /**
     * Only codes 2, 3 and 4 change, becoming 11, 12 and 13; every other code is returned as is.
     * For example, ERR_PLAYED (3) becomes ERR_PLAYED_DIGA (12), and 12 stays 12.
     */
    public static int convertDigaError(int errorCode) {
        if (errorCode == ERROR.ordinal()) {
            errorCode = ERROR_DIGA.ordinal();
        } else if (errorCode == ERR_PLAYED.ordinal()) {
            errorCode = ERR_PLAYED_DIGA.ordinal();
        } else if (errorCode == ERR_SERVER_DISCONNECTED.ordinal()) {
            errorCode = ERR_SERVER_DISCONNECTED_DIGA.ordinal();
        }
        return errorCode;
    }
}

package com.zennolor.avc.diga.musicstreaming.player;

/**
 * デバイスのサウンド制御(DMR専用) <br>
 */
public class DmrSoundController extends SoundController {

    /**
     *  デバイスのサウンド制御(DMR専用) <br>
     */
    public DmrSoundController() {
        super();
        // The DMR volume scale tops out at 100.
        mVolumeMax = 100;
    }

    /**
     * ミュートが有効かそうでないか返します。<br>
     *
     * @return true：ミュートが有効
     * @return false：ミュートが無効
     */
    @Override
    public boolean getMute() {
        return mMute;
    }

    /*
     * ミュートの設定をセットします。
     * 有効にする指定は無視され、無効にする指定のみ反映されます。
     *
     * @param mute 有効にする場合はtrue、無効にする場合はfalse
     */
    @Override
    public void setMute(boolean mute){
        // This method can only clear mute. A request to enable it returns without changing mMute.
        if (mute) {
            return;
        }
        mMute = false;
    }

    /*
     * イコライザーの設定値をセットします。
     */
    @Override
    public void setEqualizer() {
    }

    /**
     * イコライザーの設定値を返します。<br>
     *
     * @return イコライザーの設定値を返します。
     */
    @Override
    public int getEqualizer() {
        // Always 0, because setEqualizer stores nothing.
        return 0;
    }

    /*
     * 音量の設定値をセットします。
     *
     * @param mVolume セットする音量の設定値
     */
    @Override
    public void setVolume(int mVolume) {
    }

    /**
     * 音量の設定値を返します。<br>
     *
     * @return 音量の設定値を返します。
     */
    @Override
    public int getVolume() {
        // Always 0, because setVolume stores nothing.
        return 0;
    }

}

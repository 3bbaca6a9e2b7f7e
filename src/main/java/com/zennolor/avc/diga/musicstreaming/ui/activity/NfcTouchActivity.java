/*
 * Runs a short, title-less screen that passes a MAC address from the launching intent to
 * TouchAndConnectWrapper and then closes itself. onCreate builds the wrapper and hands the
 * converted address to onMacDetected. onResume starts foreground handling and makes this activity
 * the wrapper's listener, and onPause stops it and calls doFinish, so the screen finishes whenever
 * it leaves the foreground. doFinish and onDestroy release the wrapper only while this activity is
 * still its listener. A recreated instance skips setup and is finished without animation in
 * onRestoreInstanceState.
 */
package com.zennolor.avc.diga.musicstreaming.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.smart.gemini.TouchAndConnectWrapper;

/** Nfc接触通信の処理を実装  */
public class NfcTouchActivity extends Activity implements TouchAndConnectWrapper.TouchWrapperListener{
    private static final boolean DEBUG_D = false;
    private static final boolean DEBUG_I = false;
    private static final boolean DEBUG_T = false;
    private static final String TAG = NfcTouchActivity.class.getSimpleName();

    /**
     * タッチ＆ペアリングを実現するためのクラス
     */
    private TouchAndConnectWrapper mTouchWrapper = null;

    /** Toast */
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation mTouchWrapper stays null, so onResume and onPause skip the wrapper, and
        // onRestoreInstanceState then closes the screen.
        if(savedInstanceState != null){
            // データの再表示は行わない
            return;
        }

        // タイトルバーを表示しない
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        START();

        mToast = null;

        //タッチ＆ペアリングのインスタンス化
        mTouchWrapper = new TouchAndConnectWrapper(this);

        // SmartAppから渡されたMACアドレスで接続する
        Intent intent = getIntent();
        String mac = intent.getStringExtra("AppMac");
        if(mac!=null){
            MyLog.d(DEBUG_D, TAG, "SmartApp get MAC:"+mac);
            // A null result means the extra could not be turned into an address; the screen then
            // closes before onMacDetected is ever called.
            String address = TouchAndConnectWrapper.changeByteToMacString(mac);
            // byteの配列からStringを作成する
            if(null == address) {
                doFinish();
                return;
            }else{
                showToast("MAC Address<"+address+">", false);
                mTouchWrapper.onMacDetected(address);
            }
        }

        END();
}

    @Override
    public void onNewIntent(Intent intent) {
        START();
        END();
    }

    @Override
    public void onResume() {
        START();
        super.onResume();

        //フォアグランドの登録をします。
        if( null != mTouchWrapper ) {
            mTouchWrapper.foregroundStart();
            // The listener is set only when it is not already this activity, so repeated resumes
            // do not register it again.
            if(!mTouchWrapper.isEqualListener(this)){
                mTouchWrapper.setListener(this);
            }
        }

        END();
    }

    @Override
    public void onPause() {
        super.onPause();
        START();

        if (null != mTouchWrapper) {
            // Leaving the foreground always ends this screen: foreground handling stops, then
            // doFinish releases the wrapper and finishes.
            mTouchWrapper.foregroundStop();
            doFinish();
        }

        END();
    }

    @Override
    public void onDestroy() {
        START();
        if( null != mTouchWrapper ) {
            // Release only while this activity is still the listener; when doFinish has already
            // released it, the field is null and this block is skipped.
            if(mTouchWrapper.isEqualListener(this)){
                mTouchWrapper.setListener(null);
                mTouchWrapper.release();
            }
        }
        mTouchWrapper = null;
        END();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        finishNoAnimation();
    }

    /**
     *  アニメーションなしでActivityをfinishする
     */
    private void finishNoAnimation(){
        finish();
        // Zero resource ids suppress the closing transition; the call must follow finish() to
        // apply to it.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onStatusReceived(int arg0) {
        START();
        END();
    }

    @Override
    public void onFinishConnect(boolean condition){
        START();
        END();
    }

    /**
     * タッチ送受信していない時に終了する
     */
    @Override
    public void doFinish() {
        START();
        // doFinish is also the wrapper's listener callback. Setting the field to null after
        // release makes the later onPause and onDestroy checks skip the wrapper.
        if( null != mTouchWrapper ) {
            if(mTouchWrapper.isEqualListener(this)){
                mTouchWrapper.setListener(null);
                mTouchWrapper.release();
                mTouchWrapper = null;
            }
        }
        // runOnUiThread lets doFinish be called from a wrapper callback on any thread, while
        // finish() itself runs on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                finish();
            }
        });
        END();
    }
    /**
     * UIスレッドでToastを表示する
     * @param msg 表示メッセージ
     * @param release trueの場合のみ表示する
     */
    private void showToast(final String msg, final boolean release) {
        // If it's already finishing, Toast should NOT be shown.
        if( this.isFinishing() ) return;

        final Activity context = this;
        runOnUiThread(new Runnable() {
            public void run() {
                MyLog.d(DEBUG_D, TAG, "showToast: msg=" + msg );

                // Checked again inside the Runnable because the activity may start finishing
                // between posting and running.
                if( context.isFinishing() ) return;

                // Only release=true shows anything; a previous toast that is still visible is
                // cancelled first, so messages replace each other instead of queuing.
                if( release ) {
                    // Cancel previous Toasts by self.
                    if( (mToast != null) && (mToast.getView().getWindowVisibility() == View.VISIBLE)) {
                        mToast.cancel();
                        mToast = null;
                    }

                    mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    mToast.show();
                }
            }
        });
    }

    private void START() {
        // Frame index 3 skips the stack-trace calls and START itself, so the log names the method
        // that called START; MES and END do the same.
        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        MyLog.d(DEBUG_T, TAG,"<<< (SmartGemini)" + methodName + " START >>>\n");
    }

    private void MES(String mes) {
        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        MyLog.d(DEBUG_T, TAG,"<<< (SmartGemini)" + methodName + " MES:" + mes + " >>>\n");
    }

    private void END() {
        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        MyLog.d(DEBUG_T, TAG,"<<< (SmartGemini)" + methodName + " END >>>\n");
    }
}

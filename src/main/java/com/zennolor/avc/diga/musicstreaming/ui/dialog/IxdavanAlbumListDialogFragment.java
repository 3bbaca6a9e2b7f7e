/*
 * Shows a cancelable list of album entries and passes the user's choice back to whichever object
 * opened it. newInstance stores that caller and the list in static fields shared by all instances,
 * so onCreateDialog, onItemClick and onCancel act on the values from the most recent call. Picking
 * a row calls SelectCDDBAlbum with the row position, and cancelling calls CDDBAlbumInfRelease
 * instead.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.MemoryController;
import com.zennolor.avc.diga.musicstreaming.player.McuPlayer;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.IxdavanAlbumListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Gracenoteのアルバムリスト
 */
public class IxdavanAlbumListDialogFragment extends CustomDialogFragment
implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,View.OnKeyListener,DialogInterface.OnCancelListener {
    /**
     * Only McuPlayer and MemoryController are acted on; with any other type, clicks and cancels do
     * nothing beyond closing the dialog.
     */
    private static Object mCalledClass;
    /**
     * Static and replaced on each newInstance call; onCreateDialog hands whatever list is current
     * when it runs to the adapter.
     */
    private static List<Content> mAlbumList = new ArrayList<Content>();
    private IxdavanAlbumListAdapter mAdapter;

    /* アルバムリストダイアログのインスタンスを生成する
     * @param fragment Gracenoteのリストが格納された親フラグメント
     *
     */
    public static IxdavanAlbumListDialogFragment newInstance(Fragment fragment,Object[]objects) {
        // objects must hold the caller at index 0 and a List at index 1; anything other than a
        // List there throws ClassCastException.
        mCalledClass = objects[0];
        mAlbumList = (List<Content>) objects[1];
        IxdavanAlbumListDialogFragment dialog = new IxdavanAlbumListDialogFragment();
        // TODO true かfalseかは要検討
        dialog.setCancelable(true);
        // Bundle
        Bundle args = new Bundle();
        //バナーが無いので必要ないが必要なので作成
        dialog.setArguments(args);

        dialog.setTargetFragment(fragment, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ixdavan_album_list, null);

        //カスタムアダプター利用
        ListView ixdavanAlbumListView =  (ListView) view.findViewById(R.id.list_gn_album);
        mAdapter = new IxdavanAlbumListAdapter(getActivity(), mAlbumList);
        ixdavanAlbumListView.setAdapter(mAdapter);
        ixdavanAlbumListView.setOnScrollListener(this);
        ixdavanAlbumListView.setOnItemClickListener(this);
        ixdavanAlbumListView.setOnKeyListener(this);
        builder.setView(view);
        // Done closes through dismiss, which does not trigger onCancel, so no release call is
        // made.
        Button btnDone = (Button) view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IxdavanAlbumListDialogFragment.this.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView,
            int scrollState) {
        ListView lv = (ListView) absListView;
        // Tells the adapter while the list is being dragged or flung. When it goes idle, the flag
        // is cleared and invalidateViews redraws the visible rows in the adapter's non-scrolling
        // mode.
        switch(scrollState){
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            mAdapter.setIsScroll(false);
            lv.invalidateViews();
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            mAdapter.setIsScroll(true);
            break;
        default:
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,final long id) {
        // The row position is passed straight to the caller. The dismiss after it does not trigger
        // onCancel, so a pick never also releases.
        if(mCalledClass instanceof McuPlayer){
            ((McuPlayer)mCalledClass).SelectCDDBAlbum(position);
        }else if(mCalledClass instanceof MemoryController){
            ((MemoryController) mCalledClass).SelectCDDBAlbum(position);
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        super.onCancel(arg0);
        // The release runs only on a cancel, and only for a dialog shown with a tag.
        if(this.getTag() != null){
            if(mCalledClass instanceof McuPlayer){
                ((McuPlayer)mCalledClass).CDDBAlbumInfRelease();
            }else if(mCalledClass instanceof MemoryController){
                ((MemoryController) mCalledClass).CDDBAlbumInfRelease();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes back and search keys that reach the list view, so they go no further; all other
        // keys pass through.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH){
            return true;
        }else{
            return false;
        }
    }
}

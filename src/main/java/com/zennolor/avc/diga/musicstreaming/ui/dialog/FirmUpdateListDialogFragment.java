/*
 * Shows a non-cancelable dialog that lists speakers with new firmware. newInstance stores only
 * their ids in the arguments. onCreateDialog resolves those ids back to players through
 * AllPlayUtil.getPlayer and hands them to FirmUpdateListAdapter, with this fragment registered as
 * the adapter's listener. The adapter's update event comes back through onEvent, and the close
 * button is the only way the code dismisses the dialog.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.FirmUpdateListAdapter;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.qualcomm.qce.allplay.controllersdk.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * ファームアップデート対象スピーカー一覧ダイアログクラス
 *
 * A pick continues the update flow in the host activity: SpeakerSettingsActivity when a target
 * fragment (SpeakerSettingFragment) is set, MainActivity otherwise.
 */
public class FirmUpdateListDialogFragment extends CustomDialogFragment
        implements FirmUpdateListAdapter.MakeUpdatingDialogListener {

    /**
     * Argument key for the ArrayList<String> of player ids; newInstance writes it and
     * onCreateDialog reads it.
     */
    private static final String KEY_PLAYER_IDS = "updatePlayerIds";

    /**
     * 新しい本クラスのインスタンスを生成するためのメソッドです。
     *
     * @param targetFragment SpeakerSettingFragment、またはnull
     * @param players 新しいファームのあるスピーカー
     */
    public static FirmUpdateListDialogFragment newInstance(Fragment targetFragment, List<Player> players) {
        FirmUpdateListDialogFragment fragment = new FirmUpdateListDialogFragment();
        // Back presses and outside taps do not close the dialog; only onClick on the close button
        // calls dismiss.
        fragment.setCancelable(false);
        // Only the ids are kept, so a recreated dialog finds the players again.
        ArrayList<String> ids = new ArrayList<String>();
        // Each player contributes its getID(), in list order; an empty list gives an empty dialog.
        for (Player player : players) {
            ids.add(player.getID());
        }
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_PLAYER_IDS, ids);
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_firm_update_list, null);

        List<Player> players = new ArrayList<Player>();
        // Ids whose player AllPlayUtil no longer returns are skipped. The shown list can therefore
        // be shorter than the one given to newInstance, or empty.
        for (String id : getArguments().getStringArrayList(KEY_PLAYER_IDS)) {
            Player player = AllPlayUtil.getPlayer(getActivity().getApplicationContext(), id);
            if (player != null) {
                players.add(player);
            }
        }
        FirmUpdateListAdapter adapter = new FirmUpdateListAdapter(getActivity(), players);
        // Registering this fragment is what routes the adapter's update button to onEvent.
        adapter.setMakeUpdatingDialogListener(this);
        ((ListView) view.findViewById(R.id.firm_update_list)).setAdapter(adapter);
        ((Button) view.findViewById(R.id.close_button)).setOnClickListener(this);

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_button) {
            dismiss();
        }
    }

    /**
     * 更新ボタン押下
     */
    @Override
    public void onEvent(Player player) {
        // Both branches cast getActivity(), so the host must match the branch taken or a
        // ClassCastException is thrown. The dialog itself stays open after the event.
        if (getTargetFragment() != null) {
            ((SpeakerSettingsActivity) getActivity()).showUpdateStartDialog(player);
        } else {
            ((MainActivity) getActivity()).showUpdateStartDialog(player);
        }
    }
}

/*
 * Shows the user's playlists as a browse list and passes a tapped playlist to the callback owner
 * as a PLAYLIST request. Playlists load asynchronously through PlaylistUtil while a wait dialog is
 * on screen. The load callback fills the adapter, switches the empty-list text and dismisses the
 * dialog. The callback owner is the target fragment when set, otherwise the host activity.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Browser;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.ContentAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.listener.OnTouchBrowseBackListener;
import com.zennolor.avc.diga.musicstreaming.ui.widget.WaitDialogFragment;
import com.zennolor.avc.diga.musicstreaming.util.PlaylistUtil;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.List;

public class SelectSongPlaylistFragment extends Fragment implements AdapterView.OnItemClickListener {
    public final static String TAG = "SelectSongPlaylistFragment";

    /**
     * No arguments bundle is used; the header padding lives only in this instance's field.
     */
    public static SelectSongPlaylistFragment newInstance(Fragment target, int listHeaderPadding) {
        SelectSongPlaylistFragment f = new SelectSongPlaylistFragment();
        f.setTargetFragment(target, 0);
        f.setListHeaderPadding(listHeaderPadding);
        return f;
    }

    private IBrowseCallbacks mCallbacks;
    private TextView mPlaylistEmptyText;
    private int mListHeaderPadding;
    private ContentAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the owner does not implement IBrowseCallbacks, the cast failure is printed and
        // mCallbacks stays null.
        Fragment target = getTargetFragment();
        try {
            if (target != null) {
                mCallbacks = (IBrowseCallbacks)target;
            } else {
                mCallbacks = (IBrowseCallbacks)activity;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_select_song_playlist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // An empty header row of mListHeaderPadding pixels spaces the list from the top. It has no
        // data, so a tap on it reaches onItemClick as null and is ignored.
        TextView listHeader = new TextView(getActivity());
        listHeader.setHeight(mListHeaderPadding);

        mPlaylistEmptyText = (TextView)view.findViewById(R.id.playlist_empty_text);
        ListView listView = (ListView)view.findViewById(R.id.playlist_list);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(new OnTouchBrowseBackListener(this));
        listView.addHeaderView(listHeader);
        mAdapter = new ContentAdapter(getActivity(), ContentAdapter.Type.BROWSE,
                getResources().getConfiguration().orientation);
        listView.setAdapter(mAdapter);
        // Loading starts as soon as the view exists. The method is public, so the owner can also
        // trigger a reload later.
        updatePlaylist();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps rejected by UiUtils.isEnabledClick(500L) are dropped before any lookup.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        Content content = (Content)parent.getItemAtPosition(position);
        if (content == null) {
            return;
        }
        // The playlist is reported with the PLAYLIST search type, which tells the owner how to
        // browse into it.
        mCallbacks.onListItemClick(Browser.SearchType.PLAYLIST, content);
    }

    public void updatePlaylist() {
        // The wait dialog is shown before the request starts and dismissed inside the callback, so
        // it covers the whole load.
        WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, 30 * 1000L, this);
        waitDialog.show(getFragmentManager(), null);

        PlaylistUtil.getPlaylists(getActivity(), new PlaylistUtil.PlaylistUtilGetCallback() {
            @Override
            public void onGetPlaylists(List<Content> contentList) {
                // Old rows are cleared first, so repeated calls to updatePlaylist never stack
                // duplicates.
                mAdapter.clear();
                // A null result leaves the list empty and the empty text's visibility unchanged.
                // An empty list shows the empty text, and a non-empty one hides it.
                if (contentList != null) {
                    mAdapter.addAll(contentList);
                    if (contentList.isEmpty()) {
                        mPlaylistEmptyText.setVisibility(View.VISIBLE);
                    } else {
                        mPlaylistEmptyText.setVisibility(View.GONE);
                    }
                }
                mAdapter.notifyDataSetChanged();
                waitDialog.dismiss();
            }
        });
    }

    public void setListHeaderPadding(int padding) {
        mListHeaderPadding = padding;
    }
}

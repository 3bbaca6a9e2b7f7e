/*
 * Offers browsing of the device's own library by artists, albums or songs, plus a search box that
 * searches everything. The three fixed folder entries are built from string resources and tied to
 * the first SELF device. When one is tapped, its title is compared against the same strings to
 * pick the search type. Submitting a query wraps it in a folder content and sends it as
 * SEARCH_ALL. The callback owner is the target fragment when set, otherwise the host activity.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Browser;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.SelfDevice;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.ContentAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.listener.OnTouchBrowseBackListener;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

public class SelectSongSelfFragment extends Fragment implements AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener {
    public final static String TAG = "SelectSongSelfFragment";

    public static SelectSongSelfFragment newInstance(Fragment target) {
        SelectSongSelfFragment f = new SelectSongSelfFragment();
        f.setTargetFragment(target, 0);
        return f;
    }

    private SearchView mSearchView;
    private IBrowseCallbacks mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        // On recreation from saved state no view is returned, so onViewCreated gets no list to set
        // up.
        if (savedInstanceState != null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_select_song_self, container, false);
        mSearchView = (SearchView)view.findViewById(R.id.browse_search_view);
        mSearchView.setOnQueryTextListener(this);
        // With no submit button, a query only reaches onQueryTextSubmit through the keyboard's
        // search action.
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setQueryHint(getString(R.string.search));
        // Consume touches so they do not reach the views behind the search view
        mSearchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // getDimension returns pixels, which is why setSearchViewTextSize applies the size with
        // COMPLEX_UNIT_PX.
        setSearchViewTextSize(getResources().getDimension(R.dimen.text_size_l));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        ListView listView = (ListView)view.findViewById(R.id.content_list);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(new OnTouchBrowseBackListener(this));
        // The adapter is filled once with the three fixed entries and never refreshed.
        ContentAdapter adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    private ContentAdapter createAdapter() {
        ContentAdapter adapter =
                new ContentAdapter(getActivity(), ContentAdapter.Type.BROWSE, getResources().getConfiguration().orientation);

        // At least one SELF device must be registered, because get(0) on an empty list throws.
        Device device = DeviceManager.getInstance().getDeviceList(Device.DeviceType.SELF).get(0);
        adapter.add(createContent(R.string.artists, device));
        adapter.add(createContent(R.string.album, device));
        adapter.add(createContent(R.string.songs, device));
        return adapter;
    }

    /**
     * The entries differ only by title: each is a folder with an empty content id. onItemClick
     * relies on the title to choose the search type.
     */
    private Content createContent(int resId, Device device) {
        Content content = new Content();
        content.setSourceDevice(device);
        content.setTitle(getString(resId));
        content.setContentId("");
        content.setIsFolder(true);
        return content;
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
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        // Focus leaves the search box before navigating, so the text field does not keep focus
        // behind the next screen.
        mSearchView.clearFocus();
        Content content = (Content)parent.getItemAtPosition(position);
        // TRACK is the default when no title matches. For example, the entry titled with
        // R.string.artists yields ARTIST and the one titled with R.string.album yields ALBUM.
        Browser.SearchType type = Browser.SearchType.TRACK;
        String title = content.getTitle();
        if (title.equals(getString(R.string.artists))) {
            type = Browser.SearchType.ARTIST;
        } else if (title.equals(getString(R.string.album))) {
            type = Browser.SearchType.ALBUM;
        } else if (title.equals(getString(R.string.songs))) {
            type = Browser.SearchType.TRACK;
        }
        mCallbacks.onListItemClick(type, content);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's own handling; nothing is
        // filtered while typing.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mSearchView.clearFocus();

        // The search is rooted at the same first SELF device, titled with its browse name, and
        // carries the query in its search string.
        Device device = DeviceManager.getInstance().getDeviceList(Device.DeviceType.SELF).get(0);
        Content content = new Content();
        content.setSourceDevice(device);
        content.setTitle(getString(SelfDevice.getNameResIdForBrowse()));
        content.setContentId("");
        content.setIsFolder(true);
        content.setSearchStr(query);

        mCallbacks.onListItemClick(Browser.SearchType.SEARCH_ALL, content);
        // Returning true marks the submit as handled, so the SearchView skips its default submit
        // action.
        return true;
    }

    // Reaches into the SearchView's internal layout to find its query text field
    private void setSearchViewTextSize(float textSize) {
        // The field is found by fixed child indices: child 0, then its child 2, then that one's
        // child 1, then its child 0. If the SearchView's internal layout differs, a cast or null
        // access fails here during onCreateView.
        LinearLayout l1 = (LinearLayout)mSearchView.getChildAt(0);
        LinearLayout l2 = (LinearLayout)l1.getChildAt(2);
        LinearLayout l3 = (LinearLayout)l2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView)l3.getChildAt(0);
        autoComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}

package com.zennolor.avc.diga.musicstreaming.controlpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;

import standin.Phone;
import standin.upnp.UpnpNetwork;

/** A server shows as a source, its folders browse page by page, and a text search finds tracks. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerBrowseTest {
    static void until(Phone phone, BooleanSupplier done, String what) {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            phone.settle(0.5);
            // lists lay their new rows out on the next pass
            View root = phone.top().getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        }
        assertTrue(what + "; shown:\n" + phone.texts(), done.getAsBoolean());
    }

    /** Opens the source panel (if closed) and a media server in it. */
    static void openServer(Phone phone, String name) {
        phone.settle(2);
        if (phone.find(name) == null) {
            phone.tap("browse_button");
        }
        until(phone, () -> phone.find(name) != null, "the server is listed as a source");
        phone.tap(name);
    }

    /** Titles in the newest content list shown (the folders opened before stay below it). */
    static List<String> titles(Phone phone) {
        ListView list = null;
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(List.of(phone.top().getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof ListView && v.isShown() && v.getId() == R.id.content_list) {
                list = (ListView) v;
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Content) {
                titles.add(((Content) item).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void browsesFoldersPageByPageAndSearchesTheServer() {
        Phone phone = new Phone().launchToMain();
        openServer(phone, "Living Room NAS");
        until(phone, () -> phone.find("Short Pieces") != null, "the server's folders are shown");
        phone.tap("Short Pieces");
        // 22 tracks: more than one Browse page of 20
        until(phone, () -> titles(phone).contains("Piece 22"), "every track of the folder is listed");
        assertTrue(titles(phone).containsAll(List.of("Piece 1", "Piece 20", "Piece 21")));
        phone.tap("back_button");
        until(phone, () -> phone.find("Night Album") != null, "back at the server's root");
        ((SearchView) phone.find("browse_search_view")).setQuery("piece 2", true);
        until(phone, () -> titles(phone).contains("Piece 22"), "the search finds the tracks of the second page");
        assertEquals(List.of("Piece 2", "Piece 20", "Piece 21", "Piece 22"), titles(phone));

        try {
            UpnpNetwork.get().setOnline("pc", false);
            // a byebye within 5 s of the last forwarded server notice is dropped: the next search answer (every 15 s) shows it
            for (long end = System.currentTimeMillis() + 40_000; phone.find("Study PC Music") != null && System.currentTimeMillis() < end; ) {
                phone.settle(0.5);
            }
            until(phone, () -> phone.find("Study PC Music") == null, "the server that went away is shown gone");
        } finally {
            UpnpNetwork.get().setOnline("pc", true);
        }
    }
}

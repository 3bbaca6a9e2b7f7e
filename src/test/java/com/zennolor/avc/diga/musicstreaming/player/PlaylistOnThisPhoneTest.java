package com.zennolor.avc.diga.musicstreaming.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The queue saved as a playlist is listed and opens with its songs; edited (a row moved, a row removed,
 * renamed) it opens again as edited; deleted it is gone; a played song shows in Recently Played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class PlaylistOnThisPhoneTest {

    /** The titles in the browse list on top, in order. */
    private static List<String> shown(Phone p, List<String> titles) {
        ViewGroup list = null;
        for (String t : titles) {
            try {
                list = (ViewGroup) PhoneMusic.row(p, "content_list", t).getParent();
                break;
            } catch (AssertionError notThere) {
                // the next title
            }
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            String row = texts(list.getChildAt(i));
            for (String t : titles) {
                if (row.contains("|" + t + "|")) {
                    rows.add(t);
                }
            }
        }
        return rows;
    }

    private static String texts(View v) {
        String s = v instanceof TextView ? "|" + ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    @Test
    public void savedQueueIsListedEditedRenamedAndDeleted() {
        Phone p = PhoneMusic.toSongs();
        PhoneMusic.click(p, "Harbour Song");
        List<String> songs = PhoneMusic.queue();
        assertEquals(5, songs.size());

        // the queue comes up with its Save button
        PhoneMusic.touch(p, p.find("queue_button"));
        p.settle(2);
        p.tap("save");
        DialogSteps.type(p, "PlaylistNameEditDialog", "Road trip");

        PhoneMusic.openBrowse(p);
        p.tap("top_back_button").tap("My Playlists").tap("Road trip");
        assertEquals(songs, shown(p, songs));

        // edit: the first song is dragged two rows down, the fourth pulled out sideways, and the playlist renamed
        p.tap("edit");
        View first = PhoneMusic.row(p, "content_list", songs.get(0));
        View handle = PhoneMusic.handle(p, first);
        PhoneMusic.drag(p, handle, PhoneMusic.centre(handle)[0], PhoneMusic.centre(handle)[1] + first.getHeight() * 2);
        View fourth = PhoneMusic.row(p, "content_list", songs.get(3));
        handle = PhoneMusic.handle(p, fourth);
        PhoneMusic.drag(p, handle, PhoneMusic.centre(handle)[0] - fourth.getWidth() * 0.8f, PhoneMusic.centre(handle)[1]);
        p.tap("edit_name");
        DialogSteps.type(p, "PlaylistNameEditDialog", "Road trip 2");
        p.tap("done");

        List<String> edited = Arrays.asList(songs.get(1), songs.get(2), songs.get(0), songs.get(4));
        p.tap("back_button");
        assertNull(p.find("Road trip"));
        p.tap("Road trip 2");
        assertEquals(edited, shown(p, songs));

        p.tap("delete");
        DialogSteps.ok(p, "deletePlaylistDialog");
        assertNull(p.find("Road trip 2"));

        p.tap("top_back_button").tap("Recently Played");
        assertNotNull(p.find("Harbour Song"));
    }
}

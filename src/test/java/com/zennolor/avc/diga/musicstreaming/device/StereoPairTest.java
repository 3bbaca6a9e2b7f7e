package com.zennolor.avc.diga.musicstreaming.device;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.ui.data.SpeakerSelectListItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.Phone;
import standin.alljoyn.SpeakerControllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Surround rear speakers added from the drawer's suggestion; a stereo pair offered after grouping two
 * speakers of one model, undone by dragging one out; a stereo pair made from Settings with the check sound, and a
 * check cut short by closing the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StereoPairTest {

    @Test
    public void surroundThenStereoPairsAfterGroupingAndFromSettings() {
        // two wireless rear speakers (SC-ALL2, like the living room's) join the speakers
        System.setProperty("speakers", "living,kitchen,bedroom,patio,porch");
        Phone p = SpeakerDrawer.open(new Phone().launchToMain());
        // the ALL05 hint, the grouping guidance, then the stereo pairing suggestion: two SC-ALL2 with L/R setting
        p.tap("Close").tap("Done");
        assertNotNull(p.find("stereo_pairing_checkbox"));
        p.tap("skip");

        // the surround suggestion (not to be shown again): the bedroom speaker is the main unit; each rear unit's
        // pairing button is pressed in turn
        p.tap("surround_notification_checkbox").tap("Bedroom").tap("next").tap("surround_next_button");
        waitForTitle(p, "Left rear speaker added");
        p.tap("surround_next_button");
        waitForTitle(p, "Right rear speaker added");
        p.tap("surround_ok_button");
        byte[] surround = SpeakerControllers.get(SpeakerDrawer.id("bedroom")).getSurroundSetting();
        assertEquals(1, surround[0]);
        assertArrayEquals(mac("patio"), Arrays.copyOfRange(surround, 7, 13));
        assertArrayEquals(mac("porch"), Arrays.copyOfRange(surround, 13, 19));
        SpeakerDrawer.closeGuidance(p);

        // grouping two speakers of one model offers the stereo pair: left living room, right patio
        SpeakerDrawer.drag(p, "Patio", "Living Room");
        p.tap("next");
        pair(p, "Living Room", "Patio");
        assertEquals(SpeakerDrawer.ids("living", "patio"), SpeakerDrawer.members(p, "living"));
        assertEquals(1, channel("living"));
        assertEquals(2, channel("patio"));

        // once the drawer shows the pair's L and R (it asks the speakers for their channels every few seconds),
        // dragging one speaker out asks first, then undoes the pair
        for (int i = 0; i < 90 && !stereoRowShown(p); i++) {
            p.settle(1);
        }
        assertTrue("the drawer shows the pair's L and R", stereoRowShown(p));
        SpeakerDrawer.drag(p, "Patio", null);
        for (int i = 0; i < 20 && p.find("OK") == null; i++) {
            p.settle(1);
        }
        p.tap("OK").settle(3);
        assertEquals(SpeakerDrawer.ids("patio"), SpeakerDrawer.members(p, "patio"));
        assertEquals(0, channel("living"));
        assertEquals(0, channel("patio"));

        // Settings: stereo pairing of any two speakers with L/R setting, each playing the check sound when chosen
        p.tap("btnMenu");
        SpeakerDrawer.frames(p, 8);
        p.tap("stereo_setting");
        onTop(p, "Living Room").settle(4);
        assertNotNull(SpeakerDrawer.zone(p, "living").getPlaylist().getCurrentItem());
        onTop(p, "stereo_pairing_next");
        pair(p, null, "Bedroom");
        assertEquals(SpeakerDrawer.ids("living", "bedroom"), SpeakerDrawer.members(p, "living"));
        assertEquals(1, channel("living"));
        assertEquals(2, channel("bedroom"));

        // a check in a zone of two mutes the other speaker; the dialog closed at once gives it its volume back, and the
        // check's next step does not run on the closed dialog
        int volume = SpeakerDrawer.player(p, "bedroom").getVolume();
        p.tap("stereo_setting");
        SpeakerDrawer.click(onTopView(p, "Living Room"));
        assertEquals(0, SpeakerDrawer.player(p, "bedroom").getVolume());
        SpeakerDrawer.click(p.find("skip"));
        p.settle(4);
        assertEquals(volume, SpeakerDrawer.player(p, "bedroom").getVolume());
    }

    /** Chooses the left (unless null) and right speakers and confirms; the pair is made while a wait dialog shows. */
    private static void pair(Phone p, String left, String right) {
        if (left != null) {
            onTop(onTop(p, left), "stereo_pairing_next");
        }
        onTop(onTop(onTop(p, right), "stereo_pairing_next"), "stereo_pairing_next").settle(6);
    }

    /** Taps a view (by id name or text) on the page on top of the pairing dialog's stack of pages, or its list row. */
    private static Phone onTop(Phone p, String what) {
        SpeakerDrawer.click(onTopView(p, what));
        return p.settle(3);
    }

    /** A view (by id name or text) on the page on top of the pairing dialog's stack of pages. */
    private static View onTopView(Phone p, String what) {
        ViewGroup frame = (ViewGroup) p.find("stereo_pairing_frame");
        View v = find(frame.getChildAt(frame.getChildCount() - 1),
                p.top().getResources().getIdentifier(what, "id", p.top().getPackageName()), what);
        assertNotNull(what + " on the page on top", v);
        return v;
    }

    private static View find(View v, int id, String text) {
        if (v.getId() == id && id != 0 || v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean stereoRowShown(Phone p) {
        AdapterView<?> list = (AdapterView<?>) p.find("speaker_list");
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof SpeakerSelectListItemData
                    && ((SpeakerSelectListItemData) list.getItemAtPosition(i)).isStereoSpeakers()) {
                return true;
            }
        }
        return false;
    }

    private static void waitForTitle(Phone p, String title) {
        for (int i = 0; i < 40 && !title.equals(title(p)); i++) {
            p.settle(1);
        }
        assertEquals(title, title(p));
    }

    private static String title(Phone p) {
        return p.find("title") instanceof TextView ? ((TextView) p.find("title")).getText().toString() : null;
    }

    private static int channel(String key) {
        return SpeakerControllers.get(SpeakerDrawer.id(key)).getSound()[0];
    }

    private static byte[] mac(String key) {
        String hex = SpeakerDrawer.id(key).substring(SpeakerDrawer.id(key).lastIndexOf('.') + 1);
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }
}

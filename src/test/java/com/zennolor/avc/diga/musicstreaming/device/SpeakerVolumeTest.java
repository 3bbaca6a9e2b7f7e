/*
 * Sends volume key presses to the main screen and checks the volume that results on the selected
 * speaker. It covers a single speaker, the 0 and 100 limits, and a two-speaker group. A separate
 * test checks that a tap on the volume bar without a drag leaves its level unchanged.
 */
package com.zennolor.avc.diga.musicstreaming.device;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.ui.view.MySeekBarWithVertical;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import standin.Phone;

import static org.junit.Assert.assertEquals;

/** The volume keys on the selected speaker and group, with the limits. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerVolumeTest {

    @Test
    public void volumeKeysStepTheSelectedSpeakerAndGroup() {
        Phone p = SpeakerDrawer.closeGuidance(SpeakerDrawer.open(new Phone().launchToMain()));
        PlayerManager manager = PlayerManager.getInstance(p.top());
        // Bedroom is made a zone on its own first, so the key steps reach only its player.
        Player bedroom = SpeakerDrawer.zone(p, "bedroom").getLeadPlayer();
        manager.createZone(bedroom, new ArrayList<Player>());
        SpeakerDrawer.closeGuidance(p.tap("Bedroom"));
        assertEquals(SpeakerDrawer.id("bedroom"), PlaybackManager.getInstance().getSelectDevice().getId());

        bedroom.setVolume(30);
        // A single press moves the volume by 2: 30 becomes 32, and two presses down from there
        // give 28.
        key(p, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(32, bedroom.getVolume());
        key(p, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(p, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(28, bedroom.getVolume());
        // at the limits a step goes no further
        bedroom.setVolume(99);
        // From 99, two presses up stop at 100 instead of reaching 103.
        key(p, KeyEvent.KEYCODE_VOLUME_UP);
        key(p, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(100, bedroom.getVolume());
        bedroom.setVolume(1);
        // From 1, one press down gives 0, not -1.
        key(p, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, bedroom.getVolume());

        // a group goes through the group table: mean 40 steps to 42, each speaker moves along its own slope
        Player kitchen = SpeakerDrawer.zone(p, "kitchen").getLeadPlayer();
        bedroom.setVolume(60);
        kitchen.setVolume(20);
        // Kitchen joins Bedroom's zone only after both volumes are set, so the group starts from
        // 60 and 20.
        manager.createZone(bedroom, new ArrayList<Player>(Collections.singletonList(kitchen)));
        p.settle(3);
        // The group must have formed before the key press, or the single-speaker step would apply
        // instead.
        assertEquals(2, SpeakerDrawer.zone(p, "bedroom").getPlayers().size());
        key(p, KeyEvent.KEYCODE_VOLUME_UP);
        // One press moves the two speakers by different amounts: Bedroom goes from 60 to 61 and
        // Kitchen from 20 to 22.
        assertEquals(61, bedroom.getVolume());
        assertEquals(22, kitchen.getVolume());
        // Bedroom is split off from Kitchen again at the end.
        manager.createZone(bedroom, new ArrayList<Player>());
        p.settle(2);
    }

    @Test
    public void aTapOnTheVolumeBarWithoutADragKeepsItsLevel() {
        MySeekBarWithVertical bar = new MySeekBarWithVertical(RuntimeEnvironment.getApplication());
        bar.setMax(100);
        bar.setProgress(30);
        // Down and up at the same point, 10 ms apart, with no move events between them.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(30, bar.getProgress());
    }

    /**
     * Each press is a down and an up sent to the top activity, followed by a second of settling so
     * the speaker's volume is updated before it is read.
     */
    private static void key(Phone p, int code) {
        p.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        p.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        p.settle(1);
    }
}

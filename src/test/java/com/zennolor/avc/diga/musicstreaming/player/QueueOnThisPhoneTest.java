/*
 * Drives the phone's queue screen from end to end. Picking a song in Songs fills a five-song
 * queue, which is then reordered and shortened by dragging row handles. The queue is then
 * reloaded, carried with its repeat and shuffle modes across a save and a reload from files, and
 * finally cleared. Each step checks the shown queue against a local list that mirrors the same
 * edit, so the steps depend on one another and must stay in this order.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import android.content.Intent;
import android.view.View;

import com.zennolor.avc.diga.musicstreaming.queue.Queue;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The queue: reorder by drag, remove by a sideways pull, reload, kept with its modes across a restart, "Clear all". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class QueueOnThisPhoneTest {

    @Test
    public void queueIsReorderedRemovedReloadedKeptAndCleared() {
        Phone p = PhoneMusic.toSongs();
        PhoneMusic.click(p, "City Rain");
        List<String> queue = PhoneMusic.queue();
        assertEquals(5, queue.size());

        PhoneMusic.touch(p, p.find("queue_button"));
        p.settle(2);
        View first = PhoneMusic.row(p, "queue_list", queue.get(0));
        View handle = PhoneMusic.handle(p, first);
        // A drag of two row heights straight down moves the first song to index 2: with five songs
        // A to E, the expected order built by the next two lines is B, C, A, D, E.
        PhoneMusic.drag(p, handle, PhoneMusic.centre(handle)[0], PhoneMusic.centre(handle)[1] + first.getHeight() * 2);
        List<String> moved = new ArrayList<>(queue);
        moved.add(2, moved.remove(0));
        assertEquals(moved, PhoneMusic.queue());

        View last = PhoneMusic.row(p, "queue_list", moved.get(4));
        handle = PhoneMusic.handle(p, last);
        // Pulling the handle left by 80% of the row's width removes the row; the last row is
        // chosen so the expected list only loses its final entry.
        PhoneMusic.drag(p, handle, PhoneMusic.centre(handle)[0] - last.getWidth() * 0.8f, PhoneMusic.centre(handle)[1]);
        moved.remove(4);
        assertEquals(moved, PhoneMusic.queue());

        // reload: the songs are looked up again, the list stays as it is
        p.tap("reload_button").settle(2);
        assertNull(p.dialog());
        assertEquals(moved, PhoneMusic.queue());

        // One tap each must leave repeat at ALL and shuffle ON, as checked after the reload below.
        PhoneMusic.click(p, "repeat_button");
        PhoneMusic.click(p, "random_button");
        String current = QueueManager.getInstance().getCurrentContent().getTitle();
        // another screen comes over the main one (it saves the queue); then, as at a start, the queues are loaded
        // from their files and this phone is selected again
        p.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        p.settle(2);
        // Reloading from files leaves the phone's queue empty until the selected device is chosen
        // again, which brings back the saved order, the current song and the modes.
        QueueManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        p.settle(1);
        assertTrue(PhoneMusic.queue().isEmpty());
        PlaybackManager.getInstance().selectDevice(PlaybackManager.getInstance().getSelectDevice(), false);
        p.settle(2);
        assertEquals(moved, PhoneMusic.queue());
        assertEquals(current, QueueManager.getInstance().getCurrentContent().getTitle());
        assertEquals(Queue.RepeatType.ALL, QueueManager.getInstance().getRepeat());
        assertEquals(Queue.RandomSwitch.ON, QueueManager.getInstance().getRandom());
        p.top().finish();
        p.settle(2);

        p.tap("clear_all");
        DialogSteps.ok(p, "TAG_CLEAR_ALL_DIALOG");
        assertTrue(PhoneMusic.queue().isEmpty());
        assertFalse(PlaybackManager.getInstance().isPlaying());
    }
}

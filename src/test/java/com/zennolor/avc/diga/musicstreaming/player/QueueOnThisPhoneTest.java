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
import static org.junit.Assert.assertTrue;

/** Job 4: the queue: reorder by drag, remove by a sideways pull, kept with its modes across a restart, "Clear all". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class QueueOnThisPhoneTest {

    @Test
    public void queueIsReorderedRemovedKeptAndCleared() {
        Phone p = PhoneMusic.toSongs();
        PhoneMusic.click(p, "City Rain");
        PhoneMusic.click(p, "play_button");
        List<String> queue = PhoneMusic.queue();
        assertEquals(5, queue.size());

        PhoneMusic.touch(p, p.find("queue_button"));
        p.settle(2);
        View first = PhoneMusic.row(p, "queue_list", queue.get(0));
        PhoneMusic.drag(p, PhoneMusic.handle(p, first), 0, first.getHeight() * 2);
        List<String> moved = new ArrayList<>(queue);
        moved.add(2, moved.remove(0));
        assertEquals(moved, PhoneMusic.queue());

        View last = PhoneMusic.row(p, "queue_list", moved.get(4));
        PhoneMusic.drag(p, PhoneMusic.handle(p, last), -last.getWidth() * 0.8f, 0);
        moved.remove(4);
        assertEquals(moved, PhoneMusic.queue());

        PhoneMusic.click(p, "repeat_button");
        PhoneMusic.click(p, "random_button");
        // another screen comes over the main one (it saves the queue), and the queue is loaded again as at a start
        p.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        p.settle(2);
        QueueManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        p.settle(2);
        assertEquals(moved, PhoneMusic.queue());
        assertEquals("City Rain", QueueManager.getInstance().getCurrentContent().getTitle());
        assertEquals(Queue.RepeatType.ALL, QueueManager.getInstance().getRepeat());
        assertEquals(Queue.RandomSwitch.ON, QueueManager.getInstance().getRandom());
        p.top().finish();
        p.settle(2);

        p.tap("clear_all").tap("OK");
        assertTrue(PhoneMusic.queue().isEmpty());
        assertFalse(PlaybackManager.getInstance().isPlaying());
    }
}

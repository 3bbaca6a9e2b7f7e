/*
 * Drives the alarm and sleep-timer screens of the Living Room speaker's settings, checking both
 * the rows the list shows and the alarm array held by the speaker's controller. setAlarm opens a
 * slot from the ClockTimerFragment list, fills in the AlarmSettingFragment and taps Set. It uses
 * screen to reach each fragment's view and click or drag to act on it, and row reads a slot's text
 * back from the list. The array holds seven values per slot, so slot 1 starts at index 0 and slot
 * 2 at index 7. Within a slot, the on flag, hour and minute sit at offsets 0 to 2, and tone and
 * volume at offsets 5 and 6.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennolor.avc.diga.musicstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;
import standin.StandIns;
import standin.alljoyn.SpeakerController;
import standin.alljoyn.SpeakerControllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** Two alarms set with tone and volume, listed, changed and deleted; the sleep timer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class ClockAlarmTest {

    /** The view of the shown fragment of the speaker settings with this tag, or null. */
    private static View screen(Phone p, String tag) {
        android.app.Fragment f = p.top().getFragmentManager().findFragmentByTag(tag);
        // Null both when no fragment has the tag and when one has it but is no longer added, so a
        // screen that has closed reads as null.
        return f == null || !f.isAdded() ? null : f.getView();
    }

    private static void click(View v, Phone p) {
        // A one-second settle follows each click, so whatever the click starts has run before the
        // next step looks at the screen.
        v.performClick();
        p.settle(1);
    }

    /** Opens alarm n (1..5) from the list, sets its time, Saturday, tone (spinner position) and volume, taps Set. */
    private static int setAlarm(Phone p, int n, int hour, int minute, int tone, int volume) {
        View list = screen(p, "ClockTimerFragment");
        click(list.findViewById(p.top().getResources().getIdentifier("alarm" + n, "id", p.top().getPackageName()))
                .findViewById(R.id.alarm_info), p);
        View s = screen(p, "AlarmSettingFragment");
        TimePicker time = s.findViewById(R.id.time);
        time.setHour(hour);
        time.setMinute(minute);
        click(s.findViewById(R.id.sat), p);
        ((Spinner) s.findViewById(R.id.music_source)).setSelection(tone);
        p.settle(1);
        SeekBar bar = s.findViewById(R.id.volume);
        drag(bar, volume);
        click(s.findViewById(R.id.set_button), p);
        // The progress the drag actually reached is returned, and the test compares it with the
        // volume the speaker stored rather than with the requested value.
        return bar.getProgress();
    }

    /** A finger drags the seek bar's thumb to this value. */
    private static void drag(SeekBar bar, int value) {
        android.graphics.Rect thumb = bar.getThumb().getBounds();
        float y = thumb.exactCenterY();
        // The target x is the track's left edge plus the value's share of the padded width: for
        // example, width 400, paddings 20 and 20, max 100 and value 40 give 20 + 360 × 0.4 = 164.
        float to = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        // The gesture goes down on the thumb's centre, moves halfway, moves onto the target and
        // lifts there, with events 20 ms apart, so the bar receives one continuous finger gesture.
        float[] xs = { thumb.exactCenterX(), (thumb.exactCenterX() + to) / 2, to, to };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 4; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], y, 0));
        }
    }

    private static String row(Phone p, int n, int id) {
        View list = screen(p, "ClockTimerFragment");
        View row = list.findViewById(p.top().getResources().getIdentifier("alarm" + n, "id", p.top().getPackageName()));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void setsListsChangesAndDeletesAlarmsAndSleep() {
        Phone p = SpeakerSettingsTest.settingsOfLivingRoom();
        SpeakerController unit = SpeakerControllers.get(StandIns.get("speaker.living.id", ""));
        p.tap("alarm_info");
        p.settle(2);

        int volume = setAlarm(p, 1, 6, 30, 1, 40);
        assertNull("the alarm screen closes after Set", screen(p, "AlarmSettingFragment"));
        setAlarm(p, 2, 21, 5, 6, 10);
        int[] a = unit.getAlarms();
        assertEquals(6, a[1]);
        assertEquals(30, a[2]);
        // After Saturday was tapped, the value at offset 3 must be 0x3F, the OR of 0x1F and 0x20.
        assertEquals(0x1F | 0x20, a[3]);
        // Spinner position 1 is stored as tone 0x0A and listed as Preset 2; slot 2's position 6 is
        // stored as 0xFF at index 12 (7 + 5) and listed as Buzzer.
        assertEquals(0x0A, a[5]);
        assertEquals(volume, a[6]);
        assertNotEquals(20, volume);
        assertEquals(21, a[8]);
        assertEquals(0xFF, a[12]);
        assertEquals("6:30", row(p, 1, R.id.time));
        assertEquals("Preset 2", row(p, 1, R.id.music_source));
        assertEquals("21:05", row(p, 2, R.id.time));
        assertEquals("Buzzer", row(p, 2, R.id.music_source));

        // both on, then alarm 1 changed and alarm 2 deleted (switched off)
        View list = screen(p, "ClockTimerFragment");
        click(list.findViewById(R.id.alarm1).findViewById(R.id.on_off), p);
        click(list.findViewById(R.id.alarm2).findViewById(R.id.on_off), p);
        // After both switches are tapped, index 0 and index 7, the on flags of slots 1 and 2, read
        // 1.
        assertEquals(1, unit.getAlarms()[0]);
        assertEquals(1, unit.getAlarms()[7]);
        setAlarm(p, 1, 7, 45, 0, 25);
        click(list.findViewById(R.id.alarm2).findViewById(R.id.on_off), p);
        a = unit.getAlarms();
        assertEquals(1, a[0]);
        assertEquals(7, a[1]);
        // Spinner position 0 is stored as tone 0x09.
        assertEquals(0x09, a[5]);
        assertEquals(0, a[7]);
        assertEquals("7:45", row(p, 1, R.id.time));

        // sleep timer: 60 minutes is the third choice
        ((Spinner) list.findViewById(R.id.sleep_spinner)).setSelection(2);
        p.settle(2);
        // Sleep-timer position 2 is stored as 2 at index 36, past the five seven-value slots,
        // which end at index 34.
        assertEquals(2, unit.getAlarms()[36]);
    }
}

/*
 * Talks to the kitchen speaker's controller through McuWrapperManager without any screen, checking
 * what commands write to the controller and what they read back. Each test builds a command around
 * a listener. answer sends the command and runs the main looper until the listener has stored the
 * error and result; send also demands no error and casts the result. Before each test the
 * controllers are started and the manager initiated. The tests cover a reply timeout followed by a
 * rejoin, alarm fields, bass scaling, and the drawer's stop-then-start of the L/R check.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

import android.os.Looper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetAlarmInfoCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetBassCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetLatestStatusCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetBassCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetIndividualAlarmCommand;
import com.zennolor.avc.diga.musicstreaming.util.McuWrapperManagerUtils;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface.SpeakerChannelMode;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlManager;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;
import standin.alljoyn.SpeakerController;
import standin.alljoyn.SpeakerControllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules under the speaker sources' jobs: what a setting sends to the speaker and what the app reads back. */
@RunWith(RobolectricTestRunner.class)
public class McuCommandRulesTest {
    private final String mId = StandIns.get("speaker.kitchen.id", "");
    /**
     * The kitchen speaker's controller, looked up in each setup so tests can change what it does
     * or read what it holds.
     */
    private SpeakerController mUnit;

    @Before
    public void speakerOnTheBus() {
        SpeakerControllers.start();
        mUnit = SpeakerControllers.get(mId);
        McuWrapperManager.getInstance().initiate(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper for up to this many seconds, until the check holds. */
    private static boolean within(int seconds, java.util.function.BooleanSupplier check) {
        // Fifty steps per second, each sleeping 20 ms of real time and then running 20 ms of the
        // main looper's clock, so work off the main thread gets real time and posted main-thread
        // work gets looper time; 20 seconds allow up to 1000 steps.
        for (int i = 0; i < seconds * 50 && !check.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared; the loop goes
                // on regardless.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more, so a condition met on the last step still counts.
        return check.getAsBoolean();
    }

    /** Sends the command and runs the main looper until its answer arrives: the error, then the result. */
    @SuppressWarnings("rawtypes")
    private static Object[] answer(java.util.function.Function<Command.CommandListener, Command> make) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The listener ignores the id and stores the error and result together in one array, whose
        // presence marks that the answer has arrived.
        Command.CommandListener l = (id, error, result) -> answer.set(new Object[] { error, result });
        McuWrapperManager.getInstance().sendCommand(make.apply(l));
        within(20, () -> answer.get() != null);
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static <T> T send(java.util.function.Function<Command.CommandListener, Command> make) {
        Object[] a = answer(make);
        // Only the NONE error is accepted here; the result is then cast unchecked to whatever type
        // the caller names.
        assertEquals(McuWrapperManager.McuControlError.NONE, a[0]);
        return (T) a[1];
    }

    @Test
    public void speakerThatStopsAnsweringTimesOutAndIsJoinedAgain() {
        // One answered command first, so the later failure starts from a speaker the app has
        // already reached.
        send(l -> new GetLatestStatusCommand(mId, l));
        mUnit.setAnswering(false);
        Object[] a;
        try {
            a = answer(l -> new GetLatestStatusCommand(mId, l));
        } finally {
            // Restored in finally, so the speaker answers again even when answer throws.
            mUnit.setAnswering(true);
        }
        // the bus gives up after its reply timeout: the app leaves the session and answers the command with an error
        assertEquals(McuWrapperManager.McuControlError.UN_SUPPORTED, a[0]);
        // No result comes with the error, so only the error reports the failure.
        assertNull(a[1]);
        // the next command finds and joins the speaker again
        assertEquals(mUnit.getSelector(), McuCommandRulesTest.<LatestStatus>send(l -> new GetLatestStatusCommand(mId, l)).getSelector());
    }

    @Test
    public void alarmFieldsRoundTrip() {
        // Slot 3 lands at offset 21 of the controller's seven-value alarm array, so its minute and
        // the field given as 0x60 sit at indices 23 and 24.
        AlarmInfoItem set = new AlarmInfoItem(3, 1, 22, 15, 0x60, 1, 3, 35);
        send(l -> new SetIndividualAlarmCommand(mId, l, set));
        AlarmInfoItem got = ((AlarmInfoStatus) send(l -> new GetAlarmInfoCommand(mId, l))).getAlarmInfoItem()[3];
        assertEquals(set.getEnable(), got.getEnable());
        assertEquals(22, got.getStartHours());
        assertEquals(15, mUnit.getAlarms()[3 * 7 + 2]);
        assertEquals(0x60, mUnit.getAlarms()[3 * 7 + 3]);
        assertEquals(3, got.getTone());
        assertEquals(35, got.getVolume());
        // the buzzer (tone 0xFF) reads back as 255
        send(l -> new SetIndividualAlarmCommand(mId, l, new AlarmInfoItem(3, 1, 22, 15, 0x60, 1, 0xFF, 35)));
        assertEquals(0xFF, ((AlarmInfoStatus) send(l -> new GetAlarmInfoCommand(mId, l))).getAlarmInfoItem()[3].getTone());
    }

    @Test
    public void bassIsSentAsWireValueAndReadBack() {
        send(l -> new SetBassCommand(mId, l, -2));
        // the speaker keeps 0..8 for -4..4
        assertEquals(2, mUnit.getSound()[2]);
        assertEquals(Integer.valueOf(-2), McuCommandRulesTest.<Integer>send(l -> new GetBassCommand(mId, l)));
    }

    /** The drawer stops and at once starts again a speaker's L/R check on each list update: the new check goes on. */
    @Test
    public void lrCheckStartedRightAfterItsStopReportsTheNextChange() {
        String living = StandIns.get("speaker.living.id", "");
        // A copy-on-write list, so appends from the callback and reads from the wait's check never
        // conflict, whichever thread the callback runs on.
        List<SpeakerChannelMode> told = new CopyOnWriteArrayList<>();
        McuWrapperManager.getInstance().addMcuControlNotifyListener(new McuWrapperManagerUtils.McuWrapperNotifyListenerUiWrapper() {
            @Override
            public void onLrModeChanged(String playerId, SpeakerChannelMode mode) {
                if (living.equals(playerId)) {
                    told.add(mode);
                }
            }
        });
        // A status command first has the living speaker answer once before its control instance is
        // made.
        send(l -> new GetLatestStatusCommand(living, l));
        McuControlInterface mci = McuControlManager.getInstance(RuntimeEnvironment.getApplication()).newInstance(living);
        mci.checkLRModeStart(200);
        assertTrue("the first check reports the mode", within(10, () -> told.contains(SpeakerChannelMode.STEREO)));
        mci.checkLRModeStop();
        // Stop and start come back to back, as the drawer does on each list update; the mode set
        // afterwards must still be reported by the restarted check.
        mci.checkLRModeStart(200);
        mci.setSpeakerChannelMode(SpeakerChannelMode.MODE_L);
        assertTrue("the check after the restart reports L", within(10, () -> told.contains(SpeakerChannelMode.MODE_L)));
        // Stopped at the end, so no check is left running after the test.
        mci.checkLRModeStop();
    }
}

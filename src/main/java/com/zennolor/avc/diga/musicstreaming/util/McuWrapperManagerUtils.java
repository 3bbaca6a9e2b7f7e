/*
 * Turns a zone, a player or a player ID into commands and sends them through the McuWrapperManager
 * the caller passes in. It also offers pass-throughs for adding and removing notify listeners, and
 * an empty listener base class. Each zone-level method walks the zone's player list and forwards
 * each player's ID. Each player-level method unwraps the ID, and the ID-level method builds a
 * CheckLrModePolling or GetSpeakerChannelCommand and hands it to sendCommand. No state is kept
 * between calls, so the caller owns the manager and decides when a start is paired with a stop.
 */
package com.zennolor.avc.diga.musicstreaming.util;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.CheckLrModePolling;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetSpeakerChannelCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.List;

public final class McuWrapperManagerUtils {

    private static final String TAG = "McuWrapperManagerUtils";
    private static final boolean DEBUG = true;
    /**
     * Five seconds, written in milliseconds. It is passed only when polling starts; the stop
     * command is built without an interval.
     */
    private static final long POLLING_INTERVAL_MILLIS = 5 * 1000;

    /**
     * Private so the class is used only through its static methods.
     */
    private McuWrapperManagerUtils() {}

    /**
     * A null zone or a null player list sends nothing, and so does an empty list. For a zone of
     * three players, three separate start commands go out, one per player, in list order.
     */
    public static void checkLrModePollingStartWithZone(McuWrapperManager mcuWrapperManager, Zone zone) {
        if (zone == null) {
            return;
        }
        List<Player> players = zone.getPlayers();
        if (players == null) {
            return;
        }
        for (int i = 0; i < players.size(); i++) {
            checkLrModePollingStart(mcuWrapperManager, players.get(i));
        }
    }

    public static void checkLrModePollingStart(McuWrapperManager mcuWrapperManager, Player player) {
        if (player == null) {
            return;
        }
        checkLrModePollingStart(mcuWrapperManager, player.getID());
    }

    /**
     * A null ID is dropped before any command is built. The second constructor argument selects
     * start, and the third carries the polling interval.
     */
    public static void checkLrModePollingStart(McuWrapperManager mcuWrapperManager, String playerId) {
        if (playerId == null) {
            return;
        }
        // 1 = start polling
        CheckLrModePolling command = new CheckLrModePolling(playerId, 1, POLLING_INTERVAL_MILLIS);
        mcuWrapperManager.sendCommand(command);
    }

    /**
     * Mirrors the start variant, but it reads each player's ID here and calls the String overload
     * directly instead of going through the Player overload.
     */
    public static void checkLrModePollingStopWithZone(McuWrapperManager mcuWrapperManager, Zone zone) {
        if (zone == null) {
            return;
        }
        List<Player> players = zone.getPlayers();
        if (players == null) {
            return;
        }
        for (int i = 0; i < players.size(); i++) {
            checkLrModePollingStop(mcuWrapperManager, players.get(i).getID());
        }
    }

    public static void checkLrModePollingStop(McuWrapperManager mcuWrapperManager, Player player) {
        if (player == null) {
            return;
        }
        checkLrModePollingStop(mcuWrapperManager, player.getID());
    }

    /**
     * Uses the two-argument constructor, so no interval travels with a stop request.
     */
    public static void checkLrModePollingStop(McuWrapperManager mcuWrapperManager, String playerId) {
        if (playerId == null) {
            return;
        }
        // 0 = stop polling
        CheckLrModePolling command = new CheckLrModePolling(playerId, 0);
        mcuWrapperManager.sendCommand(command);
    }

    /**
     * The same listener instance goes into every GetSpeakerChannelCommand built for the zone, one
     * command per player.
     */
    public static void getSpeakerChannelWithZone(McuWrapperManager mcuWrapperManager, Zone zone, Command.CommandListener<McuControlInterface.SpeakerChannelMode> listener) {
        if (zone == null) {
            return;
        }
        List<Player> players = zone.getPlayers();
        if (players == null) {
            return;
        }
        for (int i = 0; i < players.size(); i++) {
            getSpeakersChannel(mcuWrapperManager, players.get(i).getID(), listener);
        }
    }

    public static void getSpeakersChannel(McuWrapperManager mcuWrapperManager, Player player, Command.CommandListener<McuControlInterface.SpeakerChannelMode> listener) {
        if (player == null) {
            return;
        }
        getSpeakersChannel(mcuWrapperManager, player.getID(), listener);
    }

    /**
     * Builds and sends one command per call. The listener travels inside the command rather than
     * being registered on the manager.
     */
    public static void getSpeakersChannel(McuWrapperManager mcuWrapperManager, String playerId, Command.CommandListener<McuControlInterface.SpeakerChannelMode> listener) {
        GetSpeakerChannelCommand command = new GetSpeakerChannelCommand(playerId, listener);
        mcuWrapperManager.sendCommand(command);
    }

    /**
     * Delegates straight to the manager's method of the same name, with no handling added.
     */
    public static void removeMcuControlNotifyListener(McuWrapperManager mcuWrapperManager, IMcuWrapperNotifyListener listener) {
        mcuWrapperManager.removeMcuControlNotifyListener(listener);
    }

    public static void addMcuControlNotifyListener(McuWrapperManager mcuWrapperManager, IMcuWrapperNotifyListener listener) {
        mcuWrapperManager.addMcuControlNotifyListener(listener);
    }

    /**
     * The wrapper class that is for only UI.
     * This class implements all methods in IMcuWrapperNotifyListener as empty,
     * so subclasses override only what they need.
     */
    public static class McuWrapperNotifyListenerUiWrapper implements IMcuWrapperNotifyListener {

        /**
         * Every callback here has an empty body, so a subclass that overrides none of them
         * receives notifications and does nothing with them.
         */
        @Override
        public void onLrModeChanged(String playerId, McuControlInterface.SpeakerChannelMode mode) {
        }

        @Override
        public void onNotifySoundStatus(String playerId, SoundStatus status) {
        }

        @Override
        public void onNotifyKeyPressed(String playerId, int driver, int key) {
        }

        @Override
        public void onNotifyTocInfoChange(String playerId, int folder, int track) {
        }

        @Override
        public void onNotifyLatestStatus(String playerId, LatestStatus status) {
        }

        @Override
        public void onNotifyIndividualAlarm(String playerId, AlarmInfoItem alarm) {
        }

        @Override
        public void onNotifySurroundSetting(String playerId, SurroundSettingStatus status) {
        }

        @Override
        public void onSetWirelessSpeaker(String playerId, int status) {
        }

        @Override
        public void onPairingStatus(String playerId, int status) {
        }
    }

}

/*
 * Stand-in for the AllPlay controller library's native code (libAllPlayControllerSDK, not available here): a
 * Robolectric shadow of PlayerManager that skips loading the library and answers its 14 native methods from the
 * speaker simulator (AllPlaySpeakers), which also drives PlayerManager's on* events as the library would.
 */
package standin.allplay;

import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = PlayerManager.class, isInAndroidSdk = false)
public class ShadowPlayerManager {
    @RealObject
    private PlayerManager mRealManager;
    private AllPlaySpeakers mSpeakers;
    private String mKeyStorePath;

    /** There is no native library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void create(String appName) {
        mSpeakers = new AllPlaySpeakers(mRealManager, appName);
    }

    @Implementation
    protected void startManager() {
        mSpeakers.start();
    }

    @Implementation
    protected void stopManager() {
        mSpeakers.stop();
    }

    @Implementation
    protected boolean isStartedNative() {
        return mSpeakers.isStarted();
    }

    @Implementation
    protected void refreshPlayerList() {
        mSpeakers.refresh();
    }

    @Implementation
    protected Zone[] getAvailableZonesArray() {
        return mSpeakers.zones();
    }

    /** Party mode is not simulated: no player has it on. */
    @Implementation
    protected Player[] getPartyModeEnabledPlayersArray() {
        return new Player[0];
    }

    @Implementation
    protected Player[] getAllPlayersArray() {
        return mSpeakers.players();
    }

    @Implementation
    protected Error createZoneWithLead(Player leadPlayer, Player[] players) {
        return mSpeakers.group(leadPlayer, players);
    }

    /** The first player leads. */
    @Implementation
    protected Error createZone(Player[] players) {
        if (players == null || players.length == 0) {
            return Error.REQUEST;
        }
        return mSpeakers.group(players[0], Arrays.copyOfRange(players, 1, players.length));
    }

    /** The zone keeps its lead and gets exactly the given players besides it. */
    @Implementation
    protected Error editZone(Zone zone, Player[] players) {
        if (zone == null || zone.getLeadPlayer() == null || players == null) {
            return Error.INVALID_OBJECT;
        }
        List<Player> others = new ArrayList<>(Arrays.asList(players));
        others.remove(zone.getLeadPlayer());
        return mSpeakers.group(zone.getLeadPlayer(), others.toArray(new Player[0]));
    }

    @Implementation
    protected Error deleteZone(Zone zone) {
        return mSpeakers.ungroup(zone);
    }

    @Implementation
    protected void setKeyStorePath(String path) {
        mKeyStorePath = path;
    }

    @Implementation
    protected String getKeyStorePath() {
        return mKeyStorePath;
    }
}

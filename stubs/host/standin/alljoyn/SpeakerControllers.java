/*
 * Stand-in for the speakers' micro-controllers on the network: brings up one simulated SpeakerController per
 * speaker of standins.properties (same ids as the AllPlay stand-in) on the in-process AllJoyn bus.
 */
package standin.alljoyn;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandIns;

public final class SpeakerControllers {
    private static final Map<String, SpeakerController> sControllers = new LinkedHashMap<>();

    private SpeakerControllers() {
    }

    /** Advertises a controller for every configured speaker (once; later calls keep the running ones). */
    public static synchronized void start() {
        for (String speaker : StandIns.getList("speakers")) {
            if (!sControllers.containsKey(speaker)) {
                SpeakerController c = new SpeakerController(speaker);
                sControllers.put(speaker, c);
                c.advertise();
            }
        }
    }

    /** Withdraws every controller: the app's sessions to them are lost. */
    public static synchronized void stop() {
        for (SpeakerController c : sControllers.values()) {
            c.withdraw();
        }
        sControllers.clear();
    }

    /** The controller of the speaker with this AllPlay player id, or null. */
    public static synchronized SpeakerController get(String playerId) {
        for (SpeakerController c : sControllers.values()) {
            if (c.getPlayerId().equals(playerId)) {
                return c;
            }
        }
        return null;
    }

    /** A surround main unit and a scanning rear unit both asked to pair: the main unit pairs with the rear unit. */
    static synchronized void pairAsked() {
        for (SpeakerController main : sControllers.values()) {
            if (main.pairingAsked(false)) {
                for (SpeakerController rear : sControllers.values()) {
                    if (rear.pairingAsked(true)) {
                        main.paired(rear);
                        return;
                    }
                }
            }
        }
    }

    /** Takes the speaker off the network (withdraw) or puts it back (advertise). */
    public static synchronized void setReachable(String playerId, boolean reachable) {
        SpeakerController c = get(playerId);
        if (c != null) {
            if (reachable) {
                c.advertise();
            } else {
                c.withdraw();
            }
        }
    }
}

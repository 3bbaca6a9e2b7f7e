/*
 * Turns playback events into Android Handler messages. Each send method packs its arguments into a
 * Message, using the what code, the arg1 and arg2 ints and an optional obj, and queues it on the
 * Handler given to setHandler. Whoever owns that Handler then receives the events in the order
 * they were sent, on the Handler's thread. Until setHandler has been called with a non-null
 * Handler, every method here does nothing and the event is dropped, not queued. postDelayed and
 * removeCallbacks reuse the same Handler for timed tasks.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.Device;

import java.util.List;

/**
 * Playback creates one instance per player in its mNotifyPlayback field. The Handler is the only
 * instance state, so calling setHandler again retargets all later events at once.
 */
public class NotifyPlayback {
	// NotifyResult
	public static final int MSG_TYPE_COMPLETE = 0;
	public static final int MSG_TYPE_STATE_CHANGED = 1;
	public static final int MSG_TYPE_ERROR = 2;
	public static final int MSG_TYPE_GET_POSITION = 3;
	/**
	 * This code and MSG_TYPE_SKIP_NOT_AVAILABLE are package-private, so only classes in this
	 * package can use them.
	 */
	static final int MSG_TYPE_ALLOW_FORWARD_SKIP_ANIMATION = 28;
	public static final int MSG_TYPE_VOLUME_CHANGED = 4;
	public static final int MSG_TYPE_CONNECTION_DEVICE = 5;
	public static final int MSG_TYPE_CONNECTION_BLUETOOTH = 6;
	public static final int MSG_TYPE_CONTENT_INFO_CHANGED = 7;
	public static final int MSG_TYPE_EQ_INFO_CHANGED = 8;
	public static final int MSG_TYPE_HAS_EQ = 9;
	public static final int MSG_TYPE_SHOW_WAIT_DIALOG = 10;
	public static final int MSG_TYPE_DISMISS_WAIT_DIALOG = 11;
	public static final int MSG_TYPE_GET_NEXT_CONTENT = 12;
	public static final int MSG_TYPE_CONNECTION_DEVICE_FOR_RESTART_PLAYER = 13;
	public static final int MSG_TYPE_SELECT_PLAYER = 14;
	public static final int MSG_TYPE_MAIN_INDEX_CONTENT_LIST_CHANGED = 15;
	public static final int MSG_TYPE_SELECT_MCU_PLAYER = 16;
	public static final int MSG_TYPE_CHANGING_CONTROLLER = 17;
	public static final int MSG_TYPE_CHANGED_CONTROLLER = 18;
	public static final int MSG_TYPE_BG_STATE_CHANGED = 19;
	public static final int MSG_TYPE_PLAY_MODE_CHANGED = 20;
	public static final int MSG_TYPE_SPOTIFY_JACK = 21;
	public static final int MSG_TYPE_IXDAVAN_ICON_DIALOG = 22;
	public static final int MSG_TYPE_IXDAVAN_ALBUM_LIST_DIALOG = 23;
	public static final int MSG_TYPE_DISMISS_IXDAVAN_ALBUM_LIST_DIALOG = 24;
	public static final int MSG_TYPE_DEVICE_LIST_UPDATED = 25;

	static final int MSG_TYPE_SKIP_NOT_AVAILABLE = 27;

	/**
	 * Every method checks this field before using it, so an event sent while it is null is lost.
	 */
	private Handler mHandler = null;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void sendComplete() {
		if (mHandler != null) {
			// obtainMessage takes a Message from Android's shared pool and sets this Handler as
			// its target. sendMessage then queues it for delivery as soon as possible.
			Message msg = mHandler.obtainMessage(MSG_TYPE_COMPLETE);
			mHandler.sendMessage(msg);
		}
	}

	public void sendStateChanged(int state) {
		if (mHandler != null) {
			// arg1 carries the raw state int and arg2 is fixed at 0.
			Message msg = mHandler.obtainMessage(MSG_TYPE_STATE_CHANGED, state, 0);
			mHandler.sendMessage(msg);
		}
	}

	public void sendError(int playbackError) {
		if (mHandler != null) {
			// Playback.sendError passes a PlaybackError ordinal here, so arg1 is the int form of
			// that constant.
			Message msg = mHandler.obtainMessage(MSG_TYPE_ERROR, playbackError, 0);
			mHandler.sendMessage(msg);
		}
	}

	public void sendGetPositionComplete(int playbackError, long position) {
		if (mHandler != null) {
			// The position is boxed to Long because Message.obj holds only objects. The error code
			// travels with it in arg1.
			Message msg = mHandler.obtainMessage(MSG_TYPE_GET_POSITION, playbackError, 0, (Long) position);
			mHandler.sendMessage(msg);
		}
	}

	public void sendVolumeChanged(int playbackError, boolean mute, int volume, int volumeMax,
								  int volumeStep) {
		if (mHandler != null) {
			// The four volume values go together in one SoundParameters object in obj, because
			// arg1 already holds the error code and only arg2 would be left.
			SoundParameters para = new SoundParameters();
			para.setMute(mute);
			para.setVolume(volume);
			para.setVolumeMax(volumeMax);
			para.setVolumeStep(volumeStep);
			Message msg = mHandler.obtainMessage(MSG_TYPE_VOLUME_CHANGED, playbackError, 0, para);
			mHandler.sendMessage(msg);
		}
	}

	public void sendConnectionBluetoothDevice(boolean bConnected) {
		if (mHandler != null) {
			// This method sends MSG_TYPE_CONNECTION_DEVICE with arg1 set to 1 for connected or 0
			// otherwise, and no obj.
			if (bConnected) {
				Message msg = mHandler.obtainMessage(MSG_TYPE_CONNECTION_DEVICE, 1, 0);
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage(MSG_TYPE_CONNECTION_DEVICE, 0, 0);
				mHandler.sendMessage(msg);
			}
		}
	}

	public void sendSelectDevice(int iError, int iIsCurrentPlayer, Device device) {
		if (mHandler != null) {
			// arg1 is the error code, arg2 is 1 when the device is the current player and 0
			// otherwise, and obj is the device. Playback.completionSelectPlayer builds exactly
			// these values.
			Message msg = mHandler.obtainMessage(MSG_TYPE_SELECT_PLAYER, iError,
					iIsCurrentPlayer, device);
			mHandler.sendMessage(msg);
		}
	}

    public void sendSelectMcuDevice(int iError, Device device) {
        if (mHandler != null) {
            // There is no current-player flag here, so arg2 is always 0.
            Message msg = mHandler.obtainMessage(MSG_TYPE_SELECT_MCU_PLAYER, iError,
                    0, device);
            mHandler.sendMessage(msg);
        }
    }

	public void sendRestartPlayer(boolean bConnected, Device device) {
		if (mHandler != null) {
			// The device goes in obj on both branches. Only arg1 differs: 1 when connected, 0 when
			// not.
			if (bConnected) {
				Message msg = mHandler.obtainMessage(MSG_TYPE_CONNECTION_DEVICE_FOR_RESTART_PLAYER,
						1, 0, device);
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage(MSG_TYPE_CONNECTION_DEVICE_FOR_RESTART_PLAYER,
						0, 0, device);
				mHandler.sendMessage(msg);
			}
		}
	}

	public void sendConnectionBluetooth(boolean bConnected, String name) {
		if (mHandler != null) {
			if (bConnected) {
				// The name string is carried in obj whether or not the device is connected.
				Message msg = mHandler.obtainMessage(MSG_TYPE_CONNECTION_BLUETOOTH, 1, 0, name);
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage(MSG_TYPE_CONNECTION_BLUETOOTH, 0, 0, name);
				mHandler.sendMessage(msg);
			}
		}
	}

    public void sendContentInfoChanged(int playbackError, int deviceType){
        if(mHandler != null){
            // deviceType goes in arg2, so both values fit in the message without an obj.
            Message msg = mHandler.obtainMessage(MSG_TYPE_CONTENT_INFO_CHANGED, playbackError, deviceType);
            mHandler.sendMessage(msg);
        }
    }
    public void sendHasEQ(int hasEq , int deviceType){
        if(mHandler != null){
            // hasEq is forwarded as given in arg1; it is not reduced to 1 or 0.
            Message msg = mHandler.obtainMessage(MSG_TYPE_HAS_EQ, hasEq , deviceType);
            mHandler.sendMessage(msg);
        }
    }

	public void sendChangedEq(int playbackError, boolean enable, int bass,
							  int middle, int treble) {
		if (mHandler != null) {
			// The receiver depends on this array order: index 0 is bass, 1 is middle and 2 is
			// treble. arg2 holds the enable flag as 1 or 0.
			int[] iEqValue = { bass, middle, treble };
			Message msg = mHandler.obtainMessage(MSG_TYPE_EQ_INFO_CHANGED,
					playbackError, enable ? 1 : 0, iEqValue);
			mHandler.sendMessage(msg);
		}
	}

	public void sendShowWaitDialog() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_TYPE_SHOW_WAIT_DIALOG);
			mHandler.sendMessage(msg);
		}
	}

    public void sendIxdavanIconDialog() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_TYPE_IXDAVAN_ICON_DIALOG);
            mHandler.sendMessage(msg);
        }
    }

    public void sendIxdavanAlbumListDialog(Object param, List<Content> contents) {
        if (mHandler != null) {
            // A Message has a single obj slot, so both values are wrapped in a two-element array.
            // Index 0 holds param and index 1 holds the content list.
            Object[] objects = new Object[2];
            objects[0] = param;
            objects[1] = contents;

            Message msg = mHandler.obtainMessage(MSG_TYPE_IXDAVAN_ALBUM_LIST_DIALOG, objects);
            mHandler.sendMessage(msg);
        }
    }

	public void sendDismissIxdavanAlbumListDialog() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_TYPE_DISMISS_IXDAVAN_ALBUM_LIST_DIALOG);
			mHandler.sendMessage(msg);
		}
	}

	public void sendDismissWaitDialog() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_TYPE_DISMISS_WAIT_DIALOG);
			mHandler.sendMessage(msg);
		}
	}

	public void sendGetNextContent() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_TYPE_GET_NEXT_CONTENT);
			mHandler.sendMessage(msg);
		}
	}

	public void sendMainIndexContentListChanged(int isSpotify) {
		if (mHandler != null) {
			// isSpotify is an int that is forwarded unchanged in arg1.
			Message msg = mHandler.obtainMessage(MSG_TYPE_MAIN_INDEX_CONTENT_LIST_CHANGED, isSpotify, 0);
			mHandler.sendMessage(msg);
		}
	}

	public void sendChangingController(int nextController) {
		if (mHandler != null) {
			// This method and sendChangedController both put nextController in arg1 and differ
			// only in their what code.
			Message msg = mHandler.obtainMessage(MSG_TYPE_CHANGING_CONTROLLER, nextController, 0);
			mHandler.sendMessage(msg);
		}
	}

	public void sendChangedController(int nextController) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_TYPE_CHANGED_CONTROLLER, nextController, 0);
			mHandler.sendMessage(msg);
		}
	}

	public void sendBgStateChanged() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_TYPE_BG_STATE_CHANGED);
			mHandler.sendMessage(msg);
		}
	}

	public void sendPlayModeChanged() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_TYPE_PLAY_MODE_CHANGED);
			mHandler.sendMessage(msg);
		}
	}

	public void sendSpotifyJack(boolean isJack) {
		if (mHandler != null) {
			if (isJack) {
				Message msg = mHandler.obtainMessage(MSG_TYPE_SPOTIFY_JACK, 1, 0);
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage(MSG_TYPE_SPOTIFY_JACK, 0, 0);
				mHandler.sendMessage(msg);
			}
		}
	}

	public void sendDeviceListChanged(boolean button) {
		if (mHandler != null) {
			// The boolean is sent as 1 or 0 in arg1.
			Message msg = mHandler.obtainMessage(MSG_TYPE_DEVICE_LIST_UPDATED, button ? 1 : 0, 0);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * The runnable runs on the Handler's thread after at least delayMillis. With no Handler it is
	 * neither run nor stored, so a later removeCallbacks has nothing to cancel.
	 */
	public void postDelayed(Runnable runnable, long delayMillis) {
		if (mHandler != null) {
			mHandler.postDelayed(runnable, delayMillis);
		}
	}

	/**
	 * Removes every pending post of this same Runnable instance from the Handler's queue.
	 */
	public void removeCallbacks(Runnable runnable) {
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
		}
	}

	public void sendSkipNotAvailable() {
		if (mHandler != null) {
			// sendEmptyMessage sends only the what code, which matches obtainMessage(code)
			// followed by sendMessage.
			mHandler.sendEmptyMessage(MSG_TYPE_SKIP_NOT_AVAILABLE);
		}
	}

	void sendAllowForwardSkipAnimation() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_TYPE_ALLOW_FORWARD_SKIP_ANIMATION);
		}
	}
}

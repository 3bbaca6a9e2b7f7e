/*
 * Browses device content through the McuController shared by PlaybackManager, answering through
 * listener callbacks instead of return values. initialize registers mMcuControllerListener on the
 * controller, and release removes it, so initialize must run before any request. first records on
 * a worker thread which parent id the reply should carry and then asks the controller for a
 * content list. onGetContentList drops replies whose first item has another parent id and passes
 * accepted lists to notifyResults. Folder music info requests go straight to the controller, and
 * their replies are forwarded with result code 9.
 */
package com.zennolor.avc.diga.musicstreaming.content;

import android.content.Context;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.mcu.McuError;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorSetFolderMusicPlay;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.McuController;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.McuControllerError;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.McuControllerListener;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.McuRetransPlayerState;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class McuBrowser extends Browser {
	private static final String TAG = "McuBrowser";

	/**
	 * Set in initialize; stays null when PlaybackManager has no controller, and then every request
	 * method reports an error instead of calling it.
	 */
	private McuController mcuController;
	/**
	 * Set by cancel and read only at the start of the worker thread in first, so a list request
	 * that has already been sent is not withdrawn.
	 */
	private boolean mCancel;
	/**
	 * Size of the last content list that passed the parent-id check.
	 */
	private int mContentMax;
	/**
	 * Parent id that the next content-list reply must carry; written on the worker thread in first
	 * and read in the listener callback.
	 */
	private String parentId;

	public McuBrowser(Context context) {
		super();

		mCancel = false;
		mContentMax = 0;
		parentId = "";
	}

	@Override
	public void initialize(Device device) {
		setDevice(device);

		// The controller comes from the PlaybackManager singleton and is shared, so the listener
		// added below stays registered until release removes it.
		mcuController = PlaybackManager.getInstance().getMcuController();
		if (mcuController == null) {
			notifyError();
			return;
		}
		mcuController.addMcuControllerListener(mMcuControllerListener);

		return;
	}

	@Override
	public void release() {
		if (mMcuControllerListener != null) {
			if (mcuController != null) {
				mcuController.removeMcuControllerListener(mMcuControllerListener);
			}
		}
		return;
	}

	/**
	 * True for the seven selectors listed; for example TV returns true and FM returns false.
	 */
	private boolean isDummyBrowser() {
		if (mcuController.getSelector() == McuSelector.NETWORK
			|| mcuController.getSelector() == McuSelector.AUX
			|| mcuController.getSelector() == McuSelector.BD_DVD
			|| mcuController.getSelector() == McuSelector.BLUETOOTH
			|| mcuController.getSelector() == McuSelector.DUMMY
			|| mcuController.getSelector() == McuSelector.PC
			|| mcuController.getSelector() == McuSelector.TV) {
			return true;
		}
		return false;
	}

	@Override
	public void first(BrowserParameter param, Content content) {
		MyLog.i(false, TAG, "first" + " start");

		if (mcuController == null) {
			notifyError();
			return;
		}

		// The request runs off the calling thread, so first returns before any result; the list
		// arrives later in onGetContentList.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (mCancel) return;
				MyLog.i(false, TAG, "first:" + content.getParentId());

				// Maps the content's parent id one level down: null or empty becomes "0", "0"
				// becomes "1", "1" becomes "2", and any other id is kept as it is. For example,
				// content whose parent id is "0" makes onGetContentList accept only lists whose
				// first item has parent id "1".
				parentId = content.getParentId();
				if (TextUtils.isEmpty(parentId)) {
					parentId = "0";
				} else if (parentId.equals("0")) {
					parentId = "1";
				} else if (parentId.equals("1")) {
					parentId = "2";
				}
				mcuController.getContentList(content);
			}
		});
		thread.start();
		MyLog.i(false, TAG, "first" + " end");
	}

	@Override
	public void next() {
		MyLog.i(false, TAG, "next" + " start");

		if (mcuController == null) {
			notifyError();
			return;
		}
		MyLog.i(false, TAG, "next" + " end");
	}

	@Override
	public void getFolderMusicInfo(Content avSelectable) {
		if (mcuController == null) {
			notifyError();
			return;
		}
		// The cast requires a McuContent; any other Content subtype throws ClassCastException.
		mcuController.getFolderMusicInfo((McuContent)avSelectable);
	}

	@Override
	public void cancel() {
		// Only sets the flag; a worker thread that is already past its check still sends its
		// request.
		setCancel(true);
	}

	private void setCancel(boolean cancel) {
		mCancel = cancel;
	}

	/**
	 * Registered in initialize and removed in release; only the folder-info and content-list
	 * callbacks pass anything on, and the rest only log.
	 */
	private final McuControllerListener mMcuControllerListener = new McuControllerListener() {

		@Override
		public void onChangedPlayState(McuRetransPlayerState state) {
			MyLog.i(false, TAG, "onChangedPlayState start");

			MyLog.i(false, TAG, "onChangedPlayState end");
		}

		@Override
		public void onChangedContent(McuContent content) {
			MyLog.i(false, TAG, "onChangedContent start");

			MyLog.i(false, TAG, "onChangedContent end");
		}

		@Override
		public void onNotifyLatestStatus(int main, int sub, int err) {
			MyLog.i(false, TAG, "onNotifyLatestStatus start");

			MyLog.i(false, TAG, "onNotifyLatestStatus end");
		}

		@Override
		public void onSetControl(McuError error) {
			MyLog.i(false, TAG, "onSetControl start");

			MyLog.i(false, TAG, "onSetControl end");
		}

		@Override
		public void onError(McuControllerError error) {
			MyLog.i(false, TAG, "onError start[" + error + "]");

			MyLog.i(false, TAG, "onError end");
		}

		@Override
		public void onSendIxdavanIconDialog() {
			MyLog.i(false, TAG, "onSendIxdavanIconDialog start");

			MyLog.i(false, TAG, "onSendIxdavanIconDialog end");
		}

		@Override
		public void onSendIxdavanAlbumListDialog(Object dialog, List<Content> list) {
			MyLog.i(false, TAG, "onSendIxdavanAlbumListDialog start");

			MyLog.i(false, TAG, "onSendIxdavanAlbumListDialog end");
		}

		@Override
		public void onDismissIxdavanAlbumListDialog() {
			MyLog.i(false, TAG, "onDismissIxdavanAlbumListDialog start");

			MyLog.i(false, TAG, "onDismissIxdavanAlbumListDialog end");
		}

		@Override
		public void onSetFolderMusicPlay(McuErrorSetFolderMusicPlay error) {
			MyLog.i(false, TAG, "onSetFolderMusicPlay start");

			MyLog.i(false, TAG, "onSetFolderMusicPlay end");
		}

		@Override
		public void onGetFolderMusicInfo(McuErrorGetFolderMusicInfo error, McuContent content) {
			MyLog.i(false, TAG, "onGetFolderMusicInfo start");

			// Result code 9 marks a folder music info reply, with the error value in the second
			// argument and 0 in the third.
			notifyResults(9, error.getValue(), 0, content);

			MyLog.i(false, TAG, "onGetFolderMusicInfo end");
		}

		@Override
		public void onGetContentList(McuError error, ArrayList<McuContent> list) {
			MyLog.i(false, TAG, "onGetContentList start");

			// A failed request is reported as an error.
			if (error != McuError.SUCCESS) {
				notifyError();
				MyLog.i(false, TAG, "onGetContentList end[Error]");
				return;
			}
			// Ignore lists that do not belong to the folder requested last
			if (list == null || list.size() <= 0 || !parentId.equals(list.get(0).getParentId())) {
				MyLog.i(false, TAG, "onGetContentList end");
				return;
			}

			// The first item's selector decides which branch reports the whole list.
			McuContent content = list.get(0);
			mContentMax = list.size();

			// The whole list arrives at once, so tuner sources and CDDA report mContentMax, the
			// list size, as the counts, like the other sources.
			if (content.getSelector() == McuSelector.FM || content.getSelector() == McuSelector.AM) {
				notifyResults(1, mContentMax, mContentMax, list);

			} else if (content.getSelector() == McuSelector.DAB) {
				notifyResults(1, mContentMax, mContentMax, list);

			} else if (content.getSelector() == McuSelector.CD) {
				if (mcuController.getMedia() == McuMedia.CDDA) {
					notifyResults(1, mContentMax, mContentMax, list);

				} else if (mcuController.getMedia() == McuMedia.CD_MP3) {
					notifyResults(1, list.size(), list.size(), list);

				} else {
					// For CD media other than CDDA and CD_MP3, only a one-item list is reported,
					// as counts (1, 1); a list of any other length ends without a notification.
					int len = list.size();
					if (len == 1) {
						notifyResults(1, 1, 1, list);
					}
				}
			} else if (content.getSelector() == McuSelector.USB) {
				if (mcuController.getMedia() == McuMedia.USB) {
					notifyResults(1, list.size(), list.size(), list);

				} else {
					notifyResults(1, list.size(), list.size(), list);
				}
			} else {
				// Any other selector reports the list size for both counts; for example, 12 items
				// gives notifyResults(1, 12, 12, list).
				notifyResults(1, list.size(), list.size(), list);
			}

			MyLog.i(false, TAG, "onGetContentList end");
		}
	};
}

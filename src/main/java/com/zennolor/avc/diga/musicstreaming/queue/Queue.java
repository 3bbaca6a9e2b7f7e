/*
 * Holds an ordered list of Content items with a current index, repeat mode and shuffle mode, and
 * moves the selection through them for playback. Inserts and deletes keep mCurrentIndex on the
 * same item where they can and switch shuffle off. In shuffle mode a permutation array
 * (mRandomOrder) gives the play order, and mRandomIndex is the current slot in it; navigation
 * calls build the array when it is missing. Capacity depends on QueueType, with AllPlay queues
 * held to a smaller limit. Edits set a changed flag, and most accesses stamp a last-used time.
 */
package com.zennolor.avc.diga.musicstreaming.queue;

import android.os.Build;

import com.zennolor.avc.diga.musicstreaming.content.Content;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Queue {

    /**
     * キューの最大可能数
     * (SDK_INT 11 未満の場合は 240)
     */
	public static final int ADD_MAX_COUNT = Build.VERSION.SDK_INT < 11
			 ? 240 : 1000;

	/** キューの最大可能数(AllPlay時) */
    public static final int ADD_MAX_COUNT_ALLPLAY = 200;

	/** キューの最小可能数 */
	private static final int MIN_QUEUE_CONTENT_SIZE = 1;

	// キューに追加する位置
	private static final int ADD_POS_TAIL = -1;	// 後尾に追加

    /**
     * Queue Type
     */
	public enum QueueType {
		/** その他のキューの種類 */
		OTHER(0),
		/** All Play用のキュー */
		ALLPLAY(1);

        private QueueType(int sts){
            mQueueType = sts;
        }

        public int getValue(){
            return mQueueType;
        }

        private int mQueueType ;

        /**
         * An unknown code falls back to OTHER, never null.
         */
        public static QueueType getEnum(int type) {
        	for (QueueType s : values()) {
                if ( s.getValue() == type ) return s;
            }
        	return OTHER;
        }
	}

	public enum IsOpenPlaylistState {
		NONE, OPEN, CHANGED
	}

	/**
	 * ランダムモード
	 */
	public enum RandomSwitch {
		/** ランダムなし */
		OFF(0),
		/** ランダムあり */
		ON(1);

		private RandomSwitch(int sts) {
			mRandomSwitch = sts;
		}

		public int getValue() {
			return mRandomSwitch;
		}

		/**
		 * 次のランダムモードを取得する(末尾の次は先頭)
		 * @return 次のランダムモード
		 */
		public RandomSwitch nextRandom() {
			// With two constants this toggles: OFF gives ON, and ON wraps back to OFF.
			int next = ordinal() + 1;
			if (values().length <= next) {
				next = 0;
			}
			return values()[next];
		}

		private int mRandomSwitch;

		/**
		 * An unknown value falls back to OFF.
		 */
		public static RandomSwitch getRandomSwitch(int value) {
			for (RandomSwitch s : values()) {
				if ( s.getValue() == value ) return s;
			}
			return OFF;
		}
	}

	/**
	 * リピートモード
	 */
	public enum RepeatType {
		/** リピートなし */
		NONE(0),
		/** 全曲リピート */
		ALL(1),
		/** 1曲リピート */
		ONE(2);

		private RepeatType(int sts) {
			mRepeatType = sts;
		}

		public int getValue() {
			return mRepeatType;
		}

		/**
		 * 次のリピートモードを取得する(末尾の次は先頭)
		 * @return 次のリピートモード
		 */
		public RepeatType nextRepeat() {
			// Cycles NONE to ALL to ONE, then back to NONE.
			int next = ordinal() + 1;
			if (values().length <= next) {
				next = 0;
			}
			return values()[next];
		}

		private int mRepeatType;

		/**
		 * An unknown value falls back to NONE.
		 */
		public static RepeatType getRepeatType(int value) {
			for (RepeatType s : values()) {
				if ( s.getValue() == value ) return s;
			}
			return NONE;
		}
	}

	private int mQueueId;
	private List<Content> mContentList = new ArrayList<Content>();	// 曲情報群のリスト
	private int mCurrentIndex;										// リスト内の現在選択index
	private RepeatType mRepeat;										// リピートモード
	private RandomSwitch mRandom;


	/**
	 * Shuffled play order as list indices; slot 0 holds the track that was current when the order
	 * was built. Null when no order exists.
	 */
	private int[] mRandomOrder;
	/**
	 * Slot of the current track in mRandomOrder; after the shuffle-mode moves and setCurrentIndex,
	 * mCurrentIndex equals mRandomOrder[mRandomIndex].
	 */
	private int mRandomIndex;
	/**
	 * Both constructors leave this null until setQueueType; null counts as the non-AllPlay case in
	 * every capacity check.
	 */
	private QueueType mQueueType;
	/** キューを最後に操作した日時 */
	private long mLastTime;
	/**
	 * Set true by insert, insertNext, delete and deleteAll; only the constructors and setChanged
	 * set it false.
	 */
	private boolean mChanged;

	private SaveLocation mSaveLocation;
	/**
	 * OPEN after setOpenPlaylist, NONE after clearOpenPlaylist; changeOpenPlaylistState can set
	 * any value, such as CHANGED.
	 */
	private IsOpenPlaylistState mIsOpenPlaylistState;

	/**
	 * コンストラクタ
	 */
	public Queue() {
		// Starts with no selection: the list is empty and mCurrentIndex is -1.
		resetContent();
		mRepeat = RepeatType.NONE;
		mRandom = RandomSwitch.OFF;
		mSaveLocation = null;
		mIsOpenPlaylistState = IsOpenPlaylistState.NONE;
		setLastTime();
		mChanged = false;
	}

	public Queue(boolean isList, RepeatType repeat, RandomSwitch random) {
		// Shuffle ON given here builds no order yet; the navigation calls build it when they find
		// mRandomOrder null.
		resetContent();
		mRepeat = repeat;
		mRandom = random;
		mSaveLocation = null;
		mIsOpenPlaylistState = IsOpenPlaylistState.NONE;
		setLastTime();
		mChanged = false;
	}

	/**
	 * 曲情報や選択状況をリセットする
	 */
	private void resetContent() {
		mContentList.clear();
		mCurrentIndex = -1;
		mRandomOrder = null;
		mRandomIndex = -1;
	}

	/**
	 * キューIDを取得する
	 * @return キューIDを返す
	 */
	public int getQueueId() {
		return mQueueId;
	}

	/**
	 * キューのIDを設定する
	 * @param queueId
	 */
	public void setQueueId(int queueId) {
		mQueueId = queueId;
	}

	/*
	 * キューを追加
	 *//**
	 * キューに曲情報を1つ追加する
	 * @param index リストの挿入位置
	 * @param addContect 1件の曲情報
	 * @param isCopy 曲情報をコピーして格納する可否
	 * @return true 正常、追加を行った<br />
	 * 			false 容量オーバー
	 */
	public boolean insert(int index, Content addContect, boolean isCopy) {
		// Wraps the single item in a list to reuse the bulk insert path; a null item returns
		// false.
		if (addContect == null) {
			return false;
		}
		ArrayList<Content> addContectList = new ArrayList<Content>();
		addContectList.add(addContect);
		return insert(index, addContectList, isCopy);
	}

	/**
	 * キューに曲情報を1つ後尾に追加する
	 * @param addContect 1件の曲情報
	 * @param isCopy 曲情報をコピーして格納する可否
	 * @return true 正常、追加を行った<br />
	 * 			false 容量オーバー
	 */
	public boolean insert(Content addContect, boolean isCopy) {
		if (addContect == null) {
			return false;
		}
		ArrayList<Content> addContectList = new ArrayList<Content>();
		addContectList.add(addContect);
		return insert(ADD_POS_TAIL, addContectList, isCopy);
	}

	/**
	 * キューに曲情報群を追加する
	 * @param index リストの挿入位置
	 * @param addContectList 追加の曲情報群
	 * @param isCopy 曲情報をコピーして格納する可否
	 * @return true 正常、追加を行った<br />
	 * 			false 容量オーバー
	 */
	public boolean insert(int index, List<Content> addContectList, boolean isCopy) {
		// Empty input and an already full queue return false. Otherwise the call returns true even
		// when the limit trims the batch: with 995 items, a limit of 1000 and 10 offered, only the
		// first 5 are added.
		if (addContectList == null || addContectList.isEmpty()) {
			return false;
		}
		if (isMaxQueue()) {
			// 容量を超えているためエラーを返す
			return false;
		}
		if (mContentList == null) {
			mContentList = new ArrayList<Content>();
		}
		// どのキューかによって最大数を変える
		int maxCount = ADD_MAX_COUNT;
		if (mQueueType == QueueType.ALLPLAY) {
			maxCount = ADD_MAX_COUNT_ALLPLAY;
		}
		// Shuffle is switched off by direct assignment, so no order is rebuilt here; while OFF,
		// navigation walks the list by index.
		mRandom = RandomSwitch.OFF;
		// Counting from the current size makes the loop stop exactly at the limit.
		int addCount = mContentList.size();// 既にキューに格納されている個数を取得
		List<Content> addList = new ArrayList<Content>();
		for (Content data : addContectList) {
			// 容量の限界
			if (addCount >= maxCount) {
				break;
			}
			if(isCopy){
				addList.add(new Content(data));
			}
            else{
                addList.add(data);
            }
			addCount++;
		}
		// キューが空の時は、1曲目固定
		if (mContentList.isEmpty()) {
			// The first item added to an empty queue becomes current, so the -1 left by
			// resetContent does not survive an insert.
			mCurrentIndex = 0;
		}
		// 指定位置に挿入
		if (index >= 0 && index < mContentList.size()) {
			// Only 0..size-1 inserts before an existing item; -1 (ADD_POS_TAIL), size or any other
			// value takes the append branch.
			mContentList.addAll(index, addList);
			// 挿入位置より後にcurrentIndexがあった場合、挿入した曲数分だけ移動
			if (mCurrentIndex >= index) {
				// The current item shifted right, so the index follows it: inserting 4 items at 2
				// while current is 3 gives 7.
				mCurrentIndex += addList.size();
				// ただし、MAXまで
				if (mCurrentIndex > mContentList.size()) {
					mCurrentIndex = mContentList.size();
				}
			}
		}
		// 最後尾に追加
		else {
			// Appending leaves every existing index, including the current one, unchanged.
			mContentList.addAll(addList);
		}

		setLastTime();
		setChanged(true);
		return true;
	}

	/**
	 * 選択中のキューの次で指定の曲情報のところから指定の件数分だけキューに追加する
	 * @param addContectList 追加の曲情報群
	 * @param startPosition 開始番地
	 * @param isCopy 曲情報をコピーして格納する可否
	 * @return 成功したら、次のキューの位置を返す<br />
	 * 		   失敗したら、-1を返す
	 */
	public int insertNext(List<Content> addContectList, int startPosition, boolean isCopy) {
		// Returns the index of the first inserted item, or -1 for an empty input, a full queue or
		// a startPosition outside addContectList.
		if (addContectList == null || addContectList.isEmpty()) {
			return -1;
		}
		if (isMaxQueue()) {
			// 容量を超えているためエラーを返す
			return -1;
		}
		if (mContentList == null) {
			return -1;
		}
		if (startPosition < 0 || startPosition >= addContectList.size()) {
			return -1;
		}

		// nextのindex取得
		int position;
		// キューが空の時は、1曲目固定
		if (mContentList.isEmpty()) {
			mCurrentIndex = 0;
			position = mCurrentIndex;
		} else {
			// Items go right after the current track, which keeps its index: with current 4 and
			// startPosition 2 in a 5-item list, items 2 to 4 land at 5 to 7 and 5 is returned.
			position = mCurrentIndex + 1;
		}
		// どのキューかによって最大数を変える
		int maxCount = getMaxQueue();
		mRandom = RandomSwitch.OFF;
		int addCount = mContentList.size();// 既にキューに格納されている個数を取得
		List<Content> addList = new ArrayList<Content>();
		// Copies from startPosition to the end of the input, stopping once the queue reaches the
		// limit.
		for (int i = startPosition; i < addContectList.size(); i++) {
			Content data = addContectList.get(i);
			// 容量の限界
			if (addCount >= maxCount) {
				break;
			}
			if(isCopy){
				addList.add(new Content(data));
			}
            else{
                addList.add(data);
            }
			addCount++;
		}

		mContentList.addAll(position, addList);
		setLastTime();
		setChanged(true);
		return position;
	}

	/**
	 * キューに曲情報群を追加する
	 * @param addContectList 追加の曲情報群
	 * @param isCopy 曲情報をコピーして格納する可否
	 * @return true 正常、追加を行った<br />
	 * 			false 容量オーバー
	 */
	public boolean insert(List<Content> addContectList, boolean isCopy) {
		return insert(ADD_POS_TAIL, addContectList, isCopy);
	}

	/**
	 * 最大追加可能数を返却
	 * @return
	 */
	public int getMaxQueue() {
		int max = ADD_MAX_COUNT;
		if (mQueueType == QueueType.ALLPLAY) {
			max = ADD_MAX_COUNT_ALLPLAY;
		}
		return max;
	}

	/**
	 * 最大数に達しているか確認
	 * @return
	 */
	public boolean isMaxQueue() {
		// Full means the size has reached the limit, e.g. 200 items in an AllPlay queue.
		int max = ADD_MAX_COUNT;
		if (mQueueType == QueueType.ALLPLAY) {
			max = ADD_MAX_COUNT_ALLPLAY;
		}
		if (mContentList.size() < max) {
			return false;
		}
		return true;
	}

	/**
	 * 最大数を超えるかどうか
	 * @param addCount
	 * @return
	 */
	public boolean isMaxQueue(int addCount) {
		// True when adding addCount would pass the limit: in an AllPlay queue 198 + 3 = 201 gives
		// true, and 198 + 2 gives false.
		int max = ADD_MAX_COUNT;
		if (mQueueType == QueueType.ALLPLAY) {
			max = ADD_MAX_COUNT_ALLPLAY;
		}
		if (mContentList.size() + addCount > max) {
			return true;
		}
		return false;
	}

	/**
	 * キューへ追加可能な残り数を返却
	 * @return
	 */
	public int getRemainingCount() {
		int queueCount = 0;
		int queueMaxCount = ADD_MAX_COUNT;
		if (mQueueType == QueueType.ALLPLAY) {
			queueMaxCount = ADD_MAX_COUNT_ALLPLAY;
		}
		// The result can be negative: setQueueType does not trim the list, so a 300-item queue
		// switched to ALLPLAY reports -100.
		queueCount = queueMaxCount - mContentList.size();
		return queueCount;
	}

	/*
	 * キューを削除
	 */
	/**
	 * 指定のキュー内のエントリを削除する
	 * @param index 削除位置(index外の場合、何もしない)
	 * @return true 削除(成功)<br />
	 * 			false 削除対象なし(残っておらず)
	 */
	public boolean delete(int index){
		// Out-of-range indices change nothing and return false.
		if (mContentList == null || index < 0 || mContentList.size() <= index) {
			return false;
		}
		// Deleting turns shuffle off, like inserting.
		mRandom = RandomSwitch.OFF;
		mContentList.remove(index);
		if (mContentList.isEmpty()) {
			// The last item removed resets to no selection (index -1, no order).
			resetContent();
		} else {
            // Removing an item before the current one shifts it back by one. Removing the current
            // item itself keeps the index, which then names the item that followed.
            if (mCurrentIndex > index) {
                // 現在地より後方にある場合、1つ前に移動
                mCurrentIndex--;
            }
			// 選択位置が範囲外になった場合は先頭を選択する
			if (mCurrentIndex >= mContentList.size()) {
				// Covers removing the current last item: with 3 items, current 2, deleting 2
				// leaves index 2 with size 2, so the selection goes to 0.
				setCurrentIndex(0);
			}
		}
		setLastTime();
		setChanged(true);
		return true;
	}

	/**
	 * キュー内のエントリを全削除する
	 * @return true 削除(成功)<br />
	 * 			false 削除対象なし(残っておらず)
	 */
	public boolean deleteAll(){
		// Returns true even when the queue was already empty.
		if (mContentList == null) {
			return false;
		}
		resetContent();
		setLastTime();
		setChanged(true);
		return true;
	}

	/**
	 * 曲情報群を取得する
	 * @return 曲情報群のリスト
	 */
	public List<Content> getContentList() {
		// Returns the list field itself; edits made through it do not update mCurrentIndex,
		// mChanged or the shuffle order.
		setLastTime();
		return mContentList;
	}

	/**
	 * 曲情報群から指定のIndex番目を取得する
	 * @return リストが null や 指定のIndexが範囲外の場合、null を返却する
	 */
	public Content getContentAtIndex(int index) {
		if (mContentList == null || index < 0 || mContentList.size() <= index) {
			return null;
		}
		setLastTime();
		return mContentList.get(index);
	}

	/**
	 * 現在選択中の曲情報を取得する
	 * @return リストが null や 情報を持っていない場合、null を返却する
	 */
	public Content getCurrentContent() {
		// Null while nothing is selected, such as index -1 after a reset.
		if (mContentList == null || mCurrentIndex < 0 || mContentList.size() <= mCurrentIndex) {
			return null;
		}
		setLastTime();
		return mContentList.get(mCurrentIndex);
	}

	/**
	 * 次の曲を取得。
	 * 次が無い場合は、nullを返す。
	 * キューに曲がない場合は、nextは無い。
	 * リストは個数1以上で使用する。
	 * 個数0なら、処理しない。
	 * @return 次の曲情報(次に当たる曲がなかった場合はnullを返す)
	 */
	public Content getNextContent() {

		if (mContentList == null) {
			return null;
		}
		setLastTime();
		// getNextIndex may build a shuffle order as a side effect, but the selection stays on the
		// same track.
		int index = getNextIndex();
		// 次が存在しない
		if (index < 0 || mContentList.size() <= index) {
			return null;
		}
		return mContentList.get(index);
	}

	/**
	 * 選択位置をリストの 先頭 に移動する
	 */
	public void moveHeadContent() {
		// リストが空の場合
		if (mContentList == null || mContentList.isEmpty()) {
			// An empty queue gets index 0 rather than -1; getCurrentContent still returns null
			// through its range check.
			mCurrentIndex = 0;
			return;
		}
		// ランダム再生でない場合
		if (mRandom == RandomSwitch.OFF) {
			mCurrentIndex = 0;
			return;
		}
		// ランダム再生 row 0 になるように再抽選
		setReRandom();
		// With two or more items, setReRandom above has already built a full order around a newly
		// drawn track that differs from the current one, so this rebuild mainly serves a one-item
		// list.
		if (mRandomOrder == null || mRandomOrder.length != mContentList.size()) {
			// 順序を作る
			setRandom(RandomSwitch.ON);
		}
		mRandomIndex = 0;
		// Slot 0 of the new order is the drawn track, so going to the head in shuffle mode starts
		// a fresh order.
		mCurrentIndex = mRandomOrder[0];
	}

	/**
	 * 選択位置をリストの 後尾へ移動する
	 */
	public void moveTailContent() {
		// リストが空の場合
		if (mContentList == null || mContentList.isEmpty()) {
			mCurrentIndex = 0;
			return;
		}
		// ランダム再生でない場合
		if (mRandom == RandomSwitch.OFF) {
			mCurrentIndex = mContentList.size() - 1;
			return;
		}

		// Rebuilds when the order is missing or its length no longer matches the list.
		if (mRandomOrder == null || mRandomOrder.length != mContentList.size()) {
			// 順序を作る
			setRandom(RandomSwitch.ON);
		}
		// ランダム再生 row最後 を選択
		mRandomIndex = mContentList.size() - 1;
		// Selects the last slot of the current order, not the last list item.
		mCurrentIndex = mRandomOrder[mRandomIndex];
	}

	/**
	 * 選択位置を 1つ前 にする
	 * @return true 移動成功<br />
	 * 			false 移動失敗
	 */
	public boolean movePrevContent() {
		// リストが空の場合
		if (mContentList == null || mContentList.isEmpty()) {
			mCurrentIndex = 0;
			return false;
		}
		// ランダム再生でない場合
		if (mRandom == RandomSwitch.OFF) {
			// Without shuffle, going back wraps from the first item to the last whatever the
			// repeat mode: with 5 items, current 0 becomes 4.
			int preIndex = mCurrentIndex - 1;
			// 選択位置がリスト先頭の場合
			if (preIndex < 0) {
				preIndex = mContentList.size() - 1;
			}
			mCurrentIndex = preIndex;
			return true;
		}
		// ランダム再生の場合
		if (mRandomOrder == null) {
			// 順序を作る
			setRandom(RandomSwitch.ON);
		}
		// In shuffle mode the step is taken through the order slots, not the list.
		int preIndex = mRandomIndex - 1;
		// 先頭の場合は再抽選
		if (preIndex < 0) {
			preIndex = mContentList.size() - 1;
			// Stepping back from slot 0 draws a new order and takes its last slot; setReRandom
			// runs first so the index applies to the new order.
			setReRandom();
		}
		mRandomIndex = preIndex;
		mCurrentIndex = mRandomOrder[mRandomIndex];
		return true;
	}

	/**
	 * 選択位置を 1つ後 にする
	 * @return true 移動成功<br />
	 * 			false 移動失敗
	 */
	public boolean moveNextContent(boolean forceNext) {
		// リストが空の場合
		if (mContentList == null || mContentList.isEmpty()) {
			mCurrentIndex = 0;
			return false;
		}

		// 1曲リピートの場合、選択位置は変えない
		if (!forceNext && mRepeat == RepeatType.ONE) {
			// With ONE repeat and forceNext false the track stays and true is returned. With
			// forceNext true the move below runs, and at the end of the list it stops, because
			// only ALL wraps.
			return true;
		}

		// ランダム再生でない場合
		if (mRandom == RandomSwitch.OFF) {
			// Example with 3 items and current 2: ALL wraps to 0; NONE or a forced ONE returns
			// false and leaves current at 2.
			int nextIndex = mCurrentIndex + 1;
			// 選択位置がリスト末尾の場合
			if (nextIndex >= mContentList.size()) {
				// リピートなし の場合、次の曲は存在しない
				if (mRepeat != RepeatType.ALL) {
					return false;
				}
				nextIndex = 0;
			}
			mCurrentIndex = nextIndex;
			return true;
		}
		// ランダム再生の場合
		if (mRandomOrder == null) {
			// 順序を作る
			setRandom(RandomSwitch.ON);
		}
		// At the end of the order, ALL repeat draws a new order; setReRandom makes its first track
		// differ from the one just played when there are two or more items.
		int nextIndex = mRandomIndex + 1;
		// 終了の場合は再抽選
		if (nextIndex >= mContentList.size()) {
			// リピートなし の場合、次の曲は存在しない
			if (mRepeat != RepeatType.ALL) {
				return false;
			}
			nextIndex = 0;
			setReRandom();
		}
		mRandomIndex = nextIndex;
		mCurrentIndex = mRandomOrder[mRandomIndex];
		return true;
	}

	/**
	 * 現在選択しているエントリの先頭からのIndexを取得する
	 * <br />Index位置の曲情報は returnIndex から getContentAtIndex() で取得可能
	 * @return -1 または リストがnull の場合、存在しない
	 */
	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	/**
	 * 現在選択しているエントリの次の先頭からのIndexを取得する
	 * <br />Index位置の曲情報は returnIndex から getContentAtIndex() で取得可能
	 * @return -1 または リストがnull や 次の曲がない場合、存在しない
	 */
	public int getNextIndex() {

		// Peeks at the next track without moving the selection; in shuffle mode it may build a
		// missing order.
		if (mContentList == null || mContentList.isEmpty()) {
			return -1;
		}
		// 1曲繰り返し再生
		if (mRepeat == RepeatType.ONE) {
			// ONE repeat names the current track again in both shuffle modes.
			return mCurrentIndex;
		}
		// ランダム再生でない場合
		if (mRandom == RandomSwitch.OFF) {
			// Same end-of-list rule as moveNextContent: wrap to 0 only under ALL repeat.
			int nextIndex = mCurrentIndex + 1;
			// 選択位置がリスト末尾の場合
			if (nextIndex >= mContentList.size()) {
				// リピートなし の場合、次の曲は存在しない
				if (mRepeat != RepeatType.ALL) {
					return -1;
				}
				nextIndex = 0;
			}
			return nextIndex;
		}
		// ランダム再生の場合
		if (mRandomOrder == null) {
			// 順序を作る
			setRandom(RandomSwitch.ON);
		}
		// The end of the shuffle order gives -1 for every repeat mode, since the order
		// moveNextContent would draw at that point does not exist yet.
		int nextIndex = mRandomIndex + 1;
		// 終了の場合
		if (nextIndex >= mContentList.size()) {
			// 次の曲は存在しない
			return -1;
		}
		return mRandomOrder[nextIndex];
	}

	/**
	 * 指定のIndex位置を現在選択とする。
	 * <br />例:リストで四曲目を選択した場合、index指定は3である
	 * @param selectIndex 選択位置
	 */
	public void setCurrentIndex(int selectIndex) {
		// Out-of-range indices are ignored without any change.
		if (selectIndex < 0 || mContentList == null || mContentList.size() <= selectIndex) {
			return;
		}
		if (mRandom == RandomSwitch.ON) {
			// ランダム再生の場合、順序を調べて、指定位置を記録
			if (mRandomOrder == null || mRandomOrder.length != mContentList.size()) {
				// 順序を作る
				setRandom(RandomSwitch.ON);
			}
			// A rebuild through setRandom keeps the previous track at slot 0, so selecting only
			// moves mRandomIndex: with order [2,0,3,1], selecting 3 gives slot 2.
			for (int i = 0; i < mRandomOrder.length; i++) {
				if (mRandomOrder[i] == selectIndex) {
					mRandomIndex = i;
				}
			}
		}
		mCurrentIndex = selectIndex;
		setLastTime();

	}

	/**
	 * キューの曲情報群のリストが空かどうか
	 * @return false リストがnull または 1件以上の曲情報<br />
	 * 			true リストが空
	 */
	public boolean isEmpty(){
		// A null list reports false, so false alone does not guarantee items.
		if (mContentList == null) {
			return false;
		}
		return mContentList.isEmpty();
	}

	/**
	 * リピートモードを切り替える
	 */
	public void nextRepeat() {
		setRepeat(mRepeat.nextRepeat());
	}

	/**
	 * リピートモードを設定
	 * @param repeat リピートモード nullの場合は何もしない
	 */
	public void setRepeat(RepeatType repeat) {
		if (repeat == null) {
			return;
		}
		mRepeat = repeat;
	}

	/**
	 * リピートモードを設定(All Play用)
	 * @param repeat リピートモード
	 */
	public void setAllPlayRepeat(RepeatType repeat) {
		// Same effect as setRepeat: a null value changes nothing.
		if (repeat != null) {
			mRepeat = repeat;
		}
	}

	/**
	 * リピートモードを取得
	 * @return リピートタイプを返す
	 */
	public RepeatType getRepeat() {
		return mRepeat;
	}

	/**
	 * ランダムモードを切り替える
	 */
	public void nextRandom() {
		// Goes through setRandom, so turning ON builds an order starting at the current track and
		// turning OFF discards it.
		setRandom(mRandom.nextRandom());
	}

	/*
	 * ランダムモードを切り替える(All Play用)
	 */
	public void nextAllPlayRandom() {
		// Only flips the flag; mRandomOrder and mRandomIndex are left as they are.
		mRandom = mRandom.nextRandom();
	}

	/**
	 * ランダム 再生設定
	 * @param random ランダムモード nullの場合は何もしない
	 */
	public void setRandom(RandomSwitch random) {
		if (random == null) {
			return;
		}
		mRandom = random;
		mRandomIndex = 0;
		mRandomOrder = null;
		// ランダム解除の場合、初期化だけする
		if (mRandom == RandomSwitch.OFF) {
			return;
		}
		// ランダム設定の場合
		if (mContentList == null || mContentList.isEmpty() || mCurrentIndex >= mContentList.size()) {
			// リストが空、または選択位置が範囲内にない場合
			return;
		}
		// 順番決定
		mRandomOrder = makeRandomOrder(mContentList.size(), mCurrentIndex);
		// Size and the upper bound were checked above, so null comes only from a negative current
		// index, and the order stays null. Otherwise slot 0 holds the current track, so the
		// assignment below keeps the same track current.
		if (mRandomOrder == null) {
			return;
		}
		// 現在選択中のcurrentIndexを置き換え
		mCurrentIndex = mRandomOrder[mRandomIndex];
	}

	/**
	 * ランダム 再生設定(All Play用)
	 * @param random ランダムモード
	 */
	public void setAllPlayRandom(RandomSwitch random) {
		// Sets only the flag, with no order rebuild, like nextAllPlayRandom.
		if (random != null) {
			mRandom = random;
		}
	}

	/**
	 * リストの再抽選
	 */
	public void setReRandom() {
		// 1件のためランダムで出てくる曲は変わらない
		if (mContentList.size() == MIN_QUEUE_CONTENT_SIZE) {
			// With one item no other track can be drawn, so the selection and the order are left
			// unchanged.
			return;
		}

		// 別の曲が出るまで、抽選
		int nextCurrent = 0;
		// Needs at least one item, because Random.nextInt(0) throws IllegalArgumentException.
		// Draws until an index other than the current one comes up, then setRandom builds a new
		// order with that track in slot 0.
		do {
			// ランダム
			nextCurrent = new Random().nextInt(mContentList.size());
		} while(mCurrentIndex == nextCurrent);
		// 再設定 (ランダム再設定)
		mCurrentIndex = nextCurrent;
		setRandom(RandomSwitch.ON);
	}

	/**
	 * ランダムモードを取得
	 * @return ランダムモードを返す
	 */
	public RandomSwitch getRandom() {
		return mRandom;
	}

	/**
	 * キューの種類をセットする
	 * @param queueType
	 */
	public void setQueueType(QueueType queueType) {
		mQueueType = queueType;
	}

	/**
	 * キューの種類を取得する
	 * @return
	 */
	public QueueType getQueueType() {
		return mQueueType;
	}

	/**
	 * キューの種類がオールプレイかを判定する
	 * @return
	 */
	public boolean isQueueTypeAllPlay() {
		return mQueueType == QueueType.ALLPLAY;
	}

	/**
	 * キューの最終アクセス時間を取得する
	 * @return
	 */
	public long getLastTime() {
		return mLastTime;
	}

	/**
	 * キューの最終アクセス時間を設定する
	 */
	public void setLastTime() {
		// Stamped by the constructors, inserts, deletes, setCurrentIndex and the content getters;
		// the move methods and the skip getters do not stamp it.
		mLastTime = System.currentTimeMillis();
	}

	/**
	 * キューの最終アクセス時間を設定する
	 */
	public void setLastTime(long time) {
		mLastTime = time;
	}

	/**
	 * Records the playlist and marks the state OPEN.
	 */
	public void setOpenPlaylist(SaveLocation playlist) {
		mSaveLocation = playlist;
		mIsOpenPlaylistState = IsOpenPlaylistState.OPEN;
	}

	public SaveLocation getOpenPlaylist() {
		return mSaveLocation;
	}

	/**
	 * 開いているプレイリストの情報をクリアする
	 *
	 */
	public void clearOpenPlaylist() {
		mSaveLocation = null;
		mIsOpenPlaylistState = IsOpenPlaylistState.NONE;
	}

	public void changeOpenPlaylistState(IsOpenPlaylistState state) {
		mIsOpenPlaylistState = state;
	}

	public IsOpenPlaylistState getOpenPlaylistState() {
		return mIsOpenPlaylistState;
	}

	/**
	 * ランダムのリストを作成する
	 * @param size
	 * @param current 現在再生中のID
	 * @return
	 */
	private static int[] makeRandomOrder(int size, int current) {
		// Returns null for an empty size or a current index outside 0..size-1.
		if (size <= 0 || current < 0 || size <= current) {
			return null;
		}
		int[] order = new int[size];
		// 先頭に現在のcurrentIndexを入れる
		order[0] = current;
		// 前と後ろ (currentIndexより前は0,1,2と昇順、currentIndexより後ろはcurrentIndex+1,+2と昇順)
		for (int i = 1; i < size; i++) {
			// Fills slot 0 with current and the other indices in ascending order: size 4 with
			// current 2 gives [2,0,1,3] before the shuffle.
			if (i <= current) {
				order[i] = i - 1;
			} else {
				order[i] = i;
			}
		}
		// 後ろをランダム
		for (int i = 1; i < order.length; i++) {
			// j ranges over 1..size-1, so slot 0 keeps the current track; with size 1 the loop
			// never runs and nextInt is never called.
			int j = new Random().nextInt(order.length - 1) + 1;
			int orderTemp = order[i];
			order[i] = order[j];
			order[j] = orderTemp;
		}
		return order;
	}

	/**
	 * キューへの変更があるかないかを返却する
	 * @return
	 */
	public boolean hasChanged() {
		return mChanged;
	}

	/**
	 * キューの変更設定をする
	 * @param changed
	 */
	public void setChanged(boolean changed) {
		this.mChanged = changed;
	}

    /**
     * スキップのための次にスキップする曲情報を取得する
     * <br />リストは1件以上で使用する。
     * 個数0なら処理しない。
     * @return
     */
    public Content getNextContentForSkip() {

        // Read-only peek for skipping that ignores repeat mode; it neither moves the selection nor
        // stamps the time.
        if (mContentList == null) {
            return null;
        }
        int index = getNextIndexForSkip();
        // 次が存在しない
        if (index < 0 || mContentList.size() <= index) {
            return null;
        }
        return mContentList.get(index);
    }

    /**
     * スキップのための1つ前にスキップする曲情報を取得する
     * <br />リストは1件以上で使用する。
     * 個数0なら処理しない。
     * @return
     */
    public Content getPrevContentForSkip() {

        if (mContentList == null) {
            return null;
        }
        int index = getPrevIndexForSkip();
        // 前が存在しない
        if (index < 0 || mContentList.size() <= index) {
            return null;
        }
        return mContentList.get(index);
    }

    // スキップ時の次のインデックスを取得する
    private int getNextIndexForSkip() {

        if (mContentList == null || mContentList.isEmpty()) {
            return -1;
        }
        // ランダム再生でない場合
        if (mRandom == RandomSwitch.OFF) {
            // Always wraps to the start and ignores ONE repeat, so a skip names a different track
            // unless the queue has one item.
            int nextIndex = mCurrentIndex + 1;
            // 選択位置がリスト末尾の場合
            if (nextIndex >= mContentList.size()) {
            	nextIndex = 0;
            }
            return nextIndex;
        }
        // ランダム再生の場合

        // AllPlayの場合
        if (isQueueTypeAllPlay()) {
        	// With shuffle on, an AllPlay queue gives no neighbour.
        	return -1;
        }

        // Unlike the unshuffled case, the end of the order gives -1 instead of wrapping.
        int nextIndex = mRandomIndex + 1;
        // 終了の場合
        if (nextIndex >= mContentList.size()) {
            // 次の曲は存在しない
            return -1;
        }
        return mRandomOrder[nextIndex];
    }

    public boolean isUsb() {
    	return false;
    }

    // スキップ時の1つ前のインデックスを取得する
    private int getPrevIndexForSkip() {

        if (mContentList == null || mContentList.isEmpty()) {
            return -1;
        }
        // ランダム再生でない場合
        if (mRandom == RandomSwitch.OFF) {
            // Wraps from the first item to the last, as movePrevContent does.
            int preIndex = mCurrentIndex - 1;
            // 選択位置がリスト先頭の場合
            if (preIndex < 0) {
                preIndex = mContentList.size() - 1;
            }
            return preIndex;
        }
        // ランダムの場合

        // AllPlayの場合
        if (isQueueTypeAllPlay()) {
        	return -1;
        }

        // Wraps to the last slot of the existing order; unlike movePrevContent, no new order is
        // drawn.
        int preIndex = mRandomIndex - 1;
        // 先頭の場合
        if (preIndex < 0) {
            // 末尾を指す
            preIndex = mContentList.size() - 1;
        }
        return mRandomOrder[preIndex];
    }
}

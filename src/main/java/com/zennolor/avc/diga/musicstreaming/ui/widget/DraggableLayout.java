/*
 * Base layout for list items that are clicked or dragged by their icon. A touch on the icon either
 * reports a click with the item's list position or starts a platform drag with this view as the
 * local state. Construction reads the item type from a layout attribute and inflates the subclass
 * layout through init, which every override must chain to. NONE ignores touch and drag events,
 * MCU_CONTENT and SPOTIFY show a toast instead of dragging, and the other types hide themselves on
 * cancel and are shown again when the drag ends, except QUEUE.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.ClipData;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.data.SpeakerSelectListItemData;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

/**
 * ドラッグ、ドロップが可能なView
 */
public abstract class DraggableLayout extends RelativeLayout implements View.OnTouchListener {

	private static final String TAG = "DraggableLayout";
	private static final boolean DEBUG_DRAG = false;

	/**
	 * DraggableLayout用Data Type
	 */
	public enum Type {
		
		/**
		 * Declaration order matters: initCustomStyle maps the attribute's integer to a constant by
		 * ordinal, so reordering or inserting constants changes what existing XML values select.
		 */
		NONE,					// 不定
		DRAGGABLE_SPEAKER,		// スピーカー(ドラッグ可能)
		QUEUE,					// プレイリスト(QueueView)
		MCU_CONTENT,			// 他サービスから転送されたコンテンツ
		SPOTIFY					// Spotifyからのコンテンツ
	}

	/** type : 不定 */
	protected Type mType = Type.NONE;
	
	/** アイテムクリック時にコールするリスナー */ 
	protected AdapterView.OnItemClickListener mOnItemClickListener;

	/** リストViewでのIndex位置 */
	protected int mPosition;

	/**
	 * A subclass that returns this from getLayoutId gets the shared default layout.
	 */
	private static final int DEFAULT_LAYOUT_ID = 0;

	/**
	 * Touch-down position on the icon, in the icon's coordinates, compared with later moves to
	 * detect a drag.
	 */
	private PointF mDownPoint = new PointF();
	/**
	 * Set once a move passes the threshold, whether that started a drag or showed the toast, so
	 * the following ACTION_UP is not reported as a click. It is reset on UP and CANCEL.
	 */
	private boolean mStartDrag;

	/** DraggableLayout内のスクロールTextView */
	protected ScrollingTextView mTextName;
	
	/** DraggableLayout内のImageView */ 
	protected ImageView mImageIcon;

	/** superのinitが呼ばれたかを検知するためのフラグ */
	private boolean isSuperCalled;
	
	/**
	 * Without attributes the type stays NONE, so touches are ignored until setType is called.
	 */
	public DraggableLayout(Context context) {
		super(context);
		performInit();
	}

	public DraggableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCustomStyle(context, attrs);
		performInit();
	}

    public DraggableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCustomStyle(context, attrs);
		performInit();
	}
	
    /**
     * カスタムスタイルを参照
     */
	private void initCustomStyle (Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DraggableLayout);
        
        int typeInt = a.getInteger(R.styleable.DraggableLayout_type, Type.NONE.ordinal());
        // The default NONE applies when the attribute is absent. A value outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException here.
        Type type = Type.values()[typeInt];
        mType = type;
        a.recycle();
	}
	
	/**
	 * init runs inside this base constructor, before any subclass constructor body or field
	 * initializer. A subclass field assigned in init must therefore have no initializer, or it is
	 * overwritten right after. The flag catches overrides that skip super.init().
	 */
	private void performInit() {
		isSuperCalled = false;
		init();
		if (!isSuperCalled) {
			throw new RuntimeException("super init not called");
		}
	}


    /**
     * このLayoutのViewを生成
     */
	protected View init() {
		isSuperCalled = true;
		int layoutId = getLayoutId();
		if (layoutId == DEFAULT_LAYOUT_ID) {
			layoutId = R.layout.draggable_default_view;
		}

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With this view as root, the inflated views are attached here and the returned view is
		// this layout itself.
		View view = inflater.inflate(layoutId, this);
		// Every layout used must contain a ScrollingTextView with id text and an ImageView with id
		// icon, or these casts or the next call fail.
		mTextName = (ScrollingTextView) view.findViewById(R.id.text);
		mImageIcon = (ImageView) view.findViewById(R.id.icon);
		// Only the icon listens, so drags and clicks start from the icon, not from the whole row.
		mImageIcon.setOnTouchListener(this);
		return view;
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MyLog.v(DEBUG_DRAG, TAG, "onTouch");
		MyLog.v(DEBUG_DRAG, TAG, v.toString());

		// 不明なアイテムはドラッグ不可
		if (mType== Type.NONE) {
			// falseを返さないとRelativeLayoutのEventがコールされなくなる
			return false;
		}

		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
			MyLog.v(DEBUG_DRAG, TAG, "ACTION_DOWN");

			// 一定時間内での複数クリックを抑止
			if(!UiUtils.isEnabledClick(300L)) {
                return false;
            }

			// 1touch前提のため、1touch以外はドラッグ・ドロップ不可とする
			if (event.getPointerId(event.getActionIndex()) != 0) {
				return false;
			}

			mDownPoint.set(event.getX(), event.getY());
		    break;
        case MotionEvent.ACTION_MOVE:
			MyLog.v(DEBUG_DRAG, TAG, "ACTION_MOVE");

			if (mStartDrag) {
				break;
			}
			// A move of more than 5 px on either axis starts the drag. Example: from a down at
			// (10,10), a move to (16,12) passes on x, since 6 > 5.
			if (Math.abs(mDownPoint.x - event.getX()) > 5 || Math.abs(mDownPoint.y - event.getY()) > 5) {
				// 一定距離以上移動したらドラッグを開始する
				if( mType == Type.MCU_CONTENT || mType == Type.SPOTIFY ) {
                    this.showRetransmitContentNotOperationToast();
                }
                else {
    				// This view becomes the local state that onDragEvent checks for; the clip data
    				// carries nothing.
    				startDrag(
    						ClipData.newPlainText("", ""), 
    						new DragShadowBuilderEx(this) ,
    						this, 
    						0);
                }
				// ドラッグ開始後にクリックとして扱わないようフラグを立てる。終わったら戻す。
				mStartDrag = true;
			}
		    break;
        case MotionEvent.ACTION_UP:
			MyLog.v(DEBUG_DRAG, TAG, "ACTION_UP");

			// The click is sent with a null parent and view and an id of 0, so listeners can rely
			// only on the position.
			if (!mStartDrag && mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(null, null, mPosition,0);
			}
			mStartDrag = false;
		    break;
		case MotionEvent.ACTION_CANCEL:
			MyLog.v(DEBUG_DRAG, TAG, "ACTION_CANCEL");
			
			// If the touch stream is cancelled before any move passed the threshold, the drag or
			// toast happens here instead.
			if (!mStartDrag) {
				// ACTION_MOVEでドラッグが開始されなかった場合はここで補う
				if( mType == Type.MCU_CONTENT || mType == Type.SPOTIFY ) {
                    this.showRetransmitContentNotOperationToast();
                }
                else {
                    startDrag(
							ClipData.newPlainText("", ""),
							new DragShadowBuilderEx(this) ,
							this, 
							0);
                }
			}

			// The view is hidden only in this branch; the drag-ended handler posts it back to
			// visible unless its type is QUEUE.
			if(mType != Type.MCU_CONTENT && mType != Type.SPOTIFY){
				// ドラッグ中は元のViewを隠しておく
				this.setVisibility(View.INVISIBLE);
			}
			mStartDrag = false;
		    break;
			
		default:
			MyLog.v(DEBUG_DRAG, TAG, "event.getAction() = " + event.getAction());

			// Other actions, such as an extra pointer going down, are left unconsumed.
			return false;
		}

		// 処理したイベントは消費する
		return true;
	}

	@Override
	public boolean onDragEvent(DragEvent event) {
		MyLog.v(DEBUG_DRAG, TAG, "onDragEvent");
		MyLog.v(DEBUG_DRAG, TAG, "type = " + mType);

		Object obj = event.getLocalState();
		// Drags from other sources carry no DraggableLayout local state and are declined.
		if (!(obj instanceof DraggableLayout)) {
			// DraggableLayout以外からのドラッグは処理しない
			MyLog.v(DEBUG_DRAG, TAG, "Not DraggableLayout");
			return false;
		}

		// 不明なアイテムのドラッグイベントは処理しない
		if (mType== Type.NONE) {
			return false;
		}

		switch(event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			MyLog.v(DEBUG_DRAG, TAG, "ACTION_DRAG_STARTED");
			break;
		
		case DragEvent.ACTION_DROP:
			MyLog.v(DEBUG_DRAG, TAG, "ACTION_DROP");
			break;
			
		case DragEvent.ACTION_DRAG_ENDED:
			MyLog.v(DEBUG_DRAG, TAG, "ACTION_DRAG_ENDED");
			
			// The dragged view is shown again through post, so the change runs on a later pass of
			// the UI thread after this event. A dragged QUEUE view stays hidden here.
			final View view = (View) obj;
			// ドラッグ開始時に隠したViewを再表示する
			if (((DraggableLayout) obj).getType() != Type.QUEUE) {	//　QueueView以外のとき　
				view.post(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.VISIBLE);
					}
				});
			}

			break;
		}
		
		// Every accepted action, including the ones only logged above, returns the base View
		// result.
		return super.onDragEvent(event);
	}

	/**
	 * ドラッグ開始時に起動するイベントビルダクラス
	 */
	private class DragShadowBuilderEx extends DragShadowBuilder {

		/**
		 * The shadow has the dragged view's size and is held so the finger sits near its left
		 * edge.
		 */
		public DragShadowBuilderEx(View v) {
			super(v);
		}

		@Override
		public void onProvideShadowMetrics(Point shadowSize,
				Point touchPoint) {
			
			View v = getView();
			if (v != null) {
				int width, height;
				width = v.getWidth();
				height = v.getHeight();
				shadowSize.set(width, height);
				// Example: a 300 × 80 view gives a 300 × 80 shadow held at (15,40). If the view is
				// gone, both points are left unset.
				touchPoint.set(15, height / 2);
			}
		}
	}	

	/**
	 * Called during construction, before subclass fields are set, so it should return a constant;
	 * 0 selects the default layout.
	 */
	protected abstract int getLayoutId();

	
	/**
	 * アイテムクリック時にコールするリスナー登録
	 * @param onItemClickListener リスナー
	 * @param position リストビューのポジション
	 */
	public void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener, final int position) {
		// The position is stored with the listener and passed back on each click.
		mOnItemClickListener = onItemClickListener;
		mPosition = position;
	}

    /**
     * テキストコンテンツの設定
     * @param text テキスト
     */
    public void setText(final String text) {
        mTextName.setMarqueeText(text);
    }

	/**
	 * フォーカスの設定
	 * @param transferContentText もちはこびするコンテンツ
	 */
	public void setFocus(final SpeakerSelectListItemData transferContentText) {
	    mTextName.setData(transferContentText);
	}

	/**
	 * DraggableLayout内アイコンの設定
	 * @param iconResId アイコンResourceId
	 */
	public void setIconResource(final int iconResId) {
        mImageIcon.setImageResource(iconResId);
	}

	/**
	 * Type取得
	 * @return Type
	 */
	public Type getType() {
		return mType;
	}

	/**
	 * Typeの設定
	 * @param type Type
	 */
	public void setType(final Type type) {
		mType = type;
	}
	
	/**
	 * 他サービスコンテンツ転送中に画面タッチしてきた場合のトースト表示
	 */
	private void showRetransmitContentNotOperationToast() {
		MyToast.getInstance().show(getContext(), R.string.can_not_operate, Toast.LENGTH_SHORT);
	}
	
}

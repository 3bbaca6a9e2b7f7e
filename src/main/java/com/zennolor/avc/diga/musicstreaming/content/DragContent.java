/*
 * Wraps a copy of a Content, made through the superclass copy constructor, and adds a flag set at
 * construction. The flag records whether the drag started on the title part; it has a getter and
 * no setter.
 */
package com.zennolor.avc.diga.musicstreaming.content;

/**
 * @brief ドラッグ設定をもったContent
 */
public class DragContent extends Content {
	// -------------------------------------------------------------------
	// メンバ変数
	// -------------------------------------------------------------------
	/**
	 * タイトル部分のドラッグかどうか。
	 */
	private boolean mIsTitleDrag;

	private static final long serialVersionUID = 7255017726110357639L;

	// -------------------------------------------------------------------
	// 外部公開関数
	// -------------------------------------------------------------------
	/**
	 * @brief コンストラクタ
	 */
	public DragContent(final Content content, boolean isTitleDrag) {
		super(content);
		mIsTitleDrag = isTitleDrag;
	}

	/**
	 * @brief タイトル部分のドラッグかどうか
	 */
	public boolean isTitleDrag() { return mIsTitleDrag; }
}

/*
 * Declares a callback through which dialogs report a string result when closed.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

public interface SimpleDialogInterface
{
	public interface OnDismissListener
	{
		/**
		 * ダイアログを閉じる際に呼び出されます。
		 *
		 * @param result	結果
		 */
		public void onDismiss(String result);
	}
}

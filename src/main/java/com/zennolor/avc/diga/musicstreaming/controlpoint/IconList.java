package com.zennolor.avc.diga.musicstreaming.controlpoint;

import java.util.Vector;

public class IconList extends Vector<Icon>{

	public static final String ELEM_NAME = "iconList";
	
	/**
	 * iconの参照を返す
	 * @param index 指定する配列インデックス
	 * @return 成功時にIcon参照
	 */
	public Icon getIcon(int index) {
		// Uses Vector get, so a bad index throws ArrayIndexOutOfBoundsException.
		return get(index);
	}

}

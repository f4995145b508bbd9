package com.allinone.bftool.spx;

import android.graphics.Bitmap;

import com.allinone.bftool.pic.Pic;

import java.util.Hashtable;

/**
 * The sprite sheets by sprite id, from assets/spx/<id>.png: one row per action (ManAction), FRAMES
 * equal frames a row.
 */
public class SpxCtrl {
	public static SpxCtrl instance = new SpxCtrl();
	public static final int ACTIONS = 8;
	public static final int FRAMES = 20;
	private Hashtable sheets = new Hashtable();

	public final synchronized void load(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			Integer id = Integer.valueOf(ids[i]);
			if (sheets.containsKey(id)) {
				continue;
			}
			sheets.put(id, Pic.decode("spx/" + id + ".png", null));
		}
	}

	public final synchronized void release() {
		sheets.clear();
	}

	public final Bitmap get(int id) {
		return (Bitmap) sheets.get(Integer.valueOf(id));
	}
}

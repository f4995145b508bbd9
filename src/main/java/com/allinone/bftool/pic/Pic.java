package com.allinone.bftool.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bf.aabc_dglmywzn_cj.BFFAActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The pictures by id, decoded from assets/pic/<id>.png. Each load of an id counts, and a picture
 * is dropped when its last load is released, so screens sharing an id keep it.
 */
public class Pic {
	private static Hashtable bitmaps = new Hashtable();
	private static Hashtable loads = new Hashtable();

	/**
	 * The second list holds full-screen pictures, kept without alpha.
	 */
	public static void load(ArrayList list, ArrayList screenList) {
		load(list, Bitmap.Config.ARGB_8888);
		load(screenList, Bitmap.Config.RGB_565);
	}

	private static synchronized void load(ArrayList list, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		options.inScaled = false;
		for (int i = 0; i < list.size(); i++) {
			Object id = list.get(i);
			Integer count = (Integer) loads.get(id);
			loads.put(id, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
			if (count != null) {
				continue;
			}
			bitmaps.put(id, decode("pic/" + id + ".png", options));
		}
	}

	/**
	 * Decodes a picture of the assets.
	 */
	public static Bitmap decode(String path, BitmapFactory.Options options) {
		try {
			InputStream in = BFFAActivity.instance.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			throw new RuntimeException(path, e);
		}
	}

	public static synchronized void release(ArrayList list, ArrayList screenList) {
		ArrayList all = new ArrayList(list);
		all.addAll(screenList);
		for (int i = 0; i < all.size(); i++) {
			Object id = all.get(i);
			Integer count = (Integer) loads.get(id);
			if (count == null) {
				continue;
			}
			if (count.intValue() > 1) {
				loads.put(id, Integer.valueOf(count.intValue() - 1));
			} else {
				loads.remove(id);
				bitmaps.remove(id);
			}
		}
	}

	public static Bitmap get(int id) {
		return (Bitmap) bitmaps.get(Integer.valueOf(id));
	}
}

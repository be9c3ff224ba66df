/*
 * Eagerly created singleton whose two bitmaps stay null until initSource decodes them from
 * drawables, so initSource must run before they are read; each call decodes fresh bitmaps and
 * replaces both fields.
 */
package com.baichuansh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Holds the bitmaps that UpdateOnlineActivity gives its article list: list_up when released,
 * list_down while pressed.
 */
public class RManager {
	private static final RManager instance = new RManager();
	public Bitmap list_up;
	public Bitmap list_down;

	public static RManager getInstance() {
		return instance;
	}

	public void initSource(Context context) {
		list_up = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_up);
		list_down = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_down);
	}
}

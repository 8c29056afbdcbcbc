/*
 * An ArrayAdapter over a fixed array with nothing changed; resource chooses the row layout.
 */
package com.wj.huawu2;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Offers the candidate names to an AutoCompleteTextView, one list_auto row each.
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

	public MyArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
	}
}

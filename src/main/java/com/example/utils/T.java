/*
 * Shows a short-duration toast of the given text, built on the given context.
 */
package com.example.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toast helper. */
public class T {
	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}

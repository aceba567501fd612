/*
 * Deletes every row at a given content URI whose _id is not -1, one call at a time.
 */
package com.quadalor.provider;

import android.content.Context;
import android.net.Uri;

public class ProviderUtils {

	public static synchronized void clearContentProvider(Context context, Uri content_uri) {
		if ((context != null) && (content_uri != null)) {
			context.getContentResolver().delete(content_uri, "_id!=?", new String[] { "-1" });
		}
	}
}

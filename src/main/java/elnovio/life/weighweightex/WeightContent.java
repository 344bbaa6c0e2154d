/*
 * Holds the authority and the content URI, ending in "/weights", through which clients reach
 * WeightProviderEx.
 */
package elnovio.life.weighweightex;

import android.net.Uri;
import android.provider.BaseColumns;

final class WeightContent implements BaseColumns {

	 public static final String AUTHORITY = "elnovio.life.weighweightex.weightproviderex";
	 public static final String _ID = "_id";
	 public static final Uri CONTENT_URI =
	            Uri.parse("content://" + AUTHORITY + "/weights");

}

/*
 * Resolves the video policy key for a Media or a BodyItem, using the same rule for both. A
 * non-empty key on the item wins. Otherwise the key is read from a private preferences file under
 * the item's account id, falling back to the default constant. A null item also yields that
 * default.
 */
package fr.fentefen.lefigarov3.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.data.model.graphql.Media;
import fr.fentefen.lefigarov3.utils.UtilsBase;

public class MediaUtils extends UtilsBase {

	public static String getPolicyKeyByMediaOrAccountId(Context context, Media media) {

		final String DEFAULT_POLICY_KEY = "YOUR_BRIGHTCOVE_POLICY_KEY";
		String policyKey = DEFAULT_POLICY_KEY;

		if (media != null) {
			String accountId = media.getAccountId();
			// An empty or null account id is looked up under the key "unknown", so such items
			// share one stored entry.
			if(TextUtils.isEmpty(accountId)) {
				accountId = "unknown";
			}
			if(!TextUtils.isEmpty(media.getPolicyKey())) {
				policyKey = media.getPolicyKey();
			}
			else {
				// The application context is used, so the lookup does not hold onto an activity
				// context.
				SharedPreferences policyKeyPreferences = context.getApplicationContext().getSharedPreferences("com.lefigaro.recipe.policy_keys", Context.MODE_PRIVATE);
				policyKey = policyKeyPreferences.getString(accountId, DEFAULT_POLICY_KEY);
			}
		}

		return policyKey;
	}

	public static String getPolicyKeyByBodyItemOrAccountId(Context context, BodyItem bodyItem) {

		final String DEFAULT_POLICY_KEY = "YOUR_BRIGHTCOVE_POLICY_KEY";
		String policyKey = DEFAULT_POLICY_KEY;

		if (bodyItem != null) {
			String accountId = bodyItem.getAccountId();
			if(TextUtils.isEmpty(accountId)) {
				accountId = "unknown";
			}
			if(!TextUtils.isEmpty(bodyItem.getPolicyKey())) {
				policyKey = bodyItem.getPolicyKey();
			}
			else {
				SharedPreferences policyKeyPreferences = context.getApplicationContext().getSharedPreferences("com.lefigaro.recipe.policy_keys", Context.MODE_PRIVATE);
				policyKey = policyKeyPreferences.getString(accountId, DEFAULT_POLICY_KEY);
			}
		}

		return policyKey;
	}
}

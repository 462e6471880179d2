/*
 * Styles the restricted-content layout. A layout id starting at 1 picks text colours and
 * backgrounds from three parallel arrays in CommonsBase, and an active special subscription offer
 * overrides both that id and the layout's four texts.
 */
package fr.fentefen.lefigarov3.utils;

import android.view.View;
import android.widget.TextView;

import fr.fentefen.comments.R;
import fr.fentefen.lefigarov3.CommonsBase;

public class CommentsUtils extends UtilsBase {
    public static void setColorsAndTextInRestrictedLayout(View view) {
        if (view != null) {
            // Layout ids start at 1, so id 1 reads index 0 of each array; the id must be at least
            // 1 and fall within all three arrays.
            int id = CommonsBase.sConfiguration.getPaywallLayoutId() - 1;
            // The offer's layout id replaces the configured one, so the colours below follow the
            // offer whenever one is set.
            if (CommonsBase.sSpecialSubscriptionOffer != null) {
                id = CommonsBase.sSpecialSubscriptionOffer.getLayoutId() - 1;
                ((TextView) view.findViewById(R.id.restricted_title)).setText(CommonsBase.sSpecialSubscriptionOffer.getPaywallTitle());
                ((TextView) view.findViewById(R.id.restricted_subtitle)).setText(CommonsBase.sSpecialSubscriptionOffer.getPaywallSubtitle());
                ((TextView) view.findViewById(R.id.premium_create_account)).setText(CommonsBase.sSpecialSubscriptionOffer.getPaywallSubscribeCta());
                ((TextView) view.findViewById(R.id.login_button_connect)).setText(CommonsBase.sSpecialSubscriptionOffer.getPaywallLoginCta());
            }

            ((TextView) view.findViewById(R.id.restricted_title)).setTextColor(getColor(view.getResources(), CommonsBase.RESTRICTED_TEXT[id]));
            ((TextView) view.findViewById(R.id.restricted_subtitle)).setTextColor(getColor(view.getResources(), CommonsBase.RESTRICTED_TEXT[id]));
            ((TextView) view.findViewById(R.id.login_button_connect)).setTextColor(getColor(view.getResources(), CommonsBase.RESTRICTED_TEXT[id]));

            // The background takes a colour value, while the login button container takes a
            // background resource straight from its array.
            view.findViewById(R.id.restricted_background).setBackgroundColor(getColor(view.getResources(), CommonsBase.RESTRICTED_BACKGROUND[id]));
            view.findViewById(R.id.login_button_connect_layout).setBackgroundResource(CommonsBase.RESTRICTED_LOGIN_BACKGROUND[id]);
        }
    }
}

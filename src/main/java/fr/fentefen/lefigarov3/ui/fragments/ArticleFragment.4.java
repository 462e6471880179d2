package fr.fentefen.lefigarov3.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.loader.app.LoaderManager;
import com.taboola.android.api.TBRecommendationRequestCallback;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.model.OtherApps;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.CrossLink;
import fr.fentefen.lefigarov3.data.model.graphql.Link;
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Hotel;
import fr.fentefen.lefigarov3.data.model.tags.Tag;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.OnePlusXHostListener;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.ui.views.CustomTypefaceSpan;
import fr.fentefen.lefigarov3.ui.views.RowLayout;
import fr.fentefen.lefigarov3.ui.views.article.ArticleBodyBuilder;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that renders one article's extra sections (cross links, hot tags, hotel booking block,
 * other-app promotion). Each section method rebuilds its views from mArticle and returns without
 * doing anything while the view or activity is gone.
 */
public class ArticleFragment extends BaseFragment
		implements LoaderManager.LoaderCallbacks, View.OnClickListener, FragmentVisibility,
		TBRecommendationRequestCallback, OnePlusXHostListener {

	private Article				mArticle;
	private List<CrossLink>		mCrossLinks	= new ArrayList<>();

	/**
	 * Shows up to five cross links. It does nothing when the list is empty, so an earlier
	 * rendering stays in place until a non-empty list arrives.
	 */
	private void proceedWithCrossLinkView() {
		if (mArticle != null && getActivity() != null && !getActivity().isDestroyed() && getView() != null && getView().findViewById(R.id.article_cross_link_placeholder) != null && mCrossLinks.size() > 0) {
			((ViewGroup) getView().findViewById(R.id.article_cross_link_placeholder)).removeAllViews();
			final LayoutInflater inflater = LayoutInflater.from(getActivity());
			ViewGroup crossLinkLayout = (ViewGroup) inflater.inflate(R.layout.view_article_cross_link_layout, (ViewGroup) getView().findViewById(R.id.article_cross_link_placeholder), false);
			ViewGroup dotsLayout = crossLinkLayout.findViewById(R.id.article_cross_link_more_items_dots);
			ViewGroup crossLinkContainer;
			// A single link goes in its own container with no dots or scroll view. Two or more go
			// in the horizontal scroller with one dot per item.
			if (mCrossLinks.size() == 1) {
				crossLinkContainer = crossLinkLayout.findViewById(R.id.article_cross_link_single_item);
				crossLinkLayout.findViewById(R.id.article_cross_link_single_item).setVisibility(View.VISIBLE);
			} else {
				crossLinkContainer = crossLinkLayout.findViewById(R.id.article_cross_link_more_items);
				crossLinkLayout.findViewById(R.id.article_cross_link_more_items_layout).setVisibility(View.VISIBLE);
				final HorizontalScrollView scrollView = (HorizontalScrollView) crossLinkLayout.findViewById(R.id.article_cross_link_more_items_scroll);
				scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> _lambda$proceedWithCrossLinkView$5(scrollView, dotsLayout));
				// On tablets, fewer than four items are expected to fit without scrolling, so the
				// dots are hidden.
				if (CommonsBase.sIsTabletVersion && mCrossLinks.size() < 4) dotsLayout.setVisibility(View.GONE);
			}

			// The cap of five applies to both items and dots, so a list of eight gives five cards
			// and five dots.
			for (int crossLinkIndex = 0; crossLinkIndex < 5 && crossLinkIndex < mCrossLinks.size(); crossLinkIndex++) {
				final CrossLink crossLink = mCrossLinks.get(crossLinkIndex);
				View crossLinkView = inflater.inflate(R.layout.view_article_cross_link_item, crossLinkLayout, false);
				// Fixed widths are only needed in the scroller. The single item keeps its layout
				// width.
				if (mCrossLinks.size() > 1) {
					crossLinkView.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.article_cross_link_item_width);
					View dotView = inflater.inflate(R.layout.view_article_cross_link_dot, dotsLayout, false);
					// The first dot starts selected because the scroller starts at its left edge.
					dotView.setSelected(crossLinkIndex == 0);
					dotsLayout.addView(dotView);
				}
				// The premium marker is appended only when the link is premium and articles are
				// restricted. The title goes through Html.fromHtml, so markup in it is rendered,
				// not shown as text.
				String title = crossLink.getTitle() + (crossLink.isPremium() && CommonsBase.sIsArticleRestricted ? CommonsBase.CHAR_FENBELIX_PREMIUM : "");
				((TextView) crossLinkView.findViewById(R.id.article_cross_link_title)).setText(Html.fromHtml(title));
				crossLinkView.findViewById(R.id.article_cross_link_clickable).setOnClickListener(v -> _lambda$proceedWithCrossLinkView$6(crossLink, v));
				crossLinkContainer.addView(crossLinkView);
			}

			// A placeholder tagged "cross_link_end" sits at the end of the article and gets extra
			// bottom padding.
			if (getView().findViewById(R.id.article_cross_link_placeholder).getTag() != null && "cross_link_end".equals(getView().findViewById(R.id.article_cross_link_placeholder).getTag())) {
				crossLinkContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.activity_triple_margin));
			}

			((ViewGroup) getView().findViewById(R.id.article_cross_link_placeholder)).addView(crossLinkLayout);
		}
	}

	/**
	 * Shows the article's tags that appear in any tag family, with up to four shown before a
	 * "more" button. Recipe articles are skipped. If there are no families or the article has no
	 * tags, the section's visibility is left as it was.
	 */
	private void proceedWithHotTags() {
		if (getView() != null && mArticle != null && mArticle.getType() != ArticleType.RECIPE) {
			if (ArticleCommons.sTagsFamily != null && ArticleCommons.sTagsFamily.size() > 0 && mArticle.getTags().size() > 0) {
				// prepare tag family for display
				List<String> tags = new ArrayList<>();
				// Matching ignores case: both sides are lowercased and empty article tags are
				// dropped.
				for (String tag : mArticle.getTags()) if (!TextUtils.isEmpty(tag)) tags.add(tag.toLowerCase());
				TagFamily finalTagFamily = null;
				// Matches from all families are merged into one list in family order. A tag listed
				// in several families is added once per family.
				for (TagFamily family : ArticleCommons.sTagsFamily) {
					for (Tag tag : family.getTags()) {
						if (tag == null || TextUtils.isEmpty(tag.getName()) || tags.contains(tag.getName().toLowerCase()) == false) continue;
						if (finalTagFamily == null) finalTagFamily = new TagFamily();
						finalTagFamily.addTag(tag);
					}
				}

				// finalTagFamily stays null until the first match, so null here means no tag
				// matched and the section is hidden.
				if (finalTagFamily != null) {
					getView().findViewById(R.id.hot_tags_section).setVisibility(View.VISIBLE);
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					View familyTagView = getView().findViewById(R.id.hot_tags_layout);
					final RowLayout rowLayout = familyTagView.findViewById(R.id.family_tag_layout);
					rowLayout.removeAllViews();
					// The first four matched tags are shown at first.
					for (int index = 0; index < finalTagFamily.getTags().size() && index < 4; index++) {
						handleSingleHotTag(inflater, rowLayout, finalTagFamily.getTags().get(index));
					}
					if (finalTagFamily.getTags().size() > 4) {
						familyTagView.findViewById(R.id.hot_tags_more).setVisibility(View.VISIBLE);
						familyTagView.findViewById(R.id.hot_tags_more).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								familyTagView.findViewById(R.id.hot_tags_more).setVisibility(View.GONE);
								rowLayout.removeAllViews();
								LayoutInflater inflater = LayoutInflater.from(getActivity());
								for (int index = 0; index < tagFamily.getTags().size(); index++) {
									handleSingleHotTag(inflater, rowLayout, tagFamily.getTags().get(index));
								}
							}

							private TagFamily tagFamily;
							// init hands the merged family to the anonymous listener and returns
							// it so it can be passed straight to setOnClickListener.
							private View.OnClickListener init(TagFamily tagFamily) {
								this.tagFamily = tagFamily;
								return this;
							}
						}.init(finalTagFamily));
					}
				} else {
					getView().findViewById(R.id.hot_tags_section).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Fills the hotel block for HOTEL articles that have hotel data. Any other article hides the
	 * hotel parts and shows article_new_more instead.
	 */
	private void proceedWithHotel() {
		if (getActivity() != null && getView() != null && mArticle != null) {
			if (mArticle.getType() == ArticleType.HOTEL && mArticle.getHotel() != null) {
				final Hotel hotel = mArticle.getHotel();
				if (!TextUtils.isEmpty(hotel.getName())) {
					getView().findViewById(R.id.hotel_name).setVisibility(View.VISIBLE);
					((TextView) getView().findViewById(R.id.hotel_name)).setText(hotel.getName());
				} else {
					getView().findViewById(R.id.hotel_name).setVisibility(View.GONE);
				}
				String score = hotel.getScore();
				if (!TextUtils.isEmpty(score)) {
					getView().findViewById(R.id.hotel_top_score_part).setVisibility(View.VISIBLE);
					((TextView) getView().findViewById(R.id.hotel_top_score)).setText(score);
				} else {
					getView().findViewById(R.id.hotel_top_score_part).setVisibility(View.GONE);
				}
				// && binds tighter than ||, so the booking block shows when there is a non-empty
				// booking URL or a non-empty phone number, either one being enough.
				if (hotel.getBookingLink() != null && !TextUtils.isEmpty(hotel.getBookingLink().getUrl()) || !TextUtils.isEmpty(hotel.getBookingPhone())) {
					getView().findViewById(R.id.hotel_bottom_booking_layout).setVisibility(View.VISIBLE);
					// article_new_more and the booking block are mutually exclusive in every
					// branch.
					getView().findViewById(R.id.article_new_more).setVisibility(View.GONE);
					if (!TextUtils.isEmpty(hotel.getBookingPhone())) {
						getView().findViewById(R.id.hotel_reservation_phone_layout).setVisibility(View.VISIBLE);
						((TextView) getView().findViewById(R.id.hotel_reservation_phone)).setText(hotel.getBookingPhone());
						getView().findViewById(R.id.hotel_reservation_phone_layout).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, Object> contentMap = new HashMap<>();
								contentMap.put("article", mArticle);
								StatsManager.handleStat(getActivity(), 16002, contentMap);
								// ACTION_DIAL opens the dialer with the number filled in. It does
								// not place the call.
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotel.getBookingPhone()));
								getActivity().startActivity(intent);
							}
						});
					} else {
						getView().findViewById(R.id.hotel_reservation_phone_layout).setVisibility(View.GONE);
					}

					getView().findViewById(R.id.hotel_reservation_info).setVisibility(View.GONE);
					if (mArticle.getPartnerNew() != null && mArticle.getPartnerNew().getTopPartner() != null) {
						getView().findViewById(R.id.hotel_reservation_info).setVisibility(View.VISIBLE);
						((TextView) getView().findViewById(R.id.hotel_reservation_info)).setText(getResources().getString(R.string.hotel_reservation_info, mArticle.getPartnerNew().getTopPartner().getText()));
					} else {
						getView().findViewById(R.id.hotel_reservation_info).setVisibility(View.GONE);
					}
					if (hotel.getBookingLink() != null && !TextUtils.isEmpty(hotel.getBookingLink().getUrl())) {
						getView().findViewById(R.id.hotel_reservation_button_layout).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.hotel_reservation_button_clickable).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, Object> contentMap = new HashMap<>();
								contentMap.put("article", mArticle);
								StatsManager.handleStat(getActivity(), 16003, contentMap);
								UtilsBase.openBrowser(getActivity(), hotel.getBookingLink().getUrl());
							}
						});
						if (!TextUtils.isEmpty(hotel.getBookingLink().getTitle())) {
							((TextView) getView().findViewById(R.id.hotel_reservation_button)).setText(hotel.getBookingLink().getTitle());
						}
					} else {
						getView().findViewById(R.id.hotel_reservation_button_layout).setVisibility(View.GONE);
					}
				} else {
					getView().findViewById(R.id.hotel_bottom_booking_layout).setVisibility(View.GONE);
					getView().findViewById(R.id.article_new_more).setVisibility(View.VISIBLE);
				}
				if (mArticle.getRecommendedArticles() != null && mArticle.getRecommendedArticles().size() > 0) {
					getView().findViewById(R.id.hotel_recommended_layout).setVisibility(View.VISIBLE);
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					ViewGroup recommendedLayout = getView().findViewById(R.id.hotel_recommended_items);
					recommendedLayout.removeAllViews();
					// isFirst is cleared only by an item that is actually added, so skipped
					// entries never take the "first" slot and the top visible item has no
					// separator.
					boolean isFirst = true;
					for (final Link singleArticle : mArticle.getRecommendedArticles()) {
						// Entries without a title or URL are skipped, since they could be neither
						// labelled nor opened.
						if (singleArticle == null || TextUtils.isEmpty(singleArticle.getTitle()) || TextUtils.isEmpty(singleArticle.getUrl())) continue;
						View view = inflater.inflate(R.layout.view_hotel_recommended_single, recommendedLayout, false);
						if (!TextUtils.isEmpty(singleArticle.getImageUrl())) {
							UtilsBase.setImage((ImageView) view.findViewById(R.id.hotel_recommended_image),
									UtilsBase.buildImageUrl(singleArticle.getImageUrl(),
											getResources().getDimensionPixelSize(R.dimen.hotel_recommended_image_width),
											getResources().getDimensionPixelSize(R.dimen.hotel_recommended_image_height), false, false), true);
						} else {
							view.findViewById(R.id.hotel_recommended_image).setVisibility(View.GONE);
						}
						view.findViewById(R.id.hotel_recommended_clickable).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (getActivity() instanceof ArticleFragmentHostActivity) {
									((ArticleFragmentHostActivity) getActivity()).openSingleArticleByUrl(singleArticle.getUrl());
								}
							}
						});
						CharSequence articleTitle = new SpannableString(Html.fromHtml(singleArticle.getTitle()));
						if (!TextUtils.isEmpty(singleArticle.getHotelScore())) {
							// The score is joined to the title with non-breaking spaces so it does
							// not wrap apart from the symbol before it.
							String score2 = '\u00A0' + "\u266A" + '\u00A0' + singleArticle.getHotelScore();
							SpannableStringBuilder spannable = new SpannableStringBuilder(score2);
							// The spans cover only the score text, so the title keeps its own HTML
							// styling.
							spannable.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(getContext(), R.font.sourcesanspro_semibold)), 0, score2.length(), 0);
							spannable.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.default_text_medium_size)), 0, score2.length(), 0);
							spannable.setSpan(new ForegroundColorSpan(UtilsBase.getColor(getResources(), R.color.hotel_review_score)), 0, score2.length() , 0);
							articleTitle = TextUtils.concat(articleTitle, spannable);
						}

						((TextView) view.findViewById(R.id.hotel_recommended_title)).setText(articleTitle);
						if (isFirst) {
							view.findViewById(R.id.hotel_recommended_separator).setVisibility(View.GONE);
						}
						isFirst = false;
						recommendedLayout.addView(view);
					}
				} else {
					getView().findViewById(R.id.hotel_recommended_layout).setVisibility(View.GONE);
				}

				((TextView) getView().findViewById(R.id.hotel_pop_up_info)).setLinksClickable(true);
				((TextView) getView().findViewById(R.id.hotel_pop_up_info)).setText(ArticleBodyBuilder.applyStyleForLinks(getActivity(), getString(R.string.hotel_pop_up_info), false));
				((TextView) getView().findViewById(R.id.hotel_pop_up_info)).setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				getView().findViewById(R.id.hotel_top_score_part).setVisibility(View.GONE);
				getView().findViewById(R.id.hotel_bottom_booking_layout).setVisibility(View.GONE);
				getView().findViewById(R.id.hotel_recommended_layout).setVisibility(View.GONE);
				getView().findViewById(R.id.article_new_more).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Promotes another app whose domain matches the article's domain. It only runs when the
	 * configuration enables it, and the first matching enum value wins.
	 */
	private void proceedWithOtherApps() {
		if (getView() != null && mArticle != null && getActivity() != null && CommonsBase.sConfiguration.isOtherAppButtonEnabled()) {
			OtherApps type = null;
			for (OtherApps app : OtherApps.values()) {
				if (app.getDomain().equals(mArticle.getDomain())) {
					type = app;
					break;
				}
			}
			int counter = 0;
			if (type != null){
				// Each view of a matching article increments the per-app counter, even when the
				// promotion ends up hidden, for example because the app is installed.
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Activity.MODE_PRIVATE);
				counter = sharedPreferences.getInt(type.getPrefName(), 0);
				sharedPreferences.edit().putInt(type.getPrefName(), counter + 1).apply();
			}

			// The counter is read before its increment, so the promotion shows on the 1st, 6th,
			// 11th... view (counter 0, 5, 10). It never shows when the app is installed or no
			// domain matched.
			if (type == null || UtilsBase.isAppInstalled(getActivity(), type.getPackageName()) || counter % 5 != 0) {
				getView().findViewById(R.id.other_app_layout).setVisibility(View.GONE);
				return;
			}

			getView().findViewById(R.id.other_app_layout).setVisibility(View.VISIBLE);
			((ImageView) getView().findViewById(R.id.other_app_gfx)).setImageResource(type.getIconId());
			((TextView) getView().findViewById(R.id.other_app_text)).setText(getString(R.string.article_other_apps, type.getAppName()));

			// A final copy is needed because the anonymous listener cannot capture type, which is
			// reassigned in the loop.
			final OtherApps finalType = type;
			getView().findViewById(R.id.other_app_clickable).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> contentMap = new HashMap<>();
					contentMap.put("app_name", finalType.getAppName());
					contentMap.put("app_id", finalType.getPackageName());
					contentMap.put("location", "Article");
					StatsManager.handleStat(getActivity(), 16, contentMap);
					UtilsBase.openGooglePlay(getActivity(), finalType.getPackageName());
				}
			});
		}
	}

}

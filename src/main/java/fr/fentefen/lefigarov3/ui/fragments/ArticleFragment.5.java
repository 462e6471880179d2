package fr.fentefen.lefigarov3.ui.fragments;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import com.taboola.android.api.TBRecommendationRequestCallback;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.communication.GraphQLRestClient;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.RecipeThematic;
import fr.fentefen.lefigarov3.data.model.graphql.RecipeTimer;
import fr.fentefen.lefigarov3.data.model.graphql.SuggestedResource;
import fr.fentefen.lefigarov3.data.model.graphql.helper.SuggestedResourceResponse;
import fr.fentefen.lefigarov3.data.model.graphql.helper.recipe.RecipeThematicsResponse;
import fr.fentefen.lefigarov3.data.model.graphql.recipe.RelatedRecipeInfo;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.OnePlusXHostListener;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.utils.ArticleUtils;
import fr.fentefen.lefigarov3.utils.QCMUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Article screen fragment. Each proceedWith method fills one optional block from mArticle and
 * shows it only when its data is present. The partner, poll and suggested blocks hide themselves
 * when their data is missing.
 */
public class ArticleFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks,
        View.OnClickListener,
        FragmentVisibility,
        TBRecommendationRequestCallback,
        OnePlusXHostListener {

    private Article mArticle;

    private SuggestedResource mSuggestedMagazineArticle = null;

    private RecipeTimer mRecipeTimer = null;

    /**
     * Each of the three partner slots (top, bottom, above title) is shown or hidden on its own,
     * depending on whether that partner entry is present.
     */
    private void proceedWithPartner() {
        if (getView() != null) {
            if (getView() != null) {
                if ((mArticle != null) && (mArticle.getPartnerNew() != null) && (mArticle.getType() != ArticleType.HOTEL)) {
                    if (mArticle.getPartnerNew().getMiddlePartner() != null) {
                        getView().findViewById(R.id.partner_top_layout).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.partner_top)).
                                setText(mArticle.getPartnerNew().getMiddlePartner().getText());
                        if (!TextUtils.isEmpty(mArticle.getPartnerNew().getMiddlePartner().getImage())) {
                            final ImageView middlePartnerImage = (ImageView) getView().findViewById(R.id.partner_image);

                            UtilsBase.setImage(middlePartnerImage,
                                    UtilsBase.buildImageUrl(mArticle.getPartnerNew().getMiddlePartner().getImage(), 0,
                                            getResources().getDimensionPixelSize(R.dimen.article_partner_logo_height), false, true),
                                    false);

                            // A click listener is attached only when a link exists, so a logo
                            // without a link is not clickable.
                            if (!TextUtils.isEmpty(mArticle.getPartnerNew().getMiddlePartner().getLink())) {
                                middlePartnerImage.setOnClickListener(v -> _lambda$proceedWithPartner$3(v));
                            }
                        }
                    } else {
                        getView().findViewById(R.id.partner_top_layout).setVisibility(View.GONE);
                    }
                    if (mArticle.getPartnerNew().getBottomPartner() != null) {
                        getView().findViewById(R.id.partner_bottom_layout).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.partner_bottom)).
                                setText(mArticle.getPartnerNew().getBottomPartner().getText());
                    } else {
                        getView().findViewById(R.id.partner_bottom_layout).setVisibility(View.GONE);
                    }
                    if (mArticle.getPartnerNew().getTopPartner() != null) {
                        getView().findViewById(R.id.partner_above_title_layout).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.partner_above_title)).
                                setText(mArticle.getPartnerNew().getTopPartner().getText());
                    } else {
                        getView().findViewById(R.id.partner_above_title_layout).setVisibility(View.GONE);
                    }
                    // This return is required. Without it, the hide-all block below would run and
                    // undo the visibility just set for the partner slots.
                    return;
                }
            }

            // Reached when there is no article, no partner data, or the article is a hotel, so all
            // three partner slots are hidden.
            getView().findViewById(R.id.partner_above_title_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.partner_top_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.partner_bottom_layout).setVisibility(View.GONE);
        }
    }

    /**
     * The poll section is shown and filled only when the article has a poll, and hidden otherwise.
     */
    private void proceedWithPoll() {
        if (getView() != null) {
            if ((mArticle != null) && (mArticle.getPoll() != null)) {
                getView().findViewById(R.id.poll_section).setVisibility(View.VISIBLE);
                QCMUtils.proceedWithQCM(LayoutInflater.from(getActivity()),
                        getView().findViewById(R.id.poll_section),
                        mArticle.getPoll(),
                        false,
                        "Article");
            } else {
                getView().findViewById(R.id.poll_section).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only for RECIPE articles that have recipe data, a view and an activity. Otherwise
     * nothing is changed, and recipe_top keeps its current visibility.
     */
    private void proceedWithRecipe() {
        if ((mArticle != null) && (mArticle.getRecipe() != null) && (mArticle.getType() == ArticleType.RECIPE) &&
                (getView() != null) && (getActivity() != null)) {

            getView().findViewById(R.id.recipe_top).setVisibility(View.VISIBLE);
            final int[] recipeStarImages = new int[] {R.id.recipe_star_top_1, R.id.recipe_star_top_2, R.id.recipe_star_top_3,
                    R.id.recipe_star_top_4, R.id.recipe_star_top_5};
            // The stars and the vote count are shown only when there is at least one vote.
            if (mArticle.getRecipe().getVoteCount() > 0) {
                getView().findViewById(R.id.recipe_star_top_layout).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.recipe_votes)).setText(getString(R.string.recipe_votes, mArticle.getRecipe().getVoteCount()));

                // Selects the first getRating() stars; a rating of 3 selects stars 1 to 3. Stars
                // are never deselected here.
                for (int i = 0; i < mArticle.getRecipe().getRating(); i++) {
                    getView().findViewById(recipeStarImages[i]).setSelected(true);
                }
            } else {
                getView().findViewById(R.id.recipe_star_top_layout).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mArticle.getRecipe().getChef())) {
                getView().findViewById(R.id.article_authors).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.article_authors)).setText(
                        Html.fromHtml(getString(R.string.author_single, getString(R.string.author_color), mArticle.getRecipe().getChef())));

                getView().findViewById(R.id.recipe_chef_gfx).setVisibility(View.VISIBLE);

                // The chef image is loaded rounded at a square maximumSize by maximumSize only
                // when an image is present and SPECIAL_CUISINE_CHANGES is set. Otherwise the
                // default chef drawable is used.
                if ((!TextUtils.isEmpty(mArticle.getRecipe().getChefImage())) && (ArticleCommons.SPECIAL_CUISINE_CHANGES)) {
                    int maximumSize = getResources().getDimensionPixelSize(R.dimen.recipe_chef_gfx);
                    UtilsBase.setImageRounded((ImageView) getView().findViewById(R.id.recipe_chef_gfx),
                            UtilsBase.buildImageUrl(mArticle.getRecipe().getChefImage(), maximumSize, maximumSize, true, true),
                            false);
                } else {
                    ((ImageView) getView().findViewById(R.id.recipe_chef_gfx)).setImageResource(R.drawable.recipe_details_empty_chef);
                }
            } else {
                getView().findViewById(R.id.recipe_chef_gfx).setVisibility(View.GONE);
            }

            // restore a saved recipe timer only when it belongs to this article
            final String currentRecipeTimer = getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).
                    getString("com.lefigaro.recipe.settings.recipe_timer", "");
            // The saved timer is JSON stored under a preference key. An empty string means no
            // timer was saved.
            if (!TextUtils.isEmpty(currentRecipeTimer)) {
                // A stored value that fails to parse is ignored. mRecipeTimer then stays unset and
                // the related recipes below are still built.
                try {
                    RecipeTimer savedRecipeTimer = CommonsLowerBase.sGson.fromJson(currentRecipeTimer, RecipeTimer.class);
                    // Only a timer whose id matches this article is restored. A timer for another
                    // article stays in preferences untouched. A positive remaining time resumes
                    // the countdown, otherwise the user is offered to extend it.
                    if ((savedRecipeTimer != null) && (mArticle.getId().equals(savedRecipeTimer.getId()))) {
                        mRecipeTimer = savedRecipeTimer;
                        if (savedRecipeTimer.getRemainingTime() > 0) {
                            possiblyStartRecipeTimer();
                        } else {
                            possiblyAllowForUserToIncreaseTimer();
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (mArticle.getRecipe().getRelatedRecipes() != null) {
                final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                final ViewGroup mainRecipeThematicLayout = (ViewGroup) getView().findViewById(R.id.recipe_thematics_full_layout);
                for (RelatedRecipeInfo relatedRecipeInfo: mArticle.getRecipe().getRelatedRecipes()) {
                    // Each row is tagged with its slug, so calling this method again skips slugs
                    // already added and does not duplicate rows or requests.
                    if ((mainRecipeThematicLayout.findViewWithTag(relatedRecipeInfo.getSlug()) == null)) {
                        // Inflating with the parent gives the row the right layout params.
                        // attachToRoot is false because the row is added explicitly on the next
                        // line.
                        final View singleLayout = layoutInflater.inflate(R.layout.view_recipe_thematic_layout, mainRecipeThematicLayout, false);
                        mainRecipeThematicLayout.addView(singleLayout);
                        singleLayout.setTag(relatedRecipeInfo.getSlug());
                        ((TextView) singleLayout.findViewById(R.id.recipe_thematic_header)).setText(relatedRecipeInfo.getTitle());

                        // The request asks for the first page of up to 5 recipes for one slug. For
                        // example, the slug "desserts" gives
                        // {"recipeThemeSlugs":["desserts"],"page":1,"limit":5}.
                        GraphQLRestClient.getRestGraphQL().getGraphQLRecipes(String.format("{\"recipeThemeSlugs\":[\"%s\"],\"page\":1,\"limit\":5}",
                                relatedRecipeInfo.getSlug())).enqueue(new Callback<RecipeThematicsResponse>() {
                            @Override
                            public void onResponse(Call<RecipeThematicsResponse> call, Response<RecipeThematicsResponse> response) {
                                // The response can arrive after the view or activity is gone, so
                                // both are checked before any UI is touched.
                                if ((response != null) && ((response.body() != null) & (getView() != null)) && (getActivity() != null)) {
                                    final List<RecipeThematic> recipeThematics = response.body().getRecipeThematics(mArticle.getUrl(), 4);
                                    if (recipeThematics.size() > 0) {
                                        try {
                                            for (int i = 0; i < recipeThematics.size(); i++) {
                                                final RecipeThematic recipeThematic = recipeThematics.get(i);
                                                final View currentRecipeThematicView = layoutInflater.inflate(R.layout.recipe_thematic_single_layout,
                                                        (ViewGroup) singleLayout.findViewById(R.id.recipe_thematic_items), false);
                                                ((ViewGroup) singleLayout.findViewById(R.id.recipe_thematic_items)).addView(currentRecipeThematicView);

                                                String currentRowTitle = recipeThematic.getTitle();
                                                // The premium marker is appended before the HTML
                                                // parse, so it becomes part of the displayed title
                                                // only when restricted content cannot be shown.
                                                if ((recipeThematic.isPremium()) && !UtilsBase.canShowRestrictedContent()) {
                                                    currentRowTitle += CommonsBase.CHAR_FENBELIX_PREMIUM;
                                                }
                                                ((TextView) currentRecipeThematicView.findViewById(R.id.title)).setText(Html.fromHtml(currentRowTitle));

                                                final ImageView currentRecipeThematicImage = (ImageView) currentRecipeThematicView.findViewById(R.id.image);
                                                if (!TextUtils.isEmpty(recipeThematic.getImage())) {
                                                    UtilsBase.setImage(currentRecipeThematicImage,
                                                            UtilsBase.buildImageUrl(recipeThematic.getImage(),
                                                                    getResources().getDimensionPixelSize(R.dimen.recipe_thematic_image_size),
                                                                    getResources().getDimensionPixelSize(R.dimen.recipe_thematic_image_size),
                                                                    false,
                                                                    false),
                                                            true);
                                                } else {
                                                    currentRecipeThematicImage.setImageResource(R.drawable.placeholder);
                                                }

                                                // Recipe details are handled only when the inflated
                                                // item contains recipe_layout.
                                                if (currentRecipeThematicView.findViewById(R.id.recipe_layout) != null) {
                                                    if (ArticleCommons.SPECIAL_CUISINE_CHANGES) {
                                                        currentRecipeThematicView.findViewById(R.id.recipe_layout).setVisibility(View.VISIBLE);
                                                        // The dot separator is shown only when both the time
                                                        // and the difficulty are shown beside it.
                                                        if ((recipeThematic.getTime() > 0) && (!TextUtils.isEmpty(recipeThematic.getDifficulty()))) {
                                                            currentRecipeThematicView.findViewById(R.id.recipe_dot).setVisibility(View.VISIBLE);
                                                        } else {
                                                            currentRecipeThematicView.findViewById(R.id.recipe_dot).setVisibility(View.GONE);
                                                        }
                                                        if (recipeThematic.getTime() > 0) {
                                                            currentRecipeThematicView.findViewById(R.id.recipe_preparation).setVisibility(View.VISIBLE);
                                                            ((TextView) currentRecipeThematicView.findViewById(R.id.recipe_preparation)).setText(ArticleUtils.getRecipeTimeFormatted(recipeThematic.getTime()));
                                                        } else {
                                                            currentRecipeThematicView.findViewById(R.id.recipe_preparation).setVisibility(View.GONE);
                                                        }
                                                        if (!TextUtils.isEmpty(recipeThematic.getDifficulty())) {
                                                            currentRecipeThematicView.findViewById(R.id.recipe_difficulty).setVisibility(View.VISIBLE);
                                                            ((TextView) currentRecipeThematicView.findViewById(R.id.recipe_difficulty)).setText(recipeThematic.getDifficulty());
                                                        } else {
                                                            currentRecipeThematicView.findViewById(R.id.recipe_difficulty).setVisibility(View.GONE);
                                                        }
                                                    } else {
                                                        currentRecipeThematicView.findViewById(R.id.recipe_layout).setVisibility(View.GONE);
                                                    }
                                                }

                                                // A fresh map is built for opening the recipe, so
                                                // the stat fields are not passed along with the url.
                                                currentRecipeThematicView.findViewById(R.id.clickable).setOnClickListener(v -> {
                                                    Map<String, Object> data = new HashMap<>();
                                                    data.put("content_type", relatedRecipeInfo.getTitle());
                                                    data.put("content_name", Html.fromHtml(recipeThematic.getTitle()).toString());
                                                    StatsManager.handleStat(v.getContext(), 22005, data);
                                                    data = new HashMap<>();
                                                    data.put("url", recipeThematic.getUrl());
                                                    ((LeFenbelixApplicationInterface) getActivity().getApplicationContext()).openActivity(getActivity(), 17, data);
                                                });

                                                // The first item gets the left padding and the last
                                                // item the right padding. A single item gets both,
                                                // and with three items the middle one gets neither.
                                                if (i == 0) {
                                                    ((ViewGroup.MarginLayoutParams) currentRecipeThematicView.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen.default_items_padding);
                                                }
                                                if (i == recipeThematics.size() - 1) {
                                                    ((ViewGroup.MarginLayoutParams) currentRecipeThematicView.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.default_items_padding);
                                                }
                                            }

                                            // The containers are made visible only after every
                                            // item has been added. An empty result, or an
                                            // exception thrown before this point, leaves their
                                            // visibility unchanged.
                                            mainRecipeThematicLayout.setVisibility(View.VISIBLE);
                                            singleLayout.setVisibility(View.VISIBLE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<RecipeThematicsResponse> call, Throwable t) {

                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * The suggested article is fetched once and then reused from mSuggestedMagazineArticle. If
     * there is no body or no suggestion, the field stays null and the next call fetches again.
     */
    private void proceedWithSuggestedArticlesCall() {
        if ((mArticle != null) && (getActivity() != null) && (!getActivity().isDestroyed()) && (getView() != null) && (mArticle.getMainSection() != null) &&
                (!TextUtils.isEmpty(mArticle.getMainSection().getId()))) {
            if (mSuggestedMagazineArticle == null) {
                // The body has the form {"id": "<main section id>", "layout": "MAGAZINE"}.
                GraphQLRestClient.getRestGraphQL().getSuggestedResources(String.format("{\n" +
                        "\"id\": \"%s\", \"layout\": \"%s\"}", mArticle.getMainSection().getId(), "MAGAZINE")).enqueue(new Callback<SuggestedResourceResponse>() {
                    @Override
                    public void onResponse(Call<SuggestedResourceResponse> call, Response<SuggestedResourceResponse> response) {
                        // The result is cached even if the view is gone by now.
                        // proceedWithSuggestedArticlesView checks for the view itself.
                        if (response.body() != null) {
                            mSuggestedMagazineArticle = response.body().getSuggestedResource(mArticle.getUrl());
                            proceedWithSuggestedArticlesView();
                        }
                    }

                    @Override
                    public void onFailure(Call<SuggestedResourceResponse> call, Throwable t) {
                        Log.d("", "");
                    }
                });
            } else {
                proceedWithSuggestedArticlesView();
            }
        }
    }

    private void proceedWithSuggestedArticlesView() {
        if (getView() != null) {
            if (mSuggestedMagazineArticle != null) {
                getView().findViewById(R.id.suggested_article_layout).setVisibility(View.VISIBLE);

                // The image fills the screen below the toolbar and status bar. For example, 2000
                // px of screen minus a 168 px toolbar and a 72 px status bar gives 1760 px.
                getView().findViewById(R.id.suggested_article_image).getLayoutParams().height =
                        UtilsBase.getScreenHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.toolbar_default_height) -
                                UtilsBase.getStatusBarHeight(getContext());

                // The premium badge is only ever made visible here and never hidden, so in other
                // cases it keeps its layout default.
                if ((!ArticleCommons.SPECIAL_MADAME_CHANGES) && (mSuggestedMagazineArticle.isPremium())) {
                    getView().findViewById(R.id.suggested_article_gfx).setVisibility(View.VISIBLE);
                }
                ((TextView) getView().findViewById(R.id.suggested_article_title)).setText(Html.fromHtml(mSuggestedMagazineArticle.getTitle()));
                handleImageFromMedia((ImageView) getView().findViewById(R.id.suggested_article_image), mSuggestedMagazineArticle.getMainMedia());

                getView().findViewById(R.id.suggested_article_clickable).setOnClickListener(v -> _lambda$proceedWithSuggestedArticlesView$4(v));
            } else {
                getView().findViewById(R.id.suggested_article_layout).setVisibility(View.GONE);
            }
        }
    }
}

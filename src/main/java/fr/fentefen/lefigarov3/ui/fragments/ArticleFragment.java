package fr.fentefen.lefigarov3.ui.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.google.firebase.appindexing.Action;
import com.taboola.android.api.TBRecommendationRequestCallback;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.ArticleDetailsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.BaseDownloadService;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.RecipeBackgroundUpdateReceiver;
import fr.fentefen.lefigarov3.data.model.TaboolaItem;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.Author;
import fr.fentefen.lefigarov3.data.model.graphql.CrossLink;
import fr.fentefen.lefigarov3.data.model.graphql.Link;
import fr.fentefen.lefigarov3.data.model.graphql.RecipeTimer;
import fr.fentefen.lefigarov3.data.model.graphql.SuggestedResource;
import fr.fentefen.lefigarov3.data.model.tags.Tag;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.OnePlusXHostListener;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.FastDateFormat;

public class ArticleFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, FragmentVisibility,
        TBRecommendationRequestCallback, OnePlusXHostListener {
    /**
     * kk is the 1-24 hour field, so this prints only the time, as "à kk:mm"; used for timestamps
     * from today.
     */
    private static final FastDateFormat BASIC_FORMAT = FastDateFormat.getInstance("'\u00e0' kk:mm");
    /**
     * Same time pattern with a leading "le dd/MM/yyyy", used for any day other than today.
     */
    private static final FastDateFormat FULL_FORMAT = FastDateFormat.getInstance("'le' dd/MM/yyyy '\u00e0' kk:mm");

    private static final int SUMMARY_VISIBLE_ITMES = 3;
    private static final int MAX_RECIPE_TIMER_DELAY = 5;


    private String chiefLocationToProceed;
    private String authorLocationToProceed;
    private Tag singleTagToProceed;
    private View singleTagViewToProceed;

    private Article mArticle;
    private int mArticleFrom;
    private int mArticlePositionType;
    private String mId;
    private boolean mIsFragmentVisible;
    private Map<String, String> mOnePlusXAudience;
    private long mOriginalCategory;
    private int mPosition;
    private NestedScrollView mScrollView;
    private String mSmartDiaporamaId;
    private String mUrl;

    private boolean mCanSendStat;

    private int mTaboolaImageWidth;

    private View mBottomOfArticle;

    private Map<String, View> mSummaryClickable = new HashMap<>();


    Handler mRecipeTimerHandler = new Handler();
    /**
     * Ticks the recipe countdown once a second. It stops reposting as soon as the view is gone, so
     * nothing runs after the view is destroyed.
     */
    Runnable mRecipeTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (getView() != null) {
                setRecipeCounter();
                // Reposts only while time is left. When the timer is null or has run out, the loop
                // ends and the top timer bar is hidden.
                if (mRecipeTimer != null && mRecipeTimer.getRemainingTime() > 0) {
                    mRecipeTimerHandler.postDelayed(this, 1000);
                } else {
                    // The offer to extend the timer only makes sense when a timer actually
                    // existed.
                    if (mRecipeTimer != null) {
                        possiblyAllowForUserToIncreaseTimer();
                    }
                    if (getView() != null) {
                        getView().findViewById(R.id.recipe_timer_top_layout).setVisibility(View.GONE);
                    }

                }
            }
        }
    };


    private boolean mAutoWebViewWasOpened = false;
    private List<TaboolaItem> mTaboolaItems = null;
    private List<CrossLink> mCrossLinks = new ArrayList<>();
    private List<CrossLink> mBottomCrossLinks = new ArrayList<>();

    private SuggestedResource mSuggestedMagazineArticle = null;


    private boolean mTaboolaWasCalled = false;
    private boolean mWasRecipeIngredientsCopied = false;
    private boolean mWasRecipeIngredientsExpanded = false;
    private boolean mBottomStatWasSent = false;

    private String mRecipeStepTimer = null;

    private RecipeTimer mRecipeTimer = null;

    private LifecycleAdHandler mLifecycleAdHandler = new LifecycleAdHandler();

    private boolean mRestrictionBlockStatWasSend = false;

    Handler mTimerHandler = new Handler();

    /**
     * Refreshes the countdown every second for as long as the view exists. Once getView() returns
     * null, it is not posted again.
     */
    Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (getView() != null) {
                setCountDown();
                mTimerHandler.postDelayed(this, 1000);
            }

        }
    };

    private boolean[] mScrollProgress = new boolean[3];

    private View.OnClickListener mOnRecommendationClickListener;

    public ArticleFragment() {
        mOnRecommendationClickListener = view -> _lambda$new$0(view);
    }


    /**
     * Merges the bottom cross links into the article's recommended list, creating that list if it
     * is null. A link is skipped when an entry with the same title and the same url is already
     * there.
     */
    private void addBottomCrossLinks() {
        if (mArticle != null && mBottomCrossLinks.size() > 0) {
            if (mArticle.getRecommendedArticles() == null) {
                mArticle.setRecommendedArticles(new ArrayList<Link>());
            }
            int prevSize = mArticle.getRecommendedArticles().size();

            for (CrossLink link : mBottomCrossLinks) {
                boolean founded = false;
                for (Link int_link : mArticle.getRecommendedArticles()) {
                    if (int_link.getTitle().equals(link.getTitle()) && int_link.getUrl().equals(link.getUrl())) {
                        founded = true;
                        break;
                    }
                }
                if (!founded) {
                    mArticle.getRecommendedArticles().add(link.getLink());
                }
            }

            // Rebuilds the recommendations only when at least one link was actually added.
            if (prevSize != mArticle.getRecommendedArticles().size()) {
                processRecommendedArticles();
            }
        }
    }

    /**
     * The widget stays hidden on a paywalled article, meaning premium content the user cannot
     * read. It also needs the build flag, a subscribe setting of zero or more, the configured
     * election to match the current one, and this exact main section id.
     */
    private boolean canShowElectionWidget() {
        if (mArticle != null) {
            boolean isPaywall = mArticle.isPremium() && !UtilsBase.canShowRestrictedContent();
            if (CommonsBase.IS_NEMO_BUILD && !isPaywall && CommonsBase.sConfiguration.getElectionsWidgetSubscribe() >= 0 && mArticle.getMainSection() != null) {
                return CommonsBase.CURRENT_ELECTION.equals(CommonsBase.sConfiguration.getCurrentElections())
                        && "bGVmaWdhcm8uZnJfXzM4MDAxX19TZWN0aW9u".equals(mArticle.getMainSection().getId());
            }
        }
        return false;
    }

    /**
     * Starts a recipe timer from the hours and minutes fields. Returns true only if a timer was
     * created. Empty or non-digit fields count as 0, and if both are 0 nothing happens.
     */
    private boolean addRecipeTimer() {
        FragmentActivity activity = getActivity();
        if (activity != null && getView() != null && mArticle != null) {
            String minutesText = ((EditText) getView().findViewById(R.id.recipe_set_timer_minutes)).getText().toString();
            String hoursText = ((EditText) getView().findViewById(R.id.recipe_set_timer_hours)).getText().toString();

            int minutes = 0;
            if (!TextUtils.isEmpty(minutesText) && TextUtils.isDigitsOnly(minutesText)) {
                minutes = Integer.parseInt(minutesText);
            }
            int hours = 0;
            if (!TextUtils.isEmpty(hoursText) && TextUtils.isDigitsOnly(hoursText)) {
                hours = Integer.parseInt(hoursText);
            }

            if (minutes > 0 || hours > 0) {
                Map<String, Object> params = new HashMap<>();
                params.put("recipe_name", mArticle.getShareTitle());
                params.put("recipe_step_name", mRecipeStepTimer);
                StatsManager.handleStat(getActivity(), 22008, params);

                // For example, 1 h and 30 min gives 5400 s, and the end time becomes now +
                // 5,400,000 ms.
                int durationSeconds = (int) (TimeUnit.MINUTES.toSeconds(minutes) + TimeUnit.HOURS.toSeconds(hours));
                mRecipeTimer = new RecipeTimer(mArticle.getId(), mArticle.getShareTitle(), mRecipeStepTimer, mArticle.getUrl(),
                        System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(durationSeconds), durationSeconds);
                // The timer is saved as JSON in the settings prefs before it is started and before
                // the alarm is set.
                getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).edit()
                        .putString("com.lefigaro.recipe.settings.recipe_timer", CommonsLowerBase.sGson.toJson(mRecipeTimer)).apply();
                possiblyStartRecipeTimer();

                // schedule the alarm fired when the timer ends
                Intent intent = new Intent(getActivity(), RecipeBackgroundUpdateReceiver.class);
                intent.putExtra(Intent.EXTRA_TEXT, 1);
                intent.putExtra("article_id", mArticle.getId());
                // The request code comes from the article id, so each article gets its own alarm
                // slot. A negative hash is flipped, so -42 becomes 42.
                int requestCode = mArticle.getId().hashCode();
                if (requestCode < 0) {
                    requestCode = requestCode * -1;
                }
                // FLAG_UPDATE_CURRENT puts the new extras on an existing matching intent. Android
                // 12 and later require a mutability flag such as FLAG_IMMUTABLE.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                // Cancels any alarm already pending for this article, so a restarted timer
                // replaces the old one instead of adding a second alarm.
                alarmManager.cancel(pendingIntent);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, mRecipeTimer.getEndTime(), pendingIntent);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null unless both the title and the url are non-empty. The title may hold HTML, which
     * is turned into plain text here.
     */
    private Action getAction() {
        if (mArticle != null && !TextUtils.isEmpty(mArticle.getTitle()) && !TextUtils.isEmpty(mArticle.getUrl())) {
            return new Action.Builder("ViewAction")
                    .setObject(Html.fromHtml(mArticle.getTitle()).toString(), mArticle.getUrl()).build();
        }
        return null;
    }


    /**
     * With isRestore, the state is read from prefs, where the author id being present means
     * subscribed. Otherwise the call is a user toggle: the new state is the inverse of the switch.
     * Stats, prefs and push changes happen only on a toggle.
     */
    private void handleAuthor(boolean isRestore, String location) {
        if (getView() != null) {
            Author author = null;

            if (mArticle != null && mArticle.getAuthor() != null) {
                author = mArticle.getAuthor();
            }

            if (author != null && ArticleDetailsCommons.SHOW_SUBSCRIBE_AUTHOR) {

                String authorId = author.getId();

                boolean authorChecked = false;

                if (isRestore) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("com.lefigaro.recipe.author_save_new", Context.MODE_PRIVATE);
                    authorChecked = preferences.contains(authorId);
                } else {
                    // This reads the switch before it is updated below, so it must come first.
                    authorChecked = !((Switch) getView().findViewById(R.id.article_more_author_switch)).isChecked();
                }

                getView().findViewById(R.id.author_subscribe_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.article_more_author_layout).setVisibility(View.VISIBLE);

                ((Switch) getView().findViewById(R.id.article_more_author_switch)).setChecked(authorChecked);
                getView().findViewById(R.id.author_subscribe_clickable).setSelected(authorChecked);
                getView().findViewById(R.id.author_subscribe_layout).setSelected(authorChecked);
                getView().findViewById(R.id.author_subscribe_gfx).setSelected(authorChecked);
                getView().findViewById(R.id.author_subscribe_gfx).requestLayout();
                getView().findViewById(R.id.author_subscribe_text).setSelected(authorChecked);

                if (authorChecked) {
                    ((TextView) getView().findViewById(R.id.author_subscribe_text)).setText(R.string.author_button_remove);
                    ((TextView) getView().findViewById(R.id.article_more_author_text)).setText(R.string.author_button_remove);
                } else {
                    ((TextView) getView().findViewById(R.id.author_subscribe_text)).setText(R.string.author_button_add);
                    ((TextView) getView().findViewById(R.id.article_more_author_text)).setText(R.string.author_button_add);
                }

                if (!isRestore) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("author_name", author.getName());
                    params.put("is_subsribe", authorChecked);
                    params.put("location", location);
                    StatsManager.handleStat(getActivity(), 9005, params);

                    // Uses commit, so the prefs write finishes before the snack message and the
                    // push subscription change.
                    SharedPreferences prefs = getActivity().getSharedPreferences("com.lefigaro.recipe.author_save_new", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    if (authorChecked) {
                        edit.putString(authorId, author.getName()).commit();
                        showSnackMessage(getString(R.string.authour_added_info, author.getName()));
                    } else {
                        edit.remove(authorId).commit();
                        showSnackMessage(getString(R.string.authour_removed_info, author.getName()));
                    }

                    // The push topic is the author prefix plus the author id. It is subscribed or
                    // unsubscribed to match the new state.
                    BaseDownloadService.subscribePush(getActivity(), CommonsBase.GCM_PREFIX_AUTHORS + authorId, authorChecked);
                }
            } else {
                // Both entry points are hidden when there is no author or the feature is off.
                getView().findViewById(R.id.author_subscribe_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.article_more_author_layout).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Same flow as handleAuthor, for the recipe chef. The block is shown only when both the chef
     * name and the chef id are non-empty.
     */
    private void handleChef(boolean isRestore, String location) {
        if (getView() != null) {
            String chefName = null;
            String chefId = null;
            if (mArticle != null && mArticle.getRecipe() != null) {
                chefName = mArticle.getRecipe().getChef();
                chefId = mArticle.getRecipe().getChefId();
            }

            if (ArticleDetailsCommons.SHOW_SUBSCRIBE_CHEF && !TextUtils.isEmpty(chefName) && !TextUtils.isEmpty(chefId)) {
                boolean chefChecked;

                if (isRestore) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("com.lefigaro.recipe.chef_save", Context.MODE_PRIVATE);
                    chefChecked = preferences.contains(chefId);
                } else {
                    // The new state is the inverse of the switch as it is now, before setChecked
                    // below changes it.
                    chefChecked = !((Switch) getView().findViewById(R.id.article_more_chef_switch)).isChecked();
                }

                getView().findViewById(R.id.chef_subscribe_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.article_more_chef_layout).setVisibility(View.VISIBLE);


                ((Switch) getView().findViewById(R.id.article_more_chef_switch)).setChecked(chefChecked);
                getView().findViewById(R.id.chef_subscribe_clickable).setSelected(chefChecked);
                getView().findViewById(R.id.chef_subscribe_layout).setSelected(chefChecked);
                getView().findViewById(R.id.chef_subscribe_gfx).setSelected(chefChecked);
                getView().findViewById(R.id.chef_subscribe_gfx).requestLayout();
                getView().findViewById(R.id.chef_subscribe_text).setSelected(chefChecked);

                if (chefChecked) {
                    ((TextView) getView().findViewById(R.id.chef_subscribe_text)).setText(R.string.chef_button_remove);
                    ((TextView) getView().findViewById(R.id.article_more_chef_text)).setText(R.string.chef_more_remove);
                } else {
                    ((TextView) getView().findViewById(R.id.chef_subscribe_text)).setText(R.string.chef_button_add);
                    ((TextView) getView().findViewById(R.id.article_more_chef_text)).setText(R.string.chef_more_add);
                }

                if (!isRestore) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("chef_name", chefName);
                    params.put("is_subsribe", chefChecked);
                    params.put("location", location);
                    StatsManager.handleStat(getActivity(), 22001, params);

                    SharedPreferences prefs = getActivity().getSharedPreferences("com.lefigaro.recipe.chef_save", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();

                    if (chefChecked) {
                        edit.putString(chefId, chefName).commit();
                        showSnackMessage(getString(R.string.chef_added_info, chefName));
                    } else {
                        edit.remove(chefId).commit();
                        showSnackMessage(getString(R.string.chef_removed_info, chefName));
                    }

                    BaseDownloadService.subscribePush(getActivity(), CommonsBase.GCM_PREFIX_CHEFS + chefId, chefChecked);
                }
            } else {
                getView().findViewById(R.id.chef_subscribe_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.article_more_chef_layout).setVisibility(View.GONE);
            }
        }

    }

    private String getFormattedDate(long time) {
        if (UtilsBase.isTodayDate(time)) {
            return BASIC_FORMAT.format(new Date(time));
        } else {
            return FULL_FORMAT.format(new Date(time));
        }
    }

    // Loader id derived from the article url, offset by the base id 4000
    private int getUrlLoaderId() {
        if (!TextUtils.isEmpty(mUrl)) {
            int hash = mUrl.hashCode();
            if (hash < 0) {
                hash += Integer.MAX_VALUE;
            }
            return 4000 + hash;
        }

        return 4000;
    }


    private void closeMore() {
        if (getView() != null && getActivity() != null) {
            getView().findViewById(R.id.article_more_background).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for an empty name. If a collection with the same name already exists, it shows
     * a toast and leaves the panels open.
     */
    private void addRecipeCollection() {
        if (getView() != null && getActivity() != null) {
            String newCollection = ((EditText) getView().findViewById(R.id.create_collection_edit_text)).getText().toString();
            if (!TextUtils.isEmpty(newCollection)) {

                if (ArticleDirectDatabase.getSavedCategory(getActivity(), newCollection) != null) {
                    Toast.makeText(getActivity(), getString(R.string.recipe_add_collection_exists, newCollection), Toast.LENGTH_LONG).show();
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("booklet_name", newCollection);
                    params.put("location", "receipePage");
                    StatsManager.handleStat(getActivity(), 22012, params);

                    // Saves the recipe into the new collection. The panels are hidden only after
                    // that.
                    handleRead("tabbar", newCollection);

                    hideCreateNewRecipeCollection();
                    hideRecipeSaveToCategory();
                }
            }
        }
    }

    private void changeFont() {
        if (getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE);
            // Moves to the next font size and wraps around. With 4 entries, index 3 goes back to
            // 0.
            int newSize = (UtilsBase.getFontSizeIndex(getActivity()) + 1) % getResources().getStringArray(R.array.article_more_font).length;
            // Turning off auto font size keeps the manual choice from being overridden.
            prefs.edit().putInt("com.lefigaro.recipe.settings.new_size", newSize).putBoolean("com.lefigaro.recipe.settings.auto_font_size", false).commit();
            Map<String, Object> params = new HashMap<>();
            params.put("value", getResources().getStringArray(R.array.article_more_font)[newSize]);
            params.put("location", "article");
            StatsManager.handleStat(getActivity(), 111, params);
            // Notifying the article URI makes observers reload so the new size is applied.
            getActivity().getContentResolver().notifyChange(ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), null);
        }
    }


    private void changeNight() {
        if (getActivity() != null) {
            // Flips from the mode now in effect: night stores 0, logged as "Jamais", and day
            // stores 2, logged as "Tout le temps".
            int nightMode = getResources().getBoolean(R.bool.is_night) ? 0 : 2;
            getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).edit()
                    .putInt("com.lefigaro.recipe.settings.night_mode", nightMode).commit();
            Map<String, Object> params = new HashMap<>();
            params.put("value", nightMode == 0 ? "Jamais" : "Tout le temps");
            params.put("location", "article");
            StatsManager.handleStat(getActivity(), 115, params);

            // The value is committed before this call, so the call applies the new mode.
            UtilsBase.setNightMode(getActivity());
        }
    }
}

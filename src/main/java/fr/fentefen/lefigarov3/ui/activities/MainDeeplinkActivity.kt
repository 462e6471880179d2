/*
 * Resolves an incoming VIEW deep link to a screen. onCreate reads the link through onNewIntent,
 * normalizes it and tries three stages in order. Fixed home paths go to MainActivity. Categories
 * known to the local database open a section screen. Anything else gets an asynchronous GraphQL
 * lookup of its content type and is routed by that type, falling back to a web view. Each route
 * ends by finishing this activity.
 */
package fr.fentefen.lefigarov3.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.R
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.Category
import fr.fentefen.lefigarov3.data.model.graphql.helper.ResourceInfoResponse
import fr.fentefen.lefigarov3.utils.ArticleActivityHelper
import fr.fentefen.lefigarov3.utils.ArticleHPActivityHelper
import fr.fentefen.lefigarov3.utils.BaseActivityHelper
import fr.fentefen.lefigarov3.utils.GazetteActivityHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Routes an incoming deep link to the matching screen, falling back to a web view.
 */
class MainDeeplinkActivity : AppCompatActivity() {
    /**
     * Stays empty when the intent is not ACTION_VIEW with data. The empty cleanedUrl then matches
     * the "" entry of MAIN_ACTIVITY_DEEPLINKS and goes to MainActivity.
     */
    private var url: String = ""
    private var isComingFromApp = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called directly so the first launch and later intents share the parsing. Later
        // onNewIntent calls only update the fields and do not route again.
        onNewIntent(intent)
        // Rewrites the amp host to the www host and http to https, so the lookups below see one
        // canonical form.
        url = url.replace("amp.dailypaper.example", "www.dailypaper.example").replace("http://", "https://")
        var cleanedUrl = url
        // The trailing-slash prefix is removed first, so the host's hp link becomes "hp" rather
        // than "/hp". replace removes the text wherever it occurs, not only at the start.
        for (start in POSSIBLE_STARTS) {
            cleanedUrl = cleanedUrl.replace(start, "")
        }
        var isDealt = false
        if (MAIN_ACTIVITY_DEEPLINKS.contains(cleanedUrl)) {
            moveToMainActivity()
            isDealt = true
        }
        if (!isDealt) {
            // The category lookup uses the normalized full url, not the stripped cleanedUrl.
            val category: Category? = ArticleDirectDatabase.getCategoryByUrl(this, url)
            if (category != null) {
                ArticleHPActivityHelper.openSingleSectionCategoryActivity(
                    this, category.getId(), null, null, null
                )
                isDealt = true
                finish()
            }
        }
        if (!isDealt) {
            if (isComingFromApp) {
                // The layout only changes how the screen looks while the type request is in
                // flight.
                setContentView(R.layout.activity_deeplink_loading)
            } else {
                setContentView(R.layout.activity_splash)
            }
            GraphQLRestClient.getRestGraphQL()
                .getContentType(String.format("{\n\"url\": \"%s\"\n}", url))
                .enqueue(object : Callback<ResourceInfoResponse> {
                    override fun onResponse(
                        call: Call<ResourceInfoResponse>,
                        response: Response<ResourceInfoResponse>
                    ) {
                        // body() is null on a non-2xx response, so an HTTP error or a missing type
                        // falls back to the web view.
                        val resourceInfoResponse: ResourceInfoResponse? = response.body()
                        val type: String? = resourceInfoResponse?.type
                        if (type != null) {
                            proceedWithType(type)
                        } else {
                            defaultHandling()
                        }
                    }

                    override fun onFailure(call: Call<ResourceInfoResponse>, t: Throwable) {
                        defaultHandling()
                    }
                })
        }
    }

    private fun defaultHandling() {
        BaseActivityHelper.openWebViewActivity(this, url, null)
        finish()
    }

    private fun moveToMainActivity() {
        val intent: Intent = Intent(this, MainActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        startActivity(intent)
        finish()
    }

    /**
     * Article-like types open an article screen. Story, Section and Topic each open their own
     * screen, and any other type falls back to the web view. Every branch then finishes this
     * activity.
     */
    private fun proceedWithType(type: String) {
        if (ARTICLE_TYPES.contains(type)) {
            ArticleActivityHelper.openSingleArticleUrlActivity(this, GraphQLCategories.UNCATEGORIZED, url, 2)
        } else if (STORY_TYPE == type) {
            GazetteActivityHelper.openGazetteActivity(this, url, null, false)
        } else if (SECTION_TYPE == type) {
            ArticleHPActivityHelper.openSingleSectionCategoryActivity(
                this, GraphQLCategories.UNCATEGORIZED, null, CommonsBase.SECTION_DEFAULT_RANKING_TYPE, url
            )
        } else if (TOPIC_TYPE == type) {
            ArticleHPActivityHelper.openSingleSectionCategoryActivity(
                this, GraphQLCategories.TOPIC, null, CommonsBase.TOPIC_DEFAULT_RANKING_TYPE, url
            )
        } else {
            defaultHandling()
        }
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent != null) {
            val action: String? = intent.getAction()
            val data: String? = intent.getDataString()
            if (Intent.ACTION_VIEW == action && data != null) {
                url = data
            }
            // Missing extras default to false, so the splash layout is used for links from outside
            // the app.
            isComingFromApp = intent.getBooleanExtra("is_coming_from_app", false)
        }
    }

    companion object {
        private val POSSIBLE_STARTS = arrayOf("https://sports.dailypaper.example/", "https://sports.dailypaper.example")
        /**
         * The "" entry catches bare host links and intents that carried no url.
         */
        private val MAIN_ACTIVITY_DEEPLINKS =
            arrayOf("", "hp", "videos", "stories")
        private val ARTICLE_TYPES = arrayOf<String>(
            ArticleType.FLASH.getType(),
            ArticleType.ARTICLE.getType(),
            ArticleType.POLL.getType(),
            ArticleType.RECIPE.getType(),
            ArticleType.VIDEO.getType(),
            ArticleType.HOTEL.getType()
        )
        private val STORY_TYPE: String = "Story"
        private val SECTION_TYPE: String = "Section"
        private val TOPIC_TYPE: String = "Topic"
    }
}

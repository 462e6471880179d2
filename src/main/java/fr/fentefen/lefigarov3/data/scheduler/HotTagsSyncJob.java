/*
 * Fetches tag families from the REST client, keeps them in ArticleCommons.sTagsFamily and saves
 * them as JSON in shared preferences. scheduleJob runs the job at once, and each run then
 * reschedules the next one. makeJob is static, so it can also be called without the job.
 */
package fr.fentefen.lefigarov3.data.scheduler;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.communication.FenbelixRestClient;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HotTagsSyncJob extends Job {

    public final static String TAG = "HotTagsSyncJob";

    public static void reScheduleJob() {


        // Sets the next run between 23 and 25 hours from now. setUpdateCurrent replaces a pending
        // run instead of stacking a second one.
        new JobRequest.Builder(TAG)
                .setExecutionWindow(TimeUnit.HOURS.toMillis(23), TimeUnit.HOURS.toMillis(25))
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }


    public static void scheduleJob() {

        new JobRequest.Builder(TAG)
                .startNow()
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(Params params) {

        makeJob(getContext());
        // makeJob only enqueues the request, so this reschedule and the SUCCESS result come before
        // the response and do not depend on it.
        reScheduleJob();
        return Result.SUCCESS;
    }

    public static void makeJob(final Context context) {


        // Download the latest tags
        Call<List<TagFamily>> serviceCall2 = FenbelixRestClient.getGazette().getTags();
        serviceCall2.enqueue(new Callback<List<TagFamily>>() {
            @Override
            public void onResponse(Call<List<TagFamily>> call, final Response<List<TagFamily>> response) {

                // An empty body, like a failed call, leaves the static list and the saved JSON as
                // they were.
                if (response != null && response.body() != null) {
                    ArticleCommons.sTagsFamily = response.body();
                    // commit writes to disk at once. The JSON uses the shared Gson instance, so
                    // readers must decode it with a matching model.
                    context.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).edit().
                            putString("com.lefigaro.recipe.settings.all_hot_tags", CommonsLowerBase.sGson.toJson(response.body())).commit();

                } else {
                    Log.w(TAG, "failure - downloadHotTags - empty body" );
                }

            }

            @Override
            public void onFailure(Call<List<TagFamily>> call, Throwable t) {
                Log.w(TAG, "failure - downloadHotTags " + t.toString());

            }
        });

    }
}

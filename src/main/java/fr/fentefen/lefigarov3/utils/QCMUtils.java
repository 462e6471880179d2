/*
 * Builds a poll widget with two alternative lists: clickable answers for voting and a results list
 * with percentages, progress bars and a vote total. The choice a user made is kept in private
 * SharedPreferences keyed by poll id, and that stored entry decides which list is shown. A click
 * posts a GraphQL vote mutation through QCMRestClient. On success, the asynchronous callback
 * stores the choice, highlights the chosen row, animates the bars and swaps the visible list.
 * Offline, failed or unsuccessful votes only show a styled Snackbar.
 */
package fr.fentefen.lefigarov3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.communication.QCMRestClient;
import fr.fentefen.lefigarov3.data.model.graphql.Poll;
import fr.fentefen.lefigarov3.data.model.graphql.PollAnswer;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.views.animations.ProgressBarAnimation;
import fr.fentefen.qcm.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QCMUtils extends UtilsBase {
    /**
     * view must contain the quiz_not_answered and quiz_answered containers. Calling again for the
     * same view rebuilds both lists from scratch.
     */
    public static void proceedWithQCM(LayoutInflater inflater, View view, Poll poll, boolean isGazette, final String location) {
        // The stored value for a poll id is the id of the answer voted for. Its presence alone
        // marks the poll as answered on this device.
        SharedPreferences preferences = view.getContext().getSharedPreferences("com.lefigaro.recipe.qcm_answers", Context.MODE_PRIVATE);

        final ViewGroup notAnsweredLayout = view.findViewById(R.id.quiz_not_answered);
        final ViewGroup answeredLayout = view.findViewById(R.id.quiz_answered);

        // Both containers are cleared so a rebind does not append duplicates. Both are hidden, and
        // at most one is made visible at the end. A null or empty poll leaves the widget blank.
        notAnsweredLayout.removeAllViews();
        answeredLayout.removeAllViews();

        notAnsweredLayout.setVisibility(View.GONE);
        answeredLayout.setVisibility(View.GONE);

        if(poll != null && poll.getAnswers() != null && poll.getAnswers().size() > 0) {
            final String answeredId = preferences.getString(poll.getId(), null);

            // The formatter keeps at most two decimals and drops trailing zeros, so 33.333 becomes
            // "33.33" and 50.0 becomes "50". It uses the default locale's decimal separator.
            final NumberFormat percentFormatter = new DecimalFormat("0.##");

            PollAnswer maxAnswer = null;

            int totalVotes = 0;
            for(PollAnswer answer : poll.getAnswers()) {
                totalVotes += answer.getVoteCount();

                // The strict comparison keeps the earliest answer on ties. With votes 0,0,0 the
                // first answer becomes maxAnswer.
                if(maxAnswer == null || maxAnswer.getVoteCount() < answer.getVoteCount()) maxAnswer = answer;
            }

            for(final PollAnswer answer : poll.getAnswers()) {
                View answeredView = inflater.inflate(isGazette ? R.layout.view_quiz_answered_single_item_gazette : R.layout.view_quiz_answered_single_item, null);
                View notAnsweredView = inflater.inflate(isGazette ? R.layout.view_quiz_not_answered_single_item_gazette : R.layout.view_quiz_not_answered_single_item, null);

                // The answer id is stored as the tag so the vote callback can find this row later.
                answeredView.setTag(answer.getId());
                ((TextView) notAnsweredView.findViewById(R.id.text)).setText(answer.getText());
                answeredView.findViewById(R.id.text).setSelected(answer.getId().equals(answeredId));
                // The check avoids dividing by zero. With 1 vote out of 3, percent is 100 and
                // percentage is 33.333, shown as "33.33%". The bar gets max 300 and progress 100,
                // so it fills the same share.
                if(totalVotes > 0) {
                    float percent = answer.getVoteCount() * 100;
                    float percentage = (percent / totalVotes);
                    final String percentageString = percentFormatter.format(percentage) + "%";
                    // Gazette and regular layouts differ. When there is no separate percentage
                    // view, the figure is appended to the answer text instead.
                    if(answeredView.findViewById(R.id.percentage) != null) {
                        ((TextView) answeredView.findViewById(R.id.text)).setText(answer.getText());
                        ((TextView) answeredView.findViewById(R.id.percentage)).setText(percentageString);
                    } else {
                        ((TextView) answeredView.findViewById(R.id.text)).setText(answer.getText() + "   " + percentageString);
                    }
                    ((ProgressBar) answeredView.findViewById(R.id.progress_bar)).setMax(totalVotes * 100);
                    ((ProgressBar) answeredView.findViewById(R.id.progress_bar)).setProgress(answer.getVoteCount() * 100);
                } else {
                    // With no votes every row reads "0%", and the progress bars keep their layout
                    // defaults.
                    final String percentageString = "0%";
                    if(answeredView.findViewById(R.id.percentage) != null) {
                        ((TextView) answeredView.findViewById(R.id.text)).setText(answer.getText());
                        ((TextView) answeredView.findViewById(R.id.percentage)).setText(percentageString);
                    } else {
                        ((TextView) answeredView.findViewById(R.id.text)).setText(answer.getText() + "   " + percentageString);
                    }
                }

                // The percentage is set semibold for the single top answer and regular for the
                // rest. That includes the first answer when nobody has voted.
                if(answeredView.findViewById(R.id.percentage) != null) {
                    ((TextView) answeredView.findViewById(R.id.percentage)).setTypeface(ResourcesCompat.getFont(view.getContext(), answer.equals(maxAnswer) ? R.font.sourcesanspro_semibold : R.font.sourcesanspro_regular));
                }

                notAnsweredView.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("location", location);
                        params.put("value", answer.getText());
                        // The stat is sent before the connectivity check, so it is recorded even
                        // when the vote is never posted.
                        StatsManager.handleStat(view.getContext(), 45, params);

                        if(isNetworkAvailable(view.getContext())) {
                            // The JSON body is a GraphQL request whose variables carry the answer
                            // id as the choice and the poll id as the mutation id.
                            RequestBody answerBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.format("{\"variables\":{\"addVoteForPollInput\":{\"choice\":\"%s\"},\"id\":\"%s\"},\"query\":\"mutation AddVoteForPoll($id: ID!, $addVoteForPollInput: AddVoteForPollInput!) {addVoteForPoll(id: $id, input: $addVoteForPollInput){id}}\"}", answer.getId(), poll.getId()));

                            // Retrofit's enqueue runs the request off the main thread. On Android
                            // it delivers the callbacks on the main thread, so they can touch
                            // views.
                            QCMRestClient.getQcm().qcmVote(answerBody, CommonsBase.sIdfa).enqueue(new Callback<Object>() {
                                @Override
                                public void onResponse(Call<Object> call, Response<Object> response) {
                                    // If the view was detached while the request was pending, the
                                    // result is ignored and nothing is stored.
                                    if(view != null && view.getParent() != null) {
                                        if (response != null && response.isSuccessful()) {
                                            // commit writes synchronously. On the next bind,
                                            // preferences.contains is then true, so the results
                                            // list is shown.
                                            if(view != null) preferences.edit().putString(poll.getId(), answer.getId()).commit();

                                            // The loop also visits the total-votes row, which has
                                            // a null tag and may have no progress bar. The null
                                            // checks let it pass.
                                            for(int position = 0; position < answeredLayout.getChildCount(); position++) {
                                                Object answeredViewTag = answeredLayout.getChildAt(position).getTag();
                                                if(answeredViewTag != null && answeredViewTag.equals(answer.getId())) {
                                                    answeredLayout.getChildAt(position).findViewById(R.id.text).setSelected(true);
                                                }
                                                if(answeredLayout.getChildAt(position).findViewById(R.id.progress_bar) != null) {
                                                    ProgressBar progressBar = answeredLayout.getChildAt(position).findViewById(R.id.progress_bar);

                                                    ProgressBarAnimation proAnim = new ProgressBarAnimation(progressBar);
                                                    proAnim.setDuration(2000);
                                                    progressBar.startAnimation(proAnim);
                                                }
                                            }

                                            // The results keep the counts bound before this vote,
                                            // because nothing recomputes them here.
                                            notAnsweredLayout.setVisibility(View.GONE);
                                            answeredLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            // Nothing is stored on a failed response, so the
                                            // answer list stays visible and the user can vote
                                            // again.
                                            Snackbar snackbar = Snackbar.make(view, view.getContext().getString(R.string.qcm_unknown_error), Snackbar.LENGTH_LONG);
                                            UtilsBase.formatSnackBar(snackbar.getView());
                                            snackbar.show();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<Object> call, Throwable t) {
                                    if(view != null && view.getParent() != null) {
                                        Snackbar snackbar = Snackbar.make(view, view.getContext().getString(R.string.network_no_connection), Snackbar.LENGTH_LONG);
                                        UtilsBase.formatSnackBar(snackbar.getView());
                                        snackbar.show();
                                    }
                                }
                            });
                        } else {
                            Snackbar snackbar = Snackbar.make(view, view.getContext().getString(R.string.network_no_connection), Snackbar.LENGTH_LONG);
                            UtilsBase.formatSnackBar(snackbar.getView());
                            snackbar.show();
                        }
                    }
                });

                notAnsweredLayout.addView(notAnsweredView);
                answeredLayout.addView(answeredView);
            }

            // Inflating against answeredLayout without attaching gives the row that parent's
            // layout params. It is always added last, after every answer row.
            View totalVotesView = inflater.inflate(R.layout.view_total_votes, answeredLayout, false);
            TextView votes = totalVotesView.findViewById(R.id.total_votes);
            votes.setText(view.getContext().getString(R.string.qcm_votes, totalVotes));
            answeredLayout.addView(totalVotesView);

            // The answer list is shown only for an active poll with no stored vote. An inactive
            // poll shows results even if this device never voted.
            if(poll.isActive() && !preferences.contains(poll.getId())) {
                notAnsweredLayout.setVisibility(View.VISIBLE);
            } else {
                answeredLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Starts SmsActivity for one conversation, passing the id as the long extra "convo_id" and the
 * title as "push_title", the same key that handlePushStat reads.
 */
package fr.fentefen.lefigarov3.utils;

import android.content.Context;
import android.content.Intent;

import fr.fentefen.lefigarov3.ui.activities.SmsActivity;

/**
 * Starts the conversation (SMS-style) screen.
 */
public class ConvoActivityHelper {

    public static void openSmsActivity(Context context, long convoId, String title) {
        Intent intent = new Intent(context, SmsActivity.class);
        intent.putExtra("convo_id", convoId);
        intent.putExtra("push_title", title);
        context.startActivity(intent);
    }
}

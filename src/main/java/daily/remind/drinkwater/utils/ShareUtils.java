/*
 * Builds two intents from string resources and hands each to ActivityLauncher.startActivitySafely.
 */
package daily.remind.drinkwater.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import daily.remind.drinkwater.R;

/**
 * Shares the store link and opens a feedback mail.
 */
public class ShareUtils {
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.link_gplay));
        // Wraps the send intent so the user picks a target in a chooser titled with the app name.
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.app_name));
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(context, chooser);
    }

    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a bare mailto: URI limits the targets to mail handlers and sets no
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Feedback");
        // setFlags replaces any flags rather than adding to them; here the intent has none yet.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(context, intent);
    }
}

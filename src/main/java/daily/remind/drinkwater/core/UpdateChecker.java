/*
 * Checks in the background for a newer app release. doInBackground downloads a JSON document,
 * stores its latestVCode, and compares it with the installed versionCode. A newer code yields a
 * store link, which onPostExecute saves with the new_update_available flag before posting an
 * UpdateEvent. Otherwise the worker thread clears that stored state and posts the event itself.
 * Call execute with a Context as the first argument; it is kept for onPostExecute.
 */
package daily.remind.drinkwater.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.util.StringUtil;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.event.UpdateEvent;
import daily.remind.drinkwater.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateChecker extends AsyncTask<Context, Void, String> {
    String updateUrl = "https://files.example/Update/update.html";
    /**
     * Fallback link, returned when the JSON's gpUrl is empty.
     */
    String storeUrl = "https://play.google.com/store/apps/details?id=daily.remind.drinkwater";
    /**
     * Set on the worker thread in doInBackground and read on the main thread in onPostExecute.
     */
    Context context;

    @Override
    protected String doInBackground(Context... params) {

        // This read happens before the try block, so executing with no Context argument throws
        // instead of returning null.
        context = params[0];
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(updateUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept-Charset", "utf-8");
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setReadTimeout(20 * 1000);
            urlConnection.setConnectTimeout(20 * 1000);

            InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
            reader = new BufferedReader(inputStreamReader);

            // readLine drops line breaks, so the joined text must still parse as a single JSON
            // object.
            StringBuffer buffer = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(new String(line.getBytes(), "utf-8"));
            }
            JSONObject jsonObject = new JSONObject(buffer.toString());
            // getInt and getString throw on a missing or wrongly typed key. The catch below turns
            // that into a null result, so no update is announced.
            int latestVCode = jsonObject.getInt("latestVCode");
            PreferenceHelper.putInt(context, context.getString(R.string.latest_app_version_code), latestVCode);

            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    // Example: a latestVCode of 42 against an installed versionCode of 40 returns
                    // gpUrl. A latestVCode of 40 or lower clears any stored update link.
                    if (latestVCode > packageInfo.versionCode) {
                        String gpUrl = jsonObject.getString("gpUrl");
                        if (!StringUtil.isEmpty(gpUrl)) {
                            return gpUrl;
                        } else {
                            return storeUrl;
                        }
                    } else {
                        PreferenceHelper.removeValue(context, context.getString(R.string.update_url));
                        PreferenceHelper.putBoolean(context, context.getString(R.string.new_update_available), false);
                        // Posted from the worker thread, so subscribers learn of the cleared state
                        // here; onPostExecute ignores a null result.
                        EventBus.getDefault().post(new UpdateEvent());

                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is closed before the reader; an IOException from closing is ignored
            // because the result is already decided.
            try {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {

            }
        }

    }

    /**
     * Runs on the main thread. A null or empty url means no update or a failed check, and the
     * preferences are left as doInBackground set them.
     */
    @Override
    protected void onPostExecute(String url) {
        super.onPostExecute(url);
        if (!StringUtil.isEmpty(url) && context != null) {
            PreferenceHelper.putString(context, context.getString(R.string.update_url), url);
            PreferenceHelper.putBoolean(context, context.getString(R.string.new_update_available), true);
            EventBus.getDefault().post(new UpdateEvent());
        }
    }
}

/*
 * Full-screen reminder prompt that the alarm receiver opens. On creation it logs a show event,
 * records when it was shown, plays the chosen vibration or sound and starts loading an
 * interstitial ad; each later launch into the same instance plays the alert again. Both buttons
 * pass a "from" extra of "remindDialog" and close the prompt after opening the reminder settings
 * or the drink screen.
 */
package daily.remind.drinkwater.core.remind;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseActivity;
import daily.remind.drinkwater.core.drink.DrinkActivity;
import daily.remind.drinkwater.utils.ActivityLauncher;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.luckad.admob.InterstitialAdManager;
import app.analytics.AnalyticsEvents;

import java.io.IOException;

public class DrinkRemindWindow extends BaseActivity implements View.OnClickListener {

    private ImageView iconView;
    private TextView drinkButton;
    private MediaPlayer player;
    private boolean alertEnabled;

    /**
     * Creates a new player on each call and stores it in the field, so onDestroy releases the
     * latest one. A raw resource sits inside the package file, so the player reads its descriptor
     * with the start offset and length, and the descriptor is closed once the source is set.
     * Prepare runs synchronously before start, and an IOException leaves the field null.
     */
    private void playRawSound(Context context, int resource) {
        try {
            player = new MediaPlayer();
            AssetFileDescriptor file = context.getResources().openRawResourceFd(resource);
            try {
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                if (!player.isPlaying()) {
                    player.prepare();
                    player.start();
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            // Releases the player that finished, not the field, which a newer
                            // player may hold by now.
                            player.release();
                        }
                    });
                }
            } catch (IOException e) {
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vibrates for 2000 ms when the vibrator service is available.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getAppContext().getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(2000);
        }
    }

    /**
     * Nothing plays when the alert preference is off; it defaults to on. Effect 0 vibrates, and 1
     * to 3 play the matching raw sound, with 1 as the default. Any other stored value gives no
     * alert.
     */
    private void applyAlertSettings() {
        alertEnabled = PreferenceHelper.getBoolean(getAppContext(), getAppContext().getResources().getString(R.string.key_remind_alert_enable), true);
        if (alertEnabled) {
            int effectType = PreferenceHelper.getInt(getAppContext(), getAppContext().getString(R.string.key_remind_effect_type), 1);
            switch (effectType) {
                case 0:
                    vibrate();
                    break;
                case 1:
                    playRawSound(getAppContext(), R.raw.alert_1);
                    break;
                case 2:
                    playRawSound(getAppContext(), R.raw.alert_2);
                    break;
                case 3:
                    playRawSound(getAppContext(), R.raw.alert_3);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        Bundle data = new Bundle();
        data.putString("from", "remindDialog");
        switch (view.getId()) {
            case R.id.remind_close:
                AnalyticsEvents.sendEvent(getAppContext(), "v1_watertc_setting");
                ActivityLauncher.launchActivityWithBundle(getAppContext(), ReminderActivity.class, data);
                finish();
                break;
            case R.id.drink_button:
                AnalyticsEvents.sendEvent(getAppContext(), "v1_watertc_drink");
                ActivityLauncher.launchActivityWithBundle(getAppContext(), DrinkActivity.class, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drink_activity_remind);
        AnalyticsEvents.sendEvent(getAppContext(), "v1_watertc_show");
        PreferenceHelper.putLong(getAppContext(), getAppContext().getString(R.string.key_last_show_drink_window), System.currentTimeMillis());
        iconView = (ImageView) findViewById(R.id.remind_close);
        drinkButton = (TextView) findViewById(R.id.drink_button);
        iconView.setOnClickListener(this);
        drinkButton.setOnClickListener(this);
        applyAlertSettings();
        InterstitialAdManager.getInstance(getAppContext()).loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) player.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyAlertSettings();
    }
}

/*
 * Dialog for picking how a reminder alerts: vibration as mode 0, or one of three bundled ringtones
 * as modes 1 to 3. Selecting a radio button updates the mode field and previews the choice. The
 * preview either vibrates for two seconds or plays the raw resource through the MediaPlayer held
 * in the player field. Both preview paths first stop and release any held player, so previews do
 * not overlap. OK releases the player, passes the mode to the listener and dismisses; cancel
 * releases and dismisses without reporting.
 */
package daily.remind.drinkwater.core.more;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import daily.remind.drinkwater.R;

import java.io.IOException;

public class RingtoneDialog extends Dialog {
    private OnModeChosenListener listener;
    private TextView btnCancel, btnOk;
    private RadioGroup radioGroup;
    private RadioButton rbVibrate, rbRingtone1, rbRingtone2, rbRingtone3;
    /**
     * Starts as the caller's mode and is overwritten by each radio change; a value outside 0 to 3
     * leaves every button unchecked.
     */
    private int mode;
    private MediaPlayer player;
    private Vibrator vibrator;

    public RingtoneDialog(Context context, int mode, OnModeChosenListener listener) {
        super(context, R.style.NoTitleDialog);
        this.listener = listener;
        this.mode = mode;
    }

    public interface OnModeChosenListener {
        void onModeChosen(int mode);
    }
    
    /**
     * Releases and clears any playing preview before starting a 2000 ms vibration.
     */
    private void vibrate(){
        if(player != null){
            if(player.isPlaying()){
                player.stop();
            }
            player.release();
            player = null;
        }
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(2000);
        }
    }

    /**
     * A held player is stopped and released but not cleared, since it is replaced below. The
     * vibrator is cancelled only in the branch with no player, which is the state vibrate() leaves
     * behind.
     */
    private void playRingtone(Context context, int resId) {
        if(player != null){
            if(player.isPlaying()){
                player.stop();
            }
            player.release();
        } else if (vibrator != null){
            vibrator.cancel();
        }

        try {
            player = new MediaPlayer();
            // Raw resources sit inside the package file, so the descriptor's start offset and
            // length select just this resource. The descriptor is closed once the data source is
            // set.
            AssetFileDescriptor file = context.getResources().openRawResourceFd(resId);
            try {
               player.setDataSource(file.getFileDescriptor(),
                   file.getStartOffset(), file.getLength());
               file.close();
               // A freshly created player is not playing, so this prepares synchronously and
               // starts.
               if (!player.isPlaying()) {
                   player.prepare();
                   player.start();
                   // When playback ends the player releases itself and the field is cleared, so
                   // the OK and cancel handlers see null.
                   player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer mp) {
						player.release();
						player = null;
					}
                	   
                   });
               }
            } catch (IOException e) {
               // If setting the source or preparing fails, the field is cleared so later code does
               // not use the broken player.
               player = null;
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_ringtone);
        setCanceledOnTouchOutside(false);
        radioGroup = (RadioGroup) findViewById(R.id.rg_ringtone);
        rbRingtone1 = (RadioButton) findViewById(R.id.rb_ringtone1);
        rbVibrate = (RadioButton) findViewById(R.id.rb_vibrate);
        rbRingtone2 = (RadioButton) findViewById(R.id.rb_ringtone2);
        rbRingtone3 = (RadioButton) findViewById(R.id.rb_ringtone3);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnOk = (TextView) findViewById(R.id.btn_ok);

        // Buttons are checked before the change listener is attached, so opening the dialog plays
        // no preview.
        switch (mode) {
        case 0:
            rbVibrate.setChecked(true);
            break;
        case 1:
            rbRingtone1.setChecked(true);
            break;
        case 2:
            rbRingtone2.setChecked(true);
            break;
        case 3:
            rbRingtone3.setChecked(true);
            break;
        default:
            break;
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        switch (checkedId) {
                        case R.id.rb_ringtone1:
                            mode = 1;
                            playRingtone(getContext(), R.raw.ringtone1);
                            break;
                        case R.id.rb_vibrate:
                            mode = 0;
                            vibrate();
                            break;
                        case R.id.rb_ringtone2:
                            mode = 2;
                            playRingtone(getContext(), R.raw.ringtone2);
                            break;
                        case R.id.rb_ringtone3:
                            mode = 3;
                            playRingtone(getContext(), R.raw.ringtone3);
                            break;
                        default:
                            break;
                        }
                    }
                });

        if (listener == null) {
            btnOk.setVisibility(View.GONE);
        } else {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any preview still held is stopped and released before the mode is reported.
                    if(player != null){
                        player.stop();
                        player.release();
                    }
                    player = null;
                    listener.onModeChosen(mode);
                    dismiss();
                }
            });
        }

        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(player != null){
                    player.stop();
                    player.release();
                }
                player = null;
                dismiss();
            }
        });
    }
}

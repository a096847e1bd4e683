/*
 * Guides the user to the system setting that lets this app draw over other apps, and closes itself
 * once that permission is on. onCreate sets up the screen and gives the overlay button a click
 * handler that opens the settings page for this app. No result is returned from that page.
 * Instead, onResume checks the permission each time the activity comes back to the front and
 * finishes it if the permission is granted.
 */
package daily.remind.drinkwater.core.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Method;

import daily.remind.drinkwater.R;

/**
 * GUIA PARA HABILITAR PERMISSÃO DE EXIBIÇÃO DE OVERLAY NOS APPS
 **/

public class PermissionsGuideActivity extends Activity {

    private TextView overlayButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window without title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A window feature has to be requested before any content is set, so it is requested ahead
        // of both super.onCreate and setContentView.
        super.onCreate(savedInstanceState);

        //Layout defines this screen
        setContentView(R.layout.activity_permissionsguide);

        //Initialize layout controls
        initViews();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so a permission that is already granted closes
        // the guide before the user sees it.
        super.onResume();

        //Close the guide once the permission is granted
        if (hasOverlayPermission(this))
            finish();
    }

    /**
     * Looks up the screen's views; the overlay button is the only one given behavior here.
     */
    private void initViews() {
        RelativeLayout toolbar = findViewById(R.id.toolbar);

        ImageView icon = findViewById(R.id.icon);
        TextView titleView = findViewById(R.id.title);

        RelativeLayout headerContainer = findViewById(R.id.header_container);

        overlayButton = findViewById(R.id.overlayPermission_btn);
        ScrollView scrollView = findViewById(R.id.scrollview);

        TextView message = findViewById(R.id.message);
        LinearLayout controls = findViewById(R.id.controls);
        TextView skip_button = findViewById(R.id.skip_button);
        RelativeLayout footer = findViewById(R.id.footer);

        final ImageView handIcon = findViewById(R.id.handIcon);

        final TextView step1 = findViewById(R.id.step1);
        final TextView step2 = findViewById(R.id.step2);
        final TextView step3 = findViewById(R.id.step3);

        //CLICK LISTENERS
        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Launch permission request
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // The package URI makes the settings page open on this app's own entry.
                startActivity(intent);
            }
        });
    }

    // Checks the overlay permission through reflection; any failure counts as not granted
    private boolean hasOverlayPermission(Context context) {
        try {
            Method canDrawOverlays = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
            // The method is static, so invoke gets a null receiver; its Boolean result is unboxed
            // on return.
            return (Boolean)canDrawOverlays.invoke(null, context);
        } catch (Exception e) {
            return false;
        }
    }

}

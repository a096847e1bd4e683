/*
 * Runs the screen where a drink is logged: the user picks a drink type from a two-page pager,
 * picks or types an amount in millilitres or ounces, and confirms. Presets live in preferences as
 * JSON pairs of ml and oz, and presetAmounts holds their distinct values in the current unit,
 * sorted ascending and mapped by index onto four radio buttons. A TextWatcher on the amount field
 * keeps currentAmount, the plus, minus and confirm buttons and the radio selection in step with
 * what is typed. Confirming saves a DrinkRecords row, sums today's totals from the database, posts
 * an EventHome on EventBus, updates the streak and goal flag, may reschedule interval reminders,
 * then opens the result screen and finishes. Native ads are chosen from several cached sources and
 * shown in one frame.
 */
package daily.remind.drinkwater.core.drink;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.PinkiePie;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.HomeActivity;
import daily.remind.drinkwater.OperationGuideActivity;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.base.BaseActivity;
import daily.remind.drinkwater.base.BaseApplication;
import daily.remind.drinkwater.core.more.CustomAmountDialog;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.core.remind.rwservice.DrinkNotifier;
import daily.remind.drinkwater.core.remind.rwservice.ReminderAlarmScheduler;
import daily.remind.drinkwater.core.subscription.PrefsHelper;
import daily.remind.drinkwater.db.DrinkRecord;
import daily.remind.drinkwater.db.DrinkRecordManager;
import daily.remind.drinkwater.db.DrinkRecords;
import daily.remind.drinkwater.db.DrinkRecordsDao;
import daily.remind.drinkwater.entity.DrinkPreset;
import daily.remind.drinkwater.entity.EventHome;
import daily.remind.drinkwater.entity.WaterType;
import daily.remind.drinkwater.utils.DeviceUtils;
import daily.remind.drinkwater.utils.DrinkTypePicker;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.ToastUtil;
import daily.remind.drinkwater.utils.UnitConverter;
import daily.remind.dwlibrary.wedgit.CircleIndicator;
import daily.remind.luckad.AdUtils;
import daily.remind.luckad.admob.InterstitialAdListener2;
import daily.remind.luckad.admob.InterstitialAdManager;
import daily.remind.luckad.admob.NativeAdItem;
import daily.remind.luckad.admob.NativeAdListener2;
import daily.remind.luckad.admob.NativeAdLoader;
import daily.remind.luckad.admob.SplashAdLoader;
import daily.remind.luckad.admob.UnifiedAdCallback;
import daily.remind.luckad.facebook.NativeAdManager;
import daily.remind.luckad.facebook.InterstitialListener;
import daily.remind.luckad.facebook.NativeAdCallback;
import daily.remind.luckad.facebook.NativeBannerManager;

import app.analytics.AnalyticsEvents;
import app.util.DateUtil;
import app.util.StringUtil;

import com.mikepenz.iconics.view.IconicsTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Serves as its own listener for preset radio checks, pager swipes and button clicks, and
 * implements InterstitialShowable through showInterstitial.
 */
public class DrinkActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
    ViewPager.OnPageChangeListener, View.OnClickListener, InterstitialShowable {
  /**
   * Amount in the current unit, mirrored from amountEdit by the TextWatcher; 0 means nothing to
   * log and disables confirm, and the plus button stops at 9999.
   */
  private int currentAmount = 0;
  /**
   * 1 selects millilitres; most branches treat any other value as ounces, while the goal check at
   * confirm tests for 2 explicitly.
   */
  private int unitMode = 1;
  /**
   * Preset pairs holding both an ml and an oz value, persisted as JSON; loadPresets may replace
   * this list object with a freshly parsed one.
   */
  private ArrayList<DrinkPreset> presets = new ArrayList<>();
  /**
   * Distinct preset values in the current unit, ascending; index i drives radio button i, so only
   * the first four are ever shown.
   */
  private ArrayList<Integer> presetAmounts = new ArrayList<>();
  /**
   * The two drink-type grid pages built in setupViews; the list index equals the pager position.
   */
  private ArrayList<View> pageViews;

  /**
   * Defaults to plain water (id 0, hasWater 1) in setupViews and is replaced by WaterType events
   * from EventBus; its hasWater value scales the amount passed to DrinkRecordManager on confirm.
   */
  private WaterType selectedWaterType;
  private CustomAmountDialog customizeDialog;

  private ViewPager viewPager;
  private CircleIndicator pageIndicator;

  private RadioGroup amountGroup;
  private ImageView customizeButton;
  /**
   * Despite the names, each button shows whatever preset sits at its index 0 to 3, not a fixed
   * amount.
   */
  private RadioButton radioOption1, radioOption150, radioOption200, radioOption250;

  private IconicsTextView minusButton, plusButton, descIcon;
  private EditText amountEdit;
  private TextView unitLabel, confirmButton, descText;

  private LinearLayout descContainer;

  /**
   * Holds at most one ad view at a time, because showAdView clears it before adding.
   */
  private LinearLayout adFrame;

  /**
   * The "from" extra of the launching intent; when it is non-empty, every exit path starts
   * HomeActivity before finishing.
   */
  private String fromSource;
  private InterstitialAd fbInterstitial;
  private com.google.android.gms.ads.InterstitialAd admobInterstitial;
  /**
   * Tag of the loader that supplied the displayed AdMob native ad; showFullScreenAd uses it to
   * choose which loader gets the click listener.
   */
  private String adSource;
  /**
   * Set once an ad view is attached; openGuideIfFirstTime passes it on as the "ad" extra, and
   * since that call comes after loadAds in onCreate it reflects whether a cached ad was shown
   * right away.
   */
  private boolean adShown = false;

  /**
   * Reports from the stored preset selection, not from currentAmount, so a typed amount that
   * matches no preset still reports the last remembered preset. A size event is sent only for the
   * four default values, and ounce values 2, 5, 7 and 8 reuse the ml event names; for example,
   * ounce mode with 5 stored sends v1_drinking_150ml_ok, while 9 stored sends only the general
   * event.
   */
  private void reportDrinkOk() {
    if (unitMode == 1) {
      int amountMl = PreferenceHelper.getInt(getHostActivity(), getHostActivity().
          getResources().getString(R.string.pstring_drink_preset_selected_ml),
          200);
      if (amountMl == 50) {
        AnalyticsEvents.sendEvent(getHostActivity(), "v1_drinking_50ml_ok");
      } else if (amountMl == 150) {
        AnalyticsEvents.sendEvent(getHostActivity(), "v1_drinking_150ml_ok");
      } else if (amountMl == 200) {
        AnalyticsEvents.sendEvent(getHostActivity(), "v1_drinking_200ml_ok");
      } else if (amountMl == 250) {
        AnalyticsEvents.sendEvent(getHostActivity(), "v1_drinking_250ml_ok");
      }
    } else {
      int amount = PreferenceHelper.getInt(getHostActivity(),
          getHostActivity().getResources().getString(R.string.pstring_drink_preset_selected_oz), 7);
      if (amount == 2) {
        AnalyticsEvents.sendEvent(getHostActivity(), "v1_drinking_50ml_ok");
      } else if (amount == 5) {
        AnalyticsEvents.sendEvent(getHostActivity(), "v1_drinking_150ml_ok");
      } else if (amount == 7) {
        AnalyticsEvents.sendEvent(getHostActivity(), "v1_drinking_200ml_ok");
      } else if (amount == 8) {
        AnalyticsEvents.sendEvent(getHostActivity(), "v1_drinking_250ml_ok");
      }
    }

    AnalyticsEvents.sendEvent(getHostActivity(), "v1_drinking_OK");
  }

  // check whether to open operation guide
  private void openGuideIfFirstTime() {
    // The flag is only read here, never written, so the guide opens whenever this screen is
    // created while it is still false.
    boolean first = PreferenceHelper.getBoolean(getHostActivity(),
        getHostActivity().getResources().getString(R.string.pstring_guide_shown),
        false);
    if (!first) {
      // The guide receives "from" set to "drink" and "ad" set to whether an ad was already shown
      // on this screen.
      Bundle bundle = new Bundle();
      bundle.putString("from", "drink");
      bundle.putBoolean("ad", adShown);
      Intent intent = new Intent(this, OperationGuideActivity.class);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  //加载用户自定义预设余量
  private void loadPresets() {
    // An empty string means no presets were ever saved, so the defaults are seeded and saved;
    // otherwise the saved list is parsed and the radio buttons are rebuilt from it.
    String sPresets = PreferenceHelper.getString(getHostActivity(),
        getHostActivity().getResources().getString(R.string.pstring_drink_presets), "");
    if (StringUtil.isEmpty(sPresets)) {
      // Default pairs are 50 ml/2 oz, 150/5, 200/7 and 250/8; saving them right away makes every
      // later load take the parsing branch.
      presets.add(new DrinkPreset(50, 2));
      presets.add(new DrinkPreset(150, 5));
      presets.add(new DrinkPreset(200, 7));
      presets.add(new DrinkPreset(250, 8));
      sortPresets();
      PreferenceHelper.putString(getHostActivity(),
          getHostActivity().getResources().getString(R.string.pstring_drink_presets),
          new Gson().toJson(presets));

      // The labels below are written literally rather than read from presetAmounts; they match
      // only because the defaults were just seeded in this order.
      radioOption1.setVisibility(View.VISIBLE);
      radioOption150.setVisibility(View.VISIBLE);
      radioOption200.setVisibility(View.VISIBLE);
      radioOption250.setVisibility(View.VISIBLE);

      if (unitMode == 1) {
        radioOption1.setText("50"
            + getHostActivity().getResources().getString(R.string.ml));
        radioOption150.setText("150"
            + getHostActivity().getResources().getString(R.string.ml));
        radioOption200.setText("200"
            + getHostActivity().getResources().getString(R.string.ml));
        radioOption250.setText("250"
            + getHostActivity().getResources().getString(R.string.ml));
        unitLabel.setText(getHostActivity().getResources().getString(R.string.ml));
        // setText fires the TextWatcher, which sets currentAmount and enables confirm;
        // presetAmounts was already filled by sortPresets above, so the watcher can match the
        // value to a preset.
        amountEdit.setText(String.valueOf(200));
      } else {
        radioOption1.setText("2" + getHostActivity().getResources().getString(R.string.unit_oz));
        radioOption150.setText("5"
            + getHostActivity().getResources().getString(R.string.unit_oz));
        radioOption200.setText("7"
            + getHostActivity().getResources().getString(R.string.unit_oz));
        radioOption250.setText("8"
            + getHostActivity().getResources().getString(R.string.unit_oz));
        unitLabel.setText(getHostActivity().getResources().getString(R.string.unit_oz));
        amountEdit.setText(String.valueOf(7));
      }

      // Checking the third button fires onCheckedChanged, which writes presetAmounts.get(2) into
      // the field, the same 200 or 7 set just above.
      radioOption200.setChecked(true);
    } else {
      Gson gson = new Gson();
      Type type = new TypeToken<ArrayList<DrinkPreset>>() {
      }.getType();
      // The parsed list replaces the field object, so any earlier references to the old presets
      // list no longer see changes.
      presets = gson.fromJson(sPresets, type);

      // sortPresets only appends, and loadPresets runs again after a custom amount is added, so
      // without this clear the old values would remain and the index-to-button mapping would
      // shift.
      presetAmounts.clear();
      sortPresets();

      if (unitMode == 1) {
        // The field shows the remembered amount (default 200) even when no current preset equals
        // it; in that case no button ends up checked.
        int lastAmountMl = PreferenceHelper.getInt(getHostActivity(), getHostActivity().
                getResources().getString(R.string.pstring_drink_preset_selected_ml),
            200);
        amountEdit.setText(String.valueOf(lastAmountMl));

        unitLabel.setText(getHostActivity().getResources().getString(R.string.ml));

        // All four buttons are hidden first and then shown one per preset index, so with fewer
        // than four presets the rest stay hidden, and entries past index 3 are ignored.
        radioOption1.setVisibility(View.GONE);
        radioOption150.setVisibility(View.GONE);
        radioOption200.setVisibility(View.GONE);
        radioOption250.setVisibility(View.GONE);

        // Only the button whose preset equals the remembered amount is checked, and that check
        // fires onCheckedChanged, which writes the same value back into the field.
        for (int i = 0; i < presetAmounts.size(); i++) {
          switch (i) {
            case 0:
              radioOption1.setVisibility(View.VISIBLE);
              radioOption1.setText(presetAmounts.get(i) + getHostActivity().getResources().getString(R.string.ml));
              if (lastAmountMl == presetAmounts.get(i)) radioOption1.setChecked(true);
              break;
            case 1:
              radioOption150.setVisibility(View.VISIBLE);
              radioOption150.setText(presetAmounts.get(i) + getHostActivity().getResources().getString(R.string.ml));
              if (lastAmountMl == presetAmounts.get(i)) radioOption150.setChecked(true);
              break;
            case 2:
              radioOption200.setVisibility(View.VISIBLE);
              radioOption200.setText(presetAmounts.get(i) + getHostActivity().getResources().getString(R.string.ml));
              if (lastAmountMl == presetAmounts.get(i)) radioOption200.setChecked(true);
              break;
            case 3:
              radioOption250.setVisibility(View.VISIBLE);
              radioOption250.setText(presetAmounts.get(i) + getHostActivity().getResources().getString(R.string.ml));
              if (lastAmountMl == presetAmounts.get(i)) radioOption250.setChecked(true);
              break;
          }
        }
      } else {
        // Ounce twin of the branch above, with a default remembered amount of 7.
        int lastAmountOz = PreferenceHelper.getInt(getHostActivity(),
            getHostActivity().getResources().getString(R.string.pstring_drink_preset_selected_oz),
            7);
        amountEdit.setText(String.valueOf(lastAmountOz));

        unitLabel.setText(getHostActivity().getResources().getString(R.string.unit_oz));

        radioOption1.setVisibility(View.GONE);
        radioOption150.setVisibility(View.GONE);
        radioOption200.setVisibility(View.GONE);
        radioOption250.setVisibility(View.GONE);

        for (int i = 0; i < presetAmounts.size(); i++) {
          switch (i) {
            case 0:
              radioOption1.setVisibility(View.VISIBLE);
              radioOption1.setText(presetAmounts.get(i) + getHostActivity().getResources().getString(R.string.unit_oz));
              if (lastAmountOz == presetAmounts.get(i)) radioOption1.setChecked(true);
              break;
            case 1:
              radioOption150.setVisibility(View.VISIBLE);
              radioOption150.setText(presetAmounts.get(i) + getHostActivity().getResources().getString(R.string.unit_oz));
              if (lastAmountOz == presetAmounts.get(i)) radioOption150.setChecked(true);
              break;
            case 2:
              radioOption200.setVisibility(View.VISIBLE);
              radioOption200.setText(presetAmounts.get(i) + getHostActivity().getResources().getString(R.string.unit_oz));
              if (lastAmountOz == presetAmounts.get(i)) radioOption200.setChecked(true);
              break;
            case 3:
              radioOption250.setVisibility(View.VISIBLE);
              radioOption250.setText(presetAmounts.get(i) + getHostActivity().getResources().getString(R.string.unit_oz));
              if (lastAmountOz == presetAmounts.get(i)) radioOption250.setChecked(true);
              break;
          }
        }
      }
    }
  }

  /**
   * Called by the TextWatcher once per preset index; when the typed amount equals that index's
   * preset, the selection is stored in both units, the counterpart coming from the first preset
   * pair whose current-unit value matches. For example, in ml mode, typing 150 with the pair 150/5
   * present stores ml=150 and oz=5 and checks the second button. The check fires onCheckedChanged,
   * which writes the same number back; on that second pass the button is already checked, so no
   * further callback follows.
   */
  private void syncPresetSelection(int amount, int presetAmount, RadioButton radioButton) {
    if (amount == presetAmount) {
      // remember the matching preset in both units
      if (unitMode == 1) {
        PreferenceHelper.putInt(getHostActivity(), getHostActivity().
                getResources().getString(R.string.pstring_drink_preset_selected_ml),
            presetAmount);

        for (int i = 0; i < presets.size(); i++) {
          if (presets.get(i).getMl() == presetAmount) {
            PreferenceHelper.putInt(getHostActivity(), getHostActivity().
                    getResources().getString(R.string.pstring_drink_preset_selected_oz),
                presets.get(i).getOz());
            break;
          }
        }
      } else {
        PreferenceHelper.putInt(getHostActivity(), getHostActivity().
                getResources().getString(R.string.pstring_drink_preset_selected_oz),
            presetAmount);

        for (int i = 0; i < presets.size(); i++) {
          if (presets.get(i).getOz() == presetAmount) {
            PreferenceHelper.putInt(getHostActivity(), getHostActivity().
                    getResources().getString(R.string.pstring_drink_preset_selected_ml),
                presets.get(i).getMl());
            break;
          }
        }
      }
      radioButton.setChecked(true);
    }
  }

  /**
   * Shows nothing itself; it only installs a listener on the Facebook interstitial manager
   * singleton that sends the given event names when an ad is displayed or clicked. Any error while
   * sending or installing is printed and swallowed.
   */
  public static void openAdWithTracking(final Context context, final String clickEvent, final String displayEvent) {
    try {
      InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onAdError() {
        }

        @Override
        public void onAdDisplayed(Ad ad) {
          try {
            AnalyticsEvents.sendEvent(context, displayEvent);
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onAdClicked(Ad ad) {
          try {
            AnalyticsEvents.sendEvent(context, clickEvent);
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }
      };
      daily.remind.luckad.facebook.InterstitialAdManager.getInstance(context).setListener(interstitialListener);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Does nothing once the activity is finishing. A view can have only one parent, so a reused ad
   * view is first detached from its old container; the frame is then cleared so only this ad
   * remains, and the display event is sent.
   */
  private void showAdView(View adView, String displayEvent) {
    if (!isFinishing()) {
      adFrame.setVisibility(View.VISIBLE);
      ViewGroup oldParent = (ViewGroup) adView.getParent();
      if (oldParent != null) {
        oldParent.removeView(adView);
      }
      adFrame.removeAllViews();
      adFrame.addView(adView);
      AnalyticsEvents.sendEvent(getHostActivity(), displayEvent);
      adShown = true;
    }
  }

  /**
   * The previous "last" schedule time is read before being overwritten, because it is both moved
   * into the "second" slot and used as the key to cancel the old alarm; it defaults to 0 when
   * nothing was scheduled before.
   */
  private void scheduleReminder(Calendar startCal) {
    long lastNoticeTime = PreferenceHelper.getLong(getHostActivity(),
        getHostActivity().getResources().getString(R.string.pstring_reminder_last_schedule), 0L);

    PreferenceHelper.putLong(getHostActivity(), getHostActivity().getResources().
            getString(R.string.pstring_reminder_second_schedule),
        lastNoticeTime);
    PreferenceHelper.putLong(getHostActivity(), getHostActivity().getResources().
            getString(R.string.pstring_reminder_last_schedule),
        startCal.getTimeInMillis());
    String rType = PreferenceHelper.getString(getHostActivity(),
        getHostActivity().getResources().getString(R.string.pstring_reminder_type),
        "interval");
    // An empty reminder type returns here, after both stored timestamps have already been updated.
    if (StringUtil.isEmpty(rType)) return;
    if (rType.equals("interval")) {
      // cancel last alarm
      ReminderAlarmScheduler.getInstance(getHostActivity()).cancelAlarm(lastNoticeTime);
      // set new alarm
      if (!RemindCalculator.isRemindEnabledMode(getHostActivity())) {
        // RemindCalculator.isRemindEnabledMode chooses between rescheduleAlarm and
        // scheduleFromRecords; the old alarm is cancelled in either case.
        ReminderAlarmScheduler.getInstance(getHostActivity()).rescheduleAlarm(getHostActivity());
      } else {
        ReminderAlarmScheduler.getInstance(getHostActivity()).scheduleFromRecords();
      }

    }
  }

  /**
   * Appends each preset's value in the current unit to presetAmounts unless already present, then
   * removes the later duplicates from presets and saves the list again. For example, ml presets
   * 200/7, 150/5, 200/7 give presetAmounts [200, 150] and drop the third entry, and after sorting
   * presetAmounts is [150, 200]. Duplicates are judged only in the current unit, so two presets
   * that differ in ml but share an oz value collapse to one in ounce mode.
   */
  private void sortPresets() {
    ArrayList<DrinkPreset> duplicates = new ArrayList<>();

    if (unitMode == 1) {
      for (int i = 0; i < presets.size(); i++) {
        if (!presetAmounts.contains(presets.get(i).getMl())) {
          presetAmounts.add(presets.get(i).getMl());
        } else {
          duplicates.add(presets.get(i));
        }
      }
    } else {
      for (int i = 0; i < presets.size(); i++) {
        if (!presetAmounts.contains(presets.get(i).getOz())) {
          presetAmounts.add(presets.get(i).getOz());
        } else {
          duplicates.add(presets.get(i));
        }
      }
    }
    if (duplicates.size() > 0) {
      presets.removeAll(duplicates);
      PreferenceHelper.putString(getHostActivity(), getHostActivity().
          getResources().getString(R.string.pstring_drink_presets), new Gson().toJson(presets));
    }
    // Plain ascending order. The presets list itself is not reordered here, so its order can
    // differ from presetAmounts, which is why syncPresetSelection searches presets by value
    // instead of by index.
    Collections.sort(presetAmounts, new Comparator<Integer>() {
      @Override
      public int compare(Integer o1, Integer o2) {
        if (o1 > o2) {
          return 1;
        } else if (o1 < o2) {
          return -1;
        } else {
          return 0;
        }
      }
    });
  }

  /**
   * When PrefsHelper.isBillingSupported is true, no ad is requested or shown. Otherwise an AdMob
   * interstitial is requested and, when AdUtils.hasSocialAppInstalled holds, the Facebook banner
   * (only when its pool is empty), interstitial and native ads too; exceptions from these requests
   * are ignored so showBestAd still runs.
   */
  private void loadAds() {
    boolean noAds = PrefsHelper.isBillingSupported(getHostActivity());
    if (!noAds) {
      try {
        InterstitialAdManager.getInstance(getHostActivity()).loadInterstitialAd();

        // fb common style ads
        if (AdUtils.hasSocialAppInstalled(getHostActivity())) {
          // load ads to display
          if (NativeBannerManager.getInstance(getHostActivity()).getAdPoolSize() == 0) {
            NativeBannerManager.getInstance(getHostActivity()).loadAd();
          }

          daily.remind.luckad.facebook.InterstitialAdManager.getInstance(getHostActivity()).loadAds();
          NativeAdManager.getInstance(getHostActivity()).loadAd();
        }
      } catch (Exception ignored

      ) {
      }

      showBestAd();
    }
  }

  /**
   * The unit mode is read first because loadPresets at the end and the TextWatcher both branch on
   * it.
   */
  private void setupViews() {
    unitMode = PreferenceHelper.getInt(getHostActivity(), getHostActivity().
            getResources().getString(R.string.pstring_settings_unit_mode),
        1);

    pageViews = new ArrayList<>();
    // DrinkTypePicker builds one grid page per position, 0 and 1, and receives this activity.
    for (int i = 0; i < 2; i++) {
      View page = DrinkTypePicker.getInstance().buildView(getHostActivity(), i, this);
      pageViews.add(page);
    }

    // Starts from plain water and clears the static DrinkTypePicker.selectedType, so a choice from
    // an earlier visit is not carried over. The confirm step stores getSelectedType's id (0 when
    // none) as the record's water type, but uses selectedWaterType for the log event and the
    // hasWater scaling.
    WaterType water = new WaterType();
    water.setTypeId(0);
    water.setTypeName(getHostActivity().getResources().getString(R.string.water_name));
    water.setTypeImageId(R.mipmap.water);
    water.setChecked(true);
    water.setDesc(getHostActivity().getResources().getString(R.string.water_desc));
    water.setHasWater(1);
    selectedWaterType = water;
    DrinkTypePicker.selectedType = null;

    // Serves the two prebuilt pages: instantiateItem adds the stored view to the container and
    // returns it as its own key, which isViewFromObject compares by identity.
    PagerAdapter adapter = new PagerAdapter() {
      @Override
      public int getCount() {
        return pageViews.size();
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        return view == object;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        View v = pageViews.get(position);
        container.addView(v);
        return v;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
      }
    };

    viewPager.setAdapter(adapter);
    pageIndicator.setViewPager(viewPager);
    viewPager.addOnPageChangeListener(this);
    amountGroup.setOnCheckedChangeListener(this);
    confirmButton.setOnClickListener(this);
    minusButton.setOnClickListener(this);
    plusButton.setOnClickListener(this);

    // Minus starts disabled; the TextWatcher enables it once a positive amount appears in the
    // field.
    minusButton.setClickable(false);
    minusButton.setTextColor(getHostActivity().getResources().getColor(R.color.button_click_disable));

    amountEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Three cases: empty text disables confirm and sets the amount to 0; a positive number
        // enables confirm, sets its size to 180 by 51 dp with a 7 dp top margin, and syncs the
        // radio buttons; "0" or a negative number disables minus and confirm and shrinks confirm
        // to 180 by 44 dp.
        String amount = amountEdit.getText().toString();
        if (StringUtil.isEmpty(amount)) {
          confirmButton.setClickable(false);
          confirmButton.setBackground(getHostActivity().getResources().getDrawable(R.drawable.ic_ok_circle_bg_unable));
          currentAmount = 0;
        } else if (Integer.valueOf(amount) > 0) {
          currentAmount = Integer.valueOf(amount);
          confirmButton.setClickable(true);

          RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
              UnitConverter.dpToPx(getHostActivity(), 180), UnitConverter.dpToPx(getHostActivity(), 51));
          params.setMargins(0, UnitConverter.dpToPx(getHostActivity(), 7), 0, 0);
          confirmButton.setLayoutParams(params);
          confirmButton.setBackground(getHostActivity().getResources().getDrawable(R.drawable.ic_ok_circle_bg));
          // When the typed value matches a preset, each index is compared with its button;
          // otherwise every button is unchecked and the group cleared, so no stale preset stays
          // highlighted. clearCheck reports id -1, which matches no case in onCheckedChanged.
          if (presetAmounts != null) {
            if (presetAmounts.contains(currentAmount)) {
              for (int i = 0; i < presetAmounts.size(); i++) {
                switch (i) {
                  case 0:
                    syncPresetSelection(currentAmount, presetAmounts.get(0), radioOption1);
                    break;
                  case 1:
                    syncPresetSelection(currentAmount, presetAmounts.get(1), radioOption150);
                    break;
                  case 2:
                    syncPresetSelection(currentAmount, presetAmounts.get(2), radioOption200);
                    break;
                  case 3:
                    syncPresetSelection(currentAmount, presetAmounts.get(3), radioOption250);
                    break;
                }
              }
            } else {
              radioOption1.setChecked(false);
              radioOption150.setChecked(false);
              radioOption200.setChecked(false);
              radioOption250.setChecked(false);
              amountGroup.clearCheck();
            }
          }

          if (!minusButton.isClickable()) {
            minusButton.setClickable(true);
            minusButton.setTextColor(getHostActivity().getResources().getColor(R.color.button_enable));
          }
          // 9999 is the upper limit: plus is disabled at or above it and re-enabled below it.
          if (currentAmount >= 9999) {
            plusButton.setClickable(false);
            plusButton.setTextColor(getHostActivity().getResources().getColor(R.color.button_click_disable));
          } else {
            plusButton.setClickable(true);
            plusButton.setTextColor(getHostActivity().getResources().getColor(R.color.button_enable));
          }
        } else {
          currentAmount = 0;
          minusButton.setClickable(false);
          minusButton.setTextColor(getHostActivity().getResources().getColor(R.color.button_click_disable));
          confirmButton.setClickable(false);
          confirmButton.setLayoutParams(new RadioGroup.LayoutParams(
              UnitConverter.dpToPx(getHostActivity(), 180), UnitConverter.dpToPx(getHostActivity(), 44)));
          confirmButton.setBackground(getHostActivity().getResources().getDrawable(R.drawable.ic_ok_circle_bg_unable));
        }
      }
    });
    amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Clears the hint on focus so it does not show behind the cursor while typing.
        if (hasFocus) amountEdit.setHint("");
      }
    });

    customizeButton.setOnClickListener(this);
    // Runs last because it sets the field text, which needs the TextWatcher and listeners already
    // attached so the initial amount enables confirm and selects the matching button.
    loadPresets();
  }

  /**
   * Must run before setupViews, which uses every field assigned here.
   */
  private void bindViews() {
    viewPager = findViewById(R.id.pager);
    pageIndicator = findViewById(R.id.indicator);
    amountGroup = findViewById(R.id.radio_group);
    radioOption1 = findViewById(R.id.radio_option_1);
    customizeButton = findViewById(R.id.cust_button);
    radioOption150 = findViewById(R.id.radio_option_150);
    radioOption200 = findViewById(R.id.radio_option_200);
    radioOption250 = findViewById(R.id.radio_option_250);

    minusButton = findViewById(R.id.minus_button);
    amountEdit = findViewById(R.id.amount_edit);
    plusButton = findViewById(R.id.plus_button);
    unitLabel = findViewById(R.id.ml_label);
    confirmButton = findViewById(R.id.confirm_button);
    descIcon = findViewById(R.id.descIcon);

    // Moves the cursor to the end of any preset text; an IndexOutOfBoundsException from
    // setSelection is ignored.
    try {
      amountEdit.setSelection(amountEdit.getText().toString().length());
    } catch (IndexOutOfBoundsException ignored) {
    }

    descContainer = findViewById(R.id.info_container);
    descText = findViewById(R.id.desc);

    adFrame = findViewById(R.id.ad_container);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * Shows nothing itself; it only attaches a click-tracking listener to the loader that supplied
   * the displayed ad, NativeAdLoader for "AdmobAdDrink" and SplashAdLoader for anything else.
   * Errors are printed and swallowed.
   */
  public void showFullScreenAd(final Context context, final String adSource) {
    try {
      NativeAdListener2 listener = new NativeAdListener2() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdDisplayed() {
        }

        @Override
        public void onAdClicked() {
          AnalyticsEvents.sendEvent(context, "AD_V1_Drinking_adclick");
        }
      };
      if (adSource.equals("AdmobAdDrink")) {
        NativeAdLoader.getInstance(context).setAdListener(listener);
      } else {
        SplashAdLoader.getInstance(context).setAdListener(listener);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Attaches a click-tracking listener to NativeBannerManager. With check true, a banner that
   * finishes loading later is inflated into the ad frame; showBestAd passes false because it has
   * already displayed a cached banner, while the AdMob failure path in loadNativeAd passes true.
   */
  public void showNativeBannerAd(final Context context, final boolean check) {
    try {
      NativeAdCallback listener = new NativeAdCallback() {
        @Override
        public void onAdError() {
        }

        @Override
        public void onAdClicked(Ad ad) {
          try {
            AnalyticsEvents.sendEvent(context, "AD_V1_Drinking_FBclick");
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onAdLoaded(Ad ad) {
          if (check) {
            try {
              // inflate ad view
              View adView = LayoutInflater.from(context).inflate(R.layout.ecpm_ad_template_musketeer, null);
              NativeBannerAd nativeAd = NativeBannerManager.getInstance(context).getNextAd();
              if (nativeAd != null) {
                NativeBannerManager.getInstance(context).inflateAd(nativeAd, adView, context);
                showAdView(adView, "AD_V1_Drinking_FBad_no_yes");
              }
            } catch (Throwable e) {
              e.printStackTrace();
            }
          }
        }
      };
      NativeBannerManager.getInstance(context).setListener(listener);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Type ids 8 and below sit on page 0 and 9 and above on page 1. When the page being shown does
   * not hold the selected type, its items are all unchecked; for example, with id 12 selected,
   * swiping to page 0 clears the checks there, while swiping to page 1 returns early.
   */
  @Override
  public void onPageSelected(int position) {
    WaterType type = DrinkTypePicker.selectedType;
    if (type == null) return;
    GridView gridView;
    switch (position) {
      case 0:
        // the selected type lives on the second page
        if (type.getTypeId() <= 8) return;
        gridView = (GridView) pageViews.get(position).findViewById(R.id.grid);
        // The adapter's own list is modified in place and handed back through setItems so the grid
        // redraws without check marks.
        ArrayList<WaterType> list0 = ((DrinkTypePicker.DrinkTypeAdapter) gridView.getAdapter()).getItems();
        if (list0 == null || list0.size() <= 0) {
          return;
        }
        for (int i = 0; i < list0.size(); i++) {
          list0.get(i).setChecked(false);
        }
        ((DrinkTypePicker.DrinkTypeAdapter) gridView.getAdapter()).setItems(list0);
        break;
      case 1:
        // the selected type lives on the first page
        if (type.getTypeId() >= 9) return;
        gridView = (GridView) pageViews.get(position).findViewById(R.id.grid);
        ArrayList<WaterType> list1 = ((DrinkTypePicker.DrinkTypeAdapter) gridView.getAdapter()).getItems();
        if (list1 == null || list1.size() <= 0) {
          return;
        }
        for (int i = 0; i < list1.size(); i++) {
          list1.get(i).setChecked(false);
        }
        ((DrinkTypePicker.DrinkTypeAdapter) gridView.getAdapter()).setItems(list1);
        break;
    }
  }

  /**
   * The group also reports unchecks, which the isChecked guards ignore. A check writes
   * presetAmounts at the button's index into the field and moves the cursor to the end; the
   * setText fires the TextWatcher, which stores the selection through syncPresetSelection.
   */
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    String amount;
    switch (checkedId) {
      case R.id.radio_option_1:
        if (radioOption1.isChecked()) {
          if (presetAmounts != null) {
            currentAmount = presetAmounts.get(0);
            amountEdit.setText(String.valueOf(currentAmount));
          }
        } else {
          return;
        }

        amount = amountEdit.getText().toString();
        if (StringUtil.isEmpty(amount)) {
          return;
        }
        amountEdit.setSelection(amount.length());
        break;
      case R.id.radio_option_150:
        if (radioOption150.isChecked()) {
          if (presetAmounts != null && presetAmounts.size() > 1) {
            currentAmount = presetAmounts.get(1);
            amountEdit.setText(String.valueOf(currentAmount));
          }
        } else {
          return;
        }

        amount = amountEdit.getText().toString();
        if (StringUtil.isEmpty(amount)) {
          return;
        }
        amountEdit.setSelection(amount.length());
        break;
      case R.id.radio_option_200:
        if (radioOption200.isChecked()) {
          if (presetAmounts != null && presetAmounts.size() > 2) {
            currentAmount = presetAmounts.get(2);
            amountEdit.setText(String.valueOf(currentAmount));
          }
        } else {
          return;
        }

        amount = amountEdit.getText().toString();
        if (StringUtil.isEmpty(amount)) {
          return;
        }
        amountEdit.setSelection(amount.length());
        break;
      case R.id.radio_option_250:
        if (radioOption250.isChecked()) {
          if (presetAmounts != null && presetAmounts.size() > 3) {
            currentAmount = presetAmounts.get(3);
            amountEdit.setText(String.valueOf(currentAmount));
          }
        } else {
          return;
        }

        amount = amountEdit.getText().toString();
        if (StringUtil.isEmpty(amount)) {
          return;
        }
        amountEdit.setSelection(amount.length());
        break;
    }
  }

  @Override
  public void onClick(View v) {
    String amountStr;
    switch (v.getId()) {
      case R.id.minus_button:
        // Steps by 10 in ml mode and by 1 in ounce mode; for example, 200 ml becomes 190. At or
        // below 0 the amount is clamped to 0 and minus is disabled.
        currentAmount -= unitMode == 1 ? 10 : 1;
        if (currentAmount <= 0) {
          currentAmount = 0;
          minusButton.setClickable(false);
          minusButton.setTextColor(getHostActivity().getResources().getColor(R.color.button_click_disable));
        }
        // setText fires the TextWatcher, which recomputes currentAmount from the text and, for
        // "0", disables confirm.
        amountEdit.setText(currentAmount + "");
        if (!plusButton.isClickable()) {
          plusButton.setClickable(true);
          plusButton.setTextColor(getHostActivity().getResources().getColor(R.color.button_enable));
        }
        amountStr = amountEdit.getText().toString();
        if (!StringUtil.isEmpty(amountStr)) {
          amountEdit.setSelection(amountStr.length());
        }
        AnalyticsEvents.sendEvent(getHostActivity(), "v1_drinking_minus");
        break;
      case R.id.plus_button:
        // Steps up by the same 10 or 1 and clamps at 9999; the resulting text again passes through
        // the TextWatcher.
        currentAmount += unitMode == 1 ? 10 : 1;
        if (currentAmount >= 9999) {
          currentAmount = 9999;
          minusButton.setClickable(false);
          minusButton.setTextColor(getHostActivity().getResources().getColor(R.color.button_click_disable));
        }
        if (!minusButton.isClickable()) {
          minusButton.setClickable(true);
          minusButton.setTextColor(getHostActivity().getResources().getColor(R.color.button_enable));
        }
        amountEdit.setText(currentAmount + "");
        amountStr = amountEdit.getText().toString();
        if (!StringUtil.isEmpty(amountStr)) {
          amountEdit.setSelection(amountStr.length());
        }
        AnalyticsEvents.sendEvent(getHostActivity(), "v1_drinking_plus");
        break;
      // The dialog receives the current preset values and returns a custom amount in the current
      // unit. It is stored as a pair with its converted counterpart, both selections are saved,
      // and the presets are sorted by oz. When that makes five, the first preset whose
      // current-unit value differs from the new amount is removed. For example, ml presets 50,
      // 150, 200 and 250 plus 300 lose 50. Reloading then rebuilds the buttons and checks the new
      // amount, and sortPresets drops it again if it duplicates an existing preset.
      case R.id.cust_button:
        customizeDialog =
            new CustomAmountDialog(this, presetAmounts, new CustomAmountDialog.OnAmountChosenListener() {
              @Override
              public void onAmountChosen(int amount) {
                if (presets != null) {
                  if (unitMode == 1) {
                    presets.add(new DrinkPreset(amount, UnitConverter.mlToOz(amount)));
                    PreferenceHelper.putInt(getHostActivity(),
                        getHostActivity().getResources().getString(R.string.pstring_drink_preset_selected_ml),
                        amount);
                    PreferenceHelper.putInt(getHostActivity(),
                        getHostActivity().getResources().getString(R.string.pstring_drink_preset_selected_oz),
                        UnitConverter.mlToOz(amount));
                  } else {
                    presets.add(new DrinkPreset(UnitConverter.ozToMl(amount), amount));
                    PreferenceHelper.putInt(getHostActivity(),
                        getHostActivity().getResources().getString(R.string.pstring_drink_preset_selected_ml),
                        UnitConverter.ozToMl(amount));
                    PreferenceHelper.putInt(getHostActivity(),
                        getHostActivity().getResources().getString(R.string.pstring_drink_preset_selected_oz),
                        amount);
                  }

                  Collections.sort(presets, new Comparator<DrinkPreset>() {
                    @Override
                    public int compare(DrinkPreset o1, DrinkPreset o2) {
                      if (o1.getOz() > o2.getOz()) {
                        return 1;
                      } else if (o1.getOz() < o2.getOz()) {
                        return -1;
                      } else {
                        return 0;
                      }
                    }
                  });

                  if (presets.size() > 4) {
                    int delete = 0;
                    if (unitMode == 1) {
                      for (int i = 0; i < presets.size(); i++) {
                        if (presets.get(i).getMl() != amount) {
                          delete = i;
                          break;
                        }
                      }
                    } else {
                      for (int i = 0; i < presets.size(); i++) {
                        if (presets.get(i).getOz() != amount) {
                          delete = i;
                          break;
                        }
                      }
                    }
                    presets.remove(delete);
                  }

                  PreferenceHelper.putString(getHostActivity(), getHostActivity().
                      getResources().getString(R.string.pstring_drink_presets), new Gson().toJson(presets));

                  loadPresets();
                }
              }
            });
        // The dialog is shown only while the activity is alive, and it is centred after show, once
        // its window exists.
        if (!isFinishing()) {
          customizeDialog.show();
          Window dialogWindow = customizeDialog.getWindow();
          dialogWindow.setGravity(Gravity.CENTER);
        }
        AnalyticsEvents.sendEvent(getHostActivity(), "v1_drinking_CustomizeClick");
        break;
      case R.id.confirm_button:
        int ozAmount;
        int mlAmount;

        // A zero amount logs nothing, even if the button was tapped.
        if (currentAmount == 0) {
          return;
        }

        if (unitMode == 1) {
          ozAmount = UnitConverter.mlToOz(currentAmount);
          mlAmount = currentAmount;
        } else {
          // In ounce mode, amounts of 339 and above show a toast and stop before anything is saved
          // or reported.
          if (currentAmount >= 339) {
            ToastUtil.getInstance().displayToast(getHostActivity(),
                getHostActivity().getResources().getString(R.string.water_msg), Toast.LENGTH_SHORT);
            return;
          }
          ozAmount = currentAmount;
          mlAmount = UnitConverter.ozToMl(currentAmount);
        }

        // Reports from the stored preset selection; see reportDrinkOk.
        reportDrinkOk();
        //写入数据库
        DrinkRecords records = new DrinkRecords();
        // Each record gets a random UUID and the device's Android ID.
        String rid = UUID.randomUUID().toString();
        records.setRecordId(rid);
        records.setAndroidId(DeviceUtils.getAndroidId(getHostActivity()));
        records.setCapacity(mlAmount);
        records.setCapacityFloz(ozAmount);
        // Right-to-left locales store the date from DateUtil.formatDate and all others use
        // "yyyy-MM-dd"; the today query below always filters on the "yyyy-MM-dd" form.
        int direction = androidx.core.text.TextUtilsCompat.getLayoutDirectionFromLocale
            (Locale.getDefault());
        long currentTimeMillis = System.currentTimeMillis();
        String dateStr;
        if (direction == View.LAYOUT_DIRECTION_RTL) {
          dateStr = DateUtil.formatDate(currentTimeMillis);
        } else {
          dateStr = DateUtil.formatMillis(currentTimeMillis, "yyyy-MM-dd");
        }
        records.setDateStr(dateStr);
        records.setDrinkTime(System.currentTimeMillis());
        // Both goals default to 2000 when unset.
        int goal = PreferenceHelper.getInt(getHostActivity(),
            getHostActivity().getResources().getString(R.string.pstring_metric_target), 2000);
        int goalOz = PreferenceHelper.getInt(getHostActivity(),
            getHostActivity().getResources().getString(R.string.pstring_imperial_target), 2000);
        records.setGoal(goal);
        records.setGoalFloz(goalOz);
        records.setWaterType(DrinkTypePicker.getSelectedType() == null ? 0
            : DrinkTypePicker.getSelectedType().getTypeId());
        // save records
        RemindCalculator.saveRecord(records);

        DrinkTypePicker.logDrinkEvent(getHostActivity(), selectedWaterType.getTypeId());

        // Today's totals are recomputed from every record stored under today's date string, each
        // scaled by its type's ratio from DrinkTypePicker.getWaterRatio. The compound assignment
        // drops the fraction of each running sum; for example, a total of 100 plus 150 × 0.95
        // gives 242.
        ArrayList<DrinkRecords> list = null;
        // get daily amount
        AbstractDao mDao = ((App) BaseApplication.getInstance()).getDaoSession().getDrinkRecordsDao();
        int mlDaily = 0, ozDaily = 0;
        if (mDao != null) {
          QueryBuilder qb = mDao.queryBuilder();
          qb.where(DrinkRecordsDao.Properties.DateStr.
              eq(DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd")));
          list = (ArrayList<DrinkRecords>) qb.list();
          if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
              mlDaily += (float) list.get(i).getCapacity() * DrinkTypePicker.getWaterRatio(list.get(i).getWaterType());
              ozDaily += (float) list.get(i).getCapacityFloz() * DrinkTypePicker.getWaterRatio(list.get(i).getWaterType());
            }
          }
        }
        // The totals are cached in preferences under the today-total keys, in both units.
        PreferenceHelper.putInt(getHostActivity(), getHostActivity().getResources().
                getString(R.string.pstring_todayTotal), mlDaily);
        PreferenceHelper.putInt(getHostActivity(), getHostActivity().getResources().
                getString(R.string.pstring_todayTotal_oz), ozDaily);

        // The event carries the ml total in the hour field, the oz total in the minute field,
        // amount 2 and the saved record; the same object is later passed to the result screen as
        // "eventHome".
        final EventHome event1 = new EventHome();
        event1.setAmount(2);
        event1.setHour(mlDaily);
        event1.setMinute(ozDaily);
        event1.setRecords(records);
        EventBus.getDefault().post(event1);

        // check whether to show reach goal dialog
        // get daily target
        goal = PreferenceHelper.getInt(getHostActivity(), getHostActivity().getResources().
            getString(R.string.pstring_metric_target), 2000);
        goalOz = PreferenceHelper.getInt(getHostActivity(), getHostActivity().getResources().
            getString(R.string.pstring_imperial_target), 2000);
        // Passes the amount in millilitres, scaled by the selected type's hasWater value,
        // together with the millilitre goal.
        DrinkRecordManager.addDrinkWithCapacity(selectedWaterType != null
            ? (int) (mlAmount * selectedWaterType.getHasWater()) : mlAmount, goal);

        // update the consecutive drinking days streak
        int streak = PreferenceHelper.getInt(getHostActivity(), getHostActivity().getResources().
            getString(R.string.pstring_drink_streak), 0);
        if (streak == 0) {
          PreferenceHelper.putInt(getHostActivity(), getHostActivity().getResources().
              getString(R.string.pstring_drink_streak), 1);
        } else {
          long lastDrinkTime = PreferenceHelper.getLong(getHostActivity(), getHostActivity().getResources().
              getString(R.string.pstring_last_drink_time), System.currentTimeMillis());
          if (DateUtil.daysBetween(lastDrinkTime, System.currentTimeMillis()) == 1) {
            PreferenceHelper.putInt(getHostActivity(), getHostActivity().getResources().
                getString(R.string.pstring_drink_streak), streak + 1);
          } else if (DateUtil.daysBetween(lastDrinkTime, System.currentTimeMillis()) > 1) {
            if (streak > PreferenceHelper.getInt(getHostActivity(), getHostActivity().getResources().
                getString(R.string.pstring_longest_streak), 0)) {
              PreferenceHelper.putInt(getHostActivity(), getHostActivity().getResources().
                  getString(R.string.pstring_longest_streak), streak);
            }
            PreferenceHelper.putInt(getHostActivity(), getHostActivity().getResources().
                getString(R.string.pstring_drink_streak), 1);
          }
        }
        // The drink time is stored after the comparison above, so the next confirm measures its
        // gap from this drink.
        PreferenceHelper.putLong(getHostActivity(), getHostActivity().getResources().
            getString(R.string.pstring_last_drink_time), System.currentTimeMillis());

        // The goal is judged in the displayed unit. The flag is only ever set to true here, never
        // cleared.
        boolean reachGoal = false;
        if (unitMode == 2) {
          if (ozDaily >= goalOz) {
            reachGoal = true;
          }
        } else {
          if (mlDaily >= goal) {
            reachGoal = true;
          }
        }
        if (reachGoal) {
          PreferenceHelper.putBoolean(getHostActivity(), getHostActivity().getResources().getString(R.string.pstring_reach_goal), true);
        }

        // Reminders are rescheduled only when now falls within the remind hours, the reminder type
        // is "interval" and the interval setting is on (default on); the picker's static selection
        // is cleared first.
        if (RemindCalculator.isWithinRemindHours(getHostActivity(), System.currentTimeMillis())) {
          //设置下次提醒时间
          DrinkTypePicker.selectedType = null;
          String type = PreferenceHelper.getString(getHostActivity(), getHostActivity().getResources().getString(R.string.pstring_reminder_type), "interval");
          if (type.equals("interval")) {
            boolean interval = PreferenceHelper.getBoolean(getHostActivity(), getHostActivity().getResources().getString(R.string.pstring_interval_set_status), true);
            if (interval) {
              // The base for the next reminder is now with the seconds zeroed.
              Calendar startCal = Calendar.getInstance();
              startCal.setTimeInMillis(System.currentTimeMillis());
              startCal.set(Calendar.SECOND, 0);
              // On SDK levels above O the upcoming reminder times are built from the interval
              // (default 60 minutes), saved as JSON, posted as an EventHome with amount 5, and
              // announced by the "com.remind.update" broadcast. The inner window check repeats the
              // outer one with a later timestamp, so its else branch runs only when the window
              // closes between the two calls; that branch clears the saved list.
              if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                PreferenceHelper.putLong(getHostActivity(), getHostActivity().getResources().getString(R.string.pstring_reminder_drink_time), startCal.getTimeInMillis());

                ArrayList<DrinkRecord> timeList = new ArrayList<>();
                int intervalMinutes = PreferenceHelper.getInt(getHostActivity(), getHostActivity().getResources().getString(R.string.pstring_reminder_interval), 60);

                if (RemindCalculator.isWithinRemindHours(getHostActivity(), System.currentTimeMillis())) {
                  // get time
                  ArrayList<DrinkRecord> dateList = RemindCalculator.buildRemindTimes(getHostActivity(), intervalMinutes, startCal.getTimeInMillis());
                  timeList.clear();
                  timeList.addAll(dateList);
                  PreferenceHelper.putString(getHostActivity(), getHostActivity().getResources().getString(R.string.pstring_reminder_calculator), new Gson().toJson(dateList));
                } else {
                  timeList.clear();

                  Gson gson = new Gson();
                  Type listType = new TypeToken<ArrayList<DrinkRecord>>() {
                  }.getType();
                  // A null result from parsing becomes an empty list, so the posted event always
                  // carries a list.
                  ArrayList<DrinkRecord> dateList = gson.fromJson(RemindCalculator.buildRemindTimesJson(getHostActivity(), intervalMinutes), listType);
                  if (dateList == null) {
                    dateList = new ArrayList<DrinkRecord>();
                  }
                  timeList.addAll(dateList);
                  PreferenceHelper.putString(getHostActivity(), getHostActivity().getResources().getString(R.string.pstring_reminder_calculator), "");
                }

                final EventHome event = new EventHome();
                event.setAmount(5);
                event.setItems(timeList);
                EventBus.getDefault().post(event);
                sendBroadcast(new Intent("com.remind.update"));
              } else {
                // On older SDK levels the next reminder is the base time plus the interval; for
                // example, 14:30 with 60 minutes gives 15:30. The product is computed in int, so
                // it stays exact only up to 35791 minutes.
                int intervalMinutes = PreferenceHelper.getInt(getHostActivity(), getHostActivity().getResources().getString(R.string.pstring_reminder_interval), 60);
                long secondTime = startCal.getTimeInMillis() + intervalMinutes * 60 * 1000;
                boolean isNight = RemindCalculator.isOvernightSleep(getHostActivity());
                // When sleep is later than wake, a reminder is scheduled only from the wake hour
                // onward and while the next time is still in the window. Otherwise the next day's
                // start alarm is set.
                if (isNight) {
                  if (startCal.get(Calendar.HOUR_OF_DAY) >= RemindCalculator.getWakeHour(getHostActivity())
                      && RemindCalculator.isWithinRemindHours(getHostActivity(), secondTime)) {
                    scheduleReminder(startCal);
                  } else {
                    ReminderAlarmScheduler.getInstance(getHostActivity()).scheduleDailyStart();
                  }
                } else {
                  if (!RemindCalculator.isWithinRemindHours(getHostActivity(), secondTime)) {
                    ReminderAlarmScheduler.getInstance(getHostActivity()).scheduleDailyStart();
                  } else {
                    scheduleReminder(startCal);
                  }
                }
              }
            }
          }
        }

        // jump to reach goal or drinking result page
        Intent intent;
        // Both branches open the result screen and differ only in isFinish, which is true when the
        // goal is reached. Starting HomeActivity first when fromSource is set places it under the
        // result screen.
        if (reachGoal) {
          // if opened with a source, return to the home screen
          if (!StringUtil.isEmpty(fromSource)) {
            startActivity(new Intent(this, HomeActivity.class));
          }
          intent = new Intent();
          intent.setClass(this, DrinkReultActivity.class);
          intent.putExtra("isFinish", true);
        } else {
          // if opened with a source, return to the home screen
          if (!StringUtil.isEmpty(fromSource)) {
            startActivity(new Intent(this, HomeActivity.class));
          }
          intent = new Intent();
          intent.setClass(this, DrinkReultActivity.class);
          intent.putExtra("isFinish", false);
        }
        intent.putExtra("eventHome", event1);
        startActivity(intent);
        // Sets the "drink_show_half_sub" flag once, after the first confirmed drink.
        if (!PrefsHelper.getInstance(getHostActivity()).getBoolean("drink_show_half_sub", false)) {
          PrefsHelper.getInstance(getHostActivity()).putBoolean("drink_show_half_sub", true);
        }
        // Finishing removes the input screen, so leaving the result screen does not return here.
        finish();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Pan mode keeps the focused amount field visible above the soft keyboard.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    setContentView(R.layout.activity_drink);

    //emit event v1_drinking_pageshow
    AnalyticsEvents.sendEvent(getHostActivity(), "v1_drinking_pageshow");

    String from = getIntent().getStringExtra("from");
    // Arriving from the reminder notification reports the click, cancels that notification and,
    // above SDK level O, sends the "com.start.notify" broadcast.
    if (from != null && from.equals("notify")) {
      AnalyticsEvents.sendEvent(getHostActivity(), "v1_Notice_Drink_Click");
      DrinkNotifier.getInstance().cancel(getHostActivity());
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
        sendBroadcast(new Intent("com.start.notify"));
      }
    }

    // find views
    bindViews();
    setTitle(getHostActivity().getString(R.string.btn_track));
    // The order matters: views are bound before setupViews uses them, and presets are loaded
    // before ads are requested.
    setupViews();
    loadAds();
    // Registration delivers WaterType events to updateSelectedWaterType; it is undone in
    // onDestroy.
    EventBus.getDefault().register(this);
    if (getIntent().getExtras() != null)
      fromSource = getIntent().getExtras().getString("from");
    // Runs after loadAds so the adShown value it passes already reflects any cached ad that was
    // shown.
    openGuideIfFirstTime();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters from EventBus and detaches this screen's listeners from the ad singletons, so
    // they no longer call back into this finished activity.
    EventBus.getDefault().unregister(this);
    NativeAdLoader.getInstance(getHostActivity()).setAdListener(null);
    SplashAdLoader.getInstance(getHostActivity()).setAdListener(null);
    NativeAdLoader.getInstance(getHostActivity()).setLoadListener(null);
    NativeBannerManager.getInstance(getHostActivity()).setListener(null);
    InterstitialAdManager.getInstance(getHostActivity()).setListener(null);
    daily.remind.luckad.facebook.InterstitialAdManager.getInstance(getHostActivity()).setCurrentAd(null);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // With a source, back opens HomeActivity, clears the picker selection and finishes before the
    // default handling runs; without a source, only the default handling applies and the selection
    // is not cleared here.
    if (keyCode == KeyEvent.KEYCODE_BACK
        && !StringUtil.isEmpty(fromSource)) {
      startActivity(new Intent(this, HomeActivity.class));
      DrinkTypePicker.selectedType = null;
      finish();
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onTitleBackClick(View v) {
    // if opened with a source, return to the home screen
    if (!StringUtil.isEmpty(fromSource)) {
      startActivity(new Intent(this, HomeActivity.class));
    }
    DrinkTypePicker.selectedType = null;
    finish();
  }

  @Override
  public void showInterstitial() {
    // Tracks display and click of the AdMob interstitial; load and failure callbacks are left
    // empty.
    InterstitialAdManager.getInstance(getHostActivity()).setListener(new InterstitialAdListener2() {
      @Override
      public void onAdLoaded() {

      }

      @Override
      public void onAdDisplayed() {
        AnalyticsEvents.sendEvent(getHostActivity(), "AD_V1_Drinking_Giftbox_ADCHshow");
      }

      @Override
      public void onAdFailed() {

      }

      @Override
      public void onAdClicked() {
        AnalyticsEvents.sendEvent(getHostActivity(), "AD_V1_Drinking_Giftbox_ADCHclick");
      }
    });
    admobInterstitial = InterstitialAdManager.getInstance(getHostActivity()).getNextAd();
    // A loaded AdMob interstitial is shown first; only without one, and only when a social app is
    // installed, is the Facebook manager's next ad used, and its tracking is attached through
    // openAdWithTracking when it is loaded.
    if (admobInterstitial != null && admobInterstitial.isLoaded()) {
      admobInterstitial.show();
    } else if (AdUtils.hasSocialAppInstalled(getHostActivity())) {
      fbInterstitial = daily.remind.luckad.facebook.InterstitialAdManager.getInstance(getHostActivity()).getNextAd();
      if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
        PinkiePie.DianePieNull();
        openAdWithTracking(getHostActivity(), "AD_V1_Drinking_Giftbox_FBCHclick", "AD_V1_Drinking_Giftbox_FBCHshow");
      }
    }
  }

  /**
   * Only installs listeners and starts no request itself; showBestAd calls loadAds on the same
   * loader right after. A load failure falls back to the Facebook banner with check true and
   * requests one, and a ready ad is inflated into the frame.
   */
  public void loadNativeAd() {
    try {
      UnifiedAdCallback loadListener = new UnifiedAdCallback() {
        @Override
        public void onLoadFailed() {
          // fall back to a facebook banner ad
          showNativeBannerAd(getHostActivity(), true);
          // load ads to display
          NativeBannerManager.getInstance(getHostActivity()).loadAd();
        }

        @Override
        public void onAdReady() {
          try {
            // inflate ad view
            LayoutInflater inflater = LayoutInflater.from(getHostActivity());
            UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.ad_template_main, null);
            // If the loader has no ad, the resulting exception is caught below and nothing is
            // shown.
            UnifiedNativeAd nativeAd = NativeAdLoader.getInstance(getHostActivity()).getNextAd().getNativeAd();
            NativeAdLoader.getInstance(getHostActivity()).inflateBannerAd(nativeAd, adView);
            showAdView(adView, "AD_V1_Drinking_ad_no_yes");
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }
      };

      NativeAdLoader.getInstance(getHostActivity()).setLoadListener(loadListener);

      NativeAdListener2 listener = new NativeAdListener2() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdDisplayed() {
        }

        @Override
        public void onAdClicked() {
          try {
            AnalyticsEvents.sendEvent(getHostActivity(), "AD_V1_Drinking_adclick");
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }
      };
      NativeAdLoader.getInstance(getHostActivity()).setAdListener(listener);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * A null type is ignored. Ids 0 and 10 hide the description icon and text; any other type shows
   * them with its description.
   */
  @Subscribe
  public void updateSelectedWaterType(WaterType type) {
    if (type != null) {
      selectedWaterType = type;
      if (type.getTypeId() == 0 || type.getTypeId() == 10) {
        descIcon.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
      } else {
        descContainer.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        descIcon.setVisibility(View.VISIBLE);
        descText.setText(type.getDesc());
      }
    }
  }

  /**
   * Tries cached ads in a fixed order: AdMob native, then the splash loader's native, then the
   * Facebook manager's current banner, then its next banner. It falls back to loadNativeAd when
   * none is loaded. In every branch the NativeAdLoader instance is chosen, so its pool is refilled
   * after each attempt; exceptions are printed and swallowed.
   */
  public void showBestAd() {
    try {
      // Loaders are looked up with the application context, while views are inflated with the
      // activity context.
      Context appContext = getHostActivity().getApplicationContext();
      NativeAdLoader loader;
      NativeAdItem admobAd = NativeAdLoader.getInstance(appContext).getNextAd();

      if (admobAd != null) {
        UnifiedNativeAdView adview = (UnifiedNativeAdView) LayoutInflater.from
            (getHostActivity()).inflate(R.layout.ad_template_main, null);
        UnifiedNativeAd na = admobAd.getNativeAd();
        NativeAdLoader.getInstance(appContext).inflateBannerAd(na, adview);
        adSource = "AdmobAdDrink";
        showFullScreenAd(appContext, adSource);
        showAdView(adview, "AD_V1_Drinking_adshow");
        loader = NativeAdLoader.getInstance(appContext);
      } else {
        NativeAdItem admobAd2 = SplashAdLoader.getInstance(appContext).getNextAd();
        if (admobAd2 != null) {
          UnifiedNativeAdView adview = (UnifiedNativeAdView) LayoutInflater.from
              (getHostActivity()).inflate(R.layout.ad_template_main, null);
          UnifiedNativeAd na = admobAd2.getNativeAd();
          SplashAdLoader.getInstance(appContext).inflateBannerAd(na, adview);
          adSource = "AdmobAdSplash";
          showFullScreenAd(appContext, adSource);
          showAdView(adview, "AD_V1_Drinking_adshow");
          loader = NativeAdLoader.getInstance(appContext);
        } else {
          NativeBannerAd nativeBannerAd;
          NativeBannerManager fbAdManager = NativeBannerManager.getInstance(getHostActivity());
          nativeBannerAd = fbAdManager.getCurrentAd();
          if (nativeBannerAd != null && nativeBannerAd.isAdLoaded()) {
            View adView = LayoutInflater.from(getHostActivity()).inflate(R.layout.ecpm_ad_template_musketeer, null);
            fbAdManager.inflateAd(nativeBannerAd, adView, getHostActivity());
            // Passing false only attaches click tracking, because this banner is already inflated
            // and shown on the next line.
            showNativeBannerAd(getHostActivity(), false);
            showAdView(adView, "AD_V1_Drinking_FBshow");
            loader = NativeAdLoader.getInstance(appContext);
          } else {
            nativeBannerAd = fbAdManager.getNextAd();
            if (nativeBannerAd != null && nativeBannerAd.isAdLoaded()) {
              View adView = LayoutInflater.from(getHostActivity()).inflate(R.layout.ecpm_ad_template_musketeer, null);
              fbAdManager.inflateAd(nativeBannerAd, adView, getHostActivity());
              showNativeBannerAd(getHostActivity(), false);
              showAdView(adView, "AD_V1_Drinking_FBshow");
              loader = NativeAdLoader.getInstance(appContext);
            } else {
              loadNativeAd();
              loader = NativeAdLoader.getInstance(appContext);
            }
          }
        }
      }
      loader.loadAds();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

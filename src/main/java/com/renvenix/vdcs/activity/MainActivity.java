/*
 * MainActivity is the main screen after login: a navigation drawer picks which dashboard fragment
 * fills the content area, and header buttons pass clicks on to that fragment. onCreate first
 * checks for a stored society id. With none, it clears preferences and sends the user to language
 * selection. Otherwise it builds the drawer's parallel item and title lists, wires the header,
 * bottom bar and menu icon, and shows either the notification screen or the home dashboard. A
 * drawer click runs selectMenuItem after a short delay. That method turns the item id into a
 * fragment, an orientation, a header icon and a bottom-bar choice, and hands them to
 * showFragmentWithOptions, which records currentFragment and replaces the container. Push
 * broadcasts are registered in onResume and unregistered in onPause. They raise a badge counter
 * that is kept in preferences.
 */
package com.renvenix.vdcs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dashboard.AboutUsFragment;
import app.dashboard.DashboardFragment;
import app.dashboard.DashboardHomeFragment;
import app.dashboard.EditRegisterFragment;
import app.dashboard.FarmerListFragment;
import app.dashboard.FarmerNotSubmitFragment;
import app.dashboard.LanguageSelectFragment;
import app.dashboard.LiveMilkFragment;
import app.dashboard.MilkBillListFragment;
import app.dashboard.NotificationFragment;
import app.dashboard.ParipatraFragment;
import app.dashboard.PurchaseSummaryFragment;
import app.dashboard.ServiceCallListFragment;
import app.dashboard.SocietySlipListFragment;
import app.event.DrawerMenuItem;
import app.event.Society;
import app.core.ui.title.TitleListener;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Single host activity for every dashboard screen. currentFragment always points at the fragment
 * most recently passed to showFragmentWithOptions, so header clicks, society results and resume
 * refreshes reach that fragment.
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements TitleListener {

    /**
     * Written only by setInstance, which onCreate calls before anything else, and returned by
     * getInstance so other code can reach the running activity.
     */
    private static MainActivity instance;
    public static boolean isVisible;
    public DrawerLayout drawerLayout;
    /**
     * Holds the DrawerMenuItem id of the last item handled by selectMenuItem. It is assigned
     * before the branch runs, so Logout and unmatched ids also overwrite it.
     */
    public int currentMenuType = 0;
    private ListView drawerList;
    private MenuAdapter menuAdapter;
    private ArrayList<String> menuTitles;
    private AppText menuHeaderText, societyText;
    public ImageView rightCornerImage;
    private RelativeLayout rightCornerLayout, rightCornerLayout2, profileLayout, notificationLayout;
    // 1 = landscape, any other value = portrait
    public int requestedOrientationType = 0;
    /**
     * Null until the first showFragmentWithOptions call. It is assigned there before the
     * transaction commits.
     */
    public DashboardFragment currentFragment;
    private AppText notificationCounterText;
    /**
     * A DrawerMenuItem id compared with each row in MenuAdapter.getView. showNotifications sets it
     * to -1, so no row matches unless some item uses that id.
     */
    public int selectedMenuId = 0;

    /**
     * Only created in the logged-in branch of onCreate. The redirect branch calls finish() in
     * onCreate, and Android then goes straight to onDestroy without onResume or onPause, so the
     * null receiver is never registered there.
     */
    private BroadcastReceiver pushReceiver;
    private static final String TAG = MainActivity.class.getSimpleName();
    public static String fromNotiExtra = "EXTRA_FROM_NOTI";
    public static String fromNotiMsgExtra = "EXTRA_FROM_NOTI_MSG";
    /**
     * isNotificationIntent is static and is rewritten on every showFragmentWithOptions call. It is
     * true only while a NotificationFragment is the current fragment.
     */
    public static boolean isNotificationIntent = false,isNotificationEnabled = false;
    private AppText mobileNoText;

    private RelativeLayout bottomLayout, menuIconLayout;

    /**
     * GONE rather than INVISIBLE, so the hidden bottom bar also gives up its space in the layout.
     */
    private void setBottomVisible(boolean isVisible) {
        bottomLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * menuIndex is a position in menuItems, which has the same order as menuTitles. The bottom bar
     * is set here and then set again by the show call below: showFragment forces it visible, while
     * Setting and AboutUs pass false. Logout leaves it visible without changing the screen.
     */
    private void selectMenuItem(int menuIndex) {

        if (menuItems.get(menuIndex).getId() == DrawerMenuItem.AboutUs.getId() || menuItems.get(menuIndex).getId() == DrawerMenuItem.Setting.getId())
            bottomLayout.setVisibility(View.GONE);
        else
            bottomLayout.setVisibility(View.VISIBLE);

        DrawerMenuItem item = menuItems.get(menuIndex);
        // The title is the item's key, not the localized menuTitles entry. setTitleText localizes
        // the key when it puts it in the header.
        String title = item.getKey();

        DashboardFragment fragment;
        int orientation, iconId;
        boolean isRightCornerVisible;

        currentMenuType = item.getId();
        // Each branch fixes four values. For example, orientation 2 here becomes SENSOR_PORTRAIT
        // in showFragmentWithOptions, because any value other than 1 means portrait.
        // isRightCornerVisible false hides the right-corner button.
        if (currentMenuType == DrawerMenuItem.Dashboard.getId()) {

            setSelectedMenuId(currentMenuType);

            rightCornerLayout2.setVisibility(View.INVISIBLE);
            rightCornerLayout.setVisibility(View.INVISIBLE);

            fragment = new DashboardHomeFragment();
            orientation = 2;
            iconId = R.drawable.dashboard_right;
            isRightCornerVisible = false;
        } else if (currentMenuType == DrawerMenuItem.LiveMilkCollection.getId()) {
            setSelectedMenuId(currentMenuType);

            // Stores the "live" flag in preferences before the fragment is created, so the value
            // is already written when LiveMilkFragment is built.
            AppPreferences.putIntValue("live", 1);

            fragment = new LiveMilkFragment();
            orientation = 1;
            iconId = R.drawable.filter_right;
            isRightCornerVisible = true;
        } else if (currentMenuType == DrawerMenuItem.Notifications.getId()) {
            setSelectedMenuId(currentMenuType);
            fragment = new NotificationFragment();
            orientation = 2;
            iconId = R.drawable.search_white;
            isRightCornerVisible = true;
        } else if (currentMenuType == DrawerMenuItem.FarmerList.getId()) {
            setSelectedMenuId(currentMenuType);
            fragment = new FarmerListFragment();
            orientation = 2;
            iconId = R.drawable.search_white;
            isRightCornerVisible = true;
        } else if (currentMenuType == DrawerMenuItem.PurchaseSummary.getId()) {
            setSelectedMenuId(currentMenuType);
            fragment = new PurchaseSummaryFragment();
            orientation = 1;
            iconId = R.drawable.filter_right;
            isRightCornerVisible = true;
        } else if (currentMenuType == DrawerMenuItem.EditRegister.getId()) {
            setSelectedMenuId(currentMenuType);
            // Copies the stored "date" into both "sdate" and "edate", so the start and end values
            // are equal before EditRegisterFragment is created.
            AppPreferences.putStringValue( "sdate",AppPreferences.getStringValue( "date" ) );
            AppPreferences.putStringValue( "edate",AppPreferences.getStringValue( "date" ) );

            fragment = new EditRegisterFragment();
            orientation = 1;
            iconId = R.drawable.filter_right;
            isRightCornerVisible = true;
        } else if (currentMenuType == DrawerMenuItem.FarmerNotSubmit.getId()) {
            setSelectedMenuId(currentMenuType);

            fragment = new FarmerNotSubmitFragment();
            orientation = 1;
            iconId = R.drawable.filter_right;
            isRightCornerVisible = true;
        } else if (currentMenuType == DrawerMenuItem.ServiceCall.getId()) {
            setSelectedMenuId(currentMenuType);
            fragment = new ServiceCallListFragment();
            orientation = 2;
            // iconId 0 comes with isRightCornerVisible false, so setRightCornerVisible takes its
            // hide branch and never calls setImageResource with 0.
            iconId = 0;
            isRightCornerVisible = false;
        } else if (currentMenuType == DrawerMenuItem.SocietySlip.getId()) {
            setSelectedMenuId(currentMenuType);
            fragment = new SocietySlipListFragment();
            orientation = 1;
            iconId = R.drawable.filter_right;
            isRightCornerVisible = true;
        } else if (currentMenuType == DrawerMenuItem.Paripatra.getId()) {
            setSelectedMenuId(currentMenuType);
            fragment = new ParipatraFragment();
            orientation = 2;
            iconId = R.drawable.filter_right;
            isRightCornerVisible = true;
        } else if (currentMenuType == DrawerMenuItem.MilkBill.getId()) {
            setSelectedMenuId(currentMenuType);
            fragment = new MilkBillListFragment();
            orientation = 2;
            iconId = R.drawable.filter_right;
            isRightCornerVisible = true;
        } else if (currentMenuType == DrawerMenuItem.Setting.getId()) {
            setSelectedMenuId(currentMenuType);
            fragment = new LanguageSelectFragment();
            // Setting and AboutUs call showFragmentWithOptions directly with showBottomLayout
            // false and return. This skips the shared showFragment call, which would show the
            // bottom bar again.
            showFragmentWithOptions(fragment, title, 2, 0, false, false);
            return;
        } else if (currentMenuType == DrawerMenuItem.AboutUs.getId()) {
            setSelectedMenuId(currentMenuType);
            fragment = new AboutUsFragment();
            showFragmentWithOptions(fragment, title, 2, 0, false, false);
            return;
        } else if (currentMenuType == DrawerMenuItem.Logout.getId()) {
            // Logout changes no fragment. With a network it opens confirm dialog type 1, whose OK
            // button calls logout(true). Without one it only shows the internet error toast.
            if (NetworkUtils.isNetworkAvailable(this))
                showConfirmDialog(1);
            else
                GlobalContext.showToast(getString(R.string.error_internet));
            return;

        } else
            return;

        // Shared exit for every branch that did not return early. showFragment always passes
        // showBottomLayout true.
        showFragment(fragment, title, orientation, iconId, isRightCornerVisible);
    }

    /**
     * Opens notifications outside the drawer's normal path, since Notifications is not in
     * menuItems. It clears the row highlight and shows the fragment in portrait with no
     * right-corner button and no bottom bar. Because the right corner stays hidden, the icon
     * argument is not displayed.
     */
    private void showNotifications() {
        selectedMenuId = -1;
        menuAdapter.notifyDataSetChanged();
        showFragmentWithOptions(new NotificationFragment(), DrawerMenuItem.Notifications.getKey(), 2, R.drawable.dashboard_right, false, false);
        drawerLayout.closeDrawers();
    }

    /**
     * notifyDataSetChanged makes the ListView rebuild its rows, so getView compares each row with
     * the new id. menuAdapter must exist before this is called; onCreate creates it before its
     * first call.
     */
    public void setSelectedMenuId(int menuId) {
        selectedMenuId = menuId;
        menuAdapter.notifyDataSetChanged();
    }

    // 1001 increments the counter, 1002 decrements it
    public void updateNotificationBadge(int actionType) {
        try {
            int count = AppPreferences.getIntValue("PREF_NOTIFICATION_COUNTER", 0);

            if (actionType == 1001)
                count++;
            else if (actionType == 1002)
                count--;
            AppPreferences.putIntValue("PREF_NOTIFICATION_COUNTER", count);

            notificationCounterText.setVisibility(View.INVISIBLE);

            if (count > 0) {
                notificationCounterText.setText(count + "");
                notificationCounterText.setVisibility(View.VISIBLE);
            } else {
                notificationCounterText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Exceptions are passed to GlobalContext.onFailure rather than thrown to the caller.
            GlobalContext.getInstance().onFailure(e);
        }
    }

    public void setInstance(MainActivity instance) {
        MainActivity.instance = instance;
    }

    /**
     * Kept as a field, but showConfirmDialog builds a new Builder on every call.
     */
    AlertDialog.Builder dialogBuilder;

    // 1 = logout, 2 = exit, 3 = restart
    public void showConfirmDialog(final int type) {

        dialogBuilder = new AlertDialog.Builder(this);
        switch (type) {
            case 1:
                dialogBuilder.setMessage(GlobalContext.getLocalizedString("logout1", MainActivity.this));
                break;
            case 2:
                dialogBuilder.setMessage(GlobalContext.getLocalizedString("wanttoexit", MainActivity.this));
                break;
            case 3:
                dialogBuilder.setMessage("Please, restart this application.");
                break;
        }

        String negativeText = GlobalContext.getLocalizedString("cancel", MainActivity.this);

        // For type 3 the negative label is a fixed English string instead of the localized
        // "cancel".
        if (type == 3)
            negativeText = "Close App";

        dialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (type == 3)
                    System.exit(0);
            }
        });

        dialogBuilder.setPositiveButton(GlobalContext.getLocalizedString("ok", MainActivity.this), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (type == 1)
                    logout(true);
                else if (type == 3)
                    restartToSplash();
                else
                    System.exit(0);
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        // The dialog cannot be cancelled, so back presses and outside taps do not dismiss it; the
        // user must press one of the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_psutil);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // Fonts are applied after show(), because the message and button views are looked up in
        // the dialog that is now showing.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        Button positiveButton = (Button) dialog.findViewById(android.R.id.button1);
        Button negativeButton = (Button) dialog.findViewById(android.R.id.button2);

        GlobalContext.setTextViewFont(MainActivity.this, messageText);
        GlobalContext.setButtonFont(MainActivity.this, positiveButton);
        GlobalContext.setButtonFont(MainActivity.this, negativeButton);
    }

    @Override
    public void onBackPressed() {
        showConfirmDialog(2);
    }

    /**
     * Hiding uses INVISIBLE, so the header keeps its layout. Clicks are also turned off, so the
     * hidden button cannot forward taps to currentFragment.
     */
    public void setRightCornerVisible(boolean visibility, int iconId) {
        if (visibility) {
            rightCornerLayout.setVisibility(View.VISIBLE);
            rightCornerImage.setImageResource(iconId);
            rightCornerLayout.setClickable(true);

        } else {
            rightCornerLayout.setClickable(false);
            rightCornerLayout.setVisibility(View.INVISIBLE);
        }
    }

    private ArrayList<DrawerMenuItem> menuItems;

    @Override
    protected String getLanguageName() {
        // Falls back to "en-US" when no LanguageName is stored. logout also sends this value as
        // pLang.
        return AppPreferences.getStringOrDefault("LanguageName", "en-US");
    }

    @Override
    public void updateTitle(String title) {
        setTitleText(title);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Society soc = (Society) data.getExtras().getSerializable("SOCIETY");

                societyText.setText(AppPreferences.getStringValue("society"));
                currentFragment.onDataLoaded(soc);
            }
        }


    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be initialized before the society id check below, and before any other
        // preference read or write.
        AppPreferences.init(this);
        setContentView(R.layout.activity_main);
        setInstance(this);

        // An empty society_id is treated as logged out. Preferences are cleared, NotiId and Token
        // are rewritten, and the task is replaced by language selection. None of the view setup
        // below runs in that case.
        if(AppPreferences.getStringValue("society_id").equalsIgnoreCase("")){
            AppPreferences.clear();
            AppPreferences.putIntValue("NotiId", 0);
            AppPreferences.putStringValue("Token", "");

            Intent intent = new Intent(this, Act_Select_language.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // NEW_TASK together with CLEAR_TASK makes the target the root of a fresh task, so back
            // cannot return to this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        else {

            AppPreferences.getStringOrDefault("LanguageId", "1").equalsIgnoreCase("2");

            RelativeLayout fragmentContainer;
            RelativeLayout topLayout;

            notificationCounterText = (AppText) findViewById(R.id.tvNotiCounter);

            societyText = (AppText) findViewById(R.id.tvSociety);

            societyText.setText(AppPreferences.getStringValue("society"));

            notificationLayout = (RelativeLayout) findViewById(R.id.rlNotification);

            menuIconLayout = (RelativeLayout) findViewById(R.id.menuIcon);

            bottomLayout = (RelativeLayout) findViewById(R.id.rlBottom);

            // Built once and reused for every bottom-bar click. Its result comes back through
            // onActivityResult with request code 1.
            final Intent societyIntent = new Intent(this, SocietyActivity.class);
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(societyIntent, 1);
                }
            });

            drawerList = (ListView) findViewById(R.id.drawer);
            menuAdapter = new MenuAdapter(getApplicationContext());
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            menuHeaderText = (AppText) findViewById(R.id.tvMenuHeader);

            rightCornerImage = (ImageView) findViewById(R.id.imgRightCorner);
            rightCornerLayout = (RelativeLayout) findViewById(R.id.rlRightCorner);
            rightCornerLayout2 = (RelativeLayout) findViewById(R.id.rlRightCorner2);

            ImageView rightCornerImage2 = (ImageView) findViewById(R.id.imgRightCorner2);
            rightCornerLayout2.setVisibility(View.INVISIBLE);
            rightCornerLayout.setVisibility(View.INVISIBLE);
            profileLayout = (RelativeLayout) findViewById(R.id.rlProfile);
            topLayout = (RelativeLayout) findViewById(R.id.top);
            fragmentContainer = (RelativeLayout) findViewById(R.id.fragmentContainer);

            mobileNoText = (AppText) findViewById(R.id.tvUserMobileNo);
            userNameText = (AppText) findViewById(R.id.tvUserName);
            userNameText.setText("" + AppPreferences.getStringOrDefault("UserName", ""));
            mobileNoText.setText("" + AppPreferences.getStringOrDefault("MobileNo", ""));

            // menuItems and menuTitles must stay parallel, with the same order and the same
            // user-type conditions, because MenuAdapter reads both by one position. A type 2 user
            // gets 13 entries, 6 + 4 + 3. Any other user gets 9.
            menuItems = new ArrayList<DrawerMenuItem>();
            menuItems.add(DrawerMenuItem.Dashboard);
            menuItems.add(DrawerMenuItem.LiveMilkCollection);
            menuItems.add(DrawerMenuItem.FarmerList);
            menuItems.add(DrawerMenuItem.PurchaseSummary);
            menuItems.add(DrawerMenuItem.EditRegister);
            menuItems.add(DrawerMenuItem.FarmerNotSubmit);
            if (GlobalContext.getInstance().getUserType() == 2)
                menuItems.add(DrawerMenuItem.ServiceCall);
            if (GlobalContext.getInstance().getUserType() == 2)
                menuItems.add(DrawerMenuItem.SocietySlip);
            if (GlobalContext.getInstance().getUserType() == 2)
                menuItems.add(DrawerMenuItem.MilkBill);
            if (GlobalContext.getInstance().getUserType() == 2)
                menuItems.add(DrawerMenuItem.Paripatra);
            menuItems.add(DrawerMenuItem.Setting);
            menuItems.add(DrawerMenuItem.AboutUs);
            menuItems.add(DrawerMenuItem.Logout);

            menuTitles = new ArrayList<String>();
            menuTitles.add(GlobalContext.getLocalizedString("dashboard", MainActivity.this));
            menuTitles.add(GlobalContext.getLocalizedString("livemilkcollection", MainActivity.this));
            menuTitles.add(GlobalContext.getLocalizedString("farmerlist", MainActivity.this));
            menuTitles.add(GlobalContext.getLocalizedString("purchasesummary", MainActivity.this));
            menuTitles.add(GlobalContext.getLocalizedString("milkeditregister", MainActivity.this));
            menuTitles.add(GlobalContext.getLocalizedString("farmernotsubmittedlabel", MainActivity.this));
            if (GlobalContext.getInstance().getUserType() == 2)
                menuTitles.add(GlobalContext.getLocalizedString("servicecall", MainActivity.this));
           if (GlobalContext.getInstance().getUserType() == 2)
                menuTitles.add(GlobalContext.getLocalizedString("societySlip", MainActivity.this));
            if (GlobalContext.getInstance().getUserType() == 2)
                menuTitles.add(GlobalContext.getLocalizedString("milkbill", MainActivity.this));
            if (GlobalContext.getInstance().getUserType() == 2)
                menuTitles.add(GlobalContext.getLocalizedString("paripatra", MainActivity.this));
            menuTitles.add(GlobalContext.getLocalizedString("settings", MainActivity.this));
            menuTitles.add(GlobalContext.getLocalizedString("aboutus", MainActivity.this));
            menuTitles.add(GlobalContext.getLocalizedString("logout", MainActivity.this));


            drawerList.setAdapter(menuAdapter);
            drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        final int position, long arg3) {

                    // The drawer closes at once. The selection runs 300 ms later on the main
                    // thread, and the network is checked only at that moment. The list is enabled
                    // again whether or not the selection ran.
                    drawerLayout.closeDrawers();

                    Runnable selectMenuItemRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (!NetworkUtils.isNetworkAvailable(MainActivity.this))
                                GlobalContext.showToast(getString(R.string.error_internet));
                            else
                                selectMenuItem(position);

                            drawerList.setEnabled(true);
                        }
                    };

                    // ignore further clicks until the delayed selection has run
                    if (drawerList.isEnabled()) {
                        Handler handler = new Handler();
                        handler.postDelayed(selectMenuItemRunnable, 300);
                        drawerList.setEnabled(false);
                    }

                }
            });

            // Takes focus and hides the soft keyboard before opening the left drawer. It then
            // redraws the badge from the stored counter with the same rule as
            // updateNotificationBadge, without changing the count.
            menuIconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuIconLayout.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(menuIconLayout.getWindowToken(), 0);

                    drawerLayout.openDrawer(Gravity.LEFT);
                    notificationCounterText.setVisibility(View.INVISIBLE);
                    int counter = AppPreferences.getIntValue("PREF_NOTIFICATION_COUNTER", 0);
                    if (counter > 0) {
                        notificationCounterText.setText(counter + "");
                        notificationCounterText.setVisibility(View.VISIBLE);

                    } else
                        notificationCounterText.setVisibility(View.INVISIBLE);
                }
            });

            // The Dashboard row is highlighted first. If the notification path below is taken,
            // showNotifications clears the highlight again.
            setSelectedMenuId(DrawerMenuItem.Dashboard.getId());

            // The isNoti flag is cleared before the notification screen opens, so only one start
            // per set flag opens notifications. Otherwise the home dashboard opens with the key of
            // menuItems.get(0), which is always Dashboard.
            if (AppPreferences.getBooleanValue("isNoti")) {
                {
                    AppPreferences.putBooleanValue("isNoti", false);
                    showNotifications();
                }
            }else{
                showFragment(new DashboardHomeFragment(), menuItems.get(0).getKey(), 2, R.drawable.dashboard_right, false);
            }

            drawerLayout.closeDrawers();

            // The image itself stays visible. setRightCornerVisible shows and hides its parent
            // layout instead.
            rightCornerImage.setVisibility(View.VISIBLE);

            // The two header buttons forward to currentFragment.onLoadFinished and onLoadStarted.
            // A fragment has already been shown above, so currentFragment is set before either can
            // be tapped.
            rightCornerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentFragment.onLoadFinished();
                }
            });
            rightCornerLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentFragment.onLoadStarted();
                }
            });
            notificationLayout.setVisibility(View.GONE);

            // The notification header button is shown and wired only for users who are not the
            // primary user.
            if (!GlobalContext.getInstance().isPrimaryUser()) {
                notificationLayout.setVisibility(View.VISIBLE);
                notificationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNotifications();
                    }
                });
            }

            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // On a push broadcast the stored counter goes up by one and the badge is redrawn. The
            // open list is refreshed only when the notification screen is current.
            pushReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.renvenix.pushNotification")) {
                        updateNotificationBadge(1001);
                        refreshNotifications();
                    }

                }
            };

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so broadcasts are only received while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        fetchUnreadNotificationCount();

        try {

            // Runs on every resume, including the first one after onCreate. instanceof is also
            // false for null, so no fragment means no refresh.
            if (currentFragment != null && currentFragment instanceof DashboardFragment) {
                currentFragment.onRefresh();
            }

            // While openedFromNotification is set, the receiver is not registered; the notification
            // screen is refreshed or opened instead. openedFromNotification is then cleared, so the
            // next resume registers normally.
            if (!openedFromNotification) {
                LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("com.renvenix.pushNotification"));
            } else {
                if (isNotificationIntent) {
                    refreshNotifications();
                } else {
                    showNotifications();
                }
            }
            openedFromNotification = false;
        } catch (Exception e) {
            GlobalContext.getInstance().onFailure(e);
        }

    }

    /**
     * Shortcut that always shows the bottom bar.
     */
    public void showFragment(DashboardFragment fragment, String menuTitle, int orientation, int iconId, boolean isRightCornerVisible) {
        showFragmentWithOptions(fragment, menuTitle, orientation, iconId, isRightCornerVisible, true);
    }

    /**
     * Orientation 1 selects SENSOR_LANDSCAPE, and any other value selects SENSOR_PORTRAIT. The
     * second right-corner layout is set to GONE on every switch. currentFragment and
     * isNotificationIntent change before the commit, so anything forwarded right away reaches the
     * new fragment. replace is used without a back stack.
     */
    public void showFragmentWithOptions(DashboardFragment fragment, String menuTitle, int orientation, int iconId, boolean isRightCornerVisible, boolean showBottomLayout) {
        fragment.setMainActivity(this);
        rightCornerLayout2.setVisibility(View.GONE);
        setRightCornerVisible(isRightCornerVisible, iconId);
        setTitleText(menuTitle);
        requestedOrientationType = orientation;
        setRequestedOrientation(requestedOrientationType != 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setBottomVisible(showBottomLayout);
        isNotificationIntent = fragment instanceof NotificationFragment;
        currentFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, fragment);
        transaction.commit();

    }

    /**
     * Acts only when both the static flag and the actual current fragment show the notification
     * screen. Any error from refreshList goes to onFailure.
     */
    public void refreshNotifications() {
        if (isNotificationIntent) {
            try {
                if (currentFragment instanceof NotificationFragment) {
                    NotificationFragment fragment = (NotificationFragment) currentFragment;
                    fragment.refreshList();
                }
            } catch (Exception e) {
                GlobalContext.getInstance().onFailure(e);
            }
        }
    }

    /**
     * Starts SplashActivity as the root of a cleared task and finishes this activity. It is
     * reached from the OK button of confirm dialog type 3.
     */
    public void restartToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The key or text is passed through GlobalContext.localizeText together with the header view
     * before it is shown.
     */
    public void setTitleText(String menuHeader) {
        menuHeaderText.setText(GlobalContext.localizeText(menuHeader, getApplicationContext(), menuHeaderText));
    }

    private AppText userNameText;

    /**
     * The request body depends on user type: type 2 sends the stored SocietyId, and all other
     * users send a fixed pUserType of "2" with the token and language. Both callbacks then do the
     * same thing: reset NotiId and Token and replace the task with language selection.
     */
    public void logout(final boolean showError) {
        try {
            JSONObject postData = new JSONObject();

            if (globalContext.getUserType() == 2)
            {
                postData.put("SocietyId", AppPreferences.getStringValue("society_id"));

            }
            else{
                postData.put("pUserType",  "2");
                postData.put("pTokenNo", AppPreferences.getStringOrDefault("Token", ""));
                postData.put("pLang", getLanguageName());

            }

            callApi(postData, true, "LogOut", TAG, new ApiCallback() {
                @Override
                public void onSuccess(boolean isSuccess, JSONObject data) {
                    {
                        AppPreferences.putIntValue("NotiId", 0);
                        AppPreferences.putStringValue("Token", "");

                        Intent intent = new Intent(MainActivity.this, Act_Select_language.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    }

                }

                @Override
                public void onResult(boolean isSuccess, JSONObject json) {
                    {
                        AppPreferences.putIntValue("NotiId", 0);
                        AppPreferences.putStringValue("Token", "");

                        Intent intent = new Intent(MainActivity.this, Act_Select_language.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }

                }
            });
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Inner adapter that reads menuItems, menuTitles and selectedMenuId straight from the
     * activity. getCount follows menuItems, so both lists must be filled before the list first
     * draws.
     */
    public class MenuAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public MenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Standard view-holder reuse: a row is inflated and its child views are found only
            // when convertView is null. Recycled rows get their holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_drawerlist, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_drawerImage);
                holder.title = (AppText) convertView.findViewById(R.id.item_tvMenuName);
                holder.selectedIndicator = (View) convertView.findViewById(R.id.item_drawerSelected);
                holder.background = (RelativeLayout) convertView.findViewById(R.id.item_bg);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DrawerMenuItem item = menuItems.get(position);
            holder.icon.setImageResource(item.getIconRes());
            // Title and icon come from the two parallel lists at the same position. A mismatch in
            // their lengths would put a title on the wrong row or throw an index error.
            holder.title.setText(menuTitles.get(position));

            // selectedMenuId holds a DrawerMenuItem id, not a list position, because
            // setSelectedMenuId is always passed an id. Rows are therefore matched by id.
            if (item.getId() == selectedMenuId) {
                holder.selectedIndicator.setVisibility(View.VISIBLE);
                holder.background.setBackgroundColor(Color.parseColor(getString(R.color.drawerMenuColor)));
            } else {
                holder.selectedIndicator.setVisibility(View.INVISIBLE);
                holder.background.setBackgroundColor(Color.parseColor(getString(R.color.drawerbgColor)));
            }

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            AppText title;
            View selectedIndicator;
            RelativeLayout background;
        }
    }
}

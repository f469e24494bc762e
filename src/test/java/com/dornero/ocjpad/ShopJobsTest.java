/*
 * Drives MainActivity through each job that calls the shop's server: the start-up version and ad
 * request, the update offer, the first-run guide, the banners, the category, feature and search
 * panels, native and automatic login, the photo upload for online service, and push polling. Each
 * test edits server.data before launching when it needs a different reply, then waits on the UI or
 * on the static Constants fields the start-up request fills. Assertions check loaded() for the URL
 * the main web view ended on, and SharedPreferences for what a job kept.
 */
package com.dornero.ocjpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornero.ocjpad.helper.Constants;
import com.dornero.ocjpad.helper.HistoryHelper;
import com.dornero.ocjpad.polling.PollingService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the shop, through its stand-in server. */
public class ShopJobsTest extends AppTestBase {

    @Test
    public void startUpTalkFillsVersionAndAdFields() {
        server.data.addProperty("latestVersion", "2.0.12");
        launch(null);
        waitFor(() -> Constants.versionInfo != null);
        assertEquals("2.0.12", Constants.versionInfo);
        assertEquals("3", Constants.adTime);
        assertEquals("N", Constants.updateYN);
        assertEquals("http://image1.shop.example/images/ad/launch.png", Constants.adImageUrl);
        assertNull("2.0.12 ranks below the installed 2.1.0", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionIsOfferedAndPuttingItOffGoesOnToTheGuide() {
        // 2.10.0 must rank above the installed 2.1.0, so versions compare part by part: 10 is
        // above 1 in the second part.
        server.data.addProperty("latestVersion", "2.10.0");
        launch(null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本修复了若干问题", shadowOf(offer).getMessage().toString());

        // Accepting the offer starts a view of the download link, and after 1.5 s of idle the
        // guide still comes up, as on a first run.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://p.tvmall.example/download/ocjpad.apk", download.getDataString());
        idleFor(1500);
        assertEquals(View.VISIBLE, view(R.id.guideview).getVisibility());
    }

    @Test
    public void compulsoryUpdateCannotBePutOff() {
        server.data.addProperty("latestVersion", "2.2.0");
        // A minVersion above the installed 2.1.0 makes the update compulsory: updateYN turns to Y
        // and the dialog shows no put-off button.
        server.data.addProperty("minVersion", "2.2.0");
        launch(null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Y", Constants.updateYN);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void splashShowsTheAdThenGivesWayToTheBanner() {
        seenBefore();
        launch(null);
        waitFor(() -> Constants.versionInfo != null);
        // The ad is only fetched after a further second of idle, so the drawable is awaited only
        // after that wait.
        idleFor(1000);
        ImageView ad = view(R.id.advertise);
        waitFor(() -> ad.getDrawable() != null);
        // Three more seconds take the splash and logo out of the layout, not just hide them:
        // view() then finds nothing.
        idleFor(3000);
        assertNull("splash removed", view(R.id.advertise));
        assertNull(view(R.id.launchlogo));
        LinearLayout pics = view(R.id.right_banner);
        // The fifth image of the right banner gets its picture once the banner reply has been
        // drawn.
        waitFor(() -> ((ImageView) pics.getChildAt(4)).getDrawable() != null);
    }

    @Test
    public void firstRunShowsTheGuideAndSettingsUntilStartIsTapped() {
        launch(null);
        waitFor(() -> Constants.versionInfo != null);
        idleFor(1000);
        assertEquals(View.VISIBLE, view(R.id.guideview).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.setting_content).getVisibility());
        ViewPager pager = view(R.id.adspager);
        // The guide has three pages, and the start button shows only on the last one (index 2).
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, view(R.id.startjourny).getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, view(R.id.startjourny).getVisibility());
        click(R.id.startjourny);
        assertEquals(View.GONE, view(R.id.guideview).getVisibility());
        // The tap must also write stored_version into ocjweb_settings, read here through the
        // application rather than the activity.
        assertEquals(20100, RuntimeEnvironment.getApplication()
                .getSharedPreferences("ocjweb_settings", Context.MODE_PRIVATE).getInt("stored_version", 0));
    }

    @Test
    public void rightBannerHighlightMovesAndTapLoadsItsLink() {
        launchPastSplash(null);
        LinearLayout overlay = view(R.id.right_banner_overlay);
        waitFor(() -> overlay.getChildAt(0).hasOnClickListeners());
        // After five seconds of idle the highlight has moved from the first overlay child to the
        // second; a tap then moves it to the tapped one.
        idleFor(5000);
        assertTrue(overlay.getChildAt(1).isSelected());
        overlay.getChildAt(3).performClick();
        assertEquals("http://p.tvmall.example/event/banner4", loaded());
        assertTrue(overlay.getChildAt(3).isSelected());
        assertFalse(overlay.getChildAt(1).isSelected());

        // a reply with fewer banners than banner views fills those it has
        JsonArray banners = server.data.getAsJsonObject("corners").getAsJsonArray("5101/5181/7801").get(0).getAsJsonArray();
        // The last banner is taken out of the reply for a second launch, and the finally block
        // puts it back, even when an assertion fails, so later launches see the full list again.
        JsonElement last = banners.remove(banners.size() - 1);
        try {
            LinearLayout fewer = launchPastSplash(null).findViewById(R.id.right_banner_overlay);
            waitFor(() -> fewer.getChildAt(0).hasOnClickListeners());
            // With one banner fewer, the last overlay view gets no click listener while the first
            // still gets one.
            assertFalse(fewer.getChildAt(fewer.getChildCount() - 1).hasOnClickListeners());
        } finally {
            banners.add(last);
        }
    }

    @Test
    public void categoryPanelListsFloorsAndTogglesAllCategories() {
        launchPastSplash(null);
        click(R.id.menu_category);
        ListView list = view(R.id.category_sub_list);
        waitFor(() -> list.getAdapter() != null);
        // Two floor rows come first; choosing the food category and tapping the foot toggles to
        // all categories, four rows whose items are their link URLs.
        assertEquals(2, list.getAdapter().getCount());

        click(R.id.category_3);
        assertEquals(getString(R.string.food), ((TextView) view(R.id.category_sub_head_title)).getText().toString());
        assertEquals("http://p.tvmall.example/catalog/2003/20031", list.getAdapter().getItem(0));
        click(R.id.category_sub_foot);
        assertEquals(getString(R.string.recommend_cate), ((TextView) view(R.id.category_sub_foot)).getText());
        assertEquals(4, list.getAdapter().getCount());
        // A null view is enough here: the item click goes by position, so position 3 opens the
        // fourth link and closes the menu.
        list.performItemClick(null, 3, 0);
        assertEquals("http://p.tvmall.example/catalog/2003/20034", loaded());
        assertEquals(View.GONE, view(R.id.menu_container).getVisibility());
    }

    @Test
    public void featurePanelListsTheCornerAndTapLoadsItsLink() {
        launchPastSplash(null);
        click(R.id.menu_feature);
        ListView list = view(R.id.feature_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // getView with no view to reuse builds a fresh row to read the name from, and the same row
        // is passed to the click.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("环球美食", ((TextView) row.findViewById(R.id.feature_name)).getText().toString());
        list.performItemClick(row, 1, 0);
        assertEquals("http://p.tvmall.example/food", loaded());
    }

    @Test
    public void hotWordsAndSuggestionsSearch() {
        launchPastSplash(null);
        click(R.id.menu_search);
        ListView hot = view(R.id.search_list);
        // The five hot words arrive asynchronously; tapping the third searches it and puts it
        // first in the search history.
        waitFor(() -> hot.getAdapter().getCount() == 5);
        hot.performItemClick(null, 2, 0);
        assertEquals("http://p.tvmall.example/search/results?search_item=milk", loaded());
        assertEquals("milk", HistoryHelper.getHistory(activity)[0]);

        click(R.id.menu_search);
        EditText box = view(R.id.searchbox_keyword);
        box.setText("tv");
        // The suggestion adapter is read from the activity's private field, since it is not
        // reachable through a view.
        ListAdapter suggestions = field("searchSuggestAdapter");
        waitFor(() -> suggestions.getCount() == 2);
        View row = suggestions.getView(0, null, hot);
        assertEquals("tv", ((TextView) row.findViewById(R.id.suggestname)).getText().toString());
        // A suggestion that has a brand shows its logo, and tapping the row searches on the host
        // given in the reply, which differs from the hot-word search.
        assertEquals(View.VISIBLE, row.findViewById(R.id.brandlogo).getVisibility());
        row.performClick();
        assertEquals("http://p.shop.example/search/results?search_item=tv", loaded());
    }

    @Test
    public void suggestionReplyWithNothingClosesThePopup() {
        launchPastSplash(null);
        click(R.id.menu_search);
        EditText box = view(R.id.searchbox_keyword);
        // The box needs focus before the popup is shown for "tv"; a reply with no suggestions for
        // "zzz" must close it again.
        box.requestFocus();
        android.widget.ListPopupWindow popup = field("searchListPopupWindow");
        box.setText("tv");
        waitFor(popup::isShowing);
        box.setText("zzz");
        waitFor(() -> !popup.isShowing());
    }

    /**
     * Fills the login form and taps login; auto clicks the save-password box once, so it toggles
     * from whatever state the form starts in.
     */
    private void logIn(String name, String password, boolean auto) {
        ((EditText) view(R.id.usernam_et)).setText(name);
        ((EditText) view(R.id.password_et)).setText(password);
        if (auto) {
            click(R.id.save_pwd_cb);
        }
        click(R.id.login_bt);
    }

    @Test
    public void nativeLoginKeepsTheSessionAndTheAccount() {
        launchPastSplash(null);
        click(R.id.menu_myocj);
        assertEquals(View.VISIBLE, view(R.id.login_content).getVisibility());
        logIn("alice", "secret1", true);
        // A successful login loads the home page, leaves a session cookie for the shop's host and
        // hides the form; with auto ticked it also keeps the name, password and flag in userInfo.
        waitFor(() -> "http://p.tvmall.example/".equals(loaded()));
        assertTrue(CookieManager.getInstance().getCookie("http://p.tvmall.example/").contains("JSESSIONID="));
        assertEquals(View.GONE, view(R.id.login_content).getVisibility());
        SharedPreferences user = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        assertEquals("alice", user.getString("userName", ""));
        assertEquals("secret1", user.getString("password", ""));
        assertTrue(user.getBoolean("AUTO_ISCHECK", false));
    }

    @Test
    public void refusedLoginToastsTheWarningAndEmptyFieldsAHint() {
        launchPastSplash(null);
        click(R.id.menu_myocj);
        logIn("alice", "wrong", false);
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves no cookie, and empty fields get their hint at once, with no wait,
        // so that check runs before any request.
        assertNull(CookieManager.getInstance().getCookie("http://p.tvmall.example/"));
        logIn("", "", false);
        assertEquals("请输入用户名密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLoginOnResumeUsesTheKeptAccount() {
        launchPastSplash(new Intent().putExtra("pageurl", "http://p.tvmall.example/myocj/pad"));
        // The page is moved away from the start page before the account is kept, so the later load
        // shows the login going back to the pushed page.
        webPage().loadUrl("http://p.tvmall.example/cars");
        activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", "bob").putString("password", "secret2").putBoolean("AUTO_ISCHECK", true).commit();
        controller.pause().resume();
        waitFor(() -> "http://p.tvmall.example/myocj/pad".equals(loaded()));
        assertTrue(CookieManager.getInstance().getCookie("http://p.tvmall.example/").contains("JSESSIONID="));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: nothing from a missing file
    public void photoForOnlineServiceIsUploadedAndShown() throws Exception {
        launchPastSplash(null);
        assertTrue(client().shouldOverrideUrlLoading(webPage(), "ocj://uploadphoto"));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 200 by 120 PNG is written so the picture decodes and goes up; the page is
            // then told its uploaded address through a showPhoto script.
            Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> loaded().startsWith("javascript:showPhoto('http://icc.shop.example/upload/"));

        // a picture that can't be opened, or a camera photo that wasn't saved, leaves the page as it is
        String shown = loaded();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "gone.png"))));
        client().shouldOverrideUrlLoading(webPage(), "ocj://uploadphoto");
        // The second item is the camera; a result with no data stands for a photo that was not
        // saved.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idleFor(500);
        assertEquals(shown, loaded());
    }

    @Test
    public void pushPollingNotifiesEachNewMessageOnce() throws Exception {
        launchPastSplash(null);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The launch schedules an alarm whose pending intent starts PollingService; the test
        // starts the service by hand with that intent.
        Intent poll = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(PollingService.class.getName(), poll.getComponent().getClassName());

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 1);
        // The first poll posts a notification for each of the two messages and stores 2 as the
        // newest message id.
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("ocjweb_settings", Context.MODE_PRIVATE)
                .getInt(Constants.PREF_NEW_MSG_ID, 0) == 2);
        // The notification posted with id 2 opens its message's page through the pageurl extra.
        Notification newest = shadowOf(notifications).getNotification(2);
        Intent open = shadowOf(newest.contentIntent).getSavedIntent();
        assertEquals("http://p.tvmall.example/commonIpad/day", open.getStringExtra("pageurl"));

        Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 2);
        // A second poll changes nothing to wait on, so real time passes instead; the count stays 2
        // because the stored id marks both messages as seen.
        Thread.sleep(1000);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }

    private String getString(int id) {
        return activity.getString(id);
    }
}

/*
 * Exercises MainActivity's device-side behaviour: menus, panels, search and its history, the
 * sign-in routes, settings, the Ocj JavaScript bridge, WebViewClient rules, invoice download and
 * QR scanning. Each test first gets past the splash, then calls the activity's callbacks directly,
 * such as shouldOverrideUrlLoading, onPageStarted, bridge methods and activity results, instead of
 * waiting for real pages. Checks read the main WebView's last loaded URL, view visibility, toasts,
 * preferences and cookies. Results of started activities are fed back by hand through answer, or,
 * for scanning, by running the real ScanActivity.
 */
package com.dornero.ocjpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dornero.ocjpad.activity.MainActivity;
import com.dornero.ocjpad.activity.ScanActivity;
import com.dornero.ocjpad.helper.Constants;
import com.dornero.ocjpad.helper.HistoryHelper;
import com.dornero.ocjpad.helper.WebViewChannel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that run on the device alone, from MainActivity's views and callbacks. */
public class DeviceJobsTest extends AppTestBase {

    private void tap(int panel, int tag) {
        // Buttons inside panels carry their string resource's text as tag. This click does not
        // idle the looper.
        view(panel).findViewWithTag(activity.getString(tag)).performClick();
    }

    private String settingLoaded() {
        // The settings panel has its own WebView, separate from the main page.
        return shadowOf((WebView) view(R.id.settingwebview)).getLastLoadedUrl();
    }

    /** Answers the activity the app last started for a result, as the other app would. */
    private void answer(int resultCode, Intent data) {
        // Uses the intent of the most recent startActivityForResult, so the request code matches
        // what the activity expects. idleFor(0) runs whatever it posts in reply.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        idleFor(0);
    }

    @Test
    public void menuItemsLoadTheirPages() {
        launchPastSplash(null);
        click(R.id.menu_shopcart);
        assertEquals("http://p.tvmall.example/cart.jhtml?isIpad=YES", loaded());
        click(R.id.menu_recentview);
        assertEquals("http://p.tvmall.example/commonIpad/getRecentlyPad", loaded());
        click(R.id.menu_onlineservice);
        assertEquals("javascript:popICC_Side('1')", loaded());
        click(R.id.menu_home);
        assertEquals("http://p.tvmall.example", loaded());

        // Without a signed-in customer the account item opens the login panel and leaves the page
        // as it was.
        click(R.id.menu_myocj);
        assertEquals("login first", View.VISIBLE, view(R.id.login_content).getVisibility());
        assertEquals("http://p.tvmall.example", loaded());
        ((WebViewChannel) shadowOf(webPage()).getJavascriptInterface("Ocj")).loginSuccess("alice");
        // Once the bridge has reported a sign-in, the same item loads the account page and closes
        // the menu overlay.
        click(R.id.menu_myocj);
        assertEquals("http://p.tvmall.example/myocj/pad", loaded());
        assertEquals(View.GONE, view(R.id.menu_container).getVisibility());
    }

    @Test
    public void panelsOpenOnOneTapAndCloseOnTheSecond() {
        launchPastSplash(null);
        // Each pair is a menu button and the panel it opens.
        int[][] menus = {{R.id.menu_category, R.id.categorymenu_content}, {R.id.menu_feature, R.id.featuremenu_content},
                {R.id.menu_search, R.id.search_content}, {R.id.menu_setting, R.id.setting_content}};
        for (int[] menu : menus) {
            click(menu[0]);
            assertEquals(View.VISIBLE, view(menu[1]).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.menu_container).getVisibility());
            // A second tap on the same button closes both the panel and the overlay container.
            click(menu[0]);
            assertEquals(View.GONE, view(menu[1]).getVisibility());
            assertEquals(View.GONE, view(R.id.menu_container).getVisibility());
        }
        click(R.id.menu_category);
        // Tapping the overlay container itself also closes an open panel.
        click(R.id.menu_container);
        assertEquals(View.GONE, view(R.id.categorymenu_content).getVisibility());
    }

    @Test
    public void featureStoreShortcutsLoadTheirChannels() {
        launchPastSplash(null);
        click(R.id.menu_feature);
        tap(R.id.featuremenu_content, R.string.feature_movietag);
        assertEquals("http://p.tvmall.example/filmshop", loaded());
        // Choosing a shortcut closes the overlay as well as loading the channel.
        assertEquals(View.GONE, view(R.id.menu_container).getVisibility());
        tap(R.id.featuremenu_content, R.string.feature_tvbuttag);
        assertEquals("http://p.tvmall.example/tv/pad/index", loaded());
    }

    @Test
    public void searchKeyMagnifierAndDeleteButton() {
        launchPastSplash(null);
        click(R.id.menu_search);
        EditText box = view(R.id.searchbox_keyword);
        box.setText("123456");
        // IME_ACTION_SEARCH stands for the keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("six digits open the item", "http://p.tvmall.example/detail/123456", loaded());
        assertEquals(View.GONE, view(R.id.search_content).getVisibility());

        click(R.id.menu_search);
        box.setText("tea");
        // The delete button shows as soon as the box holds text.
        assertEquals(View.VISIBLE, view(R.id.searchbox_delete).getVisibility());
        click(R.id.fangdajin);
        assertEquals("http://p.tvmall.example/search/results?search_item=tea", loaded());
        click(R.id.menu_search);
        box.setText("rice");
        // Clearing empties the box and hides the delete button again.
        click(R.id.searchbox_delete);
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, view(R.id.searchbox_delete).getVisibility());
    }

    @Test
    public void searchHistoryListsNewestFirstAndClears() {
        launchPastSplash(null);
        HistoryHelper.saveHistory(activity, "tea");
        HistoryHelper.saveHistory(activity, "milk");
        // The repeated keyword adds no entry. After the header row at position 0, milk comes
        // before tea, giving a count of 3.
        HistoryHelper.saveHistory(activity, "tea");
        click(R.id.menu_search);
        BaseAdapter history = field("historyAdapter");
        assertEquals(3, history.getCount());
        assertEquals("milk", history.getItem(1));
        assertEquals("tea", history.getItem(2));
        history.getView(2, null, null).performClick();
        assertEquals("http://p.shop.example/search/results?search_item=tea", loaded());

        // Clicking the header row clears the whole history, after which getHistory's first element
        // is an empty string.
        history.getView(0, null, null).performClick();
        assertEquals("only the header is left", 1, history.getCount());
        assertEquals("", HistoryHelper.getHistory(activity)[0]);
    }

    @Test
    public void applicationLoginPageOpensNativeLoginAndReturnsThere() {
        launchPastSplash(null);
        // Returning true means the WebView does not load the login page itself; the native login
        // panel is shown instead.
        assertTrue(client().shouldOverrideUrlLoading(webPage(),
                "http://p.tvmall.example/login/ipadapplogin?returnUrl=/myocj/pad/order&from=cart"));
        assertEquals(View.VISIBLE, view(R.id.login_content).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.native_login).getVisibility());
        ((EditText) view(R.id.usernam_et)).setText("alice");
        ((EditText) view(R.id.password_et)).setText("secret1");
        click(R.id.login_bt);
        // Login talks to ShopServer off the main thread, so this waits until the returnUrl path on
        // the shop host is loaded. The session cookie is set by then.
        waitFor(() -> "http://p.tvmall.example/myocj/pad/order".equals(loaded()));
        assertTrue(CookieManager.getInstance().getCookie("http://p.tvmall.example/").contains("JSESSIONID="));

        // a login page with no return address, or with it last
        assertTrue(client().shouldOverrideUrlLoading(webPage(), "http://p.tvmall.example/login/ipadapplogin?from=cart"));
        // The returnUrl value is also read when it is the last query parameter. Only this request
        // is followed by a login.
        assertTrue(client().shouldOverrideUrlLoading(webPage(),
                "http://p.tvmall.example/login/ipadapplogin?from=cart&returnUrl=/cart"));
        ((EditText) view(R.id.usernam_et)).setText("alice");
        ((EditText) view(R.id.password_et)).setText("secret1");
        click(R.id.login_bt);
        waitFor(() -> "http://p.tvmall.example/cart".equals(loaded()));
    }

    @Test
    public void weiboSignInSendsItsTokenOrToastsACancel() {
        launchPastSplash(null);
        click(R.id.menu_myocj);
        click(R.id.weibo);
        // Token and lifetime arrive as string extras; only the token ends up in the loaded
        // callback address.
        Intent token = new Intent().putExtra("access_token", "wb-token").putExtra("expires_in", "3600");
        answer(Activity.RESULT_OK, token);
        assertEquals("https://p.shop.example/login/sina/pSinaResp?accessToken=wb-token", loaded());

        click(R.id.menu_myocj);
        click(R.id.weibo);
        // A cancelled result with no data toasts the cancel text instead of loading anything.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqSignInWithItsClientAndLogoutEndsTheSession() {
        launchPastSplash(null);
        click(R.id.menu_myocj);
        click(R.id.tencent);
        assertEquals("web login without the QQ client", "http://p.shop.example/login/qq/toqq", loaded());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // With a package of QQ's name registered, the tap starts the client for a result instead
        // of the web login.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        click(R.id.menu_myocj);
        click(R.id.tencent);
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "qq-token")
                .putExtra("expires_in", "7776000").putExtra("openid", "OPENID1"));
        assertEquals("https://p.shop.example/login/reback/toqqRedirectApp?accessToken=qq-token", loaded());
        // mTencent is static. Passing the logout address through the WebViewClient ends its
        // session.
        assertTrue(MainActivity.mTencent.isSessionValid());

        client().shouldOverrideUrlLoading(webPage(), "http://p.tvmall.example/login/logout");
        assertFalse(MainActivity.mTencent.isSessionValid());
    }

    @Test
    public void alipayRegisterAndFindPasswordPages() {
        launchPastSplash(null);
        click(R.id.menu_myocj);
        click(R.id.register_tx);
        WebView reg = view(R.id.reg_webview);
        assertEquals(View.VISIBLE, reg.getVisibility());
        assertEquals("http://p.tvmall.example/customers/new/step1", shadowOf(reg).getLastLoadedUrl());
        click(R.id.find_pwd_tx);
        assertEquals("http://p.tvmall.example/customers/findcount_step1", shadowOf(reg).getLastLoadedUrl());

        // Closing the registration page asks for confirmation. The negative button keeps the login
        // panel, and the positive one hides it.
        click(R.id.close);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("操作尚未完成，是否确定退出？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertEquals(View.VISIBLE, view(R.id.login_content).getVisibility());
        click(R.id.close);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(View.GONE, view(R.id.login_content).getVisibility());

        click(R.id.menu_myocj);
        click(R.id.zhifubao);
        assertEquals("http://p.shop.example/login/alipay/toAlipayPad", loaded());
    }

    @Test
    public void settingsPagesClearPageAndAreaLinks() {
        launchPastSplash(null);
        click(R.id.menu_setting);
        assertEquals("http://p.tvmall.example/pset/apparea", settingLoaded());
        // The version label is the installed versionName with a V prefix.
        assertEquals("V2.1.0", ((TextView) view(R.id.version)).getText().toString());
        click(R.id.set_notice);
        assertEquals("http://p.tvmall.example/pset/appnotice", settingLoaded());
        // The chosen entry becomes selected, and choosing another clears it.
        assertTrue(view(R.id.set_notice).isSelected());
        click(R.id.set_aboutus);
        assertEquals("http://p.tvmall.example/pset/appaboutus", settingLoaded());
        assertFalse(view(R.id.set_notice).isSelected());

        click(R.id.set_cls);
        assertEquals(View.VISIBLE, view(R.id.setting_menu_clear).getVisibility());
        assertEquals(View.GONE, view(R.id.settingwebview).getVisibility());
        ((Switch) view(R.id.auto_clear_switch)).setChecked(true);
        // The switch writes its flag straight away, using the same name for the preferences file
        // and the key.
        assertTrue(activity.getSharedPreferences("clearPref", Context.MODE_PRIVATE).getBoolean("clearPref", false));

        ((WebViewChannel) shadowOf(webPage()).getJavascriptInterface("Ocj")).setShopCount("4");
        // The bridge posts its badge update to the main thread, so the looper runs before the
        // clear. The clear then hides the badge again.
        idleFor(0);
        CookieManager.getInstance().setCookie("http://p.tvmall.example/", "JSESSIONID=abc");
        tap(R.id.setting_menu_clear, R.string.cleanmem);
        idleFor(0);
        // Clearing removes the shop's cookies and toasts success.
        assertNull(CookieManager.getInstance().getCookie("http://p.tvmall.example/"));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.goods_count).getVisibility());

        WebView settings = view(R.id.settingwebview);
        shadowOf(settings).getWebViewClient().shouldOverrideUrlLoading(settings,
                "http://p.tvmall.example/?substation_code=310000");
        // A link with a substation code in the settings page is loaded in the main WebView, and
        // the settings panel closes.
        assertEquals("http://p.tvmall.example/?substation_code=310000", loaded());
        assertEquals(View.GONE, view(R.id.setting_content).getVisibility());
    }

    @Test
    public void autoClearOnDestroyOnlyWithTheSwitchOn() {
        launchPastSplash(null);
        HistoryHelper.saveHistory(activity, "tea");
        CookieManager.getInstance().setCookie("http://p.tvmall.example/", "JSESSIONID=abc");
        // With the switch off, destroying the activity keeps the search history.
        controller.pause().stop().destroy();
        assertEquals("tea", HistoryHelper.getHistory(activity)[0]);

        launchPastSplash(null);
        click(R.id.menu_setting);
        click(R.id.set_cls);
        ((Switch) view(R.id.auto_clear_switch)).setChecked(true);
        // Written just before destroy, so its removal can only come from the auto-clear on
        // destroy.
        activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userName", "bob").commit();
        controller.pause().stop().destroy();
        // With the switch on, destroy wipes the history, cookies and the stored user name
        // together.
        assertEquals("", HistoryHelper.getHistory(activity)[0]);
        assertNull(CookieManager.getInstance().getCookie("http://p.tvmall.example/"));
        assertFalse(activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).contains("userName"));
    }

    @Test
    public void javascriptBridgeCountsTheCartAndKeepsTheName() {
        launchPastSplash(null);
        WebViewChannel ocj = (WebViewChannel) shadowOf(webPage()).getJavascriptInterface("Ocj");
        ocj.setShopCount("3");
        idleFor(0);
        TextView badge = view(R.id.goods_count);
        // setShopCount posts to the main thread, hence idleFor above. A count of "0" hides the
        // badge.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        ocj.setShopCount("0");
        idleFor(0);
        assertEquals(View.GONE, badge.getVisibility());

        int before = Constants.goodsCount;
        // changeCount adds its argument to the static count synchronously, with no looper run
        // needed.
        ocj.changeCount("2");
        assertEquals(before + 2, Constants.goodsCount);
        ocj.loginSuccess("alice");
        assertEquals("alice", Constants.custName);
    }

    @Test
    public void pageRulesSizeTheWebViewCloseSearchPanelsAndCallIpad2() {
        launchPastSplash(null);
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        client().onPageStarted(webPage(), "http://p.tvmall.example/catalog/2003/20031", null);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, webPage().getLayoutParams().width);
        client().onPageStarted(webPage(), "http://p.tvmall.example/event/banner1", null);
        // Banner pages narrow the WebView to height*968/768 in integer arithmetic; a height of 800
        // px, for example, gives 1008 px.
        assertEquals(height * 968 / 768, webPage().getLayoutParams().width);

        click(R.id.menu_search);
        // A search result page closes the search panel and restores full width.
        client().onPageStarted(webPage(), "http://p.tvmall.example/search/results?search_item=tea", null);
        assertEquals(View.GONE, view(R.id.search_content).getVisibility());
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, webPage().getLayoutParams().width);

        client().onPageFinished(webPage(), "http://p.tvmall.example/");
        // After a page finishes, the app calls the page's ipad2 function with the device id, a
        // literal null and version 2.1.0.
        assertEquals("javascript:ipad2('" + OcjPadApplication.deviceId + "',null,'2.1.0')", loaded());
    }

    @Test
    public void invoiceIsDownloadedAndItsCompletionToasted() {
        launchPastSplash(null);
        // An invoice link is handed to DownloadManager instead of being loaded, and its id is kept
        // in mDownReference.
        client().shouldOverrideUrlLoading(webPage(), "http://p.tvmall.example/ipad/elecInvoice?order=1");
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        long id = field("mDownReference");
        assertEquals("http://p.tvmall.example/ipad/elecInvoice?order=1",
                shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
        // Broadcasting completion with that id reaches the activity's receiver, which toasts the
        // completion text.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idleFor(0);
        assertEquals(activity.getString(R.string.invoice_complete), ShadowToast.getTextOfLatestToast());
    }

    /** Taps 扫码 and runs the scanner it reaches on a camera picture; returns the scanner's result code. */
    private int scan(Bitmap picture) {
        click(R.id.qrcode);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The scan button's intent has to resolve to ScanActivity through the manifest, so the
        // real scanner can be run with a copy of it.
        assertEquals(ScanActivity.class.getName(), activity.getPackageManager().resolveActivity(scan, 0).activityInfo.name);
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, new Intent(scan)).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The reply carries the picture under "data" as ScanActivity reads it, and the scanner
        // finishes inside this call.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(scanner.isFinishing());
        // The scanner's code and intent are delivered back to MainActivity as the system would
        // deliver them.
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idleFor(0);
        return shadowOf(scanner).getResultCode();
    }

    private static Bitmap qrCode(String text) throws WriterException {
        // Renders a 200x200 QR matrix as pure black and white pixels, a picture ScanActivity's
        // reader can decode.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return picture;
    }

    @Test
    public void qrScanFromTheButtonLoadsTheShopsLinksAndToastsOthers() throws Exception {
        launchPastSplash(null);
        assertEquals(Activity.RESULT_OK, scan(qrCode("http://p.tvmall.example/detail/902217")));
        assertEquals("http://p.tvmall.example/detail/902217", loaded());
        // A code pointing off the shop host is refused with a toast, and the page stays.
        scan(qrCode("http://elsewhere.example/x"));
        assertEquals(activity.getString(R.string.scan_ocj_qrcode), ShadowToast.getTextOfLatestToast());
        assertEquals("http://p.tvmall.example/detail/902217", loaded());
        // Merely containing the shop's domain, here in the path, is not enough either.
        scan(qrCode("http://elsewhere.example/tvmall.example"));
        assertEquals("http://p.tvmall.example/detail/902217", loaded());
    }

    @Test
    public void qrScanOfAPictureWithNoCodeCancels() {
        launchPastSplash(null);
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A plain white picture holds no code, so the scanner cancels and the home page stays
        // loaded.
        assertEquals(Activity.RESULT_CANCELED, scan(blank));
        assertEquals("http://p.tvmall.example", loaded());
    }
}

/*
 * Runs the shop's tablet front end: one main WebView shows site pages, while native side panels
 * for categories, featured stores, search, login and settings open over it inside a shared menu
 * container. onCreate binds the views, sets up three WebViews and posts a system login. Its reply
 * fills the static Constants fields and hands control to Utils.checkUpdate with this activity as
 * the controller, and showAds is that interface's callback; it fades out the launch screen and
 * starts the rotating right-hand banner. Background threads and async HTTP callbacks report back
 * through mHandler, which owns the cart-count, ad, login and banner-rotation messages.
 * MyWebViewClient intercepts some navigations to open the native login, start invoice downloads or
 * pick photos, and resizes the main page according to its URL.
 */
package com.dornero.ocjpad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dornero.ocjpad.R;
import com.dornero.ocjpad.helper.CmsContents;
import com.dornero.ocjpad.helper.CmsModel;
import com.dornero.ocjpad.helper.Constants;
import com.dornero.ocjpad.helper.HistoryAdapter;
import com.dornero.ocjpad.helper.HistoryHelper;
import com.dornero.ocjpad.helper.ImageDisplayOptions;
import com.dornero.ocjpad.helper.JsonHelper;
import com.dornero.ocjpad.helper.RequestHelper;
import com.dornero.ocjpad.helper.SearchSuggestAdapter;
import com.dornero.ocjpad.helper.SearchSuggestHelper;
import com.dornero.ocjpad.helper.Urls;
import com.dornero.ocjpad.helper.Utils;
import com.dornero.ocjpad.helper.VersionTools;
import com.dornero.ocjpad.helper.WebViewChannel;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dornero.ocjpad.polling.PollingUtils;
import com.dornero.ocjpad.widget.AdsPagerAdapter;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen and the Utils.UpdateController callback target; panels are switched only through
 * openMenuContainer and closeMenuContainer, so at most one panel is visible at a time.
 */
public class MainActivity extends Activity implements Utils.UpdateController {

    /**
     * Panel selectors for openMenuContainer; onMenuImageClick and showNativeLogin pick one of them
     * from the tapped view.
     */
    private static final int CATEGORY_MENU = 1;
    private static final int FEATURE_MENU = 2;
    private static final int LOGIN_MENU = 3;
    private static final int SEARCH_MENU = 4;
    private static final int SETTING_MENU = 5;
    /**
     * Request codes for the photo flows started by choosePic; onActivityResult matches them to
     * decide between reading the fixed camera file and decoding the returned content URI.
     */
    private static final int SERVICE_TAKE_PIC = 6;
    private static final int SERVICE_CHOOSE_PIC = 7;
    /**
     * Passed unchanged to PollingUtils.startPollingService in onCreate; the unit is defined by
     * that helper.
     */
    private static final  int PULL_INTERVAL = 2;

    /**
     * Index 0 to 10 into allCateKey and recommendCateKey for the category last tapped; the panel's
     * foot toggle reuses it to switch that same category between its two lists.
     */
    private int currentFloor = 0;
    /**
     * Selects how SubCategoryAdapter reads subContent: 1 means the recommended list
     * (conts_title_nm and connect_tgt_addr), 0 means the full list (cate_nm plus shop and category
     * numbers).
     */
    private int cateType = 1;
    /**
     * Page to open once a login completes; it is set from the launching intent, from the account
     * menu when the user is logged out, and from the server's returnUrl in a login reply.
     */
    private String toUrl = "";

    private ProgressDialog dialog = null;
    /**
     * Filled by getFeatureItems through JsonHelper; while it stays empty, every opening of the
     * feature panel requests it again.
     */
    private List<CmsModel> cmsContents = new ArrayList<CmsModel>();
    private List<CmsModel> bannerContents = new ArrayList<CmsModel>();
    /**
     * Stays false until the intro pager or launch views have been removed; while false, the
     * progress callback in setWeb never shows the loading dialog over the start-up screen.
     */
    private boolean isInitiated = false;
    /**
     * Message codes handled by mHandler; any other code, including 0 posted after a successful
     * login, falls into the handler's final branch.
     */
    private static int SHOWADS = 2;
    private static int AUTOLOGIN = 4;
    private static int LOGINFAILED = 1002;
    private static int CHANGEOVERLAY = 1003;
    /**
     * CHANGEOVERLAY re-posts itself after this many milliseconds, so the banner highlight moves
     * every 5 seconds until onDestroy clears the handler.
     */
    private static long OVERLAYDELAY = 5000;
    /**
     * Modulus for the banner highlight rotation, so only overlay children 0 to 4 take part in the
     * cycle.
     */
    private static int BANNERPICCOUNTS = 5;

    /**
     * Read in onMenuImageClick to choose between calling the page's own service script and loading
     * Urls.newServiceUrl.
     */
    private static boolean isNewOnLineService = false;

    private ViewPager mViewPager;
    private WebView webPage;
    private WebView setWebPage;
    private ImageView menuHome;// 首页
    private ImageView menuCategory;// 分类
    private ImageView menuSearch;// 搜索
    private ImageView menuShoppingcart;// 购物车
    private ImageView menuMyocj;// 我的
    private ImageView menuRecentViews;
    private ImageView menuOnlineService;// 在线客服
    private ImageView menuSetting;// 设置
    private ImageView menuFeature;// 特色

    private RelativeLayout featureMenuContent;//特色频道
    private ListView featureList;

    private RelativeLayout categoryMenuContent;//分类
    private RelativeLayout categorySubHead;
    private TextView categorySubTitle;
    private ListView categorySubList;
    private TextView categorySubFoot;
    private ImageView categorySubIndicator;

    private View cate_checked_view;
    private RelativeLayout loginLayout;//登录
    private RelativeLayout menuContainer;
    private ListView keyWordList;
    private ArrayAdapter<String> keyWordAdapter;
    private RelativeLayout searchContent;//搜索
    private RelativeLayout settingContent;//设置
    private EditText searchbox_et;
    private ImageButton searchDel_bt;
    private ListPopupWindow searchListPopupWindow;
    private SearchSuggestAdapter searchSuggestAdapter;
    private HistoryAdapter historyAdapter;

    private View set_area, set_notice, set_aboutus, set_cls;
    private LinearLayout setClrLayout;
    private Switch clearSwitch;

    private View searchHeader;
    private View guideview;

    private TextView version;
    private TextView cartCount_tv;
    private LinearLayout bannerPics;
    private LinearLayout bannerOverlay;


    /**
     * Grows by one on each rotation step and is reduced modulo BANNERPICCOUNTS where it is used; a
     * banner tap resets it to the tapped index so rotation continues from there.
     */
    private int highlightedIndex = 0;
    /**
     * Null until getHotWords gets a reply; openMenuContainer fetches only while it is null.
     */
    private List<String> hotWords;
    /**
     * Whole classification reply from getCategorySubContent; null means not fetched yet, which
     * both openMenuContainer and getCateSubFromJson check for.
     */
    private JSONObject subCategoryContent;
    /**
     * Array currently listed by SubCategoryAdapter; each category tap and each foot toggle
     * replaces it before notifyDataSetChanged.
     */
    private JSONArray subContent;

    private SubCategoryAdapter mAdapter;

    private RelativeLayout sub_cate_layout;
    private View category1, category2, category3, category4, category5, category6, category7,
            category8, category9, category10, category11;
    private EditText username_et;
    private EditText pwd_et;
    private CheckBox autologin_cb;
    private ImageButton goToJourny;

    private WebSettings webSet;

    // cookie
    private CookieManager cookieManager;
    private Cookie appCookie;

    /**
     * Id returned by DownloadManager.enqueue for the latest invoice download; the receiver
     * compares finished downloads against it, so only the most recent one raises a toast.
     */
    private long mDownReference;

    /**
     * Parallel to recommendCateKey and to the views category1 to category11, all indexed by
     * currentFloor; the 11 keys must exist in the classification reply or getCateSubFromJson
     * throws.
     */
    private String[] allCateKey = {"all_category_1F", "all_category_2F", "all_category_3F",
            "all_category_4F", "all_category_5F", "all_category_6F",
            "all_category_7F", "all_category_8F", "all_category_9F",
            "all_category_10F", "all_category_11F"};

    private String[] recommendCateKey = {"category_1F", "category_2F", "category_3F",
            "category_4F", "category_5F", "category_6F",
            "category_7F", "category_8F", "category_9F",
            "category_10F", "category_11F"};

    private String[] brandCateKey = {"brand_1F", "brand_2F", "brand_3F", "brand_4F",
            "brand_5F", "brand_6F", "brand_7F", "brand_8F",
            "brand_9F", "brand_10F", "brand_11F"};

    /**
     * Intro pages for the first-run pager; initIntroImages indexes this array up to
     * AdsPagerAdapter.WELCOMNUM, so that count must not exceed the three entries here.
     */
    private int[] introImages = new int[]{R.drawable.first, R.drawable.second, R.drawable.third};
    private ImageView advertise, launchview;
    protected List<CmsContents> adsList;
    private WebView regWebView;
    private RelativeLayout nativeLogin;
    private String qq_ret;
    private String qq_access_token;
    private String qq_openid;
    private String qq_pay_token;
    private String qq_pf;
    private String qq_pfkey;
    private String qq_msg;
    private String qq_expires_in;
    /**
     * Weibo token parsed in AuthListener.onComplete; its validity decides between redirecting the
     * page and showing a failure toast.
     */
    private Oauth2AccessToken mAccessToken;
    private WeiboAuth mWeiboAuth;
    /**
     * Kept as a field so the fallback branch of onActivityResult can forward the Weibo SSO result
     * to the handler that started it.
     */
    private SsoHandler mSsoHandler;
    private ViewGroup right_banner;
    /**
     * Static so a single Tencent instance is shared by all instances of this activity; onCreate
     * creates it only when it is still null.
     */
    public static Tencent mTencent;
    /**
     * Holds the returnUrl=... query pair cut out by getReturnUrl and is appended to the native
     * login request; it is empty when the intercepted URL had no returnUrl.
     */
    private String loginReturnUrl = "";
    private List<String> noBannerUrlList;

    /**
     * Created on the main thread during field setup, so the login threads and WebViewChannel can
     * post here to change views from any thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the cart count; the badge text is always updated but the badge shows
            // only for counts above zero, so 3 shows "3" and 0 hides it.
            if (msg.what == WebViewChannel.SETSHOPCOUNT) {
                cartCount_tv.setText(String.valueOf(msg.arg1));
                if (msg.arg1 > 0) {
                    cartCount_tv.setVisibility(View.VISIBLE);
                } else {
                    cartCount_tv.setVisibility(View.GONE);
                }

            } else if (msg.what == SHOWADS) {
                // Posted by showAds on later launches, one second after the call, to show the
                // configured launch ad.
                showAdImage();
            } else if (msg.what == AUTOLOGIN) {
                // Posted 500 ms after autoLogin copied the session cookie into the WebView store,
                // so the reload of toUrl carries the new session.
                webPage.loadUrl(toUrl);
            } else if (msg.what == LOGINFAILED) {
                // Shows the server's warningMsg from the failed login reply that onLoginViewsClick
                // packed into the bundle.
                String warningMsg = msg.getData().getString("relMsg");
                Toast.makeText(MainActivity.this, warningMsg, Toast.LENGTH_SHORT).show();
            } else if (msg.what == CHANGEOVERLAY) {
                // Moves the highlight one step. Example: highlightedIndex 7 deselects child 7 % 5
                // = 2, selects child 3 and stores 8. The message then re-posts itself to keep the
                // loop going.
                int index = highlightedIndex % BANNERPICCOUNTS;
                ImageView currentImageView = (ImageView) bannerOverlay.getChildAt(index);
                currentImageView.setSelected(false);
                index++;
                ImageView nextImage = (ImageView) bannerOverlay.getChildAt(index % BANNERPICCOUNTS);
                nextImage.setSelected(true);
                highlightedIndex = index;
                sendEmptyMessageDelayed(CHANGEOVERLAY, OVERLAYDELAY);
            } else {
                // Reached by message 0, which onLoginViewsClick posts after a successful login.
                // The user name is always stored; the password and the auto-login flag are kept
                // only when the checkbox is ticked, for autoLogin to reuse. This must run before
                // closeMenuContainer, which empties both text fields.
                SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("userName", username_et.getText().toString());
                if (autologin_cb.isChecked()) {
                    editor.putString("password", pwd_et.getText().toString());
                    editor.putBoolean("AUTO_ISCHECK", true);
                } else {
                    editor.putString("password", "");
                    editor.putBoolean("AUTO_ISCHECK", false);
                }
                editor.commit();
                closeMenuContainer();
                webPage.loadUrl(toUrl);
                loginLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Drives the search popup's content: an empty box lists stored history, any other text
     * requests server suggestions for the current text.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                // The last history entry is dropped when it is an empty string, and a fixed first
                // row is inserted at index 0 so HistoryAdapter always shows it above the saved
                // terms.
                ArrayList<String> history = new ArrayList<String>(Arrays.asList(HistoryHelper.getHistory(MainActivity.this)));
                if (history.get(history.size() - 1).equals("")) {
                    history.remove(history.size() - 1);
                }
                history.add(0, "清除历史记录");
                searchListPopupWindow.setAdapter(historyAdapter);
                historyAdapter.setHistory(history);
            } else {
                // The adapter is swapped before the request so the asynchronous reply fills the
                // suggestion list rather than the history list.
                searchListPopupWindow.setAdapter(searchSuggestAdapter);
                getSuggestResults(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the box holds text; onCheckDelClick empties the
            // box through it.
            if (TextUtils.isEmpty(s)) {
                searchDel_bt.setVisibility(View.GONE);
            } else {
                searchDel_bt.setVisibility(View.VISIBLE);
            }
        }

    };

    private View.OnFocusChangeListener mTextFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The popup is shown when the box gains focus; losing focus does not hide it here,
            // that happens on search, on a search page start or on panel close.
            if (hasFocus) {
                searchListPopupWindow.show();
            }
        }
    };

    /**
     * Handles the keyboard's search key only; it consumes the action even when the box is empty,
     * so nothing is searched then but the key is still swallowed.
     */
    private TextView.OnEditorActionListener mSearchActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                }

                // The term is saved to history before the panel closes, because closeMenuContainer
                // empties the search box.
                if (!TextUtils.isEmpty(v.getText())) {
                    HistoryHelper.saveHistory(MainActivity.this, v.getText().toString());
                    String searchKey = v.getText().toString();
                    closeMenuContainer();

                    // Exactly six digits are treated as a product number and open its detail page;
                    // anything else is URL-encoded into a search. Example: "123456" opens the
                    // detail page, while "12345" or "tea" run a search.
                    if (TextUtils.isDigitsOnly(searchKey) && searchKey.length() == 6) {
                        webPage.loadUrl("http://p.tvmall.example/detail/" + searchKey);
                    } else {
                        webPage.loadUrl("http://p.tvmall.example/search/results?search_item=" + Uri.encode(searchKey));
                    }
                    searchListPopupWindow.dismiss();

                }
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Any editor action on the password field, whatever its actionId, is routed to the same path
     * as tapping the login button.
     */
    private TextView.OnEditorActionListener mLoginActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            onLoginViewsClick(findViewById(R.id.login_bt));
            return true;
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The default -1 is used when the broadcast carries no download id, and it matches no
            // enqueued download.
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (reference == mDownReference) {
                Toast.makeText(MainActivity.this, R.string.invoice_complete, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Order matters here: toUrl is read first because findViews loads it, the window feature is
     * requested before setContentView, and findViews runs before initSearchPopWindow and setWeb
     * because both use the views it binds. sysLogin starts the start-up chain that ends in
     * showAds, and the download receiver registered last is unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toUrl = getIntent().getStringExtra("pageurl");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        noBannerUrlList = Arrays.asList(Constants.NO_BANNER_URLS);
        findViews();
        findCategoryViews();
        initSearchPopWindow();
        setWeb();
        setWebViewSize();
        setSetWebSize();
        cookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(this);
        sysLogin();
        mAdapter = new SubCategoryAdapter();
        PollingUtils.startPollingService(this, PULL_INTERVAL);

        //sina weibo register
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.tvmall.example/", "email");
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        //broadcast register
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver, filter);
    }

    /**
     * Built lazily on first use and reused afterwards; it can be cancelled, so a tap can hide it
     * before the page reaches 60 percent.
     */
    private ProgressDialog getDialog() {
        if (null == dialog) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("页面加载中...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
        }
        return dialog;
    }

    /**
     * Runs only when the last manual login ticked auto-login. The stored credentials are
     * URL-encoded and placed into the loginparams format with the device id, an empty field and
     * the app version. The request runs on a new thread; if RequestHelper leaves a session cookie,
     * it is written into the WebView store as "name=value; domain=d" and synced, and AUTOLOGIN
     * reloads toUrl 500 ms later. Without a cookie nothing is reloaded.
     */
    private void autoLogin() {
        SharedPreferences pref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (pref.getBoolean("AUTO_ISCHECK", false)) {
            String username = pref.getString("userName", "");
            String password = pref.getString("password", "");
            String deviceid = Utils.getDeviceId(MainActivity.this);
            String version = Utils.getVer(MainActivity.this);

            try {
                username = URLEncoder.encode(username, "utf-8");
                password = URLEncoder.encode(password, "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            final String loginParams = String.format(
                    getString(R.string.loginparams), username, password, deviceid, "", version);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    RequestHelper.doLogin("https://p.tvmall.example/login/ipadloginForm?" + loginParams, MainActivity.this);
                    CookieManager cookieManager = CookieManager.getInstance();
                    Cookie sessionCookie = RequestHelper.appCookie;
                    if (null != sessionCookie) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(sessionCookie.getName()).append("=");
                        builder.append(sessionCookie.getValue()).append("; domain=");
                        builder.append(sessionCookie.getDomain());
                        String cookieString = builder.toString();
                        cookieManager.setCookie("http://p.tvmall.example/",
                                cookieString);
                        CookieSyncManager.getInstance().sync();
                        mHandler.sendEmptyMessageDelayed(AUTOLOGIN, 500);
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        // Retried on every resume while Constants.custName is empty, so a failed auto-login is
        // attempted again the next time the screen returns.
        if (!checkLoginYn()) {
            autoLogin();
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The popup hangs from the search box and is non-modal, so the box keeps taking input while
     * suggestions are shown. Its width of 280 is converted from dp, while the height of 275 and
     * the offset of 5 are applied as raw pixels.
     */
    private void initSearchPopWindow() {
        searchListPopupWindow = new ListPopupWindow(this);
        searchSuggestAdapter = new SearchSuggestAdapter(this, webPage);
        historyAdapter = new HistoryAdapter(this, webPage);
        searchHeader = getLayoutInflater().inflate(R.layout.clear_his_header, null);
        searchListPopupWindow.setAnchorView(searchbox_et);
        searchListPopupWindow.setWidth(Utils.dip2px(this,280));
        searchListPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        searchListPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        searchListPopupWindow.setModal(false);
        searchListPopupWindow.setHeight(275);
        searchListPopupWindow.setVerticalOffset(5);
        searchListPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_bg));
    }

    /**
     * Replaces toUrl even when the new intent has no page; in that case the current page stays but
     * a later login loads the empty or null value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        toUrl = intent.getStringExtra("pageurl");
        if (!TextUtils.isEmpty(toUrl)) {
            webPage.loadUrl(toUrl);
        }
    }

    /**
     * Binds the views and their listeners, and at the end loads the start page, toUrl if it was
     * given, otherwise the home page.
     */
    private void findViews() {
        right_banner = (ViewGroup) findViewById(R.id.rightbanner);
        bannerPics = (LinearLayout) right_banner.findViewById(R.id.right_banner);
        bannerOverlay = (LinearLayout) right_banner.findViewById(R.id.right_banner_overlay);

        set_area = findViewById(R.id.set_area);
        set_notice = findViewById(R.id.set_notice);
        set_aboutus = findViewById(R.id.set_aboutus);
        set_cls = findViewById(R.id.set_cls);

        version = (TextView) findViewById(R.id.version);
        version.setText("V" + Utils.getVer(MainActivity.this));
        clearSwitch = (Switch) findViewById(R.id.auto_clear_switch);
        // Persists the clear-on-exit choice in its own preferences file; ifClearQuit reads it back
        // in onDestroy and when the settings panel opens.
        clearSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences sp = getSharedPreferences("clearPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("clearPref", isChecked);
                edit.commit();
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.adspager);

        advertise = (ImageView) findViewById(R.id.advertise);
        launchview = (ImageView) findViewById(R.id.launchlogo);
        goToJourny = (ImageButton) findViewById(R.id.startjourny);
        guideview = findViewById(R.id.guideview);

        // Ends the first-run intro: it hides the guide, removes every child of the pager's
        // container, and enables the page loading dialog.
        goToJourny.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                guideview.setVisibility(View.GONE);
                ViewGroup parent = (ViewGroup) mViewPager.getParent();
                parent.removeAllViews();
                isInitiated = true;
            }
        });

        mViewPager.setAdapter(new AdsPagerAdapter(this, initIntroImages()));

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The start button appears only on the last intro page. With three pages it shows
                // at position 2 and hides again if the user swipes back.
                if (position == mViewPager.getAdapter().getCount() - 1) {
                    goToJourny.setVisibility(View.VISIBLE);
                } else {
                    goToJourny.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        webPage = (WebView) findViewById(R.id.webpage);

        menuHome = (ImageView) findViewById(R.id.menu_home);
        menuCategory = (ImageView) findViewById(R.id.menu_category);
        menuFeature = (ImageView) findViewById(R.id.menu_feature);
        menuSearch = (ImageView) findViewById(R.id.menu_search);
        menuShoppingcart = (ImageView) findViewById(R.id.menu_shopcart);
        menuMyocj = (ImageView) findViewById(R.id.menu_myocj);
        menuRecentViews = (ImageView) findViewById(R.id.menu_recentview);
        menuOnlineService = (ImageView) findViewById(R.id.menu_onlineservice);
        menuSetting = (ImageView) findViewById(R.id.menu_setting);

        featureMenuContent = (RelativeLayout) findViewById(R.id.featuremenu_content);
        featureList = (ListView) findViewById(R.id.feature_list);

        categoryMenuContent = (RelativeLayout) findViewById(R.id.categorymenu_content);
        categorySubHead = (RelativeLayout) findViewById(R.id.category_sub_head);
        categorySubIndicator = (ImageView) categoryMenuContent.findViewById(R.id.category_sub_head_indicator);
        categorySubTitle = (TextView) categoryMenuContent.findViewById(R.id.category_sub_head_title);
        categorySubFoot = (TextView) categoryMenuContent.findViewById(R.id.category_sub_foot);
        // Relies on this view's tag matching sub_cate_foot, which makes onCategoryClick toggle
        // between the full list and the recommended list.
        categorySubFoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCategoryClick(v);
            }
        });
        categorySubList = (ListView) categoryMenuContent.findViewById(R.id.category_sub_list);
        categorySubList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // SubCategoryAdapter.getItem returns a ready URL string, so the tapped row is
                // loaded directly in the main page.
                String url = (String) parent.getItemAtPosition(position);
                closeMenuContainer();
                webPage.loadUrl(url);
            }
        });

        loginLayout = (RelativeLayout) findViewById(R.id.login_content);

        username_et = (EditText) loginLayout.findViewById(R.id.usernam_et);
        pwd_et = (EditText) loginLayout.findViewById(R.id.password_et);
        pwd_et.setOnEditorActionListener(mLoginActionListener);
        autologin_cb = (CheckBox) loginLayout.findViewById(R.id.save_pwd_cb);

        menuContainer = (RelativeLayout) findViewById(R.id.menu_container);

        searchContent = (RelativeLayout) findViewById(R.id.search_content);
        searchbox_et = (EditText) findViewById(R.id.searchbox_keyword);
        searchDel_bt = (ImageButton) findViewById(R.id.searchbox_delete);
        searchbox_et.addTextChangedListener(mTextWatcher);
        searchbox_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        searchbox_et.setOnFocusChangeListener(mTextFocusListener);
        searchbox_et.setOnEditorActionListener(mSearchActionListener);

        keyWordList = (ListView) findViewById(R.id.search_list);
        keyWordAdapter = new ArrayAdapter<String>(this, R.layout.search_keyword_list_item);
        keyWordList.setAdapter(keyWordAdapter);
        // The stored history term comes from hotWords at the same position, which matches the
        // adapter row because the adapter was filled from that list alone.
        keyWordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String hotWord = (String) parent.getItemAtPosition(position);
                HistoryHelper.saveHistory(MainActivity.this, hotWords.get(position));
                closeMenuContainer();
                webPage.loadUrl("http://p.tvmall.example/search/results?search_item=" + Uri.encode(hotWord));
            }
        });

        settingContent = (RelativeLayout) findViewById(R.id.setting_content);
        setWebPage = (WebView) findViewById(R.id.settingwebview);
        setClrLayout = (LinearLayout) findViewById(R.id.setting_menu_clear);
        cartCount_tv = (TextView) findViewById(R.id.goods_count);

        regWebView = (WebView) findViewById(R.id.reg_webview);
        nativeLogin = (RelativeLayout) findViewById(R.id.native_login);

        // Initial load of the main page; toUrl comes from the launching intent's pageurl extra.
        if (!TextUtils.isEmpty(toUrl)) {
            webPage.loadUrl(toUrl);
        } else {
            webPage.loadUrl("http://p.tvmall.example");
        }
    }

    /**
     * Defaults to false, so data is kept on exit until the user turns the switch on.
     */
    private boolean ifClearQuit() {
        return getSharedPreferences("clearPref", Context.MODE_PRIVATE)
                .getBoolean("clearPref", false);
    }

    /**
     * Only when clear-on-exit is on: removes all WebView cookies, wipes the MyHistory and userInfo
     * preferences (saved login and auto-login flag), then clears HistoryHelper's store.
     */
    private void clearAll() {
        if (ifClearQuit()) {
            CookieManager.getInstance().removeAllCookie();
            SharedPreferences sp = getSharedPreferences("MyHistory", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.clear();
            edit.commit();
            SharedPreferences pref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.commit();
            HistoryHelper.clearHistory(this);
        }
    }

    /**
     * clearAll runs before teardown. Removing all handler messages stops the banner rotation loop
     * and drops pending login reloads, and the receiver is unregistered to pair with onCreate.
     */
    @Override
    protected void onDestroy() {
        clearAll();
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Builds one full-bleed ImageView per intro page for AdsPagerAdapter, in the order of
     * introImages.
     */
    private ArrayList<View> initIntroImages() {
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < AdsPagerAdapter.WELCOMNUM; i++) {
            ImageView image = new ImageView(this);
            image.setImageResource(introImages[i]);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            views.add(image);
        }
        return views;
    }

    /**
     * Configures the three WebViews. The main view has JavaScript, DOM storage, the app's user
     * agent and a progress hook; the settings view has the same flags; the registration view has
     * no DOM storage or file access set here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWeb() {

        webSet = webPage.getSettings();
        webSet.setUseWideViewPort(true);
        webSet.setLoadWithOverviewMode(true);
        webSet.setBuiltInZoomControls(false);
        webSet.setJavaScriptEnabled(true);
        webSet.setUserAgentString(Utils.getUserAgent(MainActivity.this));
        webSet.setDomStorageEnabled(true);
        webSet.setAllowFileAccess(true);
        webPage.setWebViewClient(new MyWebViewClient());
        webPage.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading dialog shows under 30 percent and hides from 60 percent; between
                // them it stays as it is. Example: 10 shows it, 45 keeps it and 70 dismisses it.
                // getDialog is called first, so dialog is never null here.
                if (newProgress < 30 && !getDialog().isShowing() && isInitiated) {
                    dialog.show();
                } else if (newProgress >= 60 && getDialog().isShowing()) {
                    dialog.dismiss();
                }

            }
        });
        // Page scripts reach WebViewChannel under the name Ocj; the channel gets mHandler, and the
        // SETSHOPCOUNT code it defines is handled there to update the cart badge.
        webPage.addJavascriptInterface(new WebViewChannel(this, mHandler), "Ocj");

        WebSettings set = setWebPage.getSettings();
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        set.setBuiltInZoomControls(false);
        set.setJavaScriptEnabled(true);
        set.setDomStorageEnabled(true);
        set.setAllowFileAccess(true);
        set.setUserAgentString(Utils.getUserAgent(MainActivity.this));
        // The same client type serves all three views; its callbacks load into webPage, so a page
        // finishing in this view also triggers the script call on the main page.
        setWebPage.setWebViewClient(new MyWebViewClient());
        setWebPage.setWebChromeClient(new WebChromeClient());

        WebSettings regset = regWebView.getSettings();
        regset.setUseWideViewPort(true);
        regset.setLoadWithOverviewMode(true);
        regset.setBuiltInZoomControls(false);
        regset.setJavaScriptEnabled(true);
        regset.setUserAgentString(Utils.getUserAgent(MainActivity.this));
        regWebView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * The order of the items matters: index 1 starts the camera, which writes image.jpg at the
     * external storage root for SERVICE_TAKE_PIC to read back; any other index opens the content
     * picker for SERVICE_CHOOSE_PIC.
     */
    private void choosePic() {
        CharSequence[] items = {"手机相册", "相机拍摄"};
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片").setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 1) {
                            Intent getImageByCamera = new Intent(
                                    "android.media.action.IMAGE_CAPTURE");
                            Uri imageUri = Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(), "image.jpg"));
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(getImageByCamera,
                                    MainActivity.SERVICE_TAKE_PIC);
                        } else {
                            Intent getImage = new Intent("android.intent.action.GET_CONTENT");
                            getImage.addCategory(Intent.CATEGORY_OPENABLE);
                            getImage.setType("image/*");
                            startActivityForResult(getImage, MainActivity.SERVICE_CHOOSE_PIC);
                        }
                    }
                }).create();
        dlg.show();
    }

    @SuppressWarnings("deprecation")
    private void setWebViewSize() {

        // Height fills the screen and width is scaled by 968/768, multiplied before the integer
        // division. Example: a 768 px tall screen gives 968 px, and 1536 gives 1936.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webPage.getLayoutParams();
        params.height = getScreenHeight();
        params.width = getScreenHeight() * 968 / 768;
        webPage.setLayoutParams(params);

    }

    @SuppressWarnings("deprecation")
    private void setWebViewFill() {
        // Used for the page types listed in onPageStarted, which take the full parent width
        // instead of the scaled width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webPage.getLayoutParams();
        params.height = getScreenHeight();
        params.width = RelativeLayout.LayoutParams.FILL_PARENT;
        webPage.setLayoutParams(params);
    }

    @SuppressWarnings("deprecation")
    private void setSetWebSize() {
        // Same scaling with 802/768, so a 768 px tall screen gives an 802 px wide settings page.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) setWebPage.getLayoutParams();
        params.height = getScreenHeight();
        params.width = getScreenHeight() * 802 / 768;
        setWebPage.setLayoutParams(params);
    }

    /**
     * Returning true stops the WebView from loading the URL itself; the fallback branches return
     * the base class result, false, so the view loads normally.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = true;
            // Region switch URLs are always loaded into the main page, even when tapped in the
            // settings view, and the panels close so the result is visible.
            if (url.startsWith("http://p.tvmall.example/?substation_code")) {
                webPage.loadUrl(url);
                closeMenuContainer();
            } else if (url.contains("/login/ipadapplogin")) {
                getReturnUrl(url);
                showNativeLogin();
            } else if (url.contains("login/logout")) {
                if (mTencent != null && mTencent.isSessionValid()) {
                    mTencent.logout(MainActivity.this);
                }
                handled = super.shouldOverrideUrlLoading(view, url);
            } else if (url.contains("ipad/elecInvoice")) {
                DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                mDownReference = downloadManager.enqueue(request);
                handled = super.shouldOverrideUrlLoading(view, url);
            } else if (url.equals("ocj://uploadphoto")) {
                choosePic();
            } else {
                handled = super.shouldOverrideUrlLoading(view, url);
            }

            return handled;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After each page finishes, it calls the page function ipad2 with the device id, null
            // and the app version; a page without that function just reports a script error.
            webPage.loadUrl("javascript:ipad2('" + Utils.getDeviceId(MainActivity.this) + "',"
                    + "null,'" + Utils.getVer(MainActivity.this) + "')");
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only the main view is resized: the listed catalog, shop, promotion, search and club
            // pages fill the full width, a blank page keeps the current size, and everything else,
            // such as the plain home page, gets the scaled width.
            if (view.equals(webPage)) {
                if (url.contains(".tvmall.example/catalog")) {
                    setWebViewFill();
                } else if (url.startsWith("http://www")
                        || url.startsWith("http://rwww")) {
                    setWebViewFill();
                } else if (url.contains(".tvmall.example/commonIpad/newItemList")
                        || url.contains(".tvmall.example/shop/")
                        || url.matches("http://[a-z]+.tvmall.example/p/shop/[0-9]+")
                        || url.contains(".tvmall.example/commonIpad/exclusive")
                        || url.contains(".tvmall.example/commonIpad/day")
                        || url.contains(".tvmall.example/commonIpad/off")
                        || url.contains(".tvmall.example/otuans")
                        || url.contains(".tvmall.example/myocj/pad/familyDay")
                        || url.contains(".tvmall.example/myocj/pad/myfavourite")
                        || url.contains(".tvmall.example/commonIpad/getRecentlyPad")
                        || url.contains(".tvmall.example/event/jjg/")
                        || url.contains(".tvmall.example/search/results?search_item=")
                        || url.contains("hiovideo.tvmall.example")
                        || url.contains(".tvmall.example/oclub/bonus/birthday")
                        || url.contains(".tvmall.example/oclub/bonus")
                        || url.contains(".tvmall.example/oclub/party")
                        || url.contains(".tvmall.example/oclub/product")
                        || url.contains(".tvmall.example/oclub/lottery")
                        || url.contains(".tvmall.example/oclub/tryout")
                        ) {
                    setWebViewFill();
                } else if (!url.equals("about:blank")) {
                    setWebViewSize();
                }
                // Search and detail pages close the popup and panels and hide the keyboard,
                // however the load began, including from a history or suggestion row.
                if (url.contains("http://p.tvmall.example/search/results?search_item=")
                        || url.contains("http://p.tvmall.example/detail/")) {
                    searchListPopupWindow.dismiss();
                    closeMenuContainer();

                    if (null != getCurrentFocus()) {
                        /**
                         * 打开或关闭软键盘
                         */
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        /**
                         * 返回当前窗口焦点视图
                         */
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                    }
                }
            }
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Keeps only the returnUrl pair from the query. Example: "a=1&returnUrl=abc&b=2" gives
     * "returnUrl=abc", a URL ending in "returnUrl=abc" gives that same text, and a URL without the
     * key gives "".
     */
    private void getReturnUrl(String url) {
        int urlPos = url.indexOf("returnUrl");
        String temp = urlPos < 0 ? "" : url.substring(urlPos);
        String realurl = temp.indexOf("&") < 0 ? temp : temp.substring(0, temp.indexOf("&"));
        loginReturnUrl = realurl;
    }

    /**
     * Resets the login panel to the native form; it opens the panel only when hidden, because
     * openMenuContainer(LOGIN_MENU) would close a panel that is already open.
     */
    private void showNativeLogin() {
        regWebView.setVisibility(View.GONE);
        regWebView.loadUrl("about:blank");
        nativeLogin.setVisibility(View.VISIBLE);
        if (loginLayout.getVisibility() != View.VISIBLE) {
            openMenuContainer(LOGIN_MENU);
        }
    }

    public void onMenuContainerClick(View view) {
        closeMenuContainer();
    }

    /**
     * Request code 0 matches the scan branch of onActivityResult, which opens only results whose
     * host is the shop's domain or one of its subdomains.
     */
    public void onQrcodeClick(View view) {
        closeMenuContainer();
        Intent intent = new Intent("com.dornero.ocjpad.scan");
        startActivityForResult(intent, 0);
    }

    /**
     * The delete button empties the box, which makes the text watcher show history. The magnifier
     * button repeats the keyboard search logic, including the six-digit product rule.
     */
    public void onCheckDelClick(View view) {
        int id = view.getId();
        if (R.id.searchbox_delete == id) {
            searchbox_et.setText("");
        } else if (R.id.fangdajin == id) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            if (!TextUtils.isEmpty(searchbox_et.getText())) {
                HistoryHelper.saveHistory(MainActivity.this, searchbox_et.getText().toString());
                if (TextUtils.isDigitsOnly(searchbox_et.getText()) && searchbox_et.getText().length() == 6) {
                    webPage.loadUrl("http://p.tvmall.example/detail/" + searchbox_et.getText());
                } else {
                    webPage.loadUrl("http://p.tvmall.example/search/results?search_item=" + Uri.encode(searchbox_et.getText().toString()));
                }
                searchListPopupWindow.dismiss();
                closeMenuContainer();
            }
        }
    }

    /**
     * Each entry is chosen by comparing the view tag with a string resource and marks only its own
     * row as selected. The clearmem branch ends with the web view hidden and the clear layout
     * shown.
     */
    public void onSettingItemClick(View view) {
        String tag = (String) view.getTag();
        if (getString(R.string.setlocation).equals(tag)) {
            clearSetCheckState();
            set_area.setSelected(true);
            setWebPage.setVisibility(View.VISIBLE);
            setClrLayout.setVisibility(View.GONE);
            setWebPage.loadUrl("http://p.tvmall.example/pset/apparea");
        } else if (getString(R.string.noticeboard).equals(tag)) {
            clearSetCheckState();
            set_notice.setSelected(true);
            setWebPage.setVisibility(View.VISIBLE);
            setClrLayout.setVisibility(View.GONE);
            setWebPage.loadUrl("http://p.tvmall.example/pset/appnotice");
        } else if (getString(R.string.aboutus).equals(tag)) {
            clearSetCheckState();
            set_aboutus.setSelected(true);
            setWebPage.setVisibility(View.VISIBLE);
            setClrLayout.setVisibility(View.GONE);
            setWebPage.loadUrl("http://p.tvmall.example/pset/appaboutus");
        } else if (getString(R.string.clearmem).equals(tag)) {
            clearSetCheckState();
            set_cls.setSelected(true);
            setWebPage.setVisibility(View.VISIBLE);
            setClrLayout.setVisibility(View.GONE);

            setWebPage.setVisibility(View.GONE);
            setClrLayout.setVisibility(View.VISIBLE);
        } else if (getString(R.string.cleanmem).equals(tag)) {

            // Clears all WebView cookies and sends a SETSHOPCOUNT message with arg1 0 through the
            // handler, so the cart badge hides as it does for an empty cart.
            CookieManager.getInstance().removeAllCookie();
            Toast.makeText(getApplicationContext(), "清除成功", Toast.LENGTH_SHORT).show();
            Message msg = Message.obtain(mHandler, WebViewChannel.SETSHOPCOUNT, 0, 0);
            mHandler.sendMessage(msg);
        }
    }

    private void clearSetCheckState() {
        set_aboutus.setSelected(false);
        set_area.setSelected(false);
        set_notice.setSelected(false);
        set_cls.setSelected(false);
    }

    /**
     * Each menu icon is chosen by its tag. Category, feature, search and settings toggle their
     * panels; home, cart, recent views and online service close the panels and load the page.
     */
    public void onMenuImageClick(View view) {
        String tag = (String) view.getTag();
        if (getString(R.string.menu_hometag).equals(tag)) {
            closeMenuContainer();
            webPage.loadUrl("http://p.tvmall.example");
        } else if (getString(R.string.menu_categorytag).equals(tag)) {
            openMenuContainer(CATEGORY_MENU);
        } else if (getString(R.string.menu_featuretag).equals(tag)) {
            openMenuContainer(FEATURE_MENU);
        } else if (getString(R.string.menu_searchtag).equals(tag)) {
            openMenuContainer(SEARCH_MENU);
        } else if (getString(R.string.menu_carttag).equals(tag)) {
            closeMenuContainer();
            webPage.loadUrl("http://p.tvmall.example/cart.jhtml?isIpad=YES");
        } else if (getString(R.string.menu_myocjtag).equals(tag)) {
            // When the user is logged out, the account page is kept in toUrl so the login flow can
            // open it; a successful login then replaces toUrl with the server's returnUrl.
            if (!checkLoginYn()) {
                openMenuContainer(LOGIN_MENU);
                toUrl = "http://p.tvmall.example/myocj/pad";
            } else {
                closeMenuContainer();
                webPage.loadUrl("http://p.tvmall.example/myocj/pad");
            }
        } else if (getString(R.string.menu_recentviewtag).equals(tag)) {
            webPage.loadUrl("http://p.tvmall.example/commonIpad/getRecentlyPad");
            closeMenuContainer();
        } else if (getString(R.string.menu_onlineservicetag).equals(tag)) {
            closeMenuContainer();
            if (!isNewOnLineService) {
                webPage.loadUrl("javascript:popICC_Side('1')");
            } else {
                webPage.loadUrl(Urls.newServiceUrl);
            }
        } else if (getString(R.string.menu_settingtag).equals(tag)) {
            // openMenuContainer already loads the area page for SETTING_MENU, so this load repeats
            // it.
            openMenuContainer(SETTING_MENU);
            setWebPage.loadUrl("http://p.tvmall.example/pset/apparea");
        }
    }

    /**
     * Panels close first; a tag that matches no entry only closes them.
     */
    public void onFeatureStoreClick(View view) {
        closeMenuContainer();
        String tag = (String) view.getTag();
        if (getString(R.string.feature_tvbuttag).equals(tag)) {
            webPage.loadUrl("http://p.tvmall.example/tv/pad/index");
        } else if (getString(R.string.feature_hioutag).equals(tag)) {
            webPage.loadUrl("http://p.tvmall.example/otuans");
        } else if (getString(R.string.feature_brandtag).equals(tag)) {
            webPage.loadUrl("http://p.tvmall.example/famous");
        } else if (getString(R.string.feature_foodtag).equals(tag)) {
            webPage.loadUrl("http://p.tvmall.example/food");
        } else if (getString(R.string.feature_cartag).equals(tag)) {
            webPage.loadUrl("http://p.tvmall.example/cars");
        } else if (getString(R.string.feature_toytag).equals(tag)) {
            webPage.loadUrl("http://p.tvmall.example/toysrus");
        } else if (getString(R.string.feature_movietag).equals(tag)) {
            webPage.loadUrl("http://p.tvmall.example/filmshop");
        }
    }

    /**
     * Asks for confirmation only while the login panel shows the registration web view, that is in
     * the middle of registration or password recovery; otherwise it closes at once.
     */
    public void onCloseMenu(View view) {
        if (loginLayout.getVisibility() == View.VISIBLE && regWebView.getVisibility() == View.VISIBLE) {
            Dialog dialog = new AlertDialog.Builder(MainActivity.this)
                    .setMessage("操作尚未完成，是否确定退出？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            closeMenuContainer();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        } else {
            closeMenuContainer();
        }
    }

    /**
     * Keeps one category row selected: the new view is selected, and the previous one is cleared
     * unless it is the same view.
     */
    private void setImageState(View view) {
        view.setSelected(true);
        if (cate_checked_view != null && view != cate_checked_view) {
            cate_checked_view.setSelected(false);
        }

        cate_checked_view = view;
    }

    /**
     * The eleven category branches share one pattern: branch i applies colour set i+1, the
     * recommended list recommendCateKey[i], currentFloor i and cateType 1, and the foot label
     * resets to the all-categories text. The foot branch switches between the two lists for
     * currentFloor. notifyDataSetChanged runs after every branch so the list rereads subContent.
     */
    public void onCategoryClick(View view) {
        String tag = (String) view.getTag();
        if (getString(R.string.category_kitchentag).equals(tag)) {
            clearCateBg();
            setImageState(view);
            sub_cate_layout.setBackgroundResource(R.color.sub_category_color_1);
            categorySubTitle.setText(R.string.kitchen);
            categorySubHead.setBackgroundResource(R.color.category_color_1);
            categorySubFoot.setBackgroundResource(R.color.category_color_1);
            categorySubFoot.setText(getString(R.string.all_cate));
            categorySubIndicator.setImageResource(R.drawable.first_head);
            view.setBackgroundColor(getResources().getColor(R.color.category_color_1));
            subContent = getCateSubFromJson(recommendCateKey[0]);

            currentFloor = 0;
            cateType = 1;
        } else if (getString(R.string.category_hometag).equals(tag)) {
            clearCateBg();
            setImageState(view);
            sub_cate_layout.setBackgroundResource(R.color.sub_category_color_2);
            categorySubTitle.setText(R.string.home);
            categorySubHead.setBackgroundResource(R.color.category_color_2);
            categorySubFoot.setBackgroundResource(R.color.category_color_2);
            categorySubFoot.setText(getString(R.string.all_cate));
            categorySubIndicator.setImageResource(R.drawable.second_head);
            view.setBackgroundColor(getResources().getColor(R.color.category_color_2));
            subContent = getCateSubFromJson(recommendCateKey[1]);

            currentFloor = 1;
            cateType = 1;
        } else if (getString(R.string.category_foodtag).equals(tag)) {
            clearCateBg();
            setImageState(view);
            sub_cate_layout.setBackgroundResource(R.color.sub_category_color_3);
            categorySubTitle.setText(R.string.food);
            categorySubHead.setBackgroundResource(R.color.category_color_3);
            categorySubFoot.setBackgroundResource(R.color.category_color_3);
            categorySubFoot.setText(getString(R.string.all_cate));
            categorySubIndicator.setImageResource(R.drawable.third_head);
            view.setBackgroundColor(getResources().getColor(R.color.category_color_3));
            subContent = getCateSubFromJson(recommendCateKey[2]);

            currentFloor = 2;
            cateType = 1;
        } else if (getString(R.string.category_digitaltag).equals(tag)) {
            clearCateBg();
            setImageState(view);
            sub_cate_layout.setBackgroundResource(R.color.sub_category_color_4);
            categorySubTitle.setText(R.string.digital);
            categorySubHead.setBackgroundResource(R.color.category_color_4);
            categorySubFoot.setBackgroundResource(R.color.category_color_4);
            categorySubFoot.setText(getString(R.string.all_cate));
            categorySubIndicator.setImageResource(R.drawable.fourth_head);
            view.setBackgroundColor(getResources().getColor(R.color.category_color_4));
            subContent = getCateSubFromJson(recommendCateKey[3]);

            currentFloor = 3;
            cateType = 1;

        } else if (getString(R.string.category_appliancetag).equals(tag)) {
            clearCateBg();
            setImageState(view);
            sub_cate_layout.setBackgroundResource(R.color.sub_category_color_5);
            categorySubTitle.setText(R.string.appliance);
            categorySubHead.setBackgroundResource(R.color.category_color_5);
            categorySubFoot.setBackgroundResource(R.color.category_color_5);
            categorySubFoot.setText(getString(R.string.all_cate));
            categorySubIndicator.setImageResource(R.drawable.fifth_head);
            view.setBackgroundColor(getResources().getColor(R.color.category_color_5));
            subContent = getCateSubFromJson(recommendCateKey[4]);

            currentFloor = 4;
            cateType = 1;
        } else if (getString(R.string.category_makeupstag).equals(tag)) {
            clearCateBg();
            setImageState(view);
            sub_cate_layout.setBackgroundResource(R.color.sub_category_color_6);
            categorySubTitle.setText(R.string.makeup);
            categorySubHead.setBackgroundResource(R.color.category_color_6);
            categorySubFoot.setBackgroundResource(R.color.category_color_6);
            categorySubFoot.setText(getString(R.string.all_cate));
            categorySubIndicator.setImageResource(R.drawable.sixth_head);
            view.setBackgroundColor(getResources().getColor(R.color.category_color_6));
            subContent = getCateSubFromJson(recommendCateKey[5]);

            currentFloor = 5;
            cateType = 1;
        } else if (getString(R.string.category_dressestag).equals(tag)) {
            clearCateBg();
            setImageState(view);
            sub_cate_layout.setBackgroundResource(R.color.sub_category_color_7);
            categorySubTitle.setText(R.string.cloth);
            categorySubHead.setBackgroundResource(R.color.category_color_7);
            categorySubFoot.setBackgroundResource(R.color.category_color_7);
            categorySubFoot.setText(getString(R.string.all_cate));
            categorySubIndicator.setImageResource(R.drawable.seventh_head);
            view.setBackgroundColor(getResources().getColor(R.color.category_color_7));
            subContent = getCateSubFromJson(recommendCateKey[6]);

            currentFloor = 6;
            cateType = 1;
        } else if (getString(R.string.category_toytag).equals(tag)) {
            clearCateBg();
            setImageState(view);
            sub_cate_layout.setBackgroundResource(R.color.sub_category_color_8);
            categorySubTitle.setText(R.string.toy);
            categorySubHead.setBackgroundResource(R.color.category_color_8);
            categorySubFoot.setBackgroundResource(R.color.category_color_8);
            categorySubFoot.setText(getString(R.string.all_cate));
            categorySubIndicator.setImageResource(R.drawable.eighth_head);
            view.setBackgroundColor(getResources().getColor(R.color.category_color_8));
            subContent = getCateSubFromJson(recommendCateKey[7]);

            currentFloor = 7;
            cateType = 1;
        } else if (getString(R.string.category_watchestag).equals(tag)) {
            clearCateBg();
            setImageState(view);
            sub_cate_layout.setBackgroundResource(R.color.sub_category_color_9);
            categorySubTitle.setText(R.string.jewelry);
            categorySubHead.setBackgroundResource(R.color.category_color_9);
            categorySubFoot.setBackgroundResource(R.color.category_color_9);
            categorySubFoot.setText(getString(R.string.all_cate));
            categorySubIndicator.setImageResource(R.drawable.ninth_head);
            view.setBackgroundColor(getResources().getColor(R.color.category_color_9));
            subContent = getCateSubFromJson(recommendCateKey[8]);
            currentFloor = 8;
            cateType = 1;
        } else if (getString(R.string.category_outdoortag).equals(tag)) {
            clearCateBg();
            setImageState(view);
            sub_cate_layout.setBackgroundResource(R.color.sub_category_color_10);
            categorySubTitle.setText(R.string.health);
            categorySubHead.setBackgroundResource(R.color.category_color_10);
            categorySubFoot.setBackgroundResource(R.color.category_color_10);
            categorySubFoot.setText(getString(R.string.all_cate));
            categorySubIndicator.setImageResource(R.drawable.tenth_head);
            view.setBackgroundColor(getResources().getColor(R.color.category_color_10));
            subContent = getCateSubFromJson(recommendCateKey[9]);

            currentFloor = 9;
            cateType = 1;

        } else if (getString(R.string.category_cartag).equals(tag)) {
            clearCateBg();
            setImageState(view);
            sub_cate_layout.setBackgroundResource(R.color.sub_category_color_11);
            categorySubTitle.setText(R.string.car);
            categorySubHead.setBackgroundResource(R.color.category_color_11);
            categorySubFoot.setBackgroundResource(R.color.category_color_11);
            categorySubFoot.setText(getString(R.string.all_cate));
            categorySubIndicator.setImageResource(R.drawable.eleventh_head);
            view.setBackgroundColor(getResources().getColor(R.color.category_color_11));
            subContent = getCateSubFromJson(recommendCateKey[10]);

            currentFloor = 10;
            cateType = 1;
        } else if (getString(R.string.sub_cate_foot).equals(tag)) {

            // The foot label itself records which list is showing. Example: with currentFloor 3
            // and the all-categories label, a tap shows allCateKey[3] with cateType 0 and swaps
            // the label; the next tap goes back.
            if (getString(R.string.all_cate).equals(categorySubFoot.getText())) {
                categorySubFoot.setText(getString(R.string.recommend_cate));
                cateType = 0;
                subContent = getCateSubFromJson(allCateKey[currentFloor]);

            } else if (getString(R.string.recommend_cate).equals(categorySubFoot.getText())) {
                categorySubFoot.setText(getString(R.string.all_cate));
                cateType = 1;
                subContent = getCateSubFromJson(recommendCateKey[currentFloor]);

            }

        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the activity fields subContent and cateType directly, so changing either and calling
     * notifyDataSetChanged is enough to refresh the list. It is attached only after the
     * classification reply arrives.
     */
    class SubCategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return subContent.length();
        }

        /**
         * Returns the URL string for a row. For the full list it joins seq_shop_num and
         * seq_cate_num into a catalog path, for example shop "10" and category "20" give the path
         * ending "/catalog/10/20". A JSON error leaves the parts empty.
         */
        @Override
        public Object getItem(int position) {

            String cateNum = "";
            String shopNum = "";
            String connectAddr = "";
            if (cateType == 0) {
                try {
                    shopNum = subContent.getJSONObject(position).getString("seq_shop_num");
                    cateNum = subContent.getJSONObject(position).getString("seq_cate_num");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                connectAddr = "http://p.tvmall.example/catalog/" + shopNum + "/" + cateNum;
            } else {
                try {
                    connectAddr = subContent.getJSONObject(position).getString("connect_tgt_addr");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return connectAddr;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView and assumes the root of sub_category_item is a TextView; the label
         * field depends on cateType.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.sub_category_item, parent,
                        false);
            }
            TextView text = (TextView) convertView;
            try {
                if (cateType == 0) {
                    text.setText(subContent.getJSONObject(position).getString("cate_nm"));
                } else if (cateType == 1) {
                    text.setText(subContent.getJSONObject(position).getString("conts_title_nm"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Each row shows the alt text and image of the first content entry of its CmsModel. Row height
     * is the main page height divided by the row count, for example 768 / 6 = 128, so the rows
     * fill the visible height.
     */
    class FeatureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cmsContents.size();
        }

        @Override
        public Object getItem(int position) {
            return cmsContents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CmsModel model = (CmsModel) getItem(position);
            String name = model.getContents().get(0).getAlt_desc();
            String logoUrl = model.getContents().get(0).getConts_image();
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.feature_list_item, parent,
                        false);
            }
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView
                    .getLayoutParams();
            params.height = webPage.getHeight() / getCount();
            convertView.setLayoutParams(params);
            TextView text = (TextView) convertView.findViewById(R.id.feature_name);
            ImageView logo = (ImageView) convertView.findViewById(R.id.feature_image);
            text.setText(name);
            ImageLoader.getInstance().displayImage(logoUrl, logo,
                    ImageDisplayOptions.getGridViewOption());
            return convertView;
        }
    }

    /**
     * Runs on every text change; a reply with empty "N" fills and shows the suggestions, any other
     * value hides the popup, and failures are ignored.
     */
    private void getSuggestResults(String word) {
        String url = String.format("http://p.tvmall.example/common/searchHotKeyWords?word=%1$s&site_code=ALL", Uri.encode(word));
        RequestHelper.doRequest(this, url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    if ("N".equals(response.getString("empty"))) {
                        JSONArray results = response.getJSONArray("hotList");
                        searchSuggestAdapter.setDataSet(SearchSuggestHelper
                                .formatResults(results));
                        searchListPopupWindow.show();
                    } else {
                        searchListPopupWindow.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Returns null when the classification data is not loaded yet, from the caught
     * NullPointerException, and also for any other exception that is not a JSONException. A
     * missing key throws a RuntimeException.
     */
    private JSONArray getCateSubFromJson(String key) {
        JSONArray result = null;
        try {
            result = subCategoryContent.getJSONArray(key);
        } catch (Exception e) {
            if (e instanceof NullPointerException) {
                // category data not loaded yet
            } else if (e instanceof JSONException) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    /**
     * Handles every control of the login panel by view id: native login, Weibo, register, find
     * password, Alipay and QQ.
     */
    public void onLoginViewsClick(View view) {
        int id = view.getId();
        if (R.id.login_bt == id) {
            String deviceid = Utils.getDeviceId(MainActivity.this);
            String version = Utils.getVer(MainActivity.this);
            // Both fields must be filled; the credentials are URL-encoded and formatted like
            // autoLogin's parameters, and the request runs off the main thread.
            if (!TextUtils.isEmpty(username_et.getText())
                    && !TextUtils.isEmpty(pwd_et.getText())) {
                String username = username_et.getText().toString();
                String password = pwd_et.getText().toString();

                try {
                    username = URLEncoder.encode(username, "utf-8");
                    password = URLEncoder.encode(password, "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                final String loginParams = String.format(getString(R.string.loginparams),
                        username, password, deviceid, "", version);

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // loginReturnUrl always follows an "&", so an empty value leaves a
                        // trailing "&" on the query.
                        String response = RequestHelper.doLogin("https://p.tvmall.example/login/ipadloginForm?"
                                + loginParams + "&" + loginReturnUrl, MainActivity.this);
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                String res_yn = responseJson.getString("res_yn");
                                // toUrl takes the server's returnUrl path before success is
                                // checked, so it changes even when the login fails.
                                toUrl = "http://p.tvmall.example"
                                        + responseJson.getString("returnUrl");
                                // res_yn "1" means success: the session cookie is copied into the
                                // WebView store and message 0 is posted 500 ms later to save the
                                // login and open toUrl. Any other value posts LOGINFAILED with the
                                // server's warning.
                                if ("1".equals(res_yn)) {
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    Cookie sessionCookie = RequestHelper.appCookie;
                                    if (null != sessionCookie) {
                                        StringBuilder builder = new StringBuilder();
                                        builder.append(sessionCookie.getName()).append("=");
                                        builder.append(sessionCookie.getValue()).append("; domain=");
                                        builder.append(sessionCookie.getDomain());
                                        String cookieString = builder.toString();
                                        cookieManager.setCookie("http://p.tvmall.example/",
                                                cookieString);
                                        CookieSyncManager.getInstance().sync();
                                        mHandler.sendEmptyMessageDelayed(0, 500);
                                    }
                                } else {
                                    Message message = mHandler
                                            .obtainMessage();
                                    message.what = LOGINFAILED;
                                    Bundle data = new Bundle();
                                    data.putString("relMsg",
                                            responseJson.getString("warningMsg"));
                                    data.putString("returnUrl",
                                            responseJson.getString("returnUrl"));
                                    message.setData(data);
                                    mHandler.sendMessage(message);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else {
                Toast.makeText(MainActivity.this, "请输入用户名密码", Toast.LENGTH_SHORT).show();
            }
        } else if (R.id.weibo == id) {
            // The SSO handler is stored so the Weibo result coming back through onActivityResult
            // can reach it.
            mSsoHandler = new SsoHandler(MainActivity.this, mWeiboAuth);
            mSsoHandler.authorize(new AuthListener());
        } else if (R.id.register_tx == id) {
            // Registration and password recovery take the place of the native form in the same
            // panel; closeMenuContainer and showNativeLogin switch it back.
            nativeLogin.setVisibility(View.GONE);
            regWebView.setVisibility(View.VISIBLE);
            regWebView.loadUrl("http://p.tvmall.example/customers/new/step1");
        } else if (R.id.find_pwd_tx == id) {
            nativeLogin.setVisibility(View.GONE);
            regWebView.setVisibility(View.VISIBLE);
            regWebView.loadUrl("http://p.tvmall.example/customers/findcount_step1");
        } else if (R.id.zhifubao == id) {
            closeMenuContainer();
            webPage.loadUrl(Urls.AlipayUrl);
        } else if (R.id.tencent == id) {
            // With SSO support, a login starts only when there is no valid session, while in every
            // case the panel then closes. doComplete calls super first so qq_access_token is set
            // before the redirect URL is built. Without SSO the QQ web login page loads instead.
            if (mTencent.isSupportSSOLogin(MainActivity.this)) {

                if (!mTencent.isSessionValid()) {

                    IUiListener listener = new BaseUiListener() {
                        @Override
                        protected void doComplete(JSONObject values) {
                            super.doComplete(values);
                            Log.d("MainActivity", "qq response is : " + values.toString());
                            String url = Urls.qqRedirectUrl + qq_access_token;
                            webPage.loadUrl(url);
                        }
                    };
                    mTencent.login(MainActivity.this, "all", listener);
                }
            } else {
                webPage.loadUrl(Urls.qqWebUrl);
            }
            closeMenuContainer();
        }
    }

    /**
     * A valid token is appended to Urls.sinaRedirectUrl and loaded in the main page; an invalid
     * one shows a failure toast that includes the returned code when there is one.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onCancel() {
            Toast.makeText(MainActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Bundle values) {
            Log.i("MainActivity", "requestCode is 0: ");
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);

            if (mAccessToken.isSessionValid()) {
                Log.i("MainActivity", "requestCode is 1: ");
                String url = Urls.sinaRedirectUrl + mAccessToken.getToken();
                webPage.loadUrl(url);
            } else {
                Log.i("MainActivity", "requestCode is 2: ");
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(MainActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Logged in means Constants.custName is non-empty; the value is set outside this class.
     */
    private boolean checkLoginYn() {

        return !TextUtils.isEmpty(Constants.custName);
    }

    /**
     * Stores the whole reply, shows the first category's recommended list and attaches the adapter
     * only now. On failure subCategoryContent stays null, so the next opening of the panel
     * requests it again.
     */
    private void getCategorySubContent() {

        RequestHelper.doRequest(this, "http://p.tvmall.example/catalog/getClassifi",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        subCategoryContent = response;
                        try {
                            subContent = subCategoryContent.getJSONArray(recommendCateKey[0]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        categorySubList.setAdapter(mAdapter);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
    }

    private void getHotWords() {
        RequestHelper.doRequest(MainActivity.this, "http://p.tvmall.example/search/getHotWord",
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        // hotWords becomes non-null before parsing, so a malformed reply still
                        // stops later refetches and leaves the adapter with the words read up to
                        // the error.
                        hotWords = new ArrayList<String>();
                        String word;
                        try {
                            JSONArray keywords = new JSONArray(responseString);
                            hotWords = new ArrayList<String>();
                            for (int i = 0; i < keywords.length(); i++) {
                                word = keywords.getJSONObject(i).getString("KEYWORD");
                                hotWords.add(word);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        keyWordAdapter.addAll(hotWords);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                    }
                });
    }

    /**
     * POSTs the JSON built from the feature shop and template numbers; JsonHelper copies the
     * matching corner into cmsContents. Each success sets a new adapter and click listener, and a
     * tap loads the first content entry's target address.
     */
    private void getFeatureItems() {
        try {
            HttpEntity entity = new StringEntity(JsonHelper.getRequestJson(
                    Constants.FEATURESHOPNUM, Constants.FEATURETEMPNUM).toString(), "UTF-8");
            RequestHelper.doPost(MainActivity.this, "http://p.tvmall.example/omsrest/content/cmsForIpad", entity,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {

                            try {
                                JSONObject response = new JSONObject(responseString);
                                JsonHelper.getJsonContents(response, Constants.FEATURECORNERNUM, cmsContents);

                                featureList.setAdapter(new FeatureAdapter());

                                featureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View view, int position, long id) {
                                        CmsModel model = (CmsModel) parent
                                                .getItemAtPosition(position);
                                        String url = model.getContents().get(0).getConnect_tgt_addr();
                                        closeMenuContainer();
                                        webPage.loadUrl(url);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {

                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first CmsModel's contents fill the banner images in child order; overlay child i gets a
     * click handler only when ad i exists. A tap selects only that overlay, loads its target and
     * moves highlightedIndex there. The rotation starts after a successful reply even when parsing
     * failed.
     */
    private void getRightBannerContents() {
        try {
            HttpEntity entity = new StringEntity(JsonHelper.getRequestJson(
                    Constants.BANNERSHOPNUM, Constants.BANNERTEMPNUM).toString(), "UTF-8");
            RequestHelper.doPost(MainActivity.this, "http://p.tvmall.example/omsrest/content/cmsForIpad", entity,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {

                            try {
                                JSONObject response = new JSONObject(responseString);

                                JsonHelper.getJsonContents(response, Constants.BANNERCORNERNUM, bannerContents);
                                if (bannerContents.size() > 0) {
                                    adsList = bannerContents.get(0).getContents();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            for (int i = 0; i < bannerPics.getChildCount(); i++) {
                                final int currentIndex = i;
                                if (adsList != null && i < adsList.size()) {
                                    final CmsContents content = adsList.get(i);
                                    ImageView image = (ImageView) bannerPics.getChildAt(i);
                                    ImageLoader.getInstance().displayImage(
                                            content.getConts_image(), image,
                                            ImageDisplayOptions.getViewPagerOptionDelay(0));
                                    ImageView overlayImage = (ImageView) bannerOverlay
                                            .getChildAt(i);
                                    overlayImage.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            for (int j = 0; j < bannerOverlay.getChildCount(); j++) {
                                                bannerOverlay.getChildAt(j).setSelected(false);
                                            }

                                            v.setSelected(true);
                                            webPage.loadUrl(content.getConnect_tgt_addr());
                                            highlightedIndex = currentIndex;
                                        }
                                    });
                                }
                            }

                            mHandler.sendEmptyMessageDelayed(CHANGEOVERLAY, OVERLAYDELAY);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {

                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * POSTs the system login JSON; a reply fills Constants through getAttrFromJson, then
     * Utils.checkUpdate runs with this activity as its controller. On failure neither step runs.
     */
    private void sysLogin() {
        try {
            HttpEntity entity = new StringEntity(JsonHelper.getSysLoginJson().toString(), "UTF-8");
            RequestHelper.doPost(MainActivity.this, "http://p.tvmall.example/app/sysLogin", entity,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            getAttrFromJson(responseString);
                            Utils.checkUpdate(MainActivity.this, MainActivity.this);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * With an ad image set, the image shows for adTime seconds, so "3" gives 3000 ms, and adTime
     * must then be an integer string or parseInt throws; without an image the launch screen leaves
     * after 500 ms.
     */
    private void showAdImage() {
        if (!TextUtils.isEmpty(Constants.adImageUrl)) {
            ImageLoader.getInstance().displayImage(Constants.adImageUrl, advertise,
                    ImageDisplayOptions.getViewPagerOptionDelay(0));
            delayDismiss(Integer.parseInt(Constants.adTime) * 1000);
        } else {
            delayDismiss(500);
        }

    }

    /**
     * Copies values only when header success is "1". A missing key stops at that point, so earlier
     * fields keep their new values and later ones keep their old ones. Only the first advertise
     * image is used.
     */
    private void getAttrFromJson(String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONObject header = object.getJSONObject("header");
            JSONObject body = object.getJSONObject("body");
            if ("1".equals(header.getString("success"))) {
                Constants.versionInfo = body.getString("versionInfo");
                Constants.newversionMsg = body.getString("updVersionMsg");
                Constants.adImageUrl = body.getJSONArray("advertiseImages").getString(0);
                Constants.downloadUrl = body.getString("downloadUrl");
                Constants.updateYN = body.getString("updateYN");
                Constants.adTime = body.getString("adTime");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides every panel and returns the login panel to its native form and the settings panel to
     * its web view. Emptying the search box also fires the text watcher, which loads the history
     * list into the popup.
     */
    private void closeMenuContainer() {
        closeSoftInput();
        categoryMenuContent.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        featureMenuContent.setVisibility(View.GONE);
        searchContent.setVisibility(View.GONE);
        menuContainer.setVisibility(View.GONE);
        settingContent.setVisibility(View.GONE);

        nativeLogin.setVisibility(View.VISIBLE);
        regWebView.setVisibility(View.GONE);
        regWebView.loadUrl("about:blank");
        setClrLayout.setVisibility(View.GONE);
        setWebPage.setVisibility(View.VISIBLE);

        username_et.setText("");
        pwd_et.setText("");
        searchbox_et.setText("");
    }

    /**
     * Each panel toggles: if it is already visible it closes and returns early, otherwise its data
     * is fetched when missing and the other panels close before it shows. The menu container is
     * made visible at the end only when a panel is opening.
     */
    private void openMenuContainer(int type) {
        if (type == CATEGORY_MENU) {
            if (categoryMenuContent.getVisibility() == View.VISIBLE) {
                closeMenuContainer();
                return;
            } else {
                if (null == subCategoryContent) {
                    getCategorySubContent();
                }
                closeMenuContainer();
                categoryMenuContent.setVisibility(View.VISIBLE);
            }
        } else if (type == FEATURE_MENU) {
            if (featureMenuContent.getVisibility() == View.VISIBLE) {
                closeMenuContainer();
                return;
            } else {
                if (cmsContents.size() <= 0) {
                    getFeatureItems();
                }
                closeMenuContainer();
                featureMenuContent.setVisibility(View.VISIBLE);
            }

        } else if (type == SEARCH_MENU) {
            if (searchContent.getVisibility() == View.VISIBLE) {
                closeMenuContainer();
                return;
            } else {
                if (null == hotWords) {
                    getHotWords();
                }

                closeMenuContainer();
                searchContent.setVisibility(View.VISIBLE);
            }


        } else if (type == LOGIN_MENU) {
            if (loginLayout.getVisibility() == View.VISIBLE) {
                closeMenuContainer();
                return;
            } else {
                closeMenuContainer();
                loginLayout.setVisibility(View.VISIBLE);

            }

        } else if (type == SETTING_MENU) {
            // Settings state is prepared before the toggle check, so the area page reloads even
            // when this call closes the panel.
            clearSwitch.setChecked(ifClearQuit());
            clearSetCheckState();
            set_area.setSelected(true);
            setWebPage.loadUrl("http://p.tvmall.example/pset/apparea");
            if (settingContent.getVisibility() == View.VISIBLE) {
                closeMenuContainer();
                return;
            } else {
                closeMenuContainer();
                webPage.loadUrl("http://p.tvmall.example");
                settingContent.setVisibility(View.VISIBLE);
                set_area.setSelected(true);
            }
        }

        menuContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 is the QR scan: SCAN_RESULT is loaded only when its host is the shop's domain or
        // one of its subdomains, otherwise a toast explains. Code 10100 is forwarded to the
        // Tencent SDK.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                String host = Uri.parse(contents).getHost();
                if (host != null && (host.equals("tvmall.example") || host.endsWith(".tvmall.example"))) {
                    webPage.loadUrl(contents);
                } else {
                    Toast.makeText(MainActivity.this, R.string.scan_ocj_qrcode,
                            Toast.LENGTH_SHORT).show();
                }

            }

        } else if (10100 == requestCode) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == SERVICE_TAKE_PIC) {
            if (resultCode == RESULT_OK) {
                Bitmap originalBitmap = BitmapFactory.decodeFile(Environment
                        .getExternalStorageDirectory() + "/image.jpg");
                if (null == originalBitmap) {
                    return;
                }
                ByteArrayOutputStream out = null;
                try {
                    Bitmap bitmap = Utils.resizeImage(originalBitmap,
                            originalBitmap.getWidth() / 4, originalBitmap.getHeight() / 4);
                    out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    bitmap.recycle();
                    out.flush();
                    out.close();
                    // Reading the bytes after close works because closing a ByteArrayOutputStream
                    // has no effect, which also makes the second close in finally harmless.
                    String imgString = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                    RequestHelper.uploadPic(imgString, this, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                String result = response.getString("success");
                                if ("1".equals(result)) {
                                    String picUrl = response.getString("path");
                                    webPage.loadUrl("javascript:showPhoto('" + picUrl + "')");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (null != out) {
                            out.flush();
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == SERVICE_CHOOSE_PIC) {
            // Same flow for a picked image, decoded from the returned content URI and encoded as
            // JPEG; the decoded original is also recycled here.
            if (resultCode == RESULT_OK) {
                Uri originalUri = data.getData();
                Bitmap originalBitmap = null;
                ByteArrayOutputStream out = null;
                try {
                    originalBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(originalUri));
                    if (null == originalBitmap) {
                        return;
                    }
                    Bitmap bitmap = Utils.resizeImage(originalBitmap,
                            originalBitmap.getWidth() / 4, originalBitmap.getHeight() / 4);
                    out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    bitmap.recycle();
                    originalBitmap.recycle();
                    out.flush();
                    out.close();
                    String imgString = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                    RequestHelper.uploadPic(imgString, this, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                String result = response.getString("success");
                                if ("1".equals(result)) {
                                    String picUrl = response.getString("path");
                                    webPage.loadUrl("javascript:showPhoto('" + picUrl + "')");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (null != out) {
                            out.flush();
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        } else {
            // Any other request code goes to the Weibo SSO handler once one has been created.
            if (null != mSsoHandler) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Later launches use this form, which drops the intro pager instead of showing the guide.
     */
    private void delayDismiss(long delaytime) {
        delayDismiss(delaytime, false);
    }

    private void closeSoftInput() {
        if (null != getCurrentFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    /**
     * Posts to a handler on the calling thread. After the delay it fades the ad and hides the
     * logo. On the first run it shows the guide and keeps the pager; otherwise it removes the
     * pager's container children and enables the loading dialog. Both launch views are removed,
     * then the right banner is requested.
     */
    private void delayDismiss(long delaytime, final boolean isFirstTime) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                final AlphaAnimation fadeImage = new AlphaAnimation(1f, 0f);
                fadeImage.setDuration(2000);
                fadeImage.setInterpolator(new DecelerateInterpolator());
                advertise.startAnimation(fadeImage);
                launchview.setVisibility(View.GONE);
                if (isFirstTime) {
                    guideview.setVisibility(View.VISIBLE);
                }

                ViewGroup parent = (ViewGroup) advertise.getParent();
                if (!isFirstTime) {
                    ((ViewGroup) mViewPager.getParent()).removeAllViews();
                    isInitiated = true;
                }

                parent.removeView(advertise);
                parent.removeView(launchview);
                getRightBannerContents();

            }

        }, delaytime);
    }

    /**
     * Resets all eleven category rows to white before the tapped row takes its colour.
     */
    private void clearCateBg() {
        category1.setBackgroundColor(Color.WHITE);
        category2.setBackgroundColor(Color.WHITE);
        category3.setBackgroundColor(Color.WHITE);
        category4.setBackgroundColor(Color.WHITE);
        category5.setBackgroundColor(Color.WHITE);
        category6.setBackgroundColor(Color.WHITE);
        category7.setBackgroundColor(Color.WHITE);
        category8.setBackgroundColor(Color.WHITE);
        category9.setBackgroundColor(Color.WHITE);
        category10.setBackgroundColor(Color.WHITE);
        category11.setBackgroundColor(Color.WHITE);
    }

    /**
     * Gives each of the first ten rows a height of screen height / 11 and the last row the
     * remainder, so the rows add up to the screen height. Example: 768 gives 69 px rows and a 78
     * px last row.
     */
    private void findCategoryViews() {
        sub_cate_layout = (RelativeLayout) findViewById(R.id.sub_category);
        category1 = findViewById(R.id.category_1);
        category2 = findViewById(R.id.category_2);
        category3 = findViewById(R.id.category_3);
        category4 = findViewById(R.id.category_4);
        category5 = findViewById(R.id.category_5);
        category6 = findViewById(R.id.category_6);
        category7 = findViewById(R.id.category_7);
        category8 = findViewById(R.id.category_8);
        category9 = findViewById(R.id.category_9);
        category10 = findViewById(R.id.category_10);
        category11 = findViewById(R.id.category_11);

        int screenHeight = getScreenHeight();
        int height = screenHeight / 11;

        category1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        category2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        category3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        category4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        category5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        category6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        category7.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        category8.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        category9.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        category10.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        category11.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight - height * 10));
    }

    /**
     * Height in pixels of the default display; the WebView widths and the category row heights are
     * derived from it.
     */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * On the first run after an install or upgrade, when the version number exceeds the stored one
     * (0 on a fresh install), the ad image is only preloaded. The version is then stored, the
     * guide is shown and the settings panel opens. Later launches post SHOWADS after one second to
     * show the ad.
     */
    @Override
    public void showAds(long delaytime) {
        SharedPreferences pref = getSharedPreferences("ocjweb_settings", Context.MODE_PRIVATE);
        int storedVer = pref.getInt("stored_version", 0);
        int curVer = VersionTools.convertVersionNameToInt(Utils.getVer(this));
        if (curVer > storedVer) {
            if (!TextUtils.isEmpty(Constants.adImageUrl)) {
                ImageLoader.getInstance().loadImage(
                        Constants.adImageUrl,
                        ImageDisplayOptions.getViewPagerOptionDelay(100),
                        new SimpleImageLoadingListener());
            }

            pref.edit().putInt("stored_version", curVer).commit();
            delayDismiss(1000, true);
            openMenuContainer(SETTING_MENU);
        } else {
            mHandler.sendEmptyMessageDelayed(SHOWADS, 1000);
        }

    }


    /**
     * QQ login callbacks: a completed response is cast to JSONObject and its token, expiry and
     * openid are stored; a missing key skips the fields after it.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
            Toast.makeText(MainActivity.this, "onCancel: ", Toast.LENGTH_SHORT).show();
        }

        protected void doComplete(JSONObject values) {
            try {
                qq_access_token = values.getString("access_token");
                qq_expires_in = values.getString("expires_in");
                qq_openid = values.getString("openid");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(MainActivity.this,
                    "onError: " + e.errorDetail, Toast.LENGTH_SHORT).show();
        }

    }

}

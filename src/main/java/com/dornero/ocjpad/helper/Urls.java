/*
 * Collects the server endpoints as string constants, most built at class load by adding a path to
 * the private base address. Many end in "/", "=", "?" or a format placeholder, and callers
 * complete them by appending or formatting a value. LOGOUTURL and TOLOGINURL have no host of their
 * own. The fields without final, such as the redirect and upload addresses, can be reassigned at
 * run time.
 */
package com.dornero.ocjpad.helper;

public class Urls {
	private static final String SERVERADDRESS = "http://p.shop.example";
	private static final String SECURESERVERADDRESS = "https://p.shop.example";
	private static final String TESTSERVERADDRESS = "http://rp.shop.example";
	public static final String serverAddress = "http://p.shop.example";
	private static final String TEST1SERVERADDRESS = "http://10.22.11.37";
	private static final String TEST2SERVERADDRESS = "http://10.22.11.38:8080";
	private static final String TEST3SERVERADDRESS = "http://10.22.11.26:8080";
	public static final String INDEXURL = SERVERADDRESS + "/";
	public static final String LOCATIONSETURL = SERVERADDRESS
			+ "/?substation_code";
	public static final String MYOCJURL = SERVERADDRESS + "/myocj/pad";
	public static final String MOVIEURL = SERVERADDRESS + "/filmshop";
	public static final String CARSURL = SERVERADDRESS + "/cars";
	public static final String OUTUANURL = SERVERADDRESS + "/otuans";
	public static final String TOYURL = SERVERADDRESS + "/toysrus";
	public static final String TVURL = SERVERADDRESS + "/tv/pad/index";
	public static final String FOODGLOABLEURL = SERVERADDRESS + "/food";
	public static final String AREASETURL = SERVERADDRESS + "/pset/apparea";
	public static final String NOTICEURL = SERVERADDRESS + "/pset/appnotice";
	public static final String ONLINESERVICEURL = SERVERADDRESS+ "/help/onlineCustService?version=1";
	public static final String ABOUTUSURL = SERVERADDRESS + "/pset/appaboutus";
	public static final String LOGOUTURL = "login/logout";
	/**
	 * String.format fills %1$s with the typed word, so the word tea gives word=tea&site_code=ALL.
	 * The word goes in as given, so any URL encoding must happen first.
	 */
	public static final String SUGGESTWORDSURL = SERVERADDRESS + "/common/searchHotKeyWords?word=%1$s&site_code=ALL";
	public static final String SUBCATEGORYURL = SERVERADDRESS+ "/catalog/getClassifi";
	public static final String SHOPPINGCARTURL = SERVERADDRESS + "/cart.jhtml?isIpad=YES";
	public static final String HOTWORDSURL = SERVERADDRESS
			+ "/search/getHotWord";
	public static final String PUSHYNURL = SERVERADDRESS + "/app/content/pushyn";
	public static final String PUSHDATA= SERVERADDRESS + "/app/content/pushdata";
	public static final String REGURL = SERVERADDRESS
			+ "/customers/new/step1";
	public static final String FINDPWDURL = SERVERADDRESS
			+ "/customers/findcount_step1";
	/**
	 * SearchSuggestAdapter appends a six-digit code to DETAILURL and a URI-encoded word to
	 * SEARCHURL.
	 */
	public static final String DETAILURL = SERVERADDRESS + "/detail/";
	public static final String SEARCHURL = SERVERADDRESS
			+ "/search/results?search_item=";
	public static final String LOGINURL = SERVERADDRESS
			+ "/login/ipadloginForm?";
	public static final String HISTORYURL = SERVERADDRESS
			+ "/commonIpad/getRecentlyPad";

	/**
	 * Both redirect prefixes use the secure base and end in accessToken=, so the token is appended
	 * straight to the string.
	 */
	public static String qqRedirectUrl = SECURESERVERADDRESS
			+ "/login/reback/toqqRedirectApp?accessToken=";
	public static final String TOLOGINURL = "/login/ipadapplogin";

	public static String sinaRedirectUrl = SECURESERVERADDRESS
			+ "/login/sina/pSinaResp?accessToken=";

	public static String qqWebUrl = SERVERADDRESS + "/login/qq/toqq";
	public static final String SYSLOGINURL = SERVERADDRESS + "/app/sysLogin";
	/**
	 * Served from a separate image host; SearchSuggestAdapter appends a brand code and ".jpg" to
	 * it.
	 */
	public static final String BRANDLOGOURL = "http://image1.shop.example/images/brandshop/mall/SP";
	//热门品牌链接
	public static final String FAMOUSBRANDURL=SERVERADDRESS+"/famous";
	/**
	 * RequestHelper.uploadPic posts the base64 image here.
	 */
	public static String newServicePicUrl = "http://icc.shop.example/PhotoUpload";
	public static String newServiceUrl = "http://172.20.49.128:8080/view/mobile/index.jsp?customer_id=100000000001&source=30&ocj_version=1";
	public static String AlipayUrl=SERVERADDRESS+"/login/alipay/toAlipayPad";
	//大首页首屏链接
	public static final String CMSPADURL = SERVERADDRESS+"/omsrest/content/cmsForIpad";
}

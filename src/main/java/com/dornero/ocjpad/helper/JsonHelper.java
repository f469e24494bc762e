/*
 * Builds request JSON with Gson and turns corner arrays from a parsed response into CmsModel
 * beans. getRequestJson sends only a Body with shop and template numbers. getSysLoginJson and
 * getPushJson share one Header layout filled from Constants and from OcjPadApplication's static
 * fields, so OcjPadApplication.onCreate must have run first.
 */
package com.dornero.ocjpad.helper;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dornero.ocjpad.OcjPadApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
	private static Gson gson = new Gson();
	
	public static JsonObject getRequestJson(String shopNo, String templateNo) {
		JsonObject requestJson = new JsonObject();
		JsonObject body = new JsonObject();
		body.addProperty("ShopNo", shopNo);
		body.addProperty("TemplateNo", templateNo);
		requestJson.add("Body", body);
		return requestJson;
	}

	public static JsonObject getSysLoginJson() {
		JsonObject requestJson = new JsonObject();
		JsonObject body = new JsonObject();
		body.addProperty("VersionInfo", OcjPadApplication.version);
		body.addProperty("DeviceId", OcjPadApplication.deviceId);
		// A field still null before startup becomes a JSON null in the header rather than being
		// omitted.
		JsonObject header = new JsonObject();
		header.addProperty("MsaleCode", Constants.MSALECODE);
		header.addProperty("DeviceId", OcjPadApplication.deviceId);
		header.addProperty("MsaleTunn", Constants.MSALETUNNE);
		header.addProperty("MacAddress", OcjPadApplication.macAddress);
		header.addProperty("Version", OcjPadApplication.version);
		header.addProperty("Model", Build.VERSION.RELEASE);
		header.addProperty("Imei", OcjPadApplication.imeiNumber);
		requestJson.add("Header", header);
		requestJson.add("Body", body);
		return requestJson;
	}

	public static JsonObject getPushJson(int msgId) {
		JsonObject requestJson = new JsonObject();
		JsonObject body = new JsonObject();
		// The id travels as text: 42 becomes "SeqPush":"42".
		body.addProperty("SeqPush", String.valueOf(msgId));
		JsonObject header = new JsonObject();
		header.addProperty("MsaleCode", Constants.MSALECODE);
		header.addProperty("DeviceId", OcjPadApplication.deviceId);
		header.addProperty("MsaleTunn", Constants.MSALETUNNE);
		header.addProperty("MacAddress", OcjPadApplication.macAddress);
		header.addProperty("Version", OcjPadApplication.version);
		header.addProperty("Model", Build.VERSION.RELEASE);
		header.addProperty("Imei", OcjPadApplication.imeiNumber);
		requestJson.add("Header", header);
		requestJson.add("Body", body);
		return requestJson;
	}
	
	public static void getJsonContents(JSONObject responseContent, String cornerId, List<CmsModel> list) throws JSONException {
	    // isNull is true for an absent corner id or a JSON null, so nothing is appended then;
	    // entries are added to the caller's list without clearing it.
	    if(!JsonAnalyse.getCornerMap(responseContent).isNull(cornerId)){
	        for(int i=0;i<JsonAnalyse.getCornerAt(responseContent, cornerId).length();i++){
	            JSONObject obj = JsonAnalyse.getCornerObjectAt(responseContent, cornerId,i);
	            // Each corner object is reserialized to a string and parsed by Gson, which fills
	            // CmsModel and its nested CmsContents list by field name.
	            list.add(gson.fromJson(obj.toString(), CmsModel.class));
	        }
	    }
	}
}

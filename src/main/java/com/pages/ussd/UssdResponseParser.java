/*
 * Turns the device's XML replies into values and data objects by pulling single tags through the
 * inherited extractTag. Numbers are converted with parseIntOrZero or with parseIntOr and a
 * fallback. USSD replies are handled too: parseResult splits the res text into a success flag and
 * a message, and the bundle parsers classify free text by lowercase keyword search. Every method
 * is static and reads only its argument.
 */
package com.pages.ussd;

import java.util.Locale;

public class UssdResponseParser extends XmlTextUtils {
	/**
	 * Returns 1 when extractTag finds an sms_cnt value and 0 when it yields null; the count itself
	 * is not parsed.
	 */
	public static int hasSmsCount(String xml) {
        String count = extractTag(xml, "sms_cnt");
        return count == null ? 0 : 1;
	}
        
    public static String parseSwVersion(String xml) {
        return extractTag(xml, "swver");
    }

    /**
     * Both entries are raw tag text and may be null; LoginActivity compares them with "-1".
     */
    public static String[] parseBattery(String xml) {
        String batt = extractTag(xml, "batt");
        String batt_p = extractTag(xml, "batt_p");
        return new String[] { batt, batt_p };
    }

    public static DeviceStatus parseStatus(String xml) {
        DeviceStatus device = new DeviceStatus();

        device.login = parseIntOrZero(extractTag(xml, "login"));
        device.dsc = parseIntOrZero(extractTag(xml, "dsc"));
        device.onex = parseIntOrZero(extractTag(xml, "onex"));
        device.wifi = parseIntOrZero(extractTag(xml, "wifi"));
        // Battery and pin pass -1 as the fallback, where the other numeric fields go through
        // parseIntOrZero.
        device.batt = parseIntOr(extractTag(xml, "batt"), -1);
        device.batt_p = parseIntOr(extractTag(xml, "batt_p"), -1);
        device.cspn = extractTag(xml, "cspn");
        device.pin = parseIntOr(extractTag(xml, "pin"), -1);
		device.usb = parseIntOrZero(extractTag(xml, "usb"));
        device.netstatus = parseIntOrZero(extractTag(xml, "netstatus"));
        device.op_mode = extractTag(xml, "op_mode");
        device.roam = parseIntOrZero(extractTag(xml, "roam"));
        device.sd_st = parseIntOrZero(extractTag(xml, "sd_st"));
        device.rate = parseIntOrZero(extractTag(xml, "rate"));
        device.fota = parseIntOrZero(extractTag(xml, "fota"));
        device.sms_ind = extractTag(xml, "sms_ind");
        device.sms_cnt = extractTag(xml, "sms_cnt");
        device.swver = extractTag(xml, "swver");
        // If parsing cup throws, cup becomes 2 instead of the whole status failing.
        try {
			device.cup = parseIntOrZero(extractTag(xml, "cup"));
		} catch (Exception e) {
			device.cup =2;
		}

        return device;
    }

    public static TrafficInfo parseTraffic(String xml) {

        TrafficInfo info = new TrafficInfo();

        info.desc = extractTag(xml, "desc");
        info.cspn = extractTag(xml, "cspn");
        info.netType = extractTag(xml, "net_type");
        info.sig = parseIntOrZero(extractTag(xml, "sig"));
        info.netstatus = parseIntOrZero(extractTag(xml, "netstatus"));
        info.dialMode = parseIntOrZero(extractTag(xml, "dial_mode"));
        info.update = parseIntOrZero(extractTag(xml, "update"));
        String tx = extractTag(xml, "tx"), rx = extractTag(xml, "rx");
        // Spaces and the text "ytes" are removed, so "12.5 KBytes" becomes "12.5KB".
        info.tx = tx == null ? null : tx.replace(" ", "").replace("ytes", "");
        info.rx = rx == null ? null : rx.replace(" ", "").replace("ytes", "");
        info.all = extractTag(xml, "all");
        info.activeTime = extractTag(xml, "active_time");
        info.tTx = extractTag(xml, "t_tx");
        info.tRx = extractTag(xml, "t_rx");
        info.tAll = extractTag(xml, "t_all");
        info.tActiveTime = extractTag(xml, "t_active_time");
        info.userCnt = parseIntOrZero(extractTag(xml, "user_cnt"));
        info.batt = parseIntOrZero(extractTag(xml, "batt"));
        info.battP = parseIntOrZero(extractTag(xml, "batt_p"));

        return info;
    }

    public static String parseRand(String xml) {
        return extractTag(xml, "rand");
    }

    public static int parseLoginCheck(String xml) {
        return parseIntOrZero(extractTag(xml, "login_check"));
    }

    public static int parseCheck(String xml) {
        return parseIntOrZero(extractTag(xml, "check"));
    }

    public static ConnectionState parseMode(String xml) {
        ConnectionState state = new ConnectionState();
        state.state = parseIntOrZero(extractTag(xml, "mode"));
        return state;
    }

    /* USSD Result */

    public static UssdResult parseResult(String xml) {
        String response = extractRes(xml);
        // The reply needs a one-character code followed by a comma at index 1. "0,Balance 10"
        // gives success true with message "Balance 10", and a code of "1" gives false. Anything
        // else, including an empty or missing res, returns null.
        int commaIndex = response.indexOf(",");
        if (commaIndex == 1) {
            UssdResult result = new UssdResult();
            result.success = response.substring(0, 1).equals("0");
            result.message = response.substring(2);
            return result;
        }
        return null;
    }

    /* <res> extractor */

    private static String extractRes(String xml) {

        String v = extractTag(xml, "res");
        // Carriage returns are stripped, so messages keep only newline breaks. A missing tag
        // becomes an empty string, never null.
        v = v == null ? "" : v.replace("\r", "");
        return v;
    }
    
    /**
     * 取字符串首行，只有一行时返回原字符串
     */
    public static String firstLineOrSelf(String xmlStr){
		// "a\nb" returns "a". "a\n" is returned unchanged, because split drops the trailing empty
		// string and leaves a single element.
		String[] strs = xmlStr.split("\n");
		if (strs.length < 2){
			return xmlStr;
		}else {
			return strs[0];
		}
	}
    /**
     * 0:bundle type
     * 1:left amount
     * 2:expire date
     */
    public static String[] parseBundleInfo(String xmlStr){
		// Keywords are matched on a lowercase copy, but slices are cut from the original so its
		// casing is kept. The indexes line up as long as lowercasing keeps the length, which holds
		// for ASCII text.
		String tempStr = xmlStr.toLowerCase(Locale.ENGLISH);

		String[] result = new String[3];
		// The first keyword found wins, in this order: basic, regular, heavy, then the
		// mbb/lbc/bundle family with 50gb or 100gb. With no match, result[0] stays null.
		if (tempStr.contains("basic")) {
			result[0] = "15gb";//basic 固定成15gb
		} else if (tempStr.contains("regular")) {
			result[0] = "36gb";//Regular 固定成36gb
		} else if (tempStr.contains("heavy")) {
			result[0] = "75gb";//heavy 固定成75gb
		} else if (tempStr.contains("mbb") && tempStr.contains("lbc")
				&& tempStr.contains("bundle")) {
			if (tempStr.contains("50gb"))
				result[0] = "50gb";
			else if (tempStr.contains("100gb"))
				result[0] = "100gb";
		}

		// "You have 2.5GB left till tomorrow" gives "2.5GB" and "tomorrow". Without all three
		// markers, any "sorry" puts "fail" in both slots, and other text puts "not".
		if (tempStr.contains("have ") && tempStr.contains(" left")
				&& tempStr.contains("till ")) {
			result[1] = xmlStr.substring(
					tempStr.indexOf("have ") + "have ".length(),
					tempStr.indexOf(" left"));
			result[2] = xmlStr.substring(
					tempStr.indexOf("till ") + "till ".length());
		} else if (tempStr.contains("sorry")){
			result[1] = "fail";
			result[2] = "fail";
		}else {
			result[1] = "not";
			result[2] = "not";
		}
		return result;
	}
	
	public static String firstLine(String xmlStr){
		String[] strs = xmlStr.split("\n");
		// Unlike firstLineOrSelf, this always returns the text before the first newline, so "a\n"
		// gives "a".
		return strs[0];
	}
	
	/**
	 * 0:bundle type
	 * 1:status
	 */
	public static String[] parseBundleStatus(String xmlStr){
		String tempStr = xmlStr.toLowerCase(Locale.ENGLISH);
		
		String[] result = new String[2];
		// Uses the same bundle-type keywords in the same order as parseBundleInfo.
		if (tempStr.contains("basic")) {
			result[0] = "15gb";//basic 固定成15gb
		} else if (tempStr.contains("regular")) {
			result[0] = "36gb";//Regular 固定成36gb
		} else if (tempStr.contains("heavy")) {
			result[0] = "75gb";//heavy 固定成75gb
		} else if (tempStr.contains("mbb") && tempStr.contains("lbc")
				&& tempStr.contains("bundle")) {
			if (tempStr.contains("50gb"))
				result[0] = "50gb";
			else if (tempStr.contains("100gb"))
				result[0] = "100gb";
		}
		
		// A reply containing "sorry" maps to "not" when it also contains "cannot", otherwise to
		// "fail"; any reply without "sorry" counts as "success".
		if (tempStr.contains("sorry")) {
			if (tempStr.contains("cannot"))
				result[1] = "not";
			else
				result[1] = "fail";
		} else {
			result[1] = "success";
		}
		return result;
	}
    /**
     * 解析DeviceInfo
     */
	public static DeviceInfo parseDeviceInfo(String xmlStr){
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.uiver = extractTag(xmlStr, "uiver");
		deviceInfo.imsi = extractTag(xmlStr, "imsi");
		deviceInfo.nvMdn = extractTag(xmlStr, "nv_mdn");
		deviceInfo.swver = extractTag(xmlStr, "swver");
		deviceInfo.hwver = extractTag(xmlStr, "hwver");
		deviceInfo.imei = extractTag(xmlStr, "imei");
		deviceInfo.macaddr = extractTag(xmlStr, "macaddr");
		deviceInfo.wanIp = extractTag(xmlStr, "wan_ip");
		return deviceInfo;
	}
	
	
	/**
	 * 解析MdnInfo
	 */
	public static DeviceInfo parseMdnInfo(String xmlStr){
		// Fills only mdn and nv_mdn of a new DeviceInfo, and the other fields keep their defaults.
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.mdn = extractTag(xmlStr, "mdn");
		deviceInfo.nvMdn = extractTag(xmlStr, "nv_mdn");
		return deviceInfo;
	}
	
}

package router;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The router's online update (FOTA), network operator, about and MDN pages. The device's software
 * version is the status map's swver; a reboot after an installed update moves it to the release.
 */
public class OtherPages implements RouterStandIn.Pages {
    final RouterStandIn router;
    /** The one newer release the update server offers, or null when there is none. */
    public String releaseVersion = "2.0.25B", releaseSize = "3145728", releaseDate = "2026-11-02T10:30:00.000Z",
            releaseNote = "Improves signal stability.\r\nFixes the Wi-Fi sleep timer.";
    /** FOTA: state 0 idle, 1 checking, 2 downloading, 3 installing, 4 waiting for reboot. */
    public int state, checkResult, dlResult, installResult, installProgress;
    public long downloaded;
    /** SIM: -1 none, 0/1 ready, 2 PIN locked, 3 PUK locked. */
    public String simState = "0", imsi = "510281234567890", imei = "861234567890123", hwver = "HW-M1",
            uiver = "WEB 1.3", macaddr = "00:1E:42:12:34:56", mdn = "881234567890";
    /** Operators "stat,\"long\",short,numeric,act"; stat 1 available, 3 forbidden. */
    public final List<String> operators = new ArrayList<String>();
    /** Data roaming 0/1, selection 0 auto / 1 manual, the operator registered on (-1 none). */
    public String roam = "0", mode = "0", register = "-1";
    public int registeredOn = 0;

    public OtherPages(RouterStandIn router) {
        this.router = router;
        operators.add("1,\"Home Net\",HOME,51028,7");
        operators.add("1,\"Roam One\",ROAM1,52501,2");
        operators.add("3,\"Barred Tel\",BARRED,52503,0");
        operators.add("1,\"Roam Two\",ROAM2,52505,7");
    }

    /** These pages of a running stand-in. */
    public static OtherPages of(RouterStandIn router) {
        for (RouterStandIn.Pages pages : router.areas) if (pages instanceof OtherPages) return (OtherPages) pages;
        return null;
    }

    /** Whether the router has no network: no SIM, or registered on none. */
    boolean noNetwork() {
        return registeredOn < 0 || simState.equals("-1");
    }

    /** The long name of the network registered on (the status pages' cspn), "" with none or no SIM. */
    String cspn() {
        return noNetwork() ? "" : operators.get(registeredOn).split("\"")[1];
    }

    /** The device works on for a moment: a running download or install moves a quarter on. */
    public synchronized void step() {
        long total = Long.parseLong(releaseSize);
        if (state == 2 && dlResult == 1) {
            downloaded = Math.min(total, downloaded + total / 4);
            if (downloaded == total) {
                state = 3;
                installResult = 1;
                installProgress = 0;
            }
        } else if (state == 3 && installResult == 1) {
            installProgress += 50;
            if (installProgress >= 100) state = 4;
        }
    }

    String note() {
        return "{\"release_version\":\"" + releaseVersion + "\",\"size\":\"" + releaseSize + "\",\"date\":\""
                + releaseDate + "\",\"release_note\":\"" + releaseNote.replace("\r\n", "\\r\\n") + "\"}";
    }

    @Override
    public synchronized String answer(String path, Map<String, String> form) {
        if (path.equals("/wxml/fota_state.xml")) {
            String shown = RouterStandIn.xml(RouterStandIn.fields("state", "" + state, "check_result", "" + checkResult,
                    "dl_result", "" + dlResult, "dl_progress", downloaded + "," + releaseSize,
                    "install_result", "" + installResult, "install_progress", "" + installProgress));
            // A check finishes by the next read; "no update" is reported once, then the device idles.
            if (state == 1 && checkResult == -1) checkResult = releaseVersion == null ? 1 : 2;
            else if (state == 1 && checkResult == 1) state = 0;
            return shown;
        }
        if (path.equals("/wxml/fota_op.xml")) {
            Map<String, String> r = RouterStandIn.fields("curr_ver", "-1", "note", "-1", "check", "-1",
                    "download_pause", "-1", "download_resume", "-1", "cancel_dl", "-1", "cancel_install", "-1");
            if (form.containsKey("curr")) r.put("curr_ver", "{\"current_version\":\"" + router.status.get("swver") + "\"}");
            if (form.containsKey("note") && releaseVersion != null && state > 0) r.put("note", note());
            if (form.containsKey("check")) {
                state = 1;
                checkResult = -1;
                r.put("check", "0");
            }
            if (form.containsKey("uncheck") && state == 1) state = 0;
            if (form.containsKey("download") && state == 1 && checkResult == 2) {
                state = 2;
                dlResult = 1;
                downloaded = 0;
            }
            if (form.containsKey("pause") && state == 2) {
                dlResult = 4;
                r.put("download_pause", "0");
            }
            if (form.containsKey("resume") && state == 2) {
                dlResult = 1;
                r.put("download_resume", "0");
            }
            if (form.containsKey("cancel_dl") && state == 2) {
                state = 0;
                r.put("cancel_dl", "0");
            }
            if (form.containsKey("cancel_install") && state == 3) {
                state = 0;
                r.put("cancel_install", "0");
            }
            if (form.containsKey("reboot") && state == 4) {
                router.status.put("swver", releaseVersion);
                releaseVersion = null;
                state = 0;
                router.reboots++;
            }
            return RouterStandIn.xml(r);
        }
        // Without a SIM, or registered on no network, these pages say so; otherwise the PIN and
        // connection pages answer them.
        if (path.equals("/mark_set_pin.w.xml") && simState.equals("-1"))
            return RouterStandIn.xml(RouterStandIn.fields("dsc", router.status.get("dsc"), "state", simState, "pin", "3", "puk", "10"));
        if (path.equals("/mark_conn.w.xml") && noNetwork())
            return RouterStandIn.xml(RouterStandIn.fields("netstatus", "0"));
        if (path.equals("/mark_search_op.w.xml"))
            return RouterStandIn.xml(RouterStandIn.fields("dsc", router.status.get("dsc"), "roam", roam, "mode", mode));
        if (path.equals("/wxml/set_op.xml")) {
            if (form.containsKey("roam")) roam = form.get("roam");
            if (form.containsKey("mode")) {
                mode = form.get("mode");
                // Automatic selection registers on the home network.
                if (mode.equals("0")) registeredOn = 0;
            }
            if (form.containsKey("plmn")) {
                register = "1";
                for (int i = 0; i < operators.size(); i++) {
                    String[] f = operators.get(i).split(",");
                    if ((f[3] + "," + f[4]).equals(form.get("plmn")) && !f[0].equals("3")) {
                        registeredOn = i;
                        register = "0";
                    }
                }
            }
            return RouterStandIn.xml(RouterStandIn.fields("roam", roam, "mode", mode, "search", form.containsKey("start") ? "0" : "-1",
                    "register", register));
        }
        if (path.equals("/wxml/op_list.xml")) {
            int page = Integer.parseInt(form.get("page"));
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml><cnt>" + operators.size() + "</cnt>");
            for (int i = page * 10; i < Math.min(operators.size(), page * 10 + 10); i++) {
                String op = operators.get(i);
                sb.append("<op>").append(i == registeredOn ? "2" + op.substring(op.indexOf(',')) : op).append("</op>");
            }
            return sb.append("</xml>").toString();
        }
        if (path.equals("/mark_about.w.xml")) {
            return RouterStandIn.xml(RouterStandIn.fields("uiver", uiver, "imsi", simState.equals("-1") ? "-" : imsi, "nv_mdn", mdn,
                    "swver", router.status.get("swver"), "hwver", hwver, "imei", imei, "macaddr", macaddr, "wan_ip", router.wanIp));
        }
        if (path.equals("/mark_mdn.w.xml"))
            return RouterStandIn.xml(RouterStandIn.fields("mdn", simState.equals("-1") ? "0" : mdn, "nv_mdn", mdn));
        return null;
    }
}

package router;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The router's WPS and WDS pages. WPS: whether it is on, and the pairing session that the app
 * starts (push button or PIN) and that ends when a device joins or on stop. WDS: on/off and its
 * mode, the bridge list (at most 8, five to a page) and the networks a Wi-Fi survey finds.
 */
public class WpsWdsPages implements RouterStandIn.Pages {
    final RouterStandIn router;
    /** WPS on ("1") or off ("0"). */
    public String wpsState = "1";
    /** The session's <end>: "0" while it runs, "1" a device joined, "2" stopped; "" none yet. */
    public volatile String wpsEnd = "";
    /** The PIN of the running session, null for a push-button session. */
    public volatile String wpsPin;
    /** WDS on ("1") or off ("0") and its mode (0 off, 3 when on). */
    public String wdsState = "0", wdsMode = "0";
    /** The bridges: {mac, rate, comment}. */
    public final List<String[]> bridges = new ArrayList<String[]>();
    /** The networks around: {ssid, mac, ch, sig}. */
    public final List<String[]> networks = new ArrayList<String[]>();
    /** How many times Wi-Fi restarted. */
    public int wifiRestarts;

    static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>";

    /** This area of a stand-in. */
    public static WpsWdsPages of(RouterStandIn router) {
        for (RouterStandIn.Pages p : router.areas) if (p instanceof WpsWdsPages) return (WpsWdsPages) p;
        return null;
    }

    public WpsWdsPages(RouterStandIn router) {
        this.router = router;
        networks.add(new String[]{"Cafe", "00:11:22:33:44:55", "6", "60"});
        networks.add(new String[]{"Office", "66:77:88:99:AA:BB", "11", "72"});
    }

    /** The device side: a device joins the running session, with a PIN for a PIN session. */
    public boolean join(String pin) {
        synchronized (router) {
            if (!"0".equals(wpsEnd) || (wpsPin != null && !wpsPin.equals(pin))) return false;
            wpsEnd = "1";
            return true;
        }
    }

    public String answer(String path, Map<String, String> form) {
        if (path.equals("/mark_wps.w.xml")) return HEAD + "<wps><state>" + wpsState + "</state><enc_type>"
                + router.wifi.get("enc") + "," + router.wifi.get("wpa") + "</enc_type><brd>" + router.wifi.get("brd") + "</brd></wps></xml>";
        if (path.equals("/wxml/wps.xml")) {
            if (form.containsKey("enable")) {
                wpsState = form.get("enable");
                return RouterStandIn.xml(RouterStandIn.one("state", "1"));
            }
            if ("1".equals(form.get("start"))) {
                boolean on = "1".equals(wpsState);
                if (on) {
                    wpsPin = null;
                    wpsEnd = "0";
                }
                return RouterStandIn.xml(RouterStandIn.one("start", on ? "1" : "0"));
            }
            if ("1".equals(form.get("stop"))) {
                if ("0".equals(wpsEnd)) wpsEnd = "2";
                return RouterStandIn.xml(RouterStandIn.one("stop", "1"));
            }
            boolean on = "1".equals(wpsState) && form.containsKey("pin");
            if (on) {
                wpsPin = form.get("pin");
                wpsEnd = "0";
            }
            return RouterStandIn.xml(RouterStandIn.one("start_pin", on ? "1" : "0"));
        }
        if (path.equals("/wps_end.w.xml")) return RouterStandIn.xml(RouterStandIn.one("end", wpsEnd));
        if (path.equals("/wxml/wds.xml")) {
            int page = Integer.parseInt(form.get("page"));
            StringBuilder sb = new StringBuilder(HEAD + "<wifi>")
                    .append(router.wifi.get("sw")).append("</wifi><mode>").append(wdsMode).append("</mode><state>")
                    .append(wdsState).append("</state><cnt>").append(bridges.size()).append("</cnt>");
            for (int i = page * 5; i < page * 5 + 5; i++) {
                String[] b = i < bridges.size() ? bridges.get(i) : new String[]{"-", "-", "-"};
                sb.append("<wds><mac>").append(b[0]).append("</mac><rate>").append(b[1]).append("</rate><comment>")
                        .append(b[2].replace("&", "&amp;").replace("<", "&lt;")).append("</comment></wds>");
            }
            return sb.append("</xml>").toString();
        }
        if (path.equals("/wxml/wds_add.xml")) {
            String reply;
            if (form.containsKey("mac")) {
                String mac = form.get("mac").toUpperCase().replaceAll("(..)(?!$)", "$1:");
                boolean ok = form.get("mac").matches("[0-9A-Fa-f]{12}") && bridges.size() < 8;
                for (String[] b : bridges) ok &= !b[0].equals(mac);
                if (ok) bridges.add(new String[]{mac, form.get("rate"), form.get("comment")});
                reply = RouterStandIn.xml(RouterStandIn.one("add", ok ? "1" : "0"));
            } else if (form.containsKey("enable")) {
                wdsState = form.get("enable");
                wdsMode = form.get("mode");
                if (form.containsKey("sw")) router.wifi.put("sw", form.get("sw"));
                reply = RouterStandIn.xml(RouterStandIn.one("enable", "1"));
            } else {
                reply = RouterStandIn.xml(RouterStandIn.one("restart", "1"));
            }
            if ("1".equals(form.get("restart"))) wifiRestarts++;
            return reply;
        }
        if (path.equals("/wxml/wds_del.xml")) {
            int page = Integer.parseInt(form.get("page")), before = bridges.size();
            for (int k = 5; k >= 1; k--)
                if (form.containsKey("no" + k) && page * 5 + k - 1 < bridges.size()) bridges.remove(page * 5 + k - 1);
            return RouterStandIn.xml(RouterStandIn.one("del", bridges.size() < before ? "1" : "0"));
        }
        if (path.equals("/wxml/wifi_survey.xml")) {
            int page = Integer.parseInt(form.get("page"));
            StringBuilder sb = new StringBuilder(HEAD + "<cnt>")
                    .append(networks.size()).append("</cnt>");
            for (int i = page * 5; i < page * 5 + 5; i++) {
                String[] n = i < networks.size() ? networks.get(i) : new String[]{"-", "-", "-", "-"};
                sb.append("<ap><ssid>").append(n[0].replace("&", "&amp;").replace("<", "&lt;")).append("</ssid><mac>")
                        .append(n[1]).append("</mac><ch>").append(n[2]).append("</ch><sig>").append(n[3]).append("</sig></ap>");
            }
            return sb.append("</xml>").toString();
        }
        return null;
    }
}

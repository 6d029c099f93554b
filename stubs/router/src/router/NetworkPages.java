package router;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * The router's network area: network and APN settings (mark_set_net / set_net), the MAC filter
 * (mark_set_mac / set_mac), the home and user status pages (mark_home, mts_home, mark_stat) and
 * the mobile connection pages (mark_conn, mark_m_status, clear_ts). The connection state is the
 * stand-in's status "netstatus" (0 connected, 1 disconnected, 2 connecting, 3 tearing down); the
 * client list is the stand-in's clients.
 */
public class NetworkPages implements RouterStandIn.Pages {
    final RouterStandIn router;

    /** Connect mode (0 auto, 1 manual), net mode (0 auto, 1 4G, 2 3G, 3 2G), ip_mode, active profile. */
    public String dialMode = "0", netMode = "0", ipMode = "2", apnActive = "0";
    /** The three APN profiles: name, user, pwd, apn, number; "" is unset. */
    public final String[][] apns = {{"Internet", "", "", "internet", "*99#"}, {"", "", "", "", ""}, {"", "", "", "", ""}};
    /** DNS mode (0 auto, 1 manual) and addresses; UPnP, ping and admin from WAN (0 off, 1 on). */
    public String dnsMode = "0", dns1 = "", dns2 = "", upnp = "0", ping = "0", wanAccess = "0";
    /** MAC filter mode (0 off, 1 blacklist, 2 whitelist) and its ten slots, "-" empty. */
    public String macMode = "0";
    public final String[] macs = new String[10];
    /** Traffic of this connection and of all time, in bytes, and connected seconds. */
    public long tx, rx, time, totalTx, totalRx, totalTime;
    /** The unread messages that the last mts_home read told of. */
    int smsSeen;

    public NetworkPages(RouterStandIn router) {
        this.router = router;
        Arrays.fill(macs, "-");
    }

    /** The network pages of this stand-in. */
    public static NetworkPages of(RouterStandIn router) {
        for (RouterStandIn.Pages pages : router.areas) if (pages instanceof NetworkPages) return (NetworkPages) pages;
        return null;
    }

    @Override
    public String answer(String path, Map<String, String> form) {
        if (path.equals("/mark_set_net.w.xml")) {
            StringBuilder sb = new StringBuilder(tags("dial_mode", dialMode, "mode", netMode, "ip_mode", ipMode, "apn_active", apnActive));
            for (String[] p : apns)
                sb.append("<apn>").append(tags("apn_name", dash(p[0]), "pwd", dash(p[2]), "user", dash(p[1]),
                        "apn_apn", dash(p[3]), "number", dash(p[4]))).append("</apn>");
            sb.append(tags("dns_mode", dnsMode, "dns1", dash(dns1), "dns2", dash(dns2), "upnp", upnp, "ping", ping, "wan_access", wanAccess));
            return page(sb.toString());
        }
        if (path.equals("/wxml/set_net.xml")) {
            dialMode = form.get("dial_mode");
            netMode = form.get("net_mode");
            apnActive = form.get("apn_index");
            int i = Integer.parseInt(apnActive);
            // Profile 0 is the operator's and stays as it is; the app encodes the profile fields once more.
            if (i > 0) apns[i] = new String[]{decode(form.get("apn_name")), decode(form.get("user")),
                    decode(form.get("pwd")), decode(form.get("apn")), form.get("number")};
            upnp = form.get("upnp");
            ping = form.get("ping");
            wanAccess = form.get("wan_access");
            dnsMode = form.get("dns_mode");
            dns1 = form.get("pri_dns");
            dns2 = form.get("sec_dns");
            ipMode = form.get("ip_mode");
            return page(tags("apn", "1", "dial_mode", "1", "net_mode", "1"));
        }
        if (path.equals("/mark_set_mac.w.xml")) {
            StringBuilder sb = new StringBuilder(tags("user_cnt", String.valueOf(router.clients.size()), "mode", macMode));
            sb.append(users());
            for (String mac : macs) sb.append(tags("mac_addr", mac));
            return page(sb.toString());
        }
        if (path.equals("/wxml/set_mac.xml")) {
            macMode = form.get("mode");
            for (int i = 0; i < macs.length; i++) {
                String mac = form.get("mac" + i);
                macs[i] = mac == null || mac.isEmpty() ? "-" : mac;
            }
            return page(tags("mode", "1"));
        }
        // networkmode 3: the WAN is the mobile network (0-2 static IP, DHCP, PPPoE); the Network
        // page's mode is modem_mode, which the Status page shows under it.
        if (path.equals("/mark_home.w.xml")) return page(tags("networkmode", "3", "modem_mode", netMode,
                "op_mode", router.status.get("op_mode"), "netstatus", lteStatus(), "wifistatus", router.status().get("wifi"),
                "user_cnt", String.valueOf(router.clients.size())) + users());
        if (path.equals("/mark_stat.w.xml"))
            return page(tags("user_cnt", String.valueOf(router.clients.size())) + users());
        if (path.equals("/mark_conn.w.xml")) {
            if ("0".equals(router.status.get("netstatus"))) {
                tx += 1536; rx += 8192; time++; totalTx += 1536; totalRx += 8192; totalTime++;
            }
            return page(tags("dial_mode", dialMode, "netstatus", lteStatus(), "tx", size(tx), "rx", size(rx),
                    "active_time", clock(time), "all", size(tx + rx), "t_tx", size(totalTx), "t_rx", size(totalRx),
                    "t_all", size(totalTx + totalRx), "t_active_time", clock(totalTime)));
        }
        if (path.equals("/mark_m_status.w.xml")) {
            String shown = page(tags("cspn", router.status().get("cspn"), "net_type", router.status.get("op_mode"),
                    "sig", router.status.get("onex"), "user_cnt", String.valueOf(router.clients.size())));
            router.settle();
            return shown;
        }
        if (path.equals("/mts_home.xml")) {
            int unread = SmsPages.unread(SmsPages.of(router).inbox);
            // sms_sig 3 tells of messages that arrived since the last read; mode 0 no service, 1 1X, 2 3G.
            String shown = page(tags("timeout", router.timeout, "sms_sig", unread > smsSeen ? "3" : "0",
                    "sms_num", String.valueOf(unread), "active", router.status.get("netstatus").equals("0") ? "1" : "0",
                    "login", router.status.get("login"), "onex", router.status.get("onex"), "evdo", router.status.get("onex"),
                    "dial_mode", dialMode, "mode", OtherPages.of(router).noNetwork() ? "0" : netMode.equals("3") ? "1" : "2",
                    "sd", router.status.get("sd_st"), "st", router.sdMode, "netstatus", router.status.get("netstatus"),
                    "tx", size(tx), "rx", size(rx), "active_time", clock(time), "user_cnt", String.valueOf(router.clients.size()),
                    "rev", size(tx / Math.max(time, 1)) + "/s", "fwd", size(rx / Math.max(time, 1)) + "/s"));
            smsSeen = unread;
            return shown;
        }
        if (path.equals("/wxml/clear_ts.xml")) {
            tx = rx = time = totalTx = totalRx = totalTime = 0;
            return page(tags("clear", "1"));
        }
        return null;
    }

    /** The connection state in the LTE codes of mark_home and mark_conn: 9 connected,
     * 8 disconnected, 7 connecting, 6 busy (tearing down). */
    String lteStatus() {
        return String.valueOf(new int[]{9, 8, 7, 6}[Integer.parseInt(router.status.get("netstatus"))]);
    }

    /** The client list, one <user>name,ip,mac</user> per client. */
    String users() {
        StringBuilder sb = new StringBuilder();
        for (String client : router.clients) sb.append(tags("user", client));
        return sb.toString();
    }

    static String size(long bytes) {
        if (bytes < 1024) return bytes + " Bytes";
        if (bytes < 1024 * 1024) return String.format(Locale.ENGLISH, "%.2f KB", bytes / 1024.0);
        return String.format(Locale.ENGLISH, "%.2f MB", bytes / 1048576.0);
    }

    static String clock(long s) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    static String dash(String value) {
        return value == null || value.isEmpty() ? "-" : value;
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String tags(String... tagsAndValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tagsAndValues.length; i += 2)
            sb.append('<').append(tagsAndValues[i]).append('>')
                    .append(tagsAndValues[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(tagsAndValues[i]).append('>');
        return sb.toString();
    }

    static String page(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>" + body + "</xml>";
    }
}

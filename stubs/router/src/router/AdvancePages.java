package router;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The router's advanced settings pages: DHCP, SIM PIN, IP / URL / port filters, port forwarding
 * and DDNS. Each mark_*.w.xml page answers from the fields below; each wxml/set_*.xml post changes
 * them. A post that sends a key twice (the real value, then a blank) is read by its first value.
 */
public class AdvancePages implements RouterStandIn.Pages {
    final RouterStandIn router;
    /** DHCP: server address, on/off, range and lease (seconds). */
    public final Map<String, String> dhcp = RouterStandIn.fields("ip", "192.168.1.1", "submask", "255.255.255.0",
            "enable", "1", "start", "192.168.1.100", "end", "192.168.1.200", "time", "86400");
    /** SIM PIN: the PIN, the PUK, whether the PIN lock is on, whether it has been entered, tries left. */
    public String simPin = "1234", simPuk = "12345678";
    public boolean pinLock = false, pinVerified = true;
    public int pinTries = 3, pukTries = 10;
    /** IP and URL filters: on/off and ten slots each ("-" for an empty one); the device's address. */
    public String ipEnable = "0", urlEnable = "0", portEnable = "0", deviceIp = "192.168.1.1";
    public final List<String> ips = slots(10), urls = slots(10);
    /** Port filter: ten rows "from,to", "from" or "-". */
    public final List<String> ports = slots(10);
    /** Port forwarding (over the stand-in's clients): on/off, five rules {name, mac, wan, local}. */
    public String pfEnable = "0", devMac = "AA-BB-CC-DD-EE-FF";
    public final List<String[]> rules = new ArrayList<String[]>();
    /** DDNS: enable, server, domain, user, password, state (0/1/3/4) and the address it holds. */
    public final Map<String, String> ddns = RouterStandIn.fields("ddns_enable", "0", "server", "no-ip.com",
            "domain", "-", "ddns_user", "-", "ddns_pwd", "-", "ddns_state", "0", "ddns_ip_addr", "-");

    public AdvancePages(RouterStandIn router) {
        this.router = router;
        for (int i = 0; i < 5; i++) rules.add(new String[]{"-", "-", "-", "-"});
    }

    /** The advanced pages that this stand-in serves. */
    public static AdvancePages of(RouterStandIn router) {
        for (RouterStandIn.Pages p : router.areas) if (p instanceof AdvancePages) return (AdvancePages) p;
        return null;
    }

    static List<String> slots(int n) {
        return new ArrayList<String>(java.util.Collections.nCopies(n, "-"));
    }

    static String tags(String tag, List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) sb.append(tag(tag, v));
        return sb.toString();
    }

    static String tag(String tag, String value) {
        return "<" + tag + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
    }

    static String page(String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>" + inner + "</xml>";
    }

    /** The value posted under key, "-" for a blank one. */
    static String slot(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null || v.isEmpty() ? "-" : v;
    }

    String dsc() {
        return tag("dsc", router.status.get("dsc"));
    }

    @Override
    public String answer(String path, Map<String, String> form) {
        if (path.equals("/mark_set_dhcp.w.xml")) return RouterStandIn.xml(dhcp);
        if (path.equals("/wxml/set_dhcp.xml")) {
            dhcp.put("ip", form.get("srv_ip"));
            dhcp.put("submask", form.get("submask"));
            for (String k : new String[]{"enable", "start", "end", "time"}) dhcp.put(k, form.get(k));
            return RouterStandIn.xml(RouterStandIn.fields("srv_ip", "1", "submask", "1", "enable", "1"));
        }
        if (path.equals("/mark_set_pin.w.xml"))
            return page(dsc() + tag("state", pinState()) + tag("pin", "" + pinTries) + tag("puk", "" + pukTries));
        if (path.equals("/wxml/set_pin.xml")) return page(tag("ret", "1") + tag("result", pinAction(form) ? "0" : "1"));
        if (path.equals("/mark_set_ip.w.xml"))
            return page(dsc() + tag("enable", ipEnable) + tag("device_ip", deviceIp) + "<ip_filter>" + tags("ip", ips) + "</ip_filter>");
        if (path.equals("/wxml/set_ip.xml")) {
            ipEnable = form.get("enable");
            for (int i = 0; i < 10; i++) ips.set(i, slot(form, "ip" + i));
            return page(tag("enable", "1"));
        }
        if (path.equals("/mark_set_url.w.xml"))
            return page(dsc() + tag("enable", urlEnable) + "<url_filter>" + tags("url", urls) + "</url_filter>");
        if (path.equals("/wxml/set_url.xml")) {
            urlEnable = form.get("enable");
            for (int i = 0; i < 10; i++) urls.set(i, slot(form, "url" + i));
            return page(tag("enable", "1"));
        }
        if (path.equals("/mark_set_port.w.xml"))
            return page(dsc() + tag("enable", portEnable) + "<port_filter>" + tags("port", ports) + "</port_filter>");
        if (path.equals("/wxml/set_port.xml")) {
            portEnable = form.get("mode");
            for (int i = 0; i < 10; i++) {
                String from = slot(form, "from" + i), to = slot(form, "to" + i);
                ports.set(i, from.equals("-") ? "-" : to.equals("-") ? from : from + "," + to);
            }
            return page(tag("enable", "1"));
        }
        if (path.equals("/mark_set_pf.w.xml")) {
            StringBuilder sb = new StringBuilder(dsc() + tag("user_cnt", "" + router.clients.size()) + "<user_list>"
                    + tags("user", router.clients) + "</user_list>" + tag("pf_enable", pfEnable));
            for (String[] r : rules)
                sb.append("<pf_list>").append(tag("cfg_name", r[0])).append(tag("mac_addr", r[1]))
                        .append(tag("um", r[2])).append(tag("rm", r[3])).append("</pf_list>");
            return page(sb + tag("dev_mac", devMac) + tag("wan_ip", router.wanIp));
        }
        if (path.equals("/wxml/set_pf.xml")) {
            pfEnable = form.get("enable");
            for (int i = 0; i < 5; i++) {
                String name = slot(form, "name" + i);
                rules.set(i, name.equals("-") ? new String[]{"-", "-", "-", "-"}
                        : new String[]{name, form.get("mac" + i), form.get("um" + i), form.get("rm" + i)});
            }
            return page(tag("enable", "1"));
        }
        if (path.equals("/mark_set_ddns.w.xml")) return page(dsc() + RouterStandIn.xml(ddns).replaceAll("<\\?xml.*?\\?><xml>|</xml>", ""));
        if (path.equals("/wxml/set_ddns.xml")) {
            ddns.put("ddns_enable", form.get("enable"));
            ddns.put("server", form.get("server"));
            ddns.put("domain", slot(form, "domain"));
            ddns.put("ddns_user", slot(form, "username"));
            ddns.put("ddns_pwd", slot(form, "password"));
            // An enabled service starts at "idle" until the provider answers; a disabled one stops.
            ddns.put("ddns_state", "1".equals(form.get("enable")) ? "1" : "0");
            return page(tag("enable", "1") + tag("set0", "1") + tag("set1", "1") + tag("set2", "1") + tag("set3", "1") + tag("commit", "1"));
        }
        return null;
    }

    /** 0 lock off, 1 lock on and entered, 2 PIN to enter, 3 locked to the PUK. */
    String pinState() {
        return pinTries == 0 ? "3" : !pinLock ? "0" : pinVerified ? "1" : "2";
    }

    /** Runs action 0 enable, 1 disable, 2 change, 3 verify, 4 unlock with the PUK; wrong codes use up tries. */
    boolean pinAction(Map<String, String> form) {
        String action = form.get("action"), arg1 = form.get("arg1"), arg2 = form.get("arg2");
        if (action.equals("4")) {
            if (pinTries != 0 || pukTries == 0) return false;
            if (!arg1.equals(simPuk)) {
                pukTries--;
                return false;
            }
            simPin = arg2;
            pinTries = 3;
            pukTries = 10;
            pinVerified = true;
            return true;
        }
        if (pinTries == 0) return false;
        if (!arg1.equals(simPin)) {
            pinTries--;
            return false;
        }
        pinTries = 3;
        if (action.equals("0")) pinLock = true;
        else if (action.equals("1")) pinLock = false;
        else if (action.equals("2")) simPin = arg2;
        pinVerified = true;
        return true;
    }
}

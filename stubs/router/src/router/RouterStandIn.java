package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Stand-in for the mobile Wi-Fi router, which is a device: a small HTTP server that keeps the
 * router's state in memory. GET pages (mark_*.w.xml) answer from that state; POSTs to wxml/*.xml
 * change it. Reached by the app as http://router.example/ (the test JVM's hosts file maps that name
 * to 127.0.0.1) on port 80.
 */
public class RouterStandIn implements HttpHandler {

    /** The status fields of mark_title.w.xml, in the router's order. */
    public final Map<String, String> status = new LinkedHashMap<String, String>();
    /** The admin account and the storage (SD card) account (their defaults in defaults()). */
    public String user, password, sdUser, sdPassword;
    /** Whether the storage account has logged in (wxml/rlogin.xml): the disk pages answer only then. */
    public boolean sdLogin;
    /** Wi-Fi: ssid, enc (security 0-4), wpa (cipher 1-3), key, ch, brd, sw, mode, max, band. */
    public final Map<String, String> wifi = new LinkedHashMap<String, String>();
    /** Admin session timeout (minutes) and power-save time, storage sharing mode. */
    public String timeout, save, sdMode;
    /** The address the mobile network gave the router, which the pages show as its WAN address. */
    public String wanIp = "10.0.0.2";
    /** How many times the app asked for a reboot, a reset, a factory restore. */
    public int reboots, resets, restores;
    /** The Wi-Fi clients, each "name,ip,mac" as every page lists them in <user> tags. */
    public final List<String> clients = new ArrayList<String>();
    String rand = "";
    /** The pages that answer without a login. */
    static final Pattern PUBLIC = Pattern.compile(
            "/(mark_title\\.w|simplifed_mark_m_status\\.w|mts_home|mark_lang\\.w|wxml/post_login|wxml/rlogin|wxml/login_exit|wxml/conn)\\.xml");
    /** The disk pages, which the storage login opens instead of the admin session. */
    static final Pattern DISK = Pattern.compile("/(wxml/)?sd_(show_curr|new|upload_state)\\.xml");
    final Random random = new Random();
    HttpServer server;

    /** The pages of one area of the router, kept in their own class. */
    interface Pages {
        /** The answer to a request for this area's path, or null for another area's path or for an
         * entry that isn't there (answered 404). */
        String answer(String path, Map<String, String> form);
    }

    /** The areas beyond the status, login and basic settings pages. */
    final List<Pages> areas = new ArrayList<Pages>();

    /** An area whose paths take or give raw bytes (files); take answers ex itself, or returns false. */
    interface RawPages {
        boolean take(HttpExchange ex, String path) throws IOException;
    }

    public RouterStandIn() {
        // wifi, cspn, sms_ind and sms_cnt tell of other state: status() fills them in at each read.
        status.put("login", "0");
        status.put("dsc", "0");
        status.put("onex", "4");
        status.put("wifi", "1");
        status.put("batt", "768");
        status.put("batt_p", "80");
        status.put("cspn", "");
        status.put("pin", "0");
        status.put("usb", "0");
        status.put("netstatus", "0");
        status.put("op_mode", "LTE");
        status.put("roam", "0");
        status.put("sd_st", "1");
        status.put("rate", "0");
        status.put("fota", "0");
        status.put("sms_ind", "0,0");
        status.put("sms_cnt", "0,0,0");
        status.put("swver", "2.0.21B");
        status.put("cup", "0");
        clients.add("phone,192.168.0.100,AA-BB-CC-00-11-22");
        clients.add("laptop,192.168.0.101,AA-BB-CC-00-11-33");
        defaults();
        areas.add(new OtherPages(this));
        areas.add(new AdvancePages(this));
        areas.add(new NetworkPages(this));
        areas.add(new WpsWdsPages(this));
        areas.add(new SmsPages(this));
        areas.add(new DiskPages(this));
        areas.add(new UssdPages(this));
    }

    /** The factory settings: Wi-Fi, the accounts, the timeouts and the settings areas with their lists. */
    void defaults() {
        user = password = "admin";
        sdUser = "guest";
        sdPassword = "guest1";
        timeout = "5";
        save = "10";
        sdMode = "1";
        wifi.put("ssid", "Router-1234");
        wifi.put("enc", "4");
        wifi.put("wpa", "3");
        wifi.put("key", "12345678");
        wifi.put("ch", "0");
        wifi.put("brd", "1");
        wifi.put("sw", "1");
        wifi.put("mode", "1");
        wifi.put("max", "10");
        wifi.put("band", "0");
        areas.replaceAll(p -> p instanceof AdvancePages ? new AdvancePages(this) : p instanceof NetworkPages
                ? new NetworkPages(this) : p instanceof WpsWdsPages ? new WpsWdsPages(this) : p);
    }

    public RouterStandIn start(int port) throws IOException {
        // Listens where the app's router name points (the hosts file maps it to this machine).
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("router.example"), port), 0);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // Some callers build "//wxml/..." paths: doubled slashes count as one.
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        for (Pages p : areas) if (p instanceof RawPages && ((RawPages) p).take(ex, path)) return;
        Map<String, String> form = parseForm(ex.getRequestBody());
        String body = answer(path, form);
        byte[] out = body == null ? "not found".getBytes("UTF-8") : body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** What the router answers, instead of a page, to a client that is not logged in. */
    public static final String LOGIN_PAGE = "<html><script>window.open(\"login.htm\",\"_self\")</script></html>";

    synchronized String answer(String path, Map<String, String> form) {
        boolean disk = DISK.matcher(path).matches();
        if (disk && !sdLogin) return DiskPages.NEED_LOGIN;
        if (!disk && !PUBLIC.matcher(path).matches() && "0".equals(status.get("login"))) return LOGIN_PAGE;
        if (path.equals("/mark_title.w.xml") || path.equals("/simplifed_mark_m_status.w.xml")) {
            String shown = xml(status());
            settle();
            return shown;
        }
        if (path.equals("/mark_lang.w.xml")) {
            rand = String.valueOf(10000000 + random.nextInt(90000000));
            return xml(one("rand", rand));
        }
        if (path.equals("/wxml/post_login.xml")) {
            boolean ok = rand.equals(form.get("rand")) && user.equals(form.get("Name"))
                    && loginPassword(rand, password).equals(form.get("password"));
            rand = "";
            if (ok) status.put("login", "1");
            return xml(one("login_check", ok ? "3" : "0"));
        }
        if (path.equals("/wxml/rlogin.xml")) {
            boolean ok = sdUser.equals(form.get("Name")) && encode(sdPassword).equals(form.get("password"));
            if (ok) sdLogin = true;
            return xml(one("check", ok ? "3" : "0"));
        }
        if (path.equals("/wxml/login_exit.xml")) {
            status.put("login", "0");
            return xml(one("logout", "1"));
        }
        if (path.equals("/mark_set_basic.w.xml")) return xml(fields("ssid", wifi.get("ssid"),
                "sec_mode", wifi.get("enc") + "," + wifi.get("wpa"), "wifikey", wifi.get("key"), "loginpwd", password));
        if (path.equals("/mark_set_wifi.w.xml")) return xml(fields("ssid", wifi.get("ssid"), "ch", wifi.get("ch"),
                "brd", wifi.get("brd"), "key", wifi.get("key"), "enc_type", wifi.get("enc") + "," + wifi.get("wpa"),
                "ind", wifi.get("sw"), "mode", wifi.get("mode"), "max", wifi.get("max"), "use40M", wifi.get("band")));
        if (path.equals("/wxml/setting_basic.xml")) {
            wifi.put("ssid", form.get("ssid"));
            wifi.put("enc", form.get("enc_type"));
            wifi.put("wpa", form.get("wpa"));
            wifi.put("key", form.get("key"));
            password = form.get("password");
            return xml(fields("ssid", "1", "sec_mode", "1", "key", "1", "login_pwd", "1"));
        }
        if (path.equals("/wxml/setting_wifi.xml")) {
            for (String k : new String[]{"ssid", "ch", "key", "brd", "sw", "mode", "max", "wpa"})
                if (form.containsKey(k)) wifi.put(k, form.get(k));
            wifi.put("enc", form.get("enc_type"));
            if (form.containsKey("band")) wifi.put("band", form.get("band"));
            return xml(fields("ssid", "1", "ch", "1", "enc_type", "1", "key", "1", "brd", "1", "sw", "1", "mode", "1", "max", "1"));
        }
        if (path.equals("/mark_set_sys.w.xml")) return xml(fields("login_username", user, "login_pwd", password,
                "login_timeout", timeout, "dsc", status.get("dsc"), "save", save));
        if (path.equals("/wxml/set_sys.xml")) {
            String newUser = form.containsKey("username") ? form.get("username") : form.get("user");
            String newPwd = form.containsKey("password") ? form.get("password") : form.get("pwd");
            boolean changed = !newUser.equals(user) || !newPwd.equals(password);
            user = newUser;
            password = newPwd;
            timeout = form.get("timeout");
            save = form.get("save");
            // A changed account ends the session.
            if (changed) status.put("login", "0");
            return xml(fields("user", "1", "pwd", "1"));
        }
        if (path.equals("/wxml/set_restore.xml")) {
            if ("1".equals(form.get("reset"))) resets++;
            if ("1".equals(form.get("restore"))) {
                restores++;
                // Back to the factory settings; both sessions end.
                defaults();
                status.put("login", "0");
                sdLogin = false;
            }
            return xml(fields(form.containsKey("reset") ? "reset" : "restore", "1"));
        }
        if (path.equals("/mark_set_sd.w.xml")) return xml(fields("rlogin_username", sdUser, "rlogin_pwd", sdPassword,
                "wan_ip", wanIp, "usb_st", status.get("usb"), "sd_st", status.get("sd_st"), "sd_mode", sdMode));
        if (path.equals("/wxml/set_sd.xml")) {
            if (form.containsKey("r_user")) {
                sdUser = form.get("r_user");
                sdPassword = form.get("r_pwd");
            }
            if (form.containsKey("mode")) sdMode = form.get("mode");
            if ("1".equals(form.get("reboot"))) reboots++;
            return xml(fields("ruser", "1", "rpwd", "1", "mode", "1"));
        }
        if (path.equals("/wxml/set_reboot.xml")) {
            reboots++;
            return xml(one("reboot", "1"));
        }
        for (Pages pages : areas) {
            String answer = pages.answer(path, form);
            if (answer != null) return answer;
        }
        if (path.equals("/wxml/conn.xml")) {
            // conn 0 dials, conn 1 hangs up.
            status.put("netstatus", "0".equals(form.get("conn")) ? "2" : "3");
            return xml(one("conn", status.get("netstatus")));
        }
        return null;
    }

    /** A dial or hang-up in progress completes by the next status read, as the device's would. */
    void settle() {
        if (status.get("netstatus").equals("2")) status.put("netstatus", "0");
        else if (status.get("netstatus").equals("3")) status.put("netstatus", "1");
    }

    /** The status fields, with those that follow other state read from it: the Wi-Fi switch, the
     * network registered on and the SMS boxes. */
    Map<String, String> status() {
        status.put("wifi", wifi.get("sw"));
        status.put("cspn", OtherPages.of(this).cspn());
        SmsPages.of(this).count(status);
        return status;
    }

    /** The password field the router expects at login: its firmware (21 or later) mixes the
     * password into rand after three characters, older ones append it; both URL-encoded. */
    String loginPassword(String rand, String password) {
        String v = status.get("swver");
        int build = Integer.parseInt(v.substring(v.lastIndexOf('.') + 1).replace("B", ""));
        return encode(build >= 21 ? rand.substring(0, 3) + password + rand.substring(3) : rand + password);
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> fields(String... tagsAndValues) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < tagsAndValues.length; i += 2) m.put(tagsAndValues[i], tagsAndValues[i + 1]);
        return m;
    }

    static Map<String, String> one(String tag, String value) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put(tag, value);
        return m;
    }

    static String xml(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>");
        for (Map.Entry<String, String> e : fields.entrySet())
            sb.append('<').append(e.getKey()).append('>')
                    .append(e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(e.getKey()).append('>');
        return sb.append("</xml>").toString();
    }

    static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            // A key sent twice (the real value, then a blank) keeps its first value.
            if (eq > 0) form.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** Runs the stand-in on its own: java router.RouterStandIn [port]. */
    public static void main(String[] args) throws IOException {
        new RouterStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }
}

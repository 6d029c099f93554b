package router;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * USSD: the router passes USSD codes to the mobile network and shows its replies; no machine here
 * has that network, so this also plays it, from its own state (an account with a balance, bundles
 * with what is left of them, an MBB and a contact number, scratch cards). wxml/ussd_send.xml
 * starts a session with a code, wxml/ussd_answer.xml answers an open menu, wxml/ussd_cancel.xml
 * ends it; ussd_res.w.xml gives "-" until the network's reply arrives (on the second poll after the
 * request), then "D,text" once (D 1: the network waits for an answer, 0: the session is over).
 */
public class UssdPages implements RouterStandIn.Pages {

    /** A data bundle the network sells under *117*<key>#. */
    public static class Bundle {
        public final String name;
        public final double price;
        public final int sizeMb;
        public int leftMb;
        public String till = "";
        public boolean active, renew;

        Bundle(String name, double price, int sizeMb) {
            this.name = name;
            this.price = price;
            this.sizeMb = sizeMb;
        }
    }

    final RouterStandIn router;
    /** The account: balance in Rs., the device's number and its contact number. */
    public double balance = 1500;
    public String mbbNumber = "03001234567", contactNumber = "03007654321";
    /** The bundles by the number in their codes (status *117*N*2#, cancel *117*N*4#). */
    public final Map<String, Bundle> bundles = new LinkedHashMap<String, Bundle>();
    /** Unused scratch cards (14 digits) and their value. */
    public final Map<String, Double> cards = new LinkedHashMap<String, Double>();
    /** What reached the network: codes, answers, and "cancel" for each cancel. */
    public final List<String> received = new ArrayList<String>();
    /** A network that never answers. */
    public boolean silent;
    /** The open menu waiting for an answer (main, back, contact, renewal, recharge) or null. */
    String menu;
    List<String> renewalKeys = new ArrayList<String>();
    String reply;
    int wait;

    public UssdPages(RouterStandIn router) {
        this.router = router;
        bundles.put("71", new Bundle("Monthly Internet - Basic (15GB)", 888, 15360));
        bundles.put("73", new Bundle("Monthly Internet - Regular (36GB)", 1333.34, 36864));
        bundles.put("62", new Bundle("Monthly Internet - Regular B (36GB)", 1333.34, 36864));
        bundles.put("74", new Bundle("Monthly Internet - Heavy (75GB)", 1777.78, 76800));
        bundles.put("81", new Bundle("50GB Monthly MBB LBC Bundle", 2222.23, 51200));
        bundles.put("36", new Bundle("100GB Monthly MBB LBC Bundle", 1777.78, 102400));
        bundles.put("15", new Bundle("50GB 3 Months MBB Bundle", 4888, 51200));
        bundles.put("16", new Bundle("100GB 6 Months MBB Bundle", 10666, 102400));
    }

    @Override
    public String answer(String path, Map<String, String> form) {
        if (path.equals("/mark_set_action.w.xml")) return RouterStandIn.xml(RouterStandIn.one("login", router.status.get("login")));
        if (path.equals("/ussd_res.w.xml")) {
            String res = "-";
            if (reply != null && wait-- <= 0) {
                res = reply;
                reply = null;
            }
            return RouterStandIn.xml(RouterStandIn.one("res", res));
        }
        if (path.equals("/wxml/ussd_send.xml") || path.equals("/wxml/ussd_answer.xml")) {
            String text = form.get("send");
            received.add(text);
            if (path.endsWith("send.xml")) menu = null;
            String answer = menu == null ? dial(text) : answerMenu(text.trim());
            if (!silent) {
                reply = answer;
                wait = 1;
            }
            return RouterStandIn.xml(RouterStandIn.one("send", "0"));
        }
        if (path.equals("/wxml/ussd_cancel.xml")) {
            received.add("cancel");
            menu = null;
            reply = null;
            return RouterStandIn.xml(RouterStandIn.one("cancel", form.get("cancel")));
        }
        return null;
    }

    static String rs(double amount) {
        return String.format(Locale.ENGLISH, "%.2f", amount);
    }

    /** The network's reply to a code dialled at the start of a session. */
    String dial(String code) {
        if (code.equals("*6363#")) {
            menu = "main";
            return "1,1:Recharge MBB No\n2:Show MBB & Contact No\n3:Balance of MBB No\n4:Usage of MBB Bundles\n"
                    + "6:Add/Change MBB Contact No\n7:Cancel Bundle Renewal";
        }
        if (code.equals("*6363*1#")) {
            menu = "recharge";
            return "1,Enter 14 digit Scratch card number\n0:Main Menu";
        }
        if (code.equals("*6363*2#")) {
            menu = "back";
            return "1," + mbbNumber + "\nContact No " + contactNumber + "\n0:Main Menu";
        }
        // The first line is the balance alone, after the menu's indent.
        if (code.equals("*6363*3#")) {
            menu = "back";
            return "1, Rs." + rs(balance) + "\n0:Main Menu";
        }
        if (code.equals("*6363*4#")) {
            menu = "back";
            StringBuilder sb = new StringBuilder("1,");
            for (Bundle b : bundles.values())
                if (b.active) sb.append(b.name).append(": Remaining ").append(b.leftMb).append("MB till ").append(b.till).append('\n');
            return sb.append(sb.length() == 2 ? "No active bundles\n" : "").append("0:Main Menu").toString();
        }
        if (code.equals("*6363*6#")) {
            menu = "contact";
            return "1,Contact No " + contactNumber + " is configured for your MBB Device " + mbbNumber
                    + "\nEnter the new contact number\n0:Main Menu";
        }
        if (code.equals("*6363*7#")) {
            menu = "renewal";
            renewalKeys.clear();
            StringBuilder sb = new StringBuilder("1,");
            for (Map.Entry<String, Bundle> e : bundles.entrySet())
                if (e.getValue().active && e.getValue().renew) {
                    renewalKeys.add(e.getKey());
                    sb.append(renewalKeys.size()).append(':').append(e.getValue().name).append('\n');
                }
            if (renewalKeys.isEmpty()) {
                menu = null;
                return "0,You have no bundle that renews.";
            }
            return sb.append("0:Main Menu").toString();
        }
        if (code.matches("\\*123\\*\\d{14}#")) {
            Double value = cards.remove(code.substring(5, 19));
            if (value == null) return "0,Sorry! The card number is not valid.";
            balance += value;
            return "0,Rs." + rs(value) + " have been added to your account. Your balance is Rs." + rs(balance);
        }
        String[] parts = code.matches("\\*117\\*\\d+(\\*[24])?#") ? code.substring(5, code.length() - 1).split("\\*") : null;
        Bundle b = parts == null ? null : bundles.get(parts[0]);
        if (b == null) return "0,Sorry! This code is not valid.";
        if (parts.length == 2 && parts[1].equals("2")) return b.active
                ? "0,Your have " + b.leftMb + " MBs left in " + b.name + ", which can be utilized till " + b.till + "."
                : "0,You are not subscribed to " + b.name + ".";
        if (parts.length == 2) {
            if (!b.active) return "0,Sorry! You are not subscribed to " + b.name + ", your request cannot be processed.";
            b.active = false;
            return "0," + b.name + " has been un-subscribed.";
        }
        if (balance < b.price) return "0,Sorry! Your balance Rs." + rs(balance) + " is not enough for " + b.name + ".";
        balance -= b.price;
        b.active = b.renew = true;
        b.leftMb = b.sizeMb;
        b.till = "30 days from today";
        return "0,You have successfully subscribed to " + b.name + " valid till " + b.till + ".";
    }

    /** The network's reply to an answer in the open menu. */
    String answerMenu(String text) {
        String open = menu;
        menu = null;
        if (text.equals("0")) return dial("*6363#");
        if (open.equals("main")) return dial("*6363*" + text + "#");
        if (open.equals("recharge")) return dial("*123*" + text + "#");
        if (open.equals("contact") && text.matches("\\d{11}")) {
            contactNumber = text;
            return "0,Contact No " + contactNumber + " is configured for your MBB Device " + mbbNumber;
        }
        if (open.equals("renewal") && text.matches("\\d+") && Integer.parseInt(text) >= 1 && Integer.parseInt(text) <= renewalKeys.size()) {
            Bundle b = bundles.get(renewalKeys.get(Integer.parseInt(text) - 1));
            b.renew = false;
            return "0,Renewal of " + b.name + " has been cancelled.";
        }
        return "0,Sorry! Invalid input.";
    }
}

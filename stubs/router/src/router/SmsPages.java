package router;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The router's SMS pages: an inbox (folder 0) and an outbox (folder 1) held in memory, newest
 * first. wxml/sms_box.xml pages a folder 20 slots at a time, wxml/sms_del.xml deletes a folder's
 * ids, wxml/sms_send.xml sends a message and keeps it in the outbox.
 */
public class SmsPages implements RouterStandIn.Pages {

    /** One stored message. time is "dd-MM-yyyy HH:mm:ss"; status 3 is an unread received one. */
    public static class Sms {
        public String id, number, text, time;
        public int status;
    }

    /** Folder 0 and folder 1, newest first. */
    public final List<Sms> inbox = new ArrayList<Sms>(), outbox = new ArrayList<Sms>();
    int nextId = 1;
    final RouterStandIn router;

    SmsPages(RouterStandIn router) {
        this.router = router;
    }

    /** This stand-in's SMS pages. */
    public static SmsPages of(RouterStandIn router) {
        for (RouterStandIn.Pages pages : router.areas)
            if (pages instanceof SmsPages) return (SmsPages) pages;
        return null;
    }

    /** A message arriving from the network, unread, stamped with the network's time. */
    public synchronized Sms deliver(String number, String text, String time) {
        return store(inbox, number, text, time, 3);
    }

    /** A message put in a box with a new id, as the router files it. */
    public synchronized Sms store(List<Sms> box, String number, String text, String time, int status) {
        Sms sms = new Sms();
        sms.id = String.valueOf(nextId++);
        sms.number = number;
        sms.text = text;
        sms.time = time;
        sms.status = status;
        box.add(0, sms);
        return sms;
    }

    @Override
    public String answer(String path, Map<String, String> form) {
        synchronized (this) {
            if (path.equals("/wxml/sms_box.xml")) return box(form);
            if (path.equals("/wxml/sms_del.xml")) {
                // The ids come as no20 ... no01.
                List<String> ids = new ArrayList<String>();
                for (Map.Entry<String, String> e : form.entrySet())
                    if (e.getKey().matches("no\\d\\d")) ids.add(e.getValue());
                List<Sms> box = "1".equals(form.get("href")) ? outbox : inbox;
                int before = box.size();
                for (Iterator<Sms> it = box.iterator(); it.hasNext(); )
                    if (ids.contains(it.next().id)) it.remove();
                // An id that isn't in the box is answered as not found (404): the page reads only the status.
                return before - box.size() < ids.size() ? null : RouterStandIn.xml(RouterStandIn.one("sms_del", "1"));
            }
            if (path.equals("/wxml/sms_send.xml")) {
                String number = form.get("sms_dst"), text = form.get("sms_body");
                boolean ok = number != null && number.length() > 0 && text != null;
                if (ok) store(outbox, number, text, new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()), 1);
                return RouterStandIn.xml(RouterStandIn.one("send", ok ? "1" : "0"));
            }
        }
        return null;
    }

    /** Page "page" of folder "href": 20 slots, the unused ones with id and time "-". */
    String box(Map<String, String> form) {
        List<Sms> box = "1".equals(form.get("href")) ? outbox : inbox;
        int unread = unread(inbox);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>");
        sb.append("<set_box>").append(form.get("href")).append("</set_box>");
        sb.append("<net_mode>").append(router.status.get("op_mode")).append("</net_mode>");
        sb.append("<sms_count>").append(unread).append(',').append(inbox.size()).append(',')
                .append(outbox.size()).append("</sms_count>");
        int first = 20 * Integer.parseInt(form.get("page"));
        for (int i = first; i < first + 20; i++) {
            Sms sms = i < box.size() ? box.get(i) : null;
            sb.append("<sms_src>0,").append(sms == null ? "-" : escape(sms.number)).append("</sms_src>")
                    .append("<sms_id>").append(sms == null ? "-" : sms.id).append("</sms_id>")
                    .append("<sms_body>0,").append(sms == null ? "-" : escape(sms.text)).append("</sms_body>")
                    .append("<sms_time>").append(sms == null ? "-" : sms.time).append("</sms_time>")
                    .append("<sms_status>").append(sms == null ? 0 : sms.status).append("</sms_status>");
        }
        return sb.append("</xml>").toString();
    }

    static int unread(List<Sms> box) {
        int n = 0;
        for (Sms sms : box) if (sms.status == 3) n++;
        return n;
    }

    /** The status page's counts: sms_ind the unread of the inbox and of the outbox, sms_cnt as
     * sms_box's sms_count (unread, inbox total, outbox total). */
    synchronized void count(Map<String, String> status) {
        status.put("sms_ind", unread(inbox) + "," + unread(outbox));
        status.put("sms_cnt", unread(inbox) + "," + inbox.size() + "," + outbox.size());
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

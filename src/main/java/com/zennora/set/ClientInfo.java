package com.zennora.set;

import com.pages.ussd.XmlTextUtils;

import java.util.ArrayList;

/**
 * One client of the router's Wi-Fi. The pages that list clients read them from the router's user
 * list: one "<user>name,ip,mac</user>" entry per client, anywhere in the page.
 */
public class ClientInfo {
    public String name;
    public String ip;
    public String mac;

    public static ArrayList<ClientInfo> parseUserList(String xml) {
        ArrayList<ClientInfo> list = new ArrayList<ClientInfo>();
        int from = 0;
        for (int start; (start = xml.indexOf("<user>", from)) != -1; ) {
            int end = xml.indexOf("</user>", start);
            if (end == -1) break;
            String[] parts = XmlTextUtils.unescapeXml(xml.substring(start + 6, end)).split(",", -1);
            from = end;
            if (parts.length < 3) continue;
            ClientInfo client = new ClientInfo();
            client.name = parts[0];
            client.ip = parts[1];
            client.mac = parts[2];
            list.add(client);
        }
        return list;
    }
}

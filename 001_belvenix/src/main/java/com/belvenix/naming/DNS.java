package com.belvenix.naming;

import com.belvenix.log.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Mail exchanger lookup.
 */
public class DNS {

    private static Logger log = new Logger(DNS.class.getName());

    /**
     * The mail exchangers of each host of a comma-separated list, looked up through JNDI DNS with
     * the machine's resolver: MX preference (Integer) to the List of host names at it, in list
     * order. A host with no MX record, or whose lookup fails, stands for itself at preference 0
     * (so "localhost" maps to {0=[localhost]}).
     */
    public static Map mxMapForList(String hostList) throws Exception {
        Map mxMap = new TreeMap();
        if (hostList == null) return mxMap;
        Hashtable env = new Hashtable();
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        env.put("com.sun.jndi.dns.timeout.retries", "2");
        DirContext ctx = new InitialDirContext(env);
        try {
            for (StringTokenizer st = new StringTokenizer(hostList, ","); st.hasMoreTokens(); ) {
                String host = st.nextToken().trim();
                if (host.length() == 0) continue;
                boolean found = false;
                try {
                    Attributes attrs = ctx.getAttributes(host, new String[] {"MX"});
                    Attribute mx = attrs.get("MX");
                    for (NamingEnumeration e = mx == null ? null : mx.getAll(); e != null && e.hasMore(); ) {
                        // a record reads "10 mx1.example.com."
                        StringTokenizer record = new StringTokenizer(e.next().toString());
                        Integer preference = Integer.valueOf(record.nextToken());
                        String exchanger = record.nextToken();
                        if (exchanger.endsWith(".")) exchanger = exchanger.substring(0, exchanger.length() - 1);
                        addHost(mxMap, preference, exchanger);
                        found = true;
                    }
                } catch (NamingException ne) {
                    log.debug("No MX record for " + host, ne.toString());
                }
                if (!found) addHost(mxMap, Integer.valueOf(0), host);
            }
        } finally {
            ctx.close();
        }
        return mxMap;
    }

    private static void addHost(Map mxMap, Integer preference, String host) {
        List hosts = (List) mxMap.get(preference);
        if (hosts == null) mxMap.put(preference, hosts = new ArrayList());
        if (!hosts.contains(host)) hosts.add(host);
    }
}

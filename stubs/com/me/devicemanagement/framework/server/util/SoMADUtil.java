// Stand-in of the host server: the Active Directory domains managed for a customer (ManagedDomain).
package com.me.devicemanagement.framework.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.admin.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class SoMADUtil {

    private static SoMADUtil soMADUtil = null;

    private SoMADUtil() {
    }

    public static synchronized SoMADUtil getInstance() {
        if (soMADUtil == null) {
            soMADUtil = new SoMADUtil();
        }
        return soMADUtil;
    }

    /**
     * The NetBIOS names of the current customer's managed domains, sorted.
     */
    public List<String> getADManagedDomainNames() throws Exception {
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        List<String> domains = new ArrayList<>();
        for (Object[] row : RelationalAPI.getInstance().executeQuery("SELECT DOMAIN_NETBIOS_NAME FROM ManagedDomain WHERE CUSTOMER_ID = ? ORDER BY DOMAIN_NETBIOS_NAME", customerId)) {
            domains.add((String) row[0]);
        }
        return domains;
    }
}

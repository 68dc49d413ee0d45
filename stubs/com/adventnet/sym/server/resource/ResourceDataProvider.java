// Stand-in of the host server: resource lookups (Resource).
package com.adventnet.sym.server.resource;

import com.adventnet.db.api.RelationalAPI;

import java.util.ArrayList;
import java.util.List;

public class ResourceDataProvider {

    private ResourceDataProvider() {
    }

    /**
     * The id of the customer's resource of this type with this name and domain (ignoring case)
     * and, when given, this unique value; null when there is none.
     */
    public static Long getResourceIdFromDB(String name, String domainName, int resourceType, Long customerId, String uniqueValue) throws Exception {
        StringBuilder sql = new StringBuilder("SELECT RESOURCE_ID FROM Resource WHERE UPPER(NAME) = UPPER(?) AND UPPER(DOMAIN_NETBIOS_NAME) = UPPER(?) AND RESOURCE_TYPE = ? AND CUSTOMER_ID = ?");
        List<Object> params = new ArrayList<>();
        params.add(name);
        params.add(domainName);
        params.add(resourceType);
        params.add(customerId);
        if (uniqueValue != null && !uniqueValue.isEmpty()) {
            sql.append(" AND UNIQUE_VALUE = ?");
            params.add(uniqueValue);
        }
        sql.append(" ORDER BY RESOURCE_ID");
        List<Object[]> rows = RelationalAPI.getInstance().executeQuery(sql.toString(), params.toArray());
        return rows.isEmpty() ? null : ((Number) rows.get(0)[0]).longValue();
    }
}

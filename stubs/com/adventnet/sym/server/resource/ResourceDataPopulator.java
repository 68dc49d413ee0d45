// Stand-in of the host server: adds or updates resources (Resource).
package com.adventnet.sym.server.resource;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.Row;

import java.util.List;

public class ResourceDataPopulator {

    private ResourceDataPopulator() {
    }

    /**
     * Finds the customer's resource of this type by name and domain, or adds it, stores the
     * unique value when one is given, and returns the Resource row as stored.
     */
    public static Row addOrUpdateResourceRow(String name, String domainName, int resourceType, Long customerId, String uniqueValue) throws Exception {
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        Long resourceId = ResourceDataProvider.getResourceIdFromDB(name, domainName, resourceType, customerId, null);
        if (resourceId == null) {
            List<Object[]> created = relationalAPI.executeQuery("SELECT RESOURCE_ID FROM FINAL TABLE (INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID, UNIQUE_VALUE)"
                    + " VALUES (?, ?, ?, ?, ?))", name, domainName, resourceType, customerId, uniqueValue);
            resourceId = ((Number) created.get(0)[0]).longValue();
        } else if (uniqueValue != null && !uniqueValue.isEmpty()) {
            relationalAPI.executeUpdate("UPDATE Resource SET UNIQUE_VALUE = ? WHERE RESOURCE_ID = ?", uniqueValue, resourceId);
        }
        Object[] stored = relationalAPI.executeQuery("SELECT NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID, UNIQUE_VALUE FROM Resource WHERE RESOURCE_ID = ?", resourceId).get(0);
        Row row = new Row("Resource");
        row.set("RESOURCE_ID", resourceId);
        row.set("NAME", stored[0]);
        row.set("DOMAIN_NETBIOS_NAME", stored[1]);
        row.set("RESOURCE_TYPE", stored[2]);
        row.set("CUSTOMER_ID", stored[3]);
        row.set("UNIQUE_VALUE", stored[4]);
        return row;
    }
}

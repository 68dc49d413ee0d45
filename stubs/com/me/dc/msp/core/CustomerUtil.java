// Stand-in of the host server: counts across all customers.
package com.me.dc.msp.core;

import com.adventnet.db.api.RelationalAPI;

import java.util.List;

public class CustomerUtil {

    /**
     * Managed computers (ManagedComputer.MANAGED_STATUS 61) of every customer.
     */
    public Integer getAllManagedComputerCount() throws Exception {
        List<Object[]> rows = RelationalAPI.getInstance().executeQuery("SELECT COUNT(*) FROM ManagedComputer WHERE MANAGED_STATUS = ?", 61);
        return ((Number) rows.get(0)[0]).intValue();
    }
}

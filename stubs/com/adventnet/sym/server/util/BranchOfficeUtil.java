// Stand-in of the host server: branch offices of a customer (BranchOfficeDetails).
package com.adventnet.sym.server.util;

import com.adventnet.db.api.RelationalAPI;

import java.util.List;

public class BranchOfficeUtil {

    private BranchOfficeUtil() {
    }

    /**
     * The customer's first office (lowest BRANCH_OFFICE_ID); null when the customer has none.
     */
    public static Long getDefaultRemoteOfficeId(Long customerId) throws Exception {
        List<Object[]> rows = RelationalAPI.getInstance().executeQuery("SELECT MIN(BRANCH_OFFICE_ID) FROM BranchOfficeDetails WHERE CUSTOMER_ID = ?", customerId);
        return rows.isEmpty() || rows.get(0)[0] == null ? null : ((Number) rows.get(0)[0]).longValue();
    }
}

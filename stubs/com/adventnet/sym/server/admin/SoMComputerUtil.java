// Stand-in of the host server: finds the managed computer an agent speaks for.
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.som.core.Computer;

import java.util.ArrayList;
import java.util.List;

public class SoMComputerUtil {

    private static SoMComputerUtil soMComputerUtil = null;

    private SoMComputerUtil() {
    }

    public static synchronized SoMComputerUtil getInstance() {
        if (soMComputerUtil == null) {
            soMComputerUtil = new SoMComputerUtil();
        }
        return soMComputerUtil;
    }

    /**
     * The managed computer (Resource type 1 with ManagedComputer.MANAGED_STATUS 61) of the
     * customer with this name and domain, ignoring case. A unique value, when given, must match
     * the stored one unless none is stored; a platform above 0, when given, must match
     * Computer.OS_PLATFORM. Null when no computer matches.
     */
    public Long getManagedCompResourceId(Computer computer) throws Exception {
        StringBuilder sql = new StringBuilder("SELECT R.RESOURCE_ID FROM Resource R INNER JOIN ManagedComputer MC ON MC.RESOURCE_ID = R.RESOURCE_ID"
                + " LEFT JOIN Computer C ON C.RESOURCE_ID = R.RESOURCE_ID"
                + " WHERE R.RESOURCE_TYPE = ? AND MC.MANAGED_STATUS = ? AND UPPER(R.NAME) = UPPER(?) AND UPPER(R.DOMAIN_NETBIOS_NAME) = UPPER(?) AND R.CUSTOMER_ID = ?");
        List<Object> params = new ArrayList<>();
        params.add(1);
        params.add(61);
        params.add(computer.getComputerName());
        params.add(computer.getDomainName());
        params.add(computer.getCustomerId());
        if (computer.getUniqueValue() != null && !computer.getUniqueValue().isEmpty()) {
            sql.append(" AND (R.UNIQUE_VALUE IS NULL OR R.UNIQUE_VALUE = ?)");
            params.add(computer.getUniqueValue());
        }
        if (computer.getOsPlatform() != null && computer.getOsPlatform() > 0) {
            sql.append(" AND C.OS_PLATFORM = ?");
            params.add(computer.getOsPlatform());
        }
        sql.append(" ORDER BY R.RESOURCE_ID");
        List<Object[]> rows = RelationalAPI.getInstance().executeQuery(sql.toString(), params.toArray());
        return rows.isEmpty() ? null : ((Number) rows.get(0)[0]).longValue();
    }
}

// Stand-in of the host server: customers (CustomerInfo), the customer of the current login, and the product settings.
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.sql.Connection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomerInfoUtil {

    private static Logger logger = Logger.getLogger("CustomerInfoUtil");
    private static CustomerInfoUtil customerInfoUtil = null;

    private CustomerInfoUtil() {
    }

    public static synchronized CustomerInfoUtil getInstance() {
        if (customerInfoUtil == null) {
            customerInfoUtil = new CustomerInfoUtil();
        }
        return customerInfoUtil;
    }

    /**
     * The customer of the current login (AaaLogin.CUSTOMER_ID); without a login, or for a login
     * with no customer, the default customer.
     */
    public Long getCustomerId() {
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        if (loginId != null) {
            try {
                List<Object[]> rows = RelationalAPI.getInstance().executeQuery("SELECT CUSTOMER_ID FROM AaaLogin WHERE LOGIN_ID = ?", loginId);
                if (!rows.isEmpty() && rows.get(0)[0] != null) {
                    return ((Number) rows.get(0)[0]).longValue();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Cannot read the customer of login " + loginId, ex);
            }
        }
        return getDefaultCustomer();
    }

    /**
     * The customer with the lowest id; null when there is none.
     */
    public Long getDefaultCustomer() {
        try {
            List<Object[]> rows = RelationalAPI.getInstance().executeQuery("SELECT MIN(CUSTOMER_ID) FROM CustomerInfo");
            return rows.isEmpty() || rows.get(0)[0] == null ? null : ((Number) rows.get(0)[0]).longValue();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot read the default customer", ex);
            return null;
        }
    }

    /**
     * Resource.CUSTOMER_ID of the resource; null when there is no such resource.
     */
    public Long getCustomerIDForResID(Long resourceId) throws Exception {
        List<Object[]> rows = RelationalAPI.getInstance().executeQuery("SELECT CUSTOMER_ID FROM Resource WHERE RESOURCE_ID = ?", resourceId);
        return rows.isEmpty() || rows.get(0)[0] == null ? null : ((Number) rows.get(0)[0]).longValue();
    }

    /**
     * How many computers of the customer are managed (ManagedComputer.MANAGED_STATUS 61); the
     * criteria is not used.
     */
    public int getManagedComputersCount(Long customerId, Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(new Table("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        Column countColumn = Column.getColumn("ManagedComputer", "RESOURCE_ID").count();
        countColumn.setColumnAlias("MANAGED_COUNT");
        query.addSelectColumn(countColumn);
        Criteria countCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0);
        countCriteria = countCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, 0));
        query.setCriteria(countCriteria);
        Connection con = null;
        DataSet ds = null;
        try {
            con = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query, con);
            if (ds.next()) {
                Object count = ds.getValue("MANAGED_COUNT");
                return count == null ? 0 : ((Number) count).intValue();
            }
            return 0;
        } finally {
            if (ds != null) {
                ds.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * True when the SyMParameter IS_MSP is "true".
     */
    public boolean isMSP() {
        return "true".equalsIgnoreCase(SyMUtil.getSyMParameter("IS_MSP"));
    }

    public static boolean isDLPProduct() {
        return isProduct("DLP");
    }

    public static boolean isDCPProduct() {
        return isProduct("DCP");
    }

    public static boolean isACPProduct() {
        return isProduct("ACP");
    }

    public static boolean isVMPProduct() {
        return isProduct("VMP");
    }

    public static boolean isBSPProduct() {
        return isProduct("BSP");
    }

    /**
     * The product this server runs as is the SyMParameter PRODUCT_CODE.
     */
    private static boolean isProduct(String productCode) {
        return productCode.equalsIgnoreCase(SyMUtil.getSyMParameter("PRODUCT_CODE"));
    }
}

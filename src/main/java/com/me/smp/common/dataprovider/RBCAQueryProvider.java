package com.me.smp.common.dataprovider;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.smp.common.api.v1.service.SMPResourceService;

import java.util.List;

/**
 * Role-based limits on view queries.
 */
public class RBCAQueryProvider {

    private static RBCAQueryProvider rbcaQueryProvider = null;

    private RBCAQueryProvider() {
    }

    public static synchronized RBCAQueryProvider getInstance() {
        if (rbcaQueryProvider == null) {
            rbcaQueryProvider = new RBCAQueryProvider();
        }
        return rbcaQueryProvider;
    }

    /**
     * Limits the query's FilterToCustomGroupRel rows to the groups in the login's scope, and
     * returns the same query object. A login with scope 0 (all computers) is not limited; an
     * unknown login sees no group.
     */
    public SelectQuery getRBCGQueryUsingCG(SelectQuery selectQuery, Long loginId) throws Exception {
        DCUser user = loginId == null ? null : DCUser.getUser(loginId);
        if (user != null && user.getScope() != null && user.getScope() == 0L) {
            return selectQuery;
        }
        List<Long> scopedGroups = SMPResourceService.getInstance().getLoginIdBasedCGList(loginId, null, true);
        Criteria scopeCriteria = new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), scopedGroups.isEmpty() ? new Long[]{-1L} : scopedGroups.toArray(new Long[0]), QueryConstants.IN);
        selectQuery.setCriteria(selectQuery.getCriteria() == null ? scopeCriteria : selectQuery.getCriteria().and(scopeCriteria));
        return selectQuery;
    }
}

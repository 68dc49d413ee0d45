/*
 * Implements SMPPolicyAPI by forwarding each call unchanged to a singleton helper.
 * Policy-collection deletion goes to SMPPolicyUtil, and user id and user name lookups from a
 * request context go to SMPCtrlRequestUtil.
 */
package com.me.smp.common.util;

import javax.ws.rs.container.ContainerRequestContext;

public class SMPPolicyApiImpl implements SMPPolicyAPI {

    @Override
    public void deletePolicyCollectionForSMPModules(final Long resourceId, final Long customerId) throws Exception {
        SMPPolicyUtil.getInstance().deletePolicyCollectionForSMPModules(resourceId, customerId);
    }

    @Override
    public Long getUserIdFromReq(final ContainerRequestContext requestContext) {
        return SMPCtrlRequestUtil.getInstance().getUserIdFromReq(requestContext);
    }

    @Override
    public String getUserName(ContainerRequestContext requestContext) {
        return SMPCtrlRequestUtil.getInstance().getUserName(requestContext);
    }
}

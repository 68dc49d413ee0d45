package com.me.smp.common.util;

import javax.ws.rs.container.ContainerRequestContext;

/**
 * What the host calls on the SMP module for policies and for the user of a request.
 */
public interface SMPPolicyAPI {

    void deletePolicyCollectionForSMPModules(Long resourceId, Long customerId) throws Exception;

    Long getUserIdFromReq(ContainerRequestContext requestContext);

    String getUserName(ContainerRequestContext requestContext);
}

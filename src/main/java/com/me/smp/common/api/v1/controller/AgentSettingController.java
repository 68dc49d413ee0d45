/*
 * Reads and updates how often agents refresh, under the "smp" path. The GET reports the interval
 * now applied by AgentSlotProvider and the stored AutoCalculateRefreshCycle flag for the caller's
 * customer. The PUT stores that flag first and, when it is on, replaces the interval with
 * getRefreshCycle's value. It then pushes any interval of at least 15 into the agent slot policy
 * and finally regenerates the customer's agent settings XMLs. getRefreshCycle, which derives an
 * interval from the managed computer count, is shared by the refreshcycle GET and the PUT.
 */
package com.me.smp.common.api.v1.controller;

import com.adventnet.sym.server.agent.slot.AgentSlotProvider;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.msp.core.CustomerUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.api.v1.model.AgentSettingBean;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

@Path("smp")
public class AgentSettingController {
    private static Logger logger = Logger.getLogger("SMPAPILogger");
    private static String sourceClass = AgentSettingController.class.getName();
    /**
     * Lazily created shared instance, so other code can call methods such as getRefreshCycle
     * outside a request.
     */
    private static AgentSettingController agentSettingController = null;
    public static AgentSettingController getInstance(){
        if(agentSettingController == null){
            agentSettingController = new AgentSettingController();
        }
        return agentSettingController;
    }
    @GET
    @Path("/agentsettings")
    @Produces({"application/json", "text/plain"})
    public AgentSettingBean getAgentSettings(@Context HttpServletRequest request) {
        Long customerId = MSPWebClientUtil.getCustomerID(request);
        AgentSettingBean agentSettingBean = new AgentSettingBean();
        // A null or 0 customer ID returns the bean with none of its fields set.
        if (customerId != null && !customerId.equals(0L)) {
            agentSettingBean.setRefreshInterval(AgentSlotProvider.getInstance().getAppliedRefreshInterval());
            String autoCalcVal = SyMUtil.getSyMParameter("AutoCalculateRefreshCycle");
            // A missing parameter counts as false. parseBoolean yields true only for "true", in
            // any case.
            agentSettingBean.setAutoCalculate(autoCalcVal != null ? Boolean.parseBoolean(autoCalcVal) : false);
            agentSettingBean.setCustomerId(customerId);
        }
        return agentSettingBean;
    }

    @GET
    @Path("/agentsettings/refreshcycle")
    @Produces({"application/json", "text/plain"})
    public Map getAutoRefreshCycle() {
        String methodName = "getAutoRefreshCycle";
        HashMap map = new HashMap();
        try {
            // getRefreshCycle catches its own errors and returns 0, so this map can carry 0
            // instead of being empty.
            map.put("REFRESH_INTERVAL", getRefreshCycle());
        } catch (Exception e) {
           SyMLogger.error(logger, sourceClass, methodName, "Exception occurred while obtaining autocalculated refresh cycle..",e);
        }
        return map;
    }

    @PUT
    @Path("/agentsettings")
    @Produces({"application/json", "text/plain"})
    @Consumes({"application/json", "text/plain"})
    @RolesAllowed(value = "Common_Write")
    public CreatedWrapperBean updateAgentSettings (AgentSettingBean agentSettingBean, @Context HttpServletRequest request) throws DCAPIException {
        String methodName = "updateAgentSettings";
        CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
        try {
            // This is checked before anything is written, so a request without the flag changes no
            // setting.
            if (agentSettingBean.getAutoCalculate() == null) {
                throw new DCAPIException(DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "autoCalculate is missing");
            }
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            // The flag is stored before the interval is checked, so it persists even when the
            // interval below is skipped.
            SyMUtil.updateSyMParameter("AutoCalculateRefreshCycle", agentSettingBean.getAutoCalculate().toString());
            // With auto-calculation on, the computed value overrides any refreshInterval the
            // client sent.
            if(agentSettingBean.getAutoCalculate()){
                agentSettingBean.setRefreshInterval(getRefreshCycle());
            }
            // A null interval or one below 15 (including getRefreshCycle's 0 on error) skips the
            // slot update and leaves the applied interval as it was. The XMLs are still
            // regenerated.
            if(agentSettingBean.getRefreshInterval()!=null && agentSettingBean.getRefreshInterval() >= 15){
                Hashtable aspsHash = new Hashtable();
                aspsHash.put("REFRESH_INTERVAL", agentSettingBean.getRefreshInterval());
                AgentSlotProvider.getInstance().updateAgentSlotPolicySettings(aspsHash);
            }
            AgentSettingsUtil.generateAgentSettingsXMLs(customerId);
            createdWrapperBean.setId(customerId);
        } catch (DCAPIException ex) { throw ex; } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, methodName, "Exception occurred while obtaining autocalculated refresh cycle..",e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while updating the agent settings");
        }
        return createdWrapperBean;
    }

    /**
     * Picks the interval from the first count threshold the managed computer count falls under.
     * For example, 300 computers is not below 250 but is below 1000, giving 45, while 5000 or more
     * gives 120. If the count lookup throws, or returns null (unboxing in the comparison throws),
     * the result is 0.
     */
    public Integer getRefreshCycle() {
        String methodName = "getRefreshCycle";
        Integer refreshCycle = 0;
        try {
            Integer computerCount = new CustomerUtil().getAllManagedComputerCount();
            if (computerCount < 15) {
                refreshCycle = 15;
            } else if (computerCount < 250) {
                refreshCycle = 30;
            } else if (computerCount < 1000) {
                refreshCycle = 45;
            } else if (computerCount < 2000) {
                refreshCycle = 60;
            } else if (computerCount < 4000) {
                refreshCycle = 90;
            } else if (computerCount < 5000) {
                refreshCycle = 105;
            } else {
                refreshCycle = 120;
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, methodName, "Exception occurred while obtaining autocalculated refresh cycle..",e);
        }
        return refreshCycle;
    }
}

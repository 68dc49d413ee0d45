/*
 * Serves JAX-RS read endpoints under smp/customgroups that report on the resources of one custom
 * group, or list custom groups, for a security module chosen by number. Both per-group endpoints
 * run in the same order: they resolve the caller's login id, user id and customer from the
 * request, then look up the group's category. They then check module access, group scope and the
 * module-platform pairing, and only after that ask SMPResourceService for data. A DCAPIException
 * is logged and rethrown so its specific code reaches the client, and any other failure becomes
 * INTERNAL_ERROR. isModuleAccessible supplies the module role check that both per-group endpoints
 * share.
 */
package com.me.smp.common.api.v1.controller;

import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.common.api.v1.model.CGWrapperBean;
import com.me.smp.common.api.v1.model.helpermodel.ResourceNameBean;
import com.me.smp.common.api.v1.service.SMPResourceService;
import com.me.smp.common.constants.SMPConstants;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.common.util.SMPCtrlRequestUtil;
import com.me.smp.common.util.SMPLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("smp/customgroups")
public class CGResourceController {

    /**
     * Shared by all instances, so every log entry from these endpoints goes to the SMPAPILogger
     * channel.
     */
    private static Logger logger = Logger.getLogger("SMPAPILogger");
    /**
     * Put at the start of the SEVERE log messages so those entries can be traced back to this
     * class.
     */
    private static String sourceClass = CGResourceController.class.getName();

    @GET
    @Path("/{customGroupID}/resources/count")
    @Produces("application/json")
    public HashMap<String, Integer> getCGResourceCount(@PathParam("customGroupID") Long customGroupID,
                                                       @QueryParam("module") int module,
                                                       @QueryParam("platformID") int platformID,
                                                       @Context ContainerRequestContext requestContext) throws DCAPIException {
        // The variables below are declared outside the try so the catch blocks can log them;
        // cgCategory stays -1 and moduleName stays null if the failure happens before they are
        // set.
        String sourceMethod = "getCGResourceCount";
        Long techId = null;
        Long userId = 0L;
        int cgCategory = -1;
        String moduleName = null;
        HashMap resCount = new HashMap();
        try {
            // techId is the login id used for the role and group membership checks, while userId
            // is the separate user id that only the out-of-scope test receives.
            techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            DCUser dcUser = SMPCtrlRequestUtil.getInstance().getUser(requestContext);
            Long customerID = SMPCtrlRequestUtil.getInstance().getCustomerIdFromReq(requestContext);
            // The category is resolved against the caller's customer and then forwarded to the
            // service along with the group id.
            cgCategory = ResourceDataProvider.getInstance().getCGCategoryID(customGroupID, customerID);
            Long scopeID = dcUser.getScope();
            // Copies the admin role names of every module into one list, so a single membership
            // test covers all of them.
            ArrayList<String> smpAdminRoleList = new ArrayList<>(SMPConstants.SMP_MODULE_ADMINS.values());
            boolean isAdmin = DMUserHandler.isUserInAdminRole(techId);
            boolean isScopedAdmin = SMPResourceService.getInstance().isUserInRoleList(dcUser.getLoginID(), smpAdminRoleList);
            boolean isAllScope = DMUserHandler.isUserInRole(techId, "All_Managed_Computer");
            //type Check
            if (module == 1) {
                // Only modules 1, 2 and 3 get a name. Any other value leaves moduleName null, and
                // that null then appears in the log and error text and is passed to the scope
                // test.
                moduleName = "APP_CTRL";
            }
            if (module == 2) {
                moduleName = "BITLOCKER";
            }
            if (module == 3) {
                moduleName = "DEVICE_CONTROL";
            }
            // Module access is checked before scope and platform, so a caller without the module
            // role gets ACCESS_DENIED naming the module even when the other inputs are also
            // invalid.
            if (!isModuleAccessible(techId, module)) {
                logger.log(Level.WARNING, "CG User: {0} don''t have access to the {1} module ", new Object[]{techId, moduleName});
                throw new DCAPIException(DCAPIErrorCodes.ACCESS_DENIED,"You don't have access to the "+ moduleName +" module");
            }
            // The group scope test runs only for a caller who is a module admin but is neither a
            // full admin nor a holder of the All_Managed_Computer role; everyone else skips it
            // here.
            if (!isAdmin && isScopedAdmin && !isAllScope) {
                // Being on the group's own user list is enough on its own; the module-based scope
                // lookup is consulted only for other users.
                if (!DCCoreUserHandler.getUserListForCG(customGroupID).contains(techId)) {
                    if (SMPResourceService.getInstance().isOutOfScopeCGBasedOnModule(customGroupID, userId, techId, scopeID, moduleName)) {
                        logger.log(Level.WARNING, "CG User: {0} don't have access to the selected group ", techId);
                        throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE,"You don't have access to the selected group");
                    }
                }
            }
            // Modules 1 and 2 accept only platform 1, module 3 accepts 1, 2 or 4, and any other
            // module number passes this test. For example, module 2 with platform 4 is rejected,
            // while module 3 with platform 4 is allowed.
            if(((module == 1 || module == 2) && platformID != 1) || (module == 3 && ( platformID != 1 && platformID != 2 && platformID != 4) )){ 
                logger.log(Level.WARNING, "Module :{0} Invalid Platform Type {1} ", new Object[]{moduleName, platformID});
                throw new DCAPIException(DCAPIErrorCodes.ACCESS_DENIED,"Invalid Platform");
            }
            // Get CG Resource Count DataSets
            int count = SMPResourceService.getInstance().getCGResourceCount(techId, customGroupID, module, cgCategory, customerID, platformID);
            // Wrapped in a map so the JSON body is a single field, for example resourceCount: 12.
            resCount.put("resourceCount", count);
            return resCount;
        } catch (DCAPIException ex) {
            SMPLogUtil.getInstance().addLog(logger, Level.SEVERE, "{0} :: {1} :: Exception while forming response", new Object[]{sourceClass, sourceMethod}, ex);
            throw ex;
        } catch (Exception e) {
            SMPLogUtil.getInstance().addLog(logger, Level.SEVERE, "{0} :: {1} :: Exception while forming response for CgCategory:{2} and Module:{3}", new Object[]{sourceClass, sourceMethod, cgCategory, moduleName}, e);
           // Any other failure, such as an exception from a data lookup, is logged with its
           // category and module and then reported only as a generic INTERNAL_ERROR.
           throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"Internal Server Error!");
        }
    }

    /**
     * Applies the same module and platform checks as the count endpoint, with a broader scope
     * rule, then returns one page of resource names filtered by searchStr.
     */
    @GET
    @Path("/{customGroupID}/resources")
    @Produces("application/json")
    public List<ResourceNameBean> getCGResourceList(@PathParam("customGroupID") Long customGroupID,
                                                    @QueryParam("module") int module,
                                                    @QueryParam("searchStr") String computerStr,
                                                    @QueryParam("startIndex") Long startIndex,
                                                    @QueryParam("limit") Long limit,
                                                    @QueryParam("platformID") int platformID,
                                                    @Context ContainerRequestContext requestContext) throws DCAPIException {
        String sourceMethod = "getCGResourceList";
        logger.log(Level.INFO, "Invoked API : " + sourceMethod);
        Long techId = null;
        Long userId = 0L;
        int cgCategory = -1;
        String moduleName = null;
        try {
            techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            DCUser dcUser = SMPCtrlRequestUtil.getInstance().getUser(requestContext);
            Long customerID = SMPCtrlRequestUtil.getInstance().getCustomerIdFromReq(requestContext);
            cgCategory = ResourceDataProvider.getInstance().getCGCategoryID(customGroupID, customerID);
            Long scopeID = dcUser.getScope();
            boolean isAdmin = DMUserHandler.isUserInAdminRole(techId);
            //type Check
            if (module == 1) {
                moduleName = "APP_CTRL";
            }
            if (module == 2) {
                moduleName = "BITLOCKER";
            }
            if (module == 3) {
                moduleName = "DEVICE_CONTROL";
            }
            //ModuleBased Admin
            if (!isModuleAccessible(techId, module)) {
                // No access to the current module
                logger.log(Level.WARNING, "CG User: {0} don''t have access to the {1} module", new Object[]{techId, moduleName});
                throw new DCAPIException(DCAPIErrorCodes.ACCESS_DENIED,"You don't have access to the "+ moduleName +" module");
            }
            // Unlike the count endpoint, every non-admin who is not on the group's user list faces
            // the module-based scope test, whether or not they hold a module admin role or full
            // scope.
            if (!isAdmin && !DCCoreUserHandler.getUserListForCG(customGroupID).contains(techId)) {
                if (SMPResourceService.getInstance().isOutOfScopeCGBasedOnModule(customGroupID, userId, techId, scopeID, moduleName)) {
                    logger.log(Level.WARNING, "CG User: {0} don't have access to the selected group", new Object[]{techId});
                    throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE,"You don't have access to the selected group");
                }
            }
            if(((module == 1 || module == 2) && platformID != 1) || (module == 3 && ( platformID != 1 && platformID != 2 && platformID != 4) )){ 
                logger.log(Level.WARNING, "Module :{0} Invalid Platform Type {1} ", new Object[]{moduleName, platformID});
                throw new DCAPIException(DCAPIErrorCodes.ACCESS_DENIED,"Invalid Platform");
            }
            // Get CG Resource Name DataSets
            List<Long> branchOfficeIDsWithoutDs = SMPResourceService.getInstance().getBranchOfficeIds(customerID, false);
            List<ResourceNameBean> computerNameListBean = SMPResourceService.getInstance().getCGResource(techId, customGroupID, module, cgCategory, customerID, computerStr, startIndex, limit, branchOfficeIDsWithoutDs, platformID);
            return computerNameListBean;
        } catch (DCAPIException ex) {
            SMPLogUtil.getInstance().addLog(logger, Level.SEVERE, "{0} :: {1} :: Exception while forming response", new Object[]{sourceClass, sourceMethod}, ex);
            throw ex;
        } catch (Exception ex) {
            SMPLogUtil.getInstance().addLog(logger, Level.SEVERE, "{0} :: {1} :: Exception while getting CG Resource List for CgCategory:{2} and module: {3} ", new Object[]{sourceClass, sourceMethod, cgCategory, moduleName}, ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }
    }

    /**
     * Lists custom groups for the module given by moduleID after filling in defaults for absent
     * paging values and flags; the caller must hold that module's read role.
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public CGWrapperBean getCustomGroups(@QueryParam("searchStr") String searchString, @QueryParam("startIndex") String start, @QueryParam("resLimit") String count, @QueryParam("smart") Boolean smart, @QueryParam("viewType") String viewType,@QueryParam("moduleID") String moduleID,@QueryParam("isGetAssociated") Boolean isAssociated)throws DCAPIException {
        String sourceMethod = "getCustomGroups";
        logger.log(Level.INFO, "Invoked API : "+sourceMethod);
        CGWrapperBean cgDetailsBean = new CGWrapperBean();
        try {
            Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // Defaults when absent: smart is false, start is 0 and the page size is 5.
            smart = smart == null ? false : smart;
            start = start==null ? "0" : start;
            count = count==null ? "5" : count;
            // This runs before moduleID is defaulted, so isGetAssociated is honoured only when the
            // caller supplied moduleID; otherwise it is forced to false.
            isAssociated = isAssociated != null && moduleID != null ? isAssociated : false;
            moduleID = moduleID==null ? "0" : moduleID;
            // moduleID must parse as an int, and a non-numeric value throws NumberFormatException,
            // which surfaces as INTERNAL_ERROR. With the default 0, access depends on whether
            // SMP_MODULE_READ_ROLE has an entry for 0.
            if(SMPConstants.SMP_MODULE_READ_ROLE.containsKey(Integer.parseInt(moduleID)) && DMUserHandler.isUserInRole(techId,SMPConstants.SMP_MODULE_READ_ROLE.get(Integer.parseInt(moduleID)))){
                // SMP_POLICY_TYPE is looked up by the string form of moduleID, while the read-role
                // map above is keyed by its int value.
                cgDetailsBean.setCgGroupBeanList(SMPResourceService.getInstance().getCustomGroupForUser(searchString, techId, Integer.parseInt(start),Integer.parseInt(count), smart,viewType,SMPConstants.SMP_POLICY_TYPE.get(moduleID),isAssociated));
            }
            else{
                // A module with no read-role entry, or a caller who lacks that role, gets
                // BAD_REQUEST rather than an access error.
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,"No access to the specified module");
            }
        } catch (DCAPIException ex) { throw ex; } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + ":" + sourceMethod + ":: Exception while getting CGs List::", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response");
        }
        return cgDetailsBean;
    }

    /**
     * Looks up the role name mapped to the module number and reports whether the login holds it.
     * The boxed result is TRUE only when that membership check succeeds.
     */
    public Boolean isModuleAccessible(Long loginId, int module) {
        Boolean result = Boolean.FALSE;
        if (DCCoreUserHandler.isUserInRole(loginId, SMPConstants.SMP_MODULE_ROLES.get(module))) {
            result = Boolean.TRUE;
        }
        return result;
    }
}

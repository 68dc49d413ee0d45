/*
 * Serves JAX-RS endpoints under assets for the managed AD domain names, a page of custom groups,
 * whether any managed computer exists, and the per-user left tree visibility setting. It also
 * carries two plain methods without HTTP annotations. Each endpoint logs its failures to ApiLogger
 * and reports them as INTERNAL_SERVER_ERROR. The left tree GET and PUT share the
 * SHOW_TREE_NAVIGATION user parameter: the PUT stores true or false as text, and the GET reads it
 * back, treating an unset value as true.
 */
package com.me.smp.common.api.v1.controller;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.factory.smp.UESAPIFactory;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.api.v1.model.CGNameWrapperBean;
import com.me.smp.common.api.v1.model.DomainNameWrapperBean;
import com.me.smp.common.api.v1.service.SMPResourceService;
import com.me.smp.common.collections.SMPPolicyDataProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("assets")
public class ResourceController implements UESAPIFactory {

    private static String sourceClass = ResourceController.class.getName();
    private static Logger apiLogger = Logger.getLogger("ApiLogger");

    @GET
    @Path("/domains")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public DomainNameWrapperBean getDomains() throws DCAPIException {
        String sourceMethod = "getDomains";
        SyMLogger.info(apiLogger, sourceClass, sourceMethod, "Fetch the domains");
        try {
            DomainNameWrapperBean domainNameWrapperBean = new DomainNameWrapperBean();
            // A TreeMap keyed and valued by each domain name returns the names in natural sort
            // order and merges duplicate names into one entry.
            TreeMap treeMap = new TreeMap();
            for (Object domain : SoMADUtil.getInstance().getADManagedDomainNames()) {
                treeMap.put(domain, domain);
            }
            domainNameWrapperBean.setDomains(treeMap);
            return domainNameWrapperBean;
        } catch (Exception ex) {
            SyMLogger.error(apiLogger, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
    }

    @GET
    @Path("/dcmgroups")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public CGNameWrapperBean getCustomGroups(@QueryParam("searchStr") String searchString, @QueryParam("startIndex") String start, @QueryParam("limit") String count, @QueryParam("smart") Boolean smart, @QueryParam("viewType") String viewType) throws DCAPIException {
        String sourceMethod = "getCustomGroups";
        SyMLogger.info(apiLogger, sourceClass, sourceMethod, "Fetch the Custom groups");
        CGNameWrapperBean cgDetailsBean = new CGNameWrapperBean();
        try {
            // A missing smart flag is taken as false.
            smart = smart == null ? false : smart;
            Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // Without limit, the first five groups are returned and startIndex is ignored. With
            // limit, startIndex must also be numeric; otherwise parseInt throws and the caller
            // gets INTERNAL_SERVER_ERROR.
            if(count == null){
                cgDetailsBean.setCgGroupBeanList(SMPResourceService.getInstance().getCustomGroupForUser(searchString, techId, 0, 5, smart,viewType));
            } else {
                cgDetailsBean.setCgGroupBeanList(SMPResourceService.getInstance().getCustomGroupForUser(searchString, techId, Integer.parseInt(start),Integer.parseInt(count), smart,viewType));
            }
        } catch (Exception ex) {
            SyMLogger.error(apiLogger, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
        return cgDetailsBean;
    }
    
    @GET
    @Path("/dcmmanagedcomputers")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public HashMap<String, Object> getComputerCount() throws DCAPIException   {
        HashMap<String, Object> systemHash = new HashMap<>();
        String sourceMethod = "getComputerCount";
        try {
            // Counts the managed computers of the current customer; the second argument is passed
            // as null.
            int count = CustomerInfoUtil.getInstance().getManagedComputersCount(CustomerInfoUtil.getInstance().getCustomerId(), null);
            // Any positive count is reduced to 1, so managedComputer works as a presence flag: for
            // example, 40 computers yields 1 and none yields 0.
            if(count > 0){
                count =1;
            }
            systemHash.put("managedComputer", count);
        } catch (Exception ex) {
            SyMLogger.error(apiLogger, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
        return systemHash;
    }
    
    @GET
    @Path("/lefttree/status")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public HashMap<String, Object> getTreeStatus() throws DCAPIException  {
        HashMap<String, Object> systemHash = new HashMap<>();
        String sourceMethod = "getTreeStatus";
        Boolean showLeftTree = true;
        try {
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // Reads back the stored text. An absent value defaults to showing the tree, and any
            // value other than true (ignoring case) parses to false.
            String status = SyMUtil.getUserParameter(userId, "SHOW_TREE_NAVIGATION");
            showLeftTree = (status == null) ? true :  Boolean.parseBoolean(status);
            systemHash.put("showLeftTree", showLeftTree);
        } catch (Exception ex) {
            SyMLogger.error(apiLogger, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
        return systemHash;
    }
     
     @PUT
     @Path("/lefttree/status")
     @Consumes({"application/json", "text/plain"})
     @Produces({"application/json", "text/plain"})
     public String updateTreeStatus(Map leftTreeInfo) throws DCAPIException {
        String sourceMethod = "updateTreeStatus";
        String status = "";
        try {
            // The success message is fetched first but is returned only if every later step
            // succeeds.
            status = I18N.getMsg("dc.common.SUCCESS");
            // The body must hold showLeftTree as a Boolean. A missing key gives BAD_REQUEST, while
            // a value of another type fails the cast and ends as INTERNAL_SERVER_ERROR.
            Boolean showLeftTree = (Boolean) leftTreeInfo.get("showLeftTree");
            if (showLeftTree == null) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Left tree status missing to update");
            }
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // Saved as the text true or false, which is the form getTreeStatus parses.
            SyMUtil.updateUserParameter(userId, "SHOW_TREE_NAVIGATION", showLeftTree.toString());
        } catch (DCAPIException ex) { throw ex; } catch (Exception ex) {
            SyMLogger.error(apiLogger, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
        return status;
    }

    /**
     * Reports whether the group has a security collection, where a positive id means it is mapped.
     * A null id fails on unboxing, and that or any lookup error is logged and reported as false.
     */
    public boolean isCGMappedToSecurityCollection(Long cgId) {
        String sourceMethod = "isCGMappedToSecurityCollection";
        try {
            Long collectionId = SMPPolicyDataProvider.getInstance().getCollectionIDAssociatedToGroup(cgId, "security");
            if(collectionId <= 0) {
                return false;
            }
            else
                return true;
        } catch (Exception ex) {
            SyMLogger.error(apiLogger, sourceClass, sourceMethod, "Exception while forming response", ex);
        }
        return false;
    }
    
    /**
     * Writes the same properties to server_info.props in both the conf and logs folders of the
     * installation directory. Failures are only logged, and if the first write throws, the second
     * is skipped.
     */
    public void updateHelpUrlInServerInfoProps(Properties serverInfoProps) {
        String sourceMethod = "updateHelpUrlInServerInfoProps";
        try {
            String serverInfoConfFile = com.adventnet.sym.server.util.SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "server_info.props";
            String serverInfoLogFile = com.adventnet.sym.server.util.SyMUtil.getInstallationDir() + File.separator + "logs" + File.separator + "server_info.props";
            FileAccessUtil.storeProperties(serverInfoProps, serverInfoConfFile, Boolean.TRUE);
            FileAccessUtil.storeProperties(serverInfoProps, serverInfoLogFile, Boolean.TRUE);
        } catch (Exception ee) {
            SyMLogger.error(apiLogger, sourceClass, sourceMethod, "Exception in update server info props:: ", ee);
        }
    }
    
    
}

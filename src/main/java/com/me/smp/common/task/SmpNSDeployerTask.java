/*
 * Pushes an agent request command, taken from the task properties, to computers through the
 * notification service. The targets come from the numbered "resource" properties; when there are
 * none, they come from the computers of a custom group for a platform. The list is narrowed to the
 * computers the notification service reports as live. The command is then sent to each of them
 * until the TOTAL_COMPUTER limit from the apply-now configuration is reached, and failures are
 * caught and logged.
 */
package com.me.smp.common.task;

import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.common.api.v1.service.SMPResourceService;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.common.util.SMPLogUtil;
import com.me.smp.common.util.SMPResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SmpNSDeployerTask implements
    SchedulerExecutionInterface
{
    private static Logger logger = Logger.getLogger("APILogger");

    @Override
    public void executeTask(Properties props)
    {
        // Counts only successful sends; this is the number checked against the TOTAL_COMPUTER
        // limit and logged at the end.
        int nsDeployCount = 0;
        try
        {
            // A missing agentRequestCommand makes toString throw a NullPointerException, which the
            // outer catch logs, so nothing is sent.
            int requestCommand = Integer.parseInt(props.get("agentRequestCommand").toString());
            logger.log(Level.INFO, "Invoked SmpNSDeployerTask :: Request command : {0}", new Object[] {requestCommand});
            List<Long> computers = getUserChosenComputersFromProps(props);
            if(computers == null || computers.isEmpty())
            {
                Long customGroupID = (Long) props.get("resourceID");
                Long customerID = (Long) props.get("customerID");
                Integer platformID = (Integer) props.get("osPlatform");
                logger.log(Level.INFO, "User chosen computers is empty.CustomGroup ID : {0}, Customer ID : {1}, Platform ID : {2}", new Object[] { customGroupID, customerID, platformID });
                // A null or non-positive group ID, such as 0, ends the task here with no target
                // lookup and no further logging.
                if (customGroupID == null || customGroupID < 1L)
                {
                    return;
                }
                computers = getComputers(customGroupID, customerID, platformID);
            }
            logger.log(Level.INFO, "Resource Count : {0}", new Object[] {computers.size()});
            // Only live computers are tried; the result may be null, which skips sending entirely.
            List<Long> liveComputers = DCApiFactoryProvider.getNotificationServiceAPI().getLiveResourceList(computers.toArray(new Long[computers.size()]));
            if(liveComputers != null && liveComputers.size() > 0)
            {
                logger.log(Level.INFO, "Live Resource Count : {0}", new Object[] {liveComputers.size()});
                Hashtable applyNowParam = getApplyNowParams();
                // Example: with a limit of 50 and 80 live computers, at most 50 sends succeed;
                // failed sends don't count, so more than 50 attempts can be made.
                int maxComputers = (Integer) applyNowParam.get("TOTAL_COMPUTER");
                for(Long computerId: liveComputers)
                {
                    if(nsDeployCount >= maxComputers)
                    {
                        break;
                    }
                    if(initiateNSRequest(computerId, requestCommand))
                    {
                        nsDeployCount++;
                    }
                }
            }
            // The total logged includes computers that were not live, so the two numbers can
            // differ even when every live send worked.
            if(computers.size() != 0)
            {
                logger.log(Level.INFO, "Only {0} out of {1} computers deployed via NS", new Object[] { nsDeployCount, computers.size() });
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception in pushing policy via NS", e);
        }
    }
    
    /**
     * Returns true only when NIO is enabled and sendRequest reports success; exceptions are logged
     * and turned into false so the loop in executeTask moves on to the next computer.
     */
    private boolean initiateNSRequest(Long computerId, int requestCommand)
    {
        boolean state = false;
        try
        {
            AgentRequestHandler agentRequestHandler = AgentRequestHandler.getInstance();
            if(agentRequestHandler.isNIOEnabled())
            {
                Properties agentProperties = new Properties();
                state = agentRequestHandler.sendRequest(computerId, requestCommand, agentProperties, Boolean.FALSE);    //No I18N
            }
        }
        catch (Exception e)
        {
            SMPLogUtil.getInstance().addLog(logger, Level.SEVERE, "Exception in pushing policy via NS for resource id {0}", new Object[] {computerId}, e);
        }
        return state;
    }
   
   private Hashtable getApplyNowParams() {
       // On a cache miss, ConfigHandler fills the cache and the value is read again; if it is
       // still null, the NullPointerException reaches the catch in executeTask.
       HashMap applyNowParams = (HashMap)ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_CONFIG_PRAMAS", 2); //NO I18N
       if (applyNowParams == null) {
           ConfigHandler confHandler = new ConfigHandler();
           confHandler.setApplyNowConfigParams();
           applyNowParams = (HashMap)ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_CONFIG_PRAMAS", 2); //NO I18N
       }
       return (Hashtable)applyNowParams.get("ApplyNowConfig"); //NO I18N
   }
   
    /**
     * Reads keys resource1 through resourceN, so a size of 3 reads resource1, resource2 and
     * resource3. Returns null when computerListSize is absent or not positive, and a missing
     * resourceK throws a NullPointerException.
     */
    private List<Long> getUserChosenComputersFromProps(Properties props)
    {
        List<Long> userChosenComputers = null;
        if(props.containsKey("computerListSize")) {
             Integer size = Integer.parseInt(props.get("computerListSize").toString());
             if(size>0) {
                 userChosenComputers = new ArrayList<Long>();
                 Integer count = 1;
                 while(count<=size) {
                     Long computerID = Long.parseLong(props.get("resource"+count).toString());
                     userChosenComputers.add(computerID);
                     count++;
                 }
             }
         }
        return userChosenComputers;
    }
    
    private List<Long> getComputers(Long customGroupID, Long customerID, Integer platformID) throws Exception
    {
        List<Integer> platformIDList = new ArrayList<Integer>();
        // Platform 4 covers both platforms 1 and 2
        if (platformID == 4)
        {
            platformIDList.add(1);
            platformIDList.add(2);
        }
        else
        {
            platformIDList.add(platformID);
        }
        // The group's category ID and the customer's branch office IDs (flag false) are both
        // needed by getComputersForCG to resolve the group's computers.
        int cgCategoryID = ResourceDataProvider.getInstance().getCGCategoryID(customGroupID, customerID);
        List<Long> branchOfficeIDs = SMPResourceService.getInstance().getBranchOfficeIds(customerID, false);
        return SMPResourceUtil.getInstance().getComputersForCG(customGroupID, cgCategoryID, platformIDList, customerID, branchOfficeIDs);
    }
}

/*
 * Updates which resources are attached to policies or collections, based on the computers in
 * custom groups. executeTask stores updateType, customerID and the supported platform list in
 * instance fields, and returns if any of them is absent. The helper methods read those fields, so
 * they only give meaningful results after executeTask has set them. Type 1 replaces the resource
 * associations of the given policies. Type 1000 rebuilds a collection's targets grouped by
 * platform, and type 1002 deletes selected targets; any other type does nothing.
 */
package com.me.smp.common.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.filter.TargetsUpdateUtilNew;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.util.SMPDataProviderUtil;
import com.me.smp.common.util.SMPPolicyUtil;
import com.me.smp.common.util.SMPResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SmpTargetUpdaterTask implements SchedulerExecutionInterface
{

   private static Logger logger = Logger.getLogger("SMPAPILogger");

   /**
    * These fields carry state from executeTask into the helpers and are overwritten on each run of
    * the same instance.
    */
   Long customerID = null;
   int updateType = -1;
   List<Integer> supportedPlatFormIDList = null;

   public void executeTask(Properties props)
   {
      if (props.get("updateType") != null) {
         // These casts run outside the try block, so a value of the wrong type throws a
         // ClassCastException straight to the caller.
         updateType = (Integer) props.get("updateType");
      }
      else { return; }

      if (props.get("customerID") != null) {
         customerID =  (Long) props.get("customerID");
      }
      else { return; }

      if (props.get("supportedPlatFormID") != null) {
         supportedPlatFormIDList = (ArrayList<Integer>) props.get("supportedPlatFormID");
      }
      else { return; }

      try {
         // Exceptions from updateResourcePolicy reach the catch below; updateCollectionResource
         // catches and logs its own.
         if (updateType == 1 ) {
            updateResourcePolicy(props);
         }
         else if (updateType == 1000 || updateType == 1002) {
           updateCollectionResource(props);
         }
      }
      catch (Exception e) {
         logger.log(Level.SEVERE, "SmpTargetUpdaterTask :: Exception : updateType "+ updateType, e);
      }

   }

   //Updating targets of resource based policy
   void updateResourcePolicy(Properties props) throws Exception {
      // customGroupID, groupCategory and policyIDs are required, and the method returns without
      // changes if any is missing. The remarks default to the i18n success key, the status to 0
      // and the applied time to the current time.
      Long customGroupID = null;
      Long appliedTime = null;
      int resourcePolicyStatus = 0;
      int groupCategory = -1;
      String resourcePolicyRemarks = null;
      List<Long> policyIDs = null;

      if (props.get("customGroupID") != null) {
         customGroupID = (Long)  props.get("customGroupID");
      }
      else { return; }

      if (props.get("groupCategory") != null) {
         groupCategory =   (Integer)  props.get("groupCategory");
      }
      else { return; }

      if (props.get("policyIDs") != null) {
         policyIDs = (List<Long>) props.get("policyIDs");
      }
      else { return; }

      if (props.get("resourcePolicyRemarks") != null) {
          resourcePolicyRemarks = (String) props.get("resourcePolicyRemarks");
      }
      else {
          resourcePolicyRemarks = "[i18n]smp.dcm.applied_success[/i18n]";
      }

      if (props.get("resourcePolicyStatus") != null)
      {
          // Casting the Object to int unboxes it, so the stored value must be an Integer.
          resourcePolicyStatus = (int) props.get("resourcePolicyStatus");
      }

      if(props.get("appliedTime") != null)
      {
          appliedTime = (Long) props.get("appliedTime");
      } else { appliedTime = System.currentTimeMillis();}
      logger.log(Level.INFO, "Invoked SmpTargetUpdaterTask :: updateResourcePolicy invoked");

      // An empty policy list returns before the group's computers are fetched.
      if(policyIDs.isEmpty()){
         return;
      }

      List<Long> totalComputersList = SMPResourceUtil.getInstance().getComputersForCG(customGroupID, groupCategory, supportedPlatFormIDList, customerID);

      // This is always true here, because executeTask only calls this method for type 1.
      if (updateType == 1)
      {
         // Old associations for these policies are deleted before the new ones are added, so the
         // added rows are not removed. Each policy then gets the same computer list, status, time
         // and remarks.
         SMPPolicyUtil.getInstance().deleteExistingResourcePolicies(null, policyIDs);

         for(Long policyID : policyIDs){
            SMPPolicyUtil.getInstance().addResourceAssociatedToPolicy(totalComputersList, policyID, resourcePolicyStatus, appliedTime, resourcePolicyRemarks);
         }
      }
   }

   void updateCollectionResource(Properties taskProps) throws Exception{
      logger.log(Level.INFO, "Invoked SmpTargetUpdaterTask :: updateCollectionResource invoked");
      ArrayList<Properties> customGroupDetails = null;
      Long collectionID = null;
      Long customGroupID = null;
      int groupCategory = -1; 
      
      if (taskProps.get("customGroupDetails") != null) {
         customGroupDetails = (ArrayList<Properties>) taskProps.get("customGroupDetails");
      }
      else { return; }
      try {
    	  
          for(Properties cgDetail : customGroupDetails) {
              // The -1 defaults make a missing key fail the check below; a value stored with a
              // different type, such as an Integer customGroupID, throws a ClassCastException.
              customGroupID   = (Long) cgDetail.getOrDefault("customGroupID",-1L);
              groupCategory   = (Integer) cgDetail.getOrDefault("groupCategory",-1);
              collectionID    = (Long) cgDetail.getOrDefault("collectionID",-1L);
              // This returns from the whole method, so later groups are skipped while changes
              // already made for earlier groups stay in place.
              if ( customGroupID < 0 || groupCategory < 0 || collectionID < 0 ) {
                  return;
              }

              // The map is keyed by platform ID, so the logged size is a count of platforms, not
              // computers. For example, {1:[five IDs], 2:[three IDs]} logs 2.
              HashMap<Integer,List<Long>> totalComputersDetails = SMPDataProviderUtil.getInstance().getOSBasedComputersForCG(customGroupID, groupCategory, supportedPlatFormIDList, customerID);
              
              logger.log(Level.INFO,"SmpTargetUpdaterTask :: Target Resource Ids count for collectionId: "+collectionID+" customerID: "+customerID+" is: "+totalComputersDetails.size());
              logger.log(Level.FINEST,"SmpTargetUpdaterTask :: Target Resource Ids for collectionId: {0} customerID: {1} is: {2}", new Object[]{collectionID,customerID,totalComputersDetails});
              logger.log(Level.INFO,"SmpTargetUpdaterTask :: Configuration Details :: No of Target : "+ totalComputersDetails.size());
              logger.log(Level.INFO,"SmpTargetUpdaterTask :: Configuration Details :: Target list : "+ totalComputersDetails);
              if (updateType == 1000) {
                  // Existing targets are cleared first, then re-added one platform group at a
                  // time.
                  TargetsUpdateUtilNew.deleteTargetsForCollection(collectionID, true);
                  
                  int osType = SMPPolicyDataProvider.getInstance().osPlatformCollectionContains(collectionID, "Device");
                  for(Integer platformID : totalComputersDetails.keySet()){
                	  // Targets whose platform does not match the collection's OS get status 8, the rest 12
                	  int status;
                	  // Example: for a collection with osType 1, platform 1 targets get 12 and
                	  // platform 2 targets get 8; with osType 4, every platform gets 12.
                	  if (osType == platformID || osType == 4) {
                	      status = 12;
                	  }
                	  else {status = 8;}
                	  List totalComputersList = totalComputersDetails.get(platformID);
                	  SMPPolicyUtil.getInstance().addTargetsToCollection(collectionID, totalComputersList, status);
                  }
              }
              else if(updateType == 1002){
                  // Remove targets not in status 6 or 8, and those no longer security managed
                  Criteria collnToResStatusCriteria = new Criteria(Column.getColumn("CollnToResources", "STATUS"), new Integer[]{6,8}, QueryConstants.NOT_IN);
                  
                  // Comparing to null with EQUAL matches rows where the left join found no
                  // SecurityManagedResource row.
                  Criteria smrCriteria = new Criteria(Column.getColumn("SecurityManagedResource", "SECURITY_MNGD_RESOURCE_ID"), null, QueryConstants.EQUAL);
                  
                  Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
                  // The final condition is the collection AND (status not 6 or 8, OR not managed).
                  // So a status 6 row with no managed resource row is deleted, while a managed row
                  // with status 8 is kept.
                  criteria = criteria.and(collnToResStatusCriteria.or(smrCriteria));
         
                  DeleteQuery deleteQuery = new DeleteQueryImpl("CollnToResources");
                  deleteQuery.addJoin(new Join("CollnToResources", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
                  deleteQuery.setCriteria(criteria);
                  SyMUtil.getPersistence().delete(deleteQuery);
                  // The SQL is built and logged after the delete has already run, so it records
                  // what was executed.
                  logger.log(Level.INFO, "SmpTargetUpdaterTask :: RETAIN_OLD_APPLIED_TARGETS "+RelationalAPI.getInstance().getDeleteSQL(deleteQuery));
              }
          }
      } catch (Exception e) {
         // The ID logged is the last one read: null if the failure came before the first group was
         // read, or -1 if that key was missing.
         logger.log(Level.SEVERE, "SmpTargetUpdaterTask :: Caught exception while updating targets for Collection Id: "+ collectionID, e);
      }
   }
}

/*
 * Turns custom group requests from an API layer into JSON responses: listing groups, reading one
 * group with or without its members, creating and deleting groups, and adding or removing static
 * members. Each public method reads the request's parameter map, parses the numeric "loginid",
 * checks the other parameters against digit or name patterns, then calls the custom group
 * utilities and returns either a payload or a status object built by getStatusJSON. Any exception
 * thrown inside a method's try block becomes a 500 status. The four write methods require the
 * Settings_Admin role first, and member listing also checks the user's scope through
 * getUserCGScope.
 */
package com.me.smp.common.api.v1.controller;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.customgroup.api.v1.service.CustomGroupService;
import com.me.dc.customgroup.core.CustomGroupCoreUtil;
import com.me.dc.uac.core.DCCoreUserUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.smp.common.api.v1.service.SMPResourceService;
import com.me.smp.common.dataprovider.ResourceDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmpCGAPIController {
 /**
  * Shared by every method; getStatusJSON writes every failure message here at SEVERE, including
  * plain 400 validation errors.
  */
 private static Logger logger = Logger.getLogger("SMPAPILogger");

 /**
  * Lists groups, optionally paged and filtered. "searchtext" is optional. "startindex" and "limit"
  * are optional but must be digits only; when absent they are passed on as null. Returns
  * {"custom_groups": [...]} on success.
  */
 public JSONObject getAllCustomGroups(APIRequest request) {
  JSONObject returnJSON = new JSONObject();
  try {
   HashMap queryMap = request.getParameterList();
   String searchKey = null;
   if (queryMap.get("searchtext") != null) {
    searchKey = (String) queryMap.get("searchtext");
   }
   Integer startIndex = null;
   Integer limit = null;
   // String.matches needs the whole value to match, so "-1", "" and "10a" are rejected. A digit
   // string too large for an int still passes here, and Integer.parseInt then throws, which
   // becomes a 500 instead of a 400.
   String pattern = "\\d+";
   // "loginid" is required. If it is missing, toString throws a NullPointerException that the
   // catch turns into a 500.
   Long userId = Long.parseLong(queryMap.get("loginid").toString());
   Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
   logger.log(Level.INFO, "get all CG CustId:" + customerId);
   if (queryMap.get("startindex") != null) {
    if (queryMap.get("startindex").toString().matches(pattern)) {
     startIndex = Integer.parseInt(queryMap.get("startindex").toString());
    } else {
     return getStatusJSON(400, "dc.common.FAILURE", "Provided start index is not a valid digit");
    }
   }
   if (queryMap.get("limit") != null) {
    if (queryMap.get("limit").toString().matches(pattern)) {
     limit = Integer.parseInt(queryMap.get("limit").toString());
    } else {
     return getStatusJSON(400, "dc.common.FAILURE", "Provided limit is not a valid digit");
    }
   }
   JSONArray customGroups = new JSONArray();
   // Each row comes back as a Hashtable. convertToCGJSON returns null only for a null row, so the
   // null check below skips just those rows.
   List customGroupList = CustomGroupCoreUtil.getInstance().getAllCustomGroups(customerId, null, null, new Long[] { 1L }, new Long[] { 1L, 5L }, startIndex, limit, null, searchKey, userId);
   for (Object data : customGroupList) {
    Hashtable customGroupData = (Hashtable) data;
    JSONObject customGroup = convertToCGJSON(customGroupData, false);
    if (customGroup != null) {
     customGroups.put(customGroup);
    }
   }
   returnJSON.put("custom_groups", customGroups);
  } catch (Exception ex) {
   return getStatusJSON(500, "dc.common.FAILURE", "Exception while fetching all CG via API" + ex);
  }
  return returnJSON;
 }

 /**
  * Reads a single group by "groupid", which must be present and digits only. It queries the group
  * filter with start 0 and limit 2 and keeps the first converted row under "custom_group". If
  * nothing matches, an empty JSON object is returned, with no response_code.
  */
 public JSONObject getGroupDetails(APIRequest request) {
  JSONObject returnJSON = new JSONObject();
  try {
   HashMap queryMap = request.getParameterList();
   Long userId = Long.parseLong(queryMap.get("loginid").toString());
   Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
   logger.log(Level.INFO, "get CG details CustId:" + customerId);
   String pattern = "\\d+";
   if (queryMap.get("groupid") != null) {
    if (queryMap.get("groupid").toString().matches(pattern)) {
     Long groupId = Long.parseLong(queryMap.get("groupid").toString());
     List customGroupList = CustomGroupCoreUtil.getInstance().getAllCustomGroups(customerId, null, new Long[] { groupId }, new Long[] { 1L }, new Long[] { 1L, 5L }, 0, 2, null, null, userId);
     for (Object data : customGroupList) {
      Hashtable customGroupData = (Hashtable) data;
      JSONObject cgJSON = convertToCGJSON(customGroupData, false);
      if (cgJSON != null) {
       returnJSON.put("custom_group", cgJSON);
       break;
      }
     }
    } else {
     return getStatusJSON(400, "dc.common.FAILURE", "Provided groupid is not a valid digit");
    }
   } else {
    return getStatusJSON(400, "dc.common.FAILURE", "Provided groupid is not provided");
   }
  } catch (Exception ex) {
   return getStatusJSON(500, "dc.common.FAILURE", "Exception while fetching CG with ID via API" + ex);
  }
  return returnJSON;
 }

 /**
  * Same lookup as getGroupDetails, but it checks scope first and includes the member list via
  * convertToCGJSON(..., true). A group outside the user's scope gets a 401 before any query runs.
  */
 public JSONObject getCustomGroupMembers(APIRequest request) {
  JSONObject returnJSON = new JSONObject();
  try {
   HashMap queryMap = request.getParameterList();
   Long userId = Long.parseLong(queryMap.get("loginid").toString());
   Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
   logger.log(Level.INFO, "get CG details CustId:" + customerId);
   String pattern = "\\d+";
   if (queryMap.get("groupid") != null) {
    if (queryMap.get("groupid").toString().matches(pattern)) {
     Long groupId = Long.parseLong(queryMap.get("groupid").toString());
     // getUserCGScope rethrows a scope lookup failure as a plain Exception. The catch below turns
     // that into a 500.
     boolean isCGInScope = getUserCGScope(userId, groupId);
     if (!isCGInScope) {
      return getStatusJSON(401, "dc.common.FAILURE", "Provided groupid is not in user scope");
     }
     List customGroupList = CustomGroupCoreUtil.getInstance().getAllCustomGroups(customerId, null, new Long[] { groupId }, new Long[] { 1L }, new Long[] { 1L, 5L }, 0, 2, null, null, userId);
     for (Object data : customGroupList) {
      Hashtable customGroupData = (Hashtable) data;
      JSONObject cgJSON = convertToCGJSON(customGroupData, true);
      if (cgJSON != null) {
       returnJSON.put("custom_group", cgJSON);
       break;
      }
     }
    } else {
     return getStatusJSON(400, "dc.common.FAILURE", "Provided groupid is not a valid digit");
    }
   } else {
    return getStatusJSON(400, "dc.common.FAILURE", "groupid is not provided");
   }
  } catch (Exception ex) {
   return getStatusJSON(500, "dc.common.FAILURE", "Exception while fetching  CG members with id via API" + ex);
  }
  return returnJSON;
 }

 /**
  * Creates a static group. Checks run in this order, and the first failure returns: the
  * Settings_Admin role, a name that is present and matches namePattern, a name not already used, a
  * description that matches the same pattern, group_type equal to 1, a numeric group_category, and
  * a non-empty "memberids" array. On success it returns response_code 201.
  */
 public JSONObject addCustomGroup(APIRequest request) {
  JSONObject returnJSON = new JSONObject();
  try {
   HashMap queryMap = request.getParameterList();
   Long userId = Long.parseLong(queryMap.get("loginid").toString());
   if (!DCCoreUserHandler.isUserInRole(userId, "Settings_Admin")) {
    return getStatusJSON(401, "dc.common.FAILURE", "User dont have privilege to create Custom Group");
   }
   HashMap customGroupData = new HashMap();
   String groupName = null;
   int groupType = 1;
   String pattern = "\\d+";
   // The star lets an empty string match, so an empty name or description passes this check. The
   // same pattern is reused for the description.
   String namePattern = "[a-zA-Z0-9-_ ]*";
   List groupMembers = new ArrayList();
   if (queryMap.get("name") != null) {
    // This cast expects a String. Any other type throws a ClassCastException, which becomes a 500.
    groupName = (String) queryMap.get("name");
    if (!groupName.matches(namePattern)) {
     return getStatusJSON(400, "dc.common.FAILURE", "Provided name has invalid characters");
    }
   } else {
    return getStatusJSON(400, "dc.common.FAILURE", "Group Name is not provided");
   }
   // A non-null resource ID for this name means the name is already taken.
   Long groupId = ResourceDataProvider.getInstance().getResourceID(groupName);
   if (groupId != null) {
    return getStatusJSON(400, "dc.common.FAILURE", "Group Name already exists.");
   }
   if (queryMap.get("description") != null && !queryMap.get("description").toString().matches(namePattern)) {
    return getStatusJSON(400, "dc.common.FAILURE", "Provided description has invalid characters");
   }
   if (queryMap.get("group_type") != null) {
    if (queryMap.get("group_type").toString().matches(pattern)) {
     // Only the value 1 is accepted, so groupType always ends up as 1. For example, "2" is all
     // digits but is still rejected with a 400.
     if (Integer.parseInt(queryMap.get("group_type").toString()) == 1) {
      groupType = Integer.parseInt(queryMap.get("group_type").toString());
     } else {
      return getStatusJSON(400, "dc.common.FAILURE", "Provided group_type is not a valid digit");
     }
    } else {
     return getStatusJSON(400, "dc.common.FAILURE", "Provided group_type is not a valid digit");
    }
   } else {
    return getStatusJSON(400, "dc.common.FAILURE", "Group type is not provided");
   }
   if (queryMap.get("group_category") == null) {
    return getStatusJSON(400, "dc.common.FAILURE", "Category is not provided");
   }
   if (!queryMap.get("group_category").toString().matches(pattern)) {
    return getStatusJSON(400, "dc.common.FAILURE", "Provided group_category is not a valid digit");
   }
   // "memberids" must arrive as a JSONArray. Another type fails the cast and becomes a 500.
   JSONArray resIds = (JSONArray) queryMap.get("memberids");
   if (resIds != null && resIds.length() >= 1) {
    // The new group is created under the customer that owns the first member ID. The other members
    // are not checked against that customer here.
    Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(Long.parseLong(resIds.get(0).toString()));
    for (int i = 0; i < resIds.length(); i++) {
     // The member IDs are not checked against the digit pattern, so a non-numeric entry makes
     // Long.parseLong throw and becomes a 500, not a 400.
     groupMembers.add(Long.parseLong(resIds.get(i).toString()));
    }
    customGroupData.put("groupName", groupName);
    customGroupData.put("description", queryMap.get("description") == null ? "" : queryMap.get("description").toString());
    // The category is stored exactly as it arrived in the request. It was only matched against the
    // digit pattern and is not parsed to a number.
    customGroupData.put("groupCategory", queryMap.get("group_category"));
    customGroupData.put("groupType", groupType);
    String loginName = DCCoreUserUtil.getLoginNameFromId(userId);
    customGroupData.put("loginName", loginName);
    customGroupData.put("resourceIds", groupMembers);
    customGroupData.put("isOtherProductCG", Boolean.FALSE);
    customGroupData.put("isAutoCreateCG", Boolean.FALSE);
    // Event 1201 is logged only after the group is created, with the group name as the message
    // argument. The success body is built directly rather than through getStatusJSON, so success
    // is not logged at SEVERE.
    new CustomGroupService().createCustomGroup(customGroupData, customerId);
    String eventMsg = "desktopcentral.admin.customGroup.created_successfuly";
    String messageArgs = groupName;
    DCEventLogUtil.getInstance().addEvent(1201, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, eventMsg, messageArgs, false, customerId);
    returnJSON.put("response_code", 201);
    returnJSON.put("status", I18N.getMsg("dc.common.SUCCESS"));
   } else {
    return getStatusJSON(400, "dc.common.FAILURE", "Group members not provided");
   }
  } catch (Exception ex) {
   return getStatusJSON(500, "dc.common.FAILURE", "Exception while creating new  CG via API" + ex);
  }
  return returnJSON;
 }

 /**
  * Deletes every group in the "groupids" array. All entries are checked before anything is
  * deleted, so one protected or non-numeric ID makes the whole request fail with nothing removed.
  */
 public JSONObject deleteCustomGroup(APIRequest request) {
  JSONObject returnJSON = new JSONObject();
  try {
   HashMap queryMap = request.getParameterList();
   Long userId = Long.parseLong(queryMap.get("loginid").toString());
   if (!DCCoreUserHandler.isUserInRole(userId, "Settings_Admin")) {
    return getStatusJSON(401, "dc.common.FAILURE", "User dont have privilege to delete Custom Group");
   }
   JSONArray resIds = (JSONArray) queryMap.get("groupids");
   if (resIds != null) {
    // These are the groups that cannot be deleted. Each entry is compared as a Long, matching the
    // element type that contains() needs.
    List defaultGroups = CustomGroupCoreUtil.getUnEditableCGs();
    Long[] groupIds = new Long[resIds.length()];
    String pattern = "\\d+";
    int validCount = 0;
    for (int i = 0; i < resIds.length(); i++) {
     if (resIds.get(i).toString().matches(pattern)) {
      if (defaultGroups.contains(Long.valueOf(resIds.get(i).toString()))) {
       logger.log(Level.WARNING, "GroupID provided in array to delete is default/edit disabled group id");
       returnJSON.put("response_code", 400);
       returnJSON.put("status", I18N.getMsg("dc.common.FAILURE"));
       return getStatusJSON(400, "dc.common.FAILURE", "GroupID provided in array to delete is default/edit disabled group id");
      }
      // The slot index follows the position in the request array, so a non-numeric entry leaves a
      // null slot. The count check below returns before the delete loop could reach that null.
      groupIds[i] = Long.parseLong(resIds.get(i).toString());
      validCount++;
     }
    }
    // every entry must be a numeric group id
    if (validCount < resIds.length()) {
     return getStatusJSON(400, "dc.common.FAILURE", "GroupID provided in array to delete is not valid");
    }
    // Each group is deleted under the customer that owns that group's ID. With an empty array the
    // count check passes (0 equals 0), this loop runs zero times, and the event below is still
    // logged.
    for (Long groupId : groupIds) {
     CustomGroupCoreUtil.getInstance().deleteCustomGroup(groupId, CustomerInfoUtil.getInstance().getCustomerIDForResID(groupId), false);
    }
    final String eventMsg = "desktopcentral.admin.customGroup.deleted_successfully";
    final String messageArgs = "Groups";
    // One event, 1203, is logged for the whole batch with the fixed argument "Groups". The method
    // then returns an empty JSON object with no response_code.
    DCEventLogUtil.getInstance().addEvent(1203, DCCoreUserUtil.getLoginNameFromId(userId), null, eventMsg, messageArgs, false, CustomerInfoUtil.getInstance().getCustomerId());
   } else {
    return getStatusJSON(400, "dc.common.FAILURE", "GroupID to delete is not provided");
   }
  } catch (Exception ex) {
   return getStatusJSON(500, "dc.common.FAILURE", "Exception while deleting CG via API" + ex);
  }
  return returnJSON;
 }

 /**
  * Adds members to a group. Note the key is "group_id" here, not "groupid" as in the read methods.
  * The group must be numeric and not protected. The requested IDs must all be digits; they are
  * filtered to those the resource service reports as managed for the group's type, merged with the
  * current members, and the full list is written back.
  */
 public JSONObject addMembersToCG(APIRequest request) {
  JSONObject returnJSON = new JSONObject();
  try {
   HashMap queryMap = request.getParameterList();
   Long userId = Long.parseLong(queryMap.get("loginid").toString());
   if (!DCCoreUserHandler.isUserInRole(userId, "Settings_Admin")) {
    return getStatusJSON(401, "dc.common.FAILURE", "User dont have privilege to add members to Custom Group");
   }
   CustomGroupCoreUtil customGroupUtil = CustomGroupCoreUtil.getInstance();
   List defaultGroups = CustomGroupCoreUtil.getUnEditableCGs();
   String pattern = "\\d+";
   JSONArray resIds = (JSONArray) queryMap.get("memberids");
   if (queryMap.get("group_id") != null) {
    if (queryMap.get("group_id").toString().matches(pattern)) {
     Long groupId = Long.parseLong(queryMap.get("group_id").toString());
     if (defaultGroups.contains(groupId)) {
      return getStatusJSON(400, "dc.common.FAILURE", "GroupID provided to add member is default/edit disabled group id");
     }
     String groupName = ResourceDataProvider.getInstance().getGroupName(groupId);
     // The type is looked up by the group's name, not its ID, and it decides which requested
     // members survive the managed-resource filter.
     Integer groupType = CustomGroupingHandler.getCustomGroupType(groupName);
     List managedMemberIds = new ArrayList();
     if (resIds != null) {
      List memberIds = new ArrayList();
      for (int i = 0; i < resIds.length(); i++) {
       if (resIds.get(i).toString().matches(pattern)) {
        memberIds.add(Long.parseLong(resIds.get(i).toString()));
       }
      }
      if (memberIds.size() < resIds.length()) {
       return getStatusJSON(400, "dc.common.FAILURE", "Member Id provided in array to add is not valid digit");
      }
      // Only IDs returned by the service are kept. For example, memberids [5, 6] where neither is
      // managed for this type leaves an empty list, and the request ends in a 400.
      managedMemberIds = SMPResourceService.getInstance().getManagedResourcesByType(memberIds, groupType);
      if (managedMemberIds.size() > 0) {
       List existingMemberIds = CustomGroupingHandler.getGroupMemberIdList(groupId);
       if (existingMemberIds != null && existingMemberIds.size() > 0) {
        // The list passed on is the requested IDs plus the existing members. Nothing removes
        // duplicates, so an ID already in the group appears twice in the array.
        managedMemberIds.addAll(existingMemberIds);
       }
       // The cast to Long assumes both the service and getGroupMemberIdList return Long elements.
       // Anything else throws, and the catch turns it into a 500.
       Long[] members = new Long[managedMemberIds.size()];
       for (int ind = 0; ind < managedMemberIds.size(); ind++) {
        members[ind] = (Long) managedMemberIds.get(ind);
       }
       Properties cgProp = new Properties();
       cgProp.put("isForDomainChanged", true);
       // The group's member relation is written with the combined array and the isForDomainChanged
       // property set above.
       customGroupUtil.addOrUpdateStaticCustomGroupMemberRel(groupId, members, cgProp);
       returnJSON.put("response_code", 201);
       returnJSON.put("status", I18N.getMsg("dc.common.SUCCESS"));
      } else {
       return getStatusJSON(400, "dc.common.FAILURE", "Member Id to add in CG is not valid");
      }
     } else {
      return getStatusJSON(400, "dc.common.FAILURE", "Member Id to add in CG is not provided");
     }
    } else {
     return getStatusJSON(400, "dc.common.FAILURE", "GroupID to add members is not a valid digit");
    }
   } else {
    return getStatusJSON(400, "dc.common.FAILURE", "GroupID to add members is not provided");
   }
  } catch (Exception ex) {
   return getStatusJSON(500, "dc.common.FAILURE", "Exception while adding members to CG via API" + ex);
  }
  return returnJSON;
 }

 /**
  * Removes members from a group. It validates the group the same way as addMembersToCG, subtracts
  * the requested IDs from the current member list, and writes what remains through the same
  * relation update.
  */
 public JSONObject removeMembersFromCG(APIRequest request) {
  JSONObject returnJSON = new JSONObject();
  try {
   HashMap queryMap = request.getParameterList();
   Long userId = Long.parseLong(queryMap.get("loginid").toString());
   if (!DCCoreUserHandler.isUserInRole(userId, "Settings_Admin")) {
    return getStatusJSON(401, "dc.common.FAILURE", "User dont have privilege to remove members to Custom Group");
   }
   CustomGroupCoreUtil customGroupUtil = CustomGroupCoreUtil.getInstance();
   List defaultGroups = CustomGroupCoreUtil.getUnEditableCGs();
   String pattern = "\\d+";
   JSONArray resIds = (JSONArray) queryMap.get("memberids");
   if (queryMap.get("group_id") != null) {
    if (queryMap.get("group_id").toString().matches(pattern)) {
     Long groupId = Long.parseLong(queryMap.get("group_id").toString());
     if (defaultGroups.contains(groupId)) {
      return getStatusJSON(400, "dc.common.FAILURE", "GroupID provided to remove member is default/edit disabled group id");
     }
     List memberIds = new ArrayList();
     if (resIds != null) {
      for (int i = 0; i < resIds.length(); i++) {
       if (resIds.get(i).toString().matches(pattern)) {
        memberIds.add(Long.parseLong(resIds.get(i).toString()));
       }
      }
      // A single non-digit entry rejects the whole request. The size comparison works because
      // valid entries are only ever appended.
      if (memberIds.size() < resIds.length()) {
       return getStatusJSON(400, "dc.common.FAILURE", "Member Id provided in array to delete is not valid digit");
      }
      if (memberIds.size() > 0) {
       List existingMemberIds = CustomGroupingHandler.getGroupMemberIdList(groupId);
       if (existingMemberIds != null && existingMemberIds.size() > 0) {
        // The requested IDs are removed from the fetched list. IDs not in the group are ignored.
        // For example, existing [10, 11, 12] with memberids [11, 99] leaves [10, 12], and that
        // list is written back.
        existingMemberIds.removeAll(memberIds);
       }
       Long[] members = new Long[existingMemberIds.size()];
       for (int ind = 0; ind < existingMemberIds.size(); ind++) {
        members[ind] = (Long) existingMemberIds.get(ind);
       }
       Properties cgProp = new Properties();
       cgProp.put("isForDomainChanged", true);
       customGroupUtil.addOrUpdateStaticCustomGroupMemberRel(groupId, members, cgProp);
       // Removal also reports 201, the same code as adding.
       returnJSON.put("response_code", 201);
       returnJSON.put("status", I18N.getMsg("dc.common.SUCCESS"));
      } else {
       return getStatusJSON(400, "dc.common.FAILURE", "Member Id to add in CG is not valid");
      }
     } else {
      return getStatusJSON(400, "dc.common.FAILURE", "Member Id to remove in CG is not provided");
     }
    } else {
     return getStatusJSON(400, "dc.common.FAILURE", "GroupID to remove members is not a valid digit");
    }
   } else {
    return getStatusJSON(400, "dc.common.FAILURE", "GroupID to add members is not provided");
   }
  } catch (Exception ex) {
   return getStatusJSON(500, "dc.common.FAILURE", "Exception while removing members to CG via API" + ex);
  }
  return returnJSON;
 }

 /**
  * Builds a response holding only response_code and the localized status text. The message
  * argument goes only to the log and never reaches the JSON. If building the JSON fails, the
  * partly filled object is still returned.
  */
 private JSONObject getStatusJSON(int code, String statusKey, String message) {
  JSONObject statusJSON = new JSONObject();
  logger.log(Level.SEVERE, message);
  try {
   statusJSON.put("response_code", code);
   statusJSON.put("status", I18N.getMsg(statusKey));
  } catch (Exception ex) {
   logger.log(Level.SEVERE, "Exception processing response status for CG via API" + ex);
  }
  return statusJSON;
 }

 /**
  * Renames the internal row keys to the API's keys. The "domains" value is exposed as
  * domain_netbios_name. Members are added only when inclMember is true. A null row gives null,
  * while an exception part-way through returns the partly filled object rather than null.
  */
 private JSONObject convertToCGJSON(Hashtable data, boolean inclMember) {
  JSONObject cgJSON = null;
  try {
   if (data != null) {
    cgJSON = new JSONObject();
    cgJSON.put("group_id", data.get("groupId"));
    cgJSON.put("group_name", data.get("groupName"));
    cgJSON.put("description", data.get("description"));
    cgJSON.put("group_category", data.get("groupCategory"));
    cgJSON.put("group_type", data.get("groupType"));
    cgJSON.put("domain_netbios_name", data.get("domains"));
    if (inclMember) {
     JSONArray members = fillMemberDetails((List) data.get("groupMembers"));
     cgJSON.put("CUSTOM_GROUP_MEMBERS", members);
    }
   }
  } catch (Exception ex) {
   logger.log(Level.SEVERE, "Exception processing response status for CG via API" + ex);
  }
  return cgJSON;
 }

 /**
  * Maps each member's resourceId, name and domainName to RESOURCE_ID, COMPUTER_NAME and
  * DOMAIN_NAME. A null list gives an empty array, and an exception stops the loop but keeps the
  * entries already added.
  */
 private JSONArray fillMemberDetails(List<Map<String, String>> cgMembers) {
  JSONArray computerArray = new JSONArray();
  try {
   if (cgMembers != null) {
    for (Map<String, String> resourceMap : cgMembers) {
     JSONObject resourceObject = new JSONObject();
     resourceObject.put("RESOURCE_ID", resourceMap.get("resourceId"));
     resourceObject.put("COMPUTER_NAME", resourceMap.get("name"));
     resourceObject.put("DOMAIN_NAME", resourceMap.get("domainName"));
     computerArray.put(resourceObject);
    }
   }
  } catch (Exception ex) {
   logger.log(Level.SEVERE, "Exception processing response status for CG member via API" + ex);
  }
  return computerArray;
 }

 /**
  * Decides whether the user may see the group. A user with the Common_Write role whose login scope
  * is 0 may see any group. Otherwise the group must be in the list of groups tied to the login,
  * and that list is looked up under a product name chosen by isDLPProduct.
  */
 private boolean getUserCGScope(Long userId, Long groupId) throws Exception {
  Long scopeID = null;
  try {
   scopeID = DCCoreUserHandler.getLoginScope(userId);
  } catch (DataAccessException e) {
   logger.log(Level.WARNING, "Exception Occurred while Accessing the scope...", e);
   // The original DataAccessException is logged here but not chained into the new exception, so
   // callers see only the message.
   throw new Exception("Exception Occurred while Accessing the scope...");
  }
  if (DCCoreUserHandler.isUserInRole(userId, "Common_Write") && scopeID == 0L) {
   return true;
  }
  List<Long> authorizedCGIds;
  if (CustomerInfoUtil.isDLPProduct()) {
   authorizedCGIds = SMPResourceService.getInstance().getLoginIdBasedCGList(userId, "EndpointDLP", true);
  } else {
   authorizedCGIds = SMPResourceService.getInstance().getLoginIdBasedCGList(userId, "DeviceControl", true);
  }
  // contains() relies on Long.equals, which matches by value here because groupId and the list
  // elements are both Long.
  if (!authorizedCGIds.contains(groupId)) {
   return false;
  }
  return true;
 }
}

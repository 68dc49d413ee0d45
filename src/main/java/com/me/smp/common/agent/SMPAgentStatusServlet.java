/*
 * Takes agent status posts over HTTP POST and passes their bodies to the "smp-status" queue.
 * doPost checks the computer, domain and customer id parameters, then fills a DCQueueData with
 * customer, remote office, post time, resource and request context. readRequestData copies the
 * body into a StringBuilder. Action 105 lets SMPAgentStatusUtil build the queue data, action 5
 * fills it here when a product check passes, and any other action is logged and not queued. The
 * reply is "success" unless a check answers 403 or an exception is mapped to 400 or 500.
 */
package com.me.smp.common.agent;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SMPAgentStatusServlet extends HttpServlet{
    private Logger agentStatusLogger = Logger.getLogger("SMPAgentStatus");
	private static String sourceClass = "SMPAgentStatusServlet";		
    /**
     * Reads in 500-char chunks until read returns -1, appending only the count actually read each
     * time. Read errors are logged and not rethrown, so the caller may get partial data. The
     * reader is closed here, so the close in doPost's finally is a second close on the same
     * reader.
     */
    public void readRequestData(Reader requestDataReader, StringBuilder strBuilder) throws ServletException, IOException 
	{			
		int iReadlen=0;
		try 
		{
			if(requestDataReader != null)
			{
				char chBuf[]=new char[500];
				while((iReadlen=requestDataReader.read(chBuf))>-1)
				{
					strBuilder.append(chBuf, 0, iReadlen);
				}
			}
        }
		catch(Exception ex)
		{
			agentStatusLogger.log(Level.SEVERE, "[readRequestData] : Exception occured while converting InputSource to DataObject. ", ex );
		}	
		finally
		{
			try
			{	
				if(requestDataReader != null)
				{
					requestDataReader.close();
				}
			}
			catch(Exception ex)
			{
				agentStatusLogger.log(Level.SEVERE, "[readRequestData] : finally Exception occured while converting InputSource to DataObject. ", ex );
			}
		}
    }     
    @Override
    public void doPost(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException
    {
		String actionToCall = null;
		String computer = null;
		String domain = null;
		String remOfficeIdStr= null;
		String customerIdStr= null;
		StringBuilder strBuffer=null;
		Long customerId=null;
		Long postTime=null;
		String agentType = null;
		boolean isDataNeedsToBeQueued = true;
		DCQueueData qData = null;
		PrintWriter printWriter = null;
		String resourceId = null;
		Reader reader = null;
		String qFileName=null;
		agentStatusLogger.log(Level.INFO, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~`");
		agentStatusLogger.log(Level.INFO, "SMP Agent Status Servlet data post");
		agentStatusLogger.log(Level.INFO, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~`");
		agentStatusLogger.log(Level.INFO, "Data received from host : "+request.getRemoteHost());
        try
        {
			printWriter = response.getWriter();
			// The encoded reader is set up for every request, but the body is only read on the
			// path where actionToCall is present.
			reader = SYMClientUtil.getInstance().getProperEncodedReader(request, reader);
			String status = request.getParameter("status");
			// A "failed" status, matched after trim and ignoring case, is only logged and still
			// gets the "success" reply at the end.
			if(status != null && status.trim().equalsIgnoreCase("failed"))
			{
				agentStatusLogger.log(Level.INFO, "Failure data Received");				
			}
			else
			{
				agentStatusLogger.log(Level.INFO, "Success data received.");	
				actionToCall  = request.getParameter("actionToCall");
				computer = request.getParameter("computerName");
				domain = request.getParameter("domainName");		
				remOfficeIdStr= request.getParameter("remoffId");
				customerIdStr= request.getParameter("customerId");
				// The lowercase "resourceid" parameter wins over "ResourceID" when both are sent.
				resourceId = request.getParameter("resourceid") != null ? request.getParameter("resourceid") : request.getParameter("ResourceID");
				String servletContext=request.getServletContext().getRealPath("");
				String requestURI=SecurityUtil.getNormalizedRequestURI(request);
				String contentType = request.getContentType();
				// Computer, domain and customer id all become parts of the queue file name built
				// below, so each is checked before use.
				if ((computer != null && FileUploadUtil.hasVulnerabilityInFileName(computer)) || (domain != null && FileUploadUtil.hasVulnerabilityInFileName(domain))) {
					agentStatusLogger.log(Level.WARNING, "DeviceControlServlet : Going to reject the request: computer: {0} domain: {1}", new Object[]{computer, domain});
					response.sendError(HttpServletResponse.SC_FORBIDDEN,  "Request Refused");
					return;
				}
				else if (customerIdStr != null && FileUploadUtil.hasVulnerabilityInFileName(customerIdStr)) {
					agentStatusLogger.log(Level.WARNING, "DeviceControlServlet : Going to reject the request: customerIdStr: {0} ", new Object[]{customerIdStr});
					response.sendError(HttpServletResponse.SC_FORBIDDEN,  "Request Refused");
					return;
				}
				else 
				{

					// With no customer id, an MSP install refuses the request with 403, and any
					// other install falls back to the default customer.
					if (customerIdStr == null) 
					{
						agentStatusLogger.log(Level.INFO, "CustomerId received is NULL !! Hence appending default customerId. ");
						CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
						if(customerInfoUtil.isMSP()){
							agentStatusLogger.log(Level.INFO, "This is DC MSP installation. Hence Customer ID is not added to the file name!!!");
							response.sendError(HttpServletResponse.SC_FORBIDDEN,  "Request Refused");
							return;
						}else{
							customerId = customerInfoUtil.getDefaultCustomer();
							agentStatusLogger.log(Level.INFO, "Default customer Id is : " + customerId);
						}
					}
					else{

						// A non-numeric customer id throws NumberFormatException, which the catch
						// block turns into a 400.
						customerId= Long.parseLong(customerIdStr);
					}
					postTime=SMPAgentStatusUtil.getInstance().getCurrentTime();
					// For example, customer 1, computer PC1, domain CORP and post time 1700 give
					// "1-PC1-CORP-1700.txt". A missing computer or domain shows up as "null" in
					// the name.
					qFileName = customerId+"-"+computer+"-"+domain+"-"+postTime+".txt";
					qData=new DCQueueData();

					if(actionToCall != null){
						qData.customerID =customerId;
						qData.remoteOfficeID =  remOfficeIdStr == null ? BranchOfficeUtil.getDefaultRemoteOfficeId(customerId) : Long.parseLong(remOfficeIdStr);
						qData.postTime=postTime;
						strBuffer = new StringBuilder();
						// The body is read for every non-null action, even one that ends up not
						// queued.
						readRequestData(reader,strBuffer);
						// Action codes are matched as exact strings, so "105" matches but " 105"
						// or "0105" does not.
						if(String.valueOf(105).equalsIgnoreCase(actionToCall)){
							agentStatusLogger.log(Level.INFO, "Going to process smp agent status.");
							agentType = request.getParameter("agent");
							// qData is replaced by the object the util returns, so operationValue
							// is set after the call to make sure it ends up on that object.
							qData = SMPAgentStatusUtil.getInstance().addAgentStatusDataToQueue(qData, qFileName, postTime, strBuffer.toString(), 105, agentType);
							qData.operationValue = actionToCall;
							isDataNeedsToBeQueued = true;
						}
						else if(String.valueOf(5).equalsIgnoreCase(actionToCall)){
							// Inventory scan posts are only accepted on these two product types;
							// on any other the request is refused with 403.
							if(CustomerInfoUtil.isDCPProduct() || CustomerInfoUtil.isACPProduct()) {
								agentStatusLogger.log(Level.INFO, "Going to process Inv scan post.");
								qData.queueDataType = 5;
								qData.queueData = strBuffer.toString();
								qData.fileName = qFileName;
								qData.operationValue = actionToCall;
								isDataNeedsToBeQueued = true;
							} else {
								agentStatusLogger.log(Level.WARNING, sourceClass + " : Going to reject the request: None of the Addon Modules are Enabled");
								response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
								return;
							}
						}
						else{
							agentStatusLogger.log(Level.SEVERE, "[doPost] : ATC is not an valid !!!");
							isDataNeedsToBeQueued = false;
						}
						if(isDataNeedsToBeQueued)
						{
							// A missing or non-numeric resource id makes parseLong throw
							// NumberFormatException, so nothing is queued and the reply is 400.
							qData.resourceId = Long.parseLong(resourceId);
							qData.isAgentQueue = true;
							qData.servletContextPath=servletContext;
							qData.requestURI=requestURI;
							// A missing or empty content type defaults to JSON.
							qData.contentType = (contentType != null && !contentType.isEmpty()) ? contentType : "application/json";
							DCQueueHandler.addToQueue("smp-status", qData, strBuffer.toString());
						}
					}
					else{
						agentStatusLogger.log(Level.SEVERE, "[doPost] : ATC is empty !!!");
					}
				}
			}
			agentStatusLogger.log(Level.INFO, "[doPost] : END ");
			// This is also reached for failed-status posts and for missing or unknown actions, so
			// the reply alone does not show that anything was queued.
			printWriter.write("success");						
        }
        catch(Exception ex)
        {
            agentStatusLogger.log(Level.SEVERE, "[doPost] : Exception occurred while updating " , ex);
            // Number-parsing failures mean bad input and get 400; every other exception gets 500.
            response.sendError(ex instanceof NumberFormatException ? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Request Failed");
        }
		finally
		{
			try{
				reader.close();
			}
			catch(Exception ex)
			{
				agentStatusLogger.log(Level.SEVERE, "[doPost] : Exception occurred while closing reader " , ex);
			}
		}
	}
}

// Stand-in of the host server: one item of a processing queue, as the posting servlet fills it.
package com.me.devicemanagement.framework.server.queue;

public class DCQueueData {

    public Long customerID;
    public Long remoteOfficeID;
    public Long resourceId;
    public Long postTime;
    public int queueDataType;
    public Object queueData;
    public String fileName;
    public String operationValue;
    public boolean isAgentQueue;
    public String servletContextPath;
    public String requestURI;
    public String contentType;

    @Override
    public String toString() {
        return "DCQueueData[type=" + queueDataType + ", resourceId=" + resourceId + ", customerID=" + customerID + ", fileName=" + fileName + ", postTime=" + postTime + "]";
    }
}

/*
 * Bean for one logged event, holding where it came from (instance, process, group), when it was
 * inserted and raised, and its level, source, number and text. GGSEventLog pages hold these, and
 * getEventLog in AconManagerBean reads the sequence number back to set page bounds.
 */
package com.pelvofen.acon.model;

import java.util.Date;

public class GGSError extends GGSObject {
  /**
   * getEventLog treats this as the event's RecordID and takes the first kept event's value as the
   * page's highest RecordID; it stays 0 until set.
   */
  private int sequenceNum;
  private String instanceName;
  private String processName;
  private String groupName;
  /**
   * Both dates are null until a loader sets them.
   */
  private Date insertTime;
  private Date sourceTime;
  private String errorLevel;
  private String errorSource;
  private String errorNumber;
  private String errorText;

  public int getSequenceNum() { return sequenceNum; }
  public void setSequenceNum(int sequenceNum) { this.sequenceNum = sequenceNum; }
  public String getInstanceName() { return instanceName; }
  public void setInstanceName(String instanceName) { this.instanceName = instanceName; }
  public String getProcessName() { return processName; }
  public void setProcessName(String processName) { this.processName = processName; }
  public String getGroupName() { return groupName; }
  public void setGroupName(String groupName) { this.groupName = groupName; }
  public Date getInsertTime() { return insertTime; }
  public void setInsertTime(Date insertTime) { this.insertTime = insertTime; }
  public Date getSourceTime() { return sourceTime; }
  public void setSourceTime(Date sourceTime) { this.sourceTime = sourceTime; }
  public String getErrorLevel() { return errorLevel; }
  public void setErrorLevel(String errorLevel) { this.errorLevel = errorLevel; }
  public String getErrorSource() { return errorSource; }
  public void setErrorSource(String errorSource) { this.errorSource = errorSource; }
  public String getErrorNumber() { return errorNumber; }
  public void setErrorNumber(String errorNumber) { this.errorNumber = errorNumber; }
  public String getErrorText() { return errorText; }
  public void setErrorText(String errorText) { this.errorText = errorText; }
}

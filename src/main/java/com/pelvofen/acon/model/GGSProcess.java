/*
 * Bean for one process of an instance: its type, task details, last status and times, checkpoint
 * lag, data source and parameter file, and three tandem settings. AconManagerBean's getProcess and
 * getProcessesCollection create it empty and hand it to GGSDbAccess to fill, so every field holds
 * only what that loader set; references stay null and numbers 0 otherwise. It links to its
 * instance by name, not by a GGSInstance reference.
 */
package com.pelvofen.acon.model;

import java.util.Date;

public class GGSProcess extends GGSObject {
  /**
   * Only the owning instance's name is kept, so finding the GGSInstance takes a separate lookup
   * such as GGSInstances.get.
   */
  private String instanceName;
  private String processType;
  private boolean isTask;
  private String taskType;
  private String taskDesc;
  private String lastStatus;
  /**
   * The three dates are null until a loader sets them.
   */
  private Date statusTime;
  private Date agentTime;
  private Date lastRecordTime;
  /**
   * Held as text, not a number, so any arithmetic on lag needs parsing first.
   */
  private String checkpointLag;
  private String dataSource;
  private String dataSourceType;
  private String paramFilePath;
  /**
   * The tandem values default to 0 and null when never set.
   */
  private int tandemCPU;
  private int tandemPriority;
  private String tandemProcess;

  public String getInstanceName() { return instanceName; }
  public void setInstanceName(String instanceName) { this.instanceName = instanceName; }
  public String getProcessType() { return processType; }
  public void setProcessType(String processType) { this.processType = processType; }
  /**
   * Named getIsTask, so bean tools see the property as isTask through this getter.
   */
  public boolean getIsTask() { return isTask; }
  public void setIsTask(boolean isTask) { this.isTask = isTask; }
  public String getTaskType() { return taskType; }
  public void setTaskType(String taskType) { this.taskType = taskType; }
  public String getTaskDesc() { return taskDesc; }
  public void setTaskDesc(String taskDesc) { this.taskDesc = taskDesc; }
  public String getLastStatus() { return lastStatus; }
  public void setLastStatus(String lastStatus) { this.lastStatus = lastStatus; }
  public Date getStatusTime() { return statusTime; }
  public void setStatusTime(Date statusTime) { this.statusTime = statusTime; }
  public Date getAgentTime() { return agentTime; }
  public void setAgentTime(Date agentTime) { this.agentTime = agentTime; }
  public Date getLastRecordTime() { return lastRecordTime; }
  public void setLastRecordTime(Date lastRecordTime) { this.lastRecordTime = lastRecordTime; }
  public String getCheckpointLag() { return checkpointLag; }
  public void setCheckpointLag(String checkpointLag) { this.checkpointLag = checkpointLag; }
  public String getDataSource() { return dataSource; }
  public void setDataSource(String dataSource) { this.dataSource = dataSource; }
  public String getDataSourceType() { return dataSourceType; }
  public void setDataSourceType(String dataSourceType) { this.dataSourceType = dataSourceType; }
  public String getParamFilePath() { return paramFilePath; }
  public void setParamFilePath(String paramFilePath) { this.paramFilePath = paramFilePath; }
  public int getTandemCPU() { return tandemCPU; }
  public void setTandemCPU(int tandemCPU) { this.tandemCPU = tandemCPU; }
  public int getTandemPriority() { return tandemPriority; }
  public void setTandemPriority(int tandemPriority) { this.tandemPriority = tandemPriority; }
  public String getTandemProcess() { return tandemProcess; }
  public void setTandemProcess(String tandemProcess) { this.tandemProcess = tandemProcess; }
}

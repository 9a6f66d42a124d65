/*
 * Bean for one instance: an address and manager port, its last status, platform and image strings,
 * a monitorable id and a list of its processes.
 */
package com.pelvofen.acon.model;

public class GGSInstance extends GGSObject {
  private String instanceIP;
  /**
   * Stays 0 until set, so a caller that passes it on as a port should check it was filled.
   */
  private int mgrPort;
  private String lastStatus;
  private String platformOS;
  private String serverImage;
  private String monitorableID;
  /**
   * Starts as an empty list, so getProcesses returns null only after setProcesses(null).
   */
  private GGSProcesses processes = new GGSProcesses();

  public String getInstanceIP() { return instanceIP; }
  public void setInstanceIP(String instanceIP) { this.instanceIP = instanceIP; }
  public int getMgrPort() { return mgrPort; }
  public void setMgrPort(int mgrPort) { this.mgrPort = mgrPort; }
  public String getLastStatus() { return lastStatus; }
  public void setLastStatus(String lastStatus) { this.lastStatus = lastStatus; }
  public String getPlatformOS() { return platformOS; }
  public void setPlatformOS(String platformOS) { this.platformOS = platformOS; }
  public String getServerImage() { return serverImage; }
  public void setServerImage(String serverImage) { this.serverImage = serverImage; }
  public String getMonitorableID() { return monitorableID; }
  public void setMonitorableID(String monitorableID) { this.monitorableID = monitorableID; }
  public GGSProcesses getProcesses() { return processes; }
  public void setProcesses(GGSProcesses processes) { this.processes = processes; }
}

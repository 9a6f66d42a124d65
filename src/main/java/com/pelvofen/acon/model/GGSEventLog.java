package com.pelvofen.acon.model;

import java.util.ArrayList;

/**
 * One page of events (GGSError), with the settings it was read with. eventRange is the page's
 * {lowest, highest} RecordID; eventAtTop says whether the page reaches the newest event.
 */
public class GGSEventLog extends ArrayList {
  public int[] eventRange = new int[] {-9, -9};
  public boolean eventAtTop = true;
  private boolean showError;
  private boolean showInfo;
  private boolean showWarning;
  private boolean showNoAcknowledged;
  private int eventsPerPage = 100;

  public boolean getShowError() { return showError; }
  public void setShowError(boolean showError) { this.showError = showError; }
  public boolean getShowInfo() { return showInfo; }
  public void setShowInfo(boolean showInfo) { this.showInfo = showInfo; }
  public boolean getShowWarning() { return showWarning; }
  public void setShowWarning(boolean showWarning) { this.showWarning = showWarning; }
  public boolean getShowNoAcknowledged() { return showNoAcknowledged; }
  public void setShowNoAcknowledged(boolean showNoAcknowledged) { this.showNoAcknowledged = showNoAcknowledged; }
  public int getEventsPerPage() { return eventsPerPage; }
  public void setEventsPerPage(int eventsPerPage) { this.eventsPerPage = eventsPerPage; }
}

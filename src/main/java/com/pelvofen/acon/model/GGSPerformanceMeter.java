/*
 * Lag series for one process plus axis labels, data bounds and a meter type. getPerfMeter in
 * AconManagerBean fills a new one, and the graph test puts one in the session under GGS_METER for
 * the image servlet to draw.
 */
package com.pelvofen.acon.model;

import java.util.Vector;

/**
 * Lag of one process over time. timeData holds String[] {time label, lag in seconds} pairs, oldest
 * first; meterType 0 writes the time labels in the European form.
 */
public class GGSPerformanceMeter extends GGSObject {
  /**
   * Public so callers can add String[] pairs directly, as the graph test does with {"10:00", "5"}.
   */
  public Vector timeData = new Vector();
  private int meterType;
  private String lowXLabel;
  private String highXLabel;
  private String lowYLabel;
  private String highYLabel;
  private String dataPoints;
  /**
   * minData and maxData stay 0 until set; nothing here derives them from timeData.
   */
  private int minData;
  private int maxData;

  /**
   * Returns the live vector, not a copy, so changes made through it change the meter.
   */
  public Vector getTimeDataArrays() { return timeData; }
  public int getMeterType() { return meterType; }
  public void setMeterType(int meterType) { this.meterType = meterType; }
  public String getLowXLabel() { return lowXLabel; }
  public void setLowXLabel(String lowXLabel) { this.lowXLabel = lowXLabel; }
  public String getHighXLabel() { return highXLabel; }
  public void setHighXLabel(String highXLabel) { this.highXLabel = highXLabel; }
  public String getLowYLabel() { return lowYLabel; }
  public void setLowYLabel(String lowYLabel) { this.lowYLabel = lowYLabel; }
  public String getHighYLabel() { return highYLabel; }
  public void setHighYLabel(String highYLabel) { this.highYLabel = highYLabel; }
  public String getDataPoints() { return dataPoints; }
  public void setDataPoints(String dataPoints) { this.dataPoints = dataPoints; }
  public int getMinData() { return minData; }
  public void setMinData(int minData) { this.minData = minData; }
  public int getMaxData() { return maxData; }
  public void setMaxData(int maxData) { this.maxData = maxData; }
}

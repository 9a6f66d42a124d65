/*
 * STAND-IN for the javachart servlet chart library, which no package registry serves. It keeps the
 * properties a chart is given; its subclasses hand the drawing to JFreeChart.
 */
package javachart.servlet;

import java.util.HashMap;
import java.util.Vector;

public abstract class Bean {
  protected HashMap properties = new HashMap();

  public void setProperty(String name, String value) {
    properties.put(name, value);
  }

  /** Adds a value to the end of the list kept under name. */
  public void accumulateProperty(String name, String value) {
    Vector values = (Vector) properties.get(name);
    if (values == null) {
      values = new Vector();
      properties.put(name, values);
    }
    values.add(value);
  }

  public abstract byte[] getImageBytes() throws Exception;
}

/*
 * Watch-list bean whose event settings and filters round-trip through a small XML spec.
 * toXMLString writes a watchlist element whose attributes carry the three level flags and the page
 * size, with one filter element per GGSFilter holding its process names. readXMLString parses such
 * a spec and replaces those settings in place. Name, list id, owner and shared flag are not part
 * of the spec, so whatever stores the spec must keep them apart.
 */
package com.pelvofen.acon.model;

import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A saved set of filters and event settings. Its spec (filters, level flags, page size) is stored
 * as the XML that toXMLString writes and readXMLString reads back.
 */
public class GGSWatchList extends GGSObject {
  /**
   * Stays 0 until set; getWatchList passes the id as a String while this keeps an int.
   */
  private int listID;
  private String userID = "";
  private boolean shared;
  /**
   * Holds GGSFilter objects; toXMLString and readXMLString cast each element to that type.
   */
  private Vector filters = new Vector();
  /**
   * All three levels start shown and pages start at 100 events, the values a new list writes to
   * its spec.
   */
  private boolean showErrorEvents = true;
  private boolean showInfoEvents = true;
  private boolean showWarningEvents = true;
  private int eventsPerPage = 100;

  public int getListID() { return listID; }
  public void setListID(int listID) { this.listID = listID; }
  public String getUserID() { return userID; }
  public void setUserID(String userID) { this.userID = userID; }
  public boolean isShared() { return shared; }
  public void setShared(boolean shared) { this.shared = shared; }
  public Vector getFilters() { return filters; }
  public void addFilter(GGSFilter filter) { filters.add(filter); }
  public boolean showErrorEvents() { return showErrorEvents; }
  public void setShowErrorEvents(boolean show) { showErrorEvents = show; }
  public boolean showInfoEvents() { return showInfoEvents; }
  public void setShowInfoEvents(boolean show) { showInfoEvents = show; }
  public boolean showWarningEvents() { return showWarningEvents; }
  public void setShowWarningEvents(boolean show) { showWarningEvents = show; }
  public int getEventsPerPage() { return eventsPerPage; }
  public void setEventsPerPage(int eventsPerPage) { this.eventsPerPage = eventsPerPage; }

  /**
   * For one filter on instance east with processes A and B and default settings this gives
   * <watchlist showError="true" showInfo="true" showWarning="true" eventsPerPage="100"><filter
   * instance="east" useProcessNames="true"><process name="A"/><process
   * name="B"/></filter></watchlist>.
   */
  public String toXMLString() {
    StringBuffer xml = new StringBuffer();
    // Booleans append as true or false and the page size as digits, so these values need no
    // escaping.
    xml.append("<watchlist showError=\"").append(showErrorEvents).append("\" showInfo=\"").append(showInfoEvents)
        .append("\" showWarning=\"").append(showWarningEvents).append("\" eventsPerPage=\"").append(eventsPerPage)
        .append("\">");
    for (Iterator i = filters.iterator(); i.hasNext();) {
      GGSFilter f = (GGSFilter) i.next();
      // Only the free-text instance and process names pass through escape.
      xml.append("<filter instance=\"").append(escape(f.getInstanceName())).append("\" useProcessNames=\"")
          .append(f.useProcessNames()).append("\">");
      // Process names are written even when useProcessNames is false, so they survive a round
      // trip.
      for (Iterator p = f.getProcessNames().iterator(); p.hasNext();) {
        xml.append("<process name=\"").append(escape((String) p.next())).append("\"/>");
      }
      xml.append("</filter>");
    }
    return xml.append("</watchlist>").toString();
  }

  /** Sets the filters, level flags and page size from a spec that toXMLString wrote. */
  public void readXMLString(String spec) throws Exception {
    // The whole spec is parsed before any field changes, so malformed XML throws and leaves this
    // object as it was.
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(spec))).getDocumentElement();
    // An absent attribute reads as an empty string, which Boolean.valueOf turns into false.
    showErrorEvents = Boolean.valueOf(root.getAttribute("showError")).booleanValue();
    showInfoEvents = Boolean.valueOf(root.getAttribute("showInfo")).booleanValue();
    showWarningEvents = Boolean.valueOf(root.getAttribute("showWarning")).booleanValue();
    // A missing or non-numeric page size throws NumberFormatException here, after the three flags
    // have already changed.
    eventsPerPage = Integer.parseInt(root.getAttribute("eventsPerPage"));
    // Runs only once all four settings have parsed, so filters are replaced rather than merged,
    // and only when the page size was a valid integer.
    filters.clear();
    // getElementsByTagName returns all descendant filter elements in document order, which for
    // toXMLString's flat layout is the order the filters were saved.
    NodeList fl = root.getElementsByTagName("filter");
    for (int i = 0; i < fl.getLength(); i++) {
      Element fe = (Element) fl.item(i);
      GGSFilter f = new GGSFilter(fe.getAttribute("instance"));
      f.setUseProcessNames(Boolean.valueOf(fe.getAttribute("useProcessNames")).booleanValue());
      // Searched under this filter only, so each filter gets back its own process names in order.
      NodeList pl = fe.getElementsByTagName("process");
      for (int j = 0; j < pl.getLength(); j++) {
        // The parser has already turned &amp;, &lt; and &quot; back into plain characters.
        f.getProcessNames().add(((Element) pl.item(j)).getAttribute("name"));
      }
      addFilter(f);
    }
  }

  /**
   * Replaces & first so the entities added after it are not escaped again; for example a<b&"c"
   * becomes a&lt;b&amp;&quot;c&quot;. The characters are not regex metacharacters, so replaceAll
   * matches them literally.
   */
  private static String escape(String s) {
    return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;");
  }
}

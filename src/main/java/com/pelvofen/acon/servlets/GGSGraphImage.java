/*
 * Renders a PNG date-line chart of lag values, taken from a performance meter kept in the HTTP
 * session, and writes the image bytes to the response. doGet reads the "measure" parameter and
 * treats a missing one as "Lag". Only a case-insensitive match of "lag" produces an image; an
 * empty string or any other value writes nothing. Each element of the meter's time-data vector is
 * a String pair of date and y value, and all pairs are accumulated into one dataset before fixed
 * layout, axis and 3D properties are set.
 */
package com.pelvofen.acon.servlets;

import com.pelvofen.acon.model.GGSPerformanceMeter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javachart.servlet.Bean;
import javachart.servlet.dateLineApp;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * GGSGraphImage is a very simple servlet to create a chart that displays
 * the performance meters of the GoldenGate instance it is being tracked
 * within GGS
 */

public class GGSGraphImage extends HttpServlet {
	
  private static final long serialVersionUID = 8599286084710035110L;
transient Logger log     = Logger.getLogger(GGSGraphImage.class);
  
  public void init() throws ServletException {      
  }
    
  public void doGet (HttpServletRequest  req, HttpServletResponse res)
    throws ServletException, IOException {
    ServletOutputStream sos = res.getOutputStream();
    // No session is created here; the meter must already be stored under "GGS_METER". Without a
    // session, as without a meter, an empty chart is drawn.
    HttpSession session = req.getSession(false);
    GGSPerformanceMeter ggsp = session == null ? null : (GGSPerformanceMeter)session.getAttribute("GGS_METER");
    String chartstring = req.getParameter("measure");
    if (chartstring == null) {
      chartstring = "Lag";
    }
    // equalsIgnoreCase makes "lag", "Lag" and "LAG" all select this chart.
    if ("LAG".equalsIgnoreCase(chartstring)) {
		Bean chart = new dateLineApp();  
	    if ( log.isDebugEnabled()) {
	        log.debug("GGSGraphImage got request for image bytes");		
	    }
	    // A missing meter fails here with a NullPointerException on the next line. That exception,
	    // like any error while reading points, is only logged at debug level, so the chart is
	    // still rendered with whatever points were accumulated before the failure.
	    try {
	    	Vector graphVector = ggsp.getTimeDataArrays();
	    	if ( log.isDebugEnabled()) {
	            log.debug("FOUND " + graphVector.size() + " values to graph...");		
	    	}
	    	for ( Iterator i = graphVector.iterator(); i.hasNext();) {		   
	    	   // Each element must be a String array with the date at index 0 and the y value at
	    	   // index 1. A shorter array or another type throws, which ends accumulation at that
	    	   // element.
	    	   String[] tmp = (String[]) i.next();
		       chart.accumulateProperty("dataset0dateValues",tmp[0]);
		       chart.accumulateProperty("dataset0yValues",tmp[1]);
	    	}
	    } catch ( Exception e ) {
	    	if ( log.isDebugEnabled()) {
	    		log.debug("GGSGraphImage ERROR:", e);	
	    	}	    	
	    }
	      
	      chart.setProperty("imageType", "j_png");
	      chart.setProperty("useCache", "false");
	      chart.setProperty("byteStream", "true");
	      
	      chart.setProperty("plotAreaTop", ".80"); 
	
	      chart.setProperty("xAxisOptions", "gridOn,autoScale");
	      chart.setProperty("xAxisLabelFont", "Arial,10,0");
	      chart.setProperty("xAxisGridCount", "10");
	      chart.setProperty("xAxisLabelCount", "10");
	      chart.setProperty("xAxisTickCount", "10");
	      
	      chart.setProperty("titleString", "Lag, in seconds");
	      chart.setProperty("titleFont", "Arial,10,0");
	      chart.setProperty("yAxisLabelFont", "Arial,10,0");
	      
	      chart.setProperty("yAxisOptions","gridOn");
	      
	      //enable 3D display
	      chart.setProperty("3D","true");
	      chart.setProperty("XDepth","5");
	      chart.setProperty("YDepth","5");
	      
	      
	      //set the width and height      
	      chart.setProperty("width","550");
	      chart.setProperty("height","250");
	      
	      //send down the bytes !
	      res.setContentType("image/png");
	      
	      // Unlike data errors above, a failure to produce or write the image is rethrown as a
	      // ServletException, after the content type has already been set.
	      try {
	        sos.write(chart.getImageBytes());
	      } catch ( Exception e ) {
	        if ( log.isDebugEnabled()) {
	            log.debug("GGSGraphImage ERROR:", e);		
	        }
	        throw new ServletException(e);
	      }
    } else if ("".equalsIgnoreCase(chartstring) ) {
    	// DO NOTHING
    }
    
  }
  public void destroy() {
  }
}

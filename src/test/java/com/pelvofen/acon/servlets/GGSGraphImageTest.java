/*
 * Tests the GGSGraphImage servlet with mocked requests: a session holding a four-point lag meter,
 * a chosen measure parameter, and a response whose output stream collects bytes in memory. It
 * checks that the Lag measure writes a 550 by 250 PNG, that another measure writes nothing and
 * sets no content type, and that a request with no session still declares PNG output.
 */
package com.pelvofen.acon.servlets;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

import com.pelvofen.acon.model.GGSPerformanceMeter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class GGSGraphImageTest {

  /**
   * Runs one doGet for the given measure against res and returns the bytes the servlet wrote.
   */
  private ByteArrayOutputStream draw(String measure, HttpServletResponse res) throws Exception {
    GGSPerformanceMeter meter = new GGSPerformanceMeter();
    // Four points, each a {time label, lag} pair, with lags from 5 to 40.
    String[][] points = { {"10:00", "5"}, {"10:01", "40"}, {"10:02", "12"}, {"10:03", "30"} };
    for (int i = 0; i < points.length; i++) {
      meter.timeData.add(points[i]);
    }
    HttpSession session = mock(HttpSession.class);
    // The servlet reads the meter from the session attribute GGS_METER.
    when(session.getAttribute("GGS_METER")).thenReturn(meter);
    HttpServletRequest req = mock(HttpServletRequest.class);
    // Stubbed for getSession(false) only; other session calls on this request return null.
    when(req.getSession(false)).thenReturn(session);
    when(req.getParameter("measure")).thenReturn(measure);
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Each byte written to the response lands in bytes, so the test can decode the image
    // afterwards.
    when(res.getOutputStream()).thenReturn(new ServletOutputStream() {
      public void write(int b) { bytes.write(b); }
      public boolean isReady() { return true; }
      public void setWriteListener(WriteListener l) {}
    });
    new GGSGraphImage().doGet(req, res);
    return bytes;
  }

  @Test
  public void lagDrawsPngOfTheMeterAndOtherDrawsNothing() throws Exception {
    HttpServletResponse res = mock(HttpServletResponse.class);
    ByteArrayOutputStream png = draw("Lag", res);
    verify(res).setContentType("image/png");
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
    // The drawn image is fixed at 550 by 250 pixels, whatever the data.
    assertEquals(550, image.getWidth());
    assertEquals(250, image.getHeight());

    HttpServletResponse other = mock(HttpServletResponse.class);
    // A measure other than Lag writes no bytes and never sets a content type.
    assertEquals(0, draw("Other", other).size());
    verify(other, never()).setContentType(anyString());

    HttpServletResponse noSession = mock(HttpServletResponse.class);
    when(noSession.getOutputStream()).thenReturn(mock(ServletOutputStream.class));
    // An unstubbed mock request returns null from getSession(false), yet the servlet still sets
    // the PNG content type.
    new GGSGraphImage().doGet(mock(HttpServletRequest.class), noSession);
    verify(noSession).setContentType("image/png");
  }
}

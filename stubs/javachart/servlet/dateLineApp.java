/*
 * STAND-IN for the javachart library's date line chart: JFreeChart draws the accumulated
 * dataset0yValues over the dataset0dateValues labels, in order, as a PNG of the given width and
 * height with the given title.
 */
package javachart.servlet;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class dateLineApp extends Bean {

  public byte[] getImageBytes() throws Exception {
    Vector dates = (Vector) properties.get("dataset0dateValues");
    Vector values = (Vector) properties.get("dataset0yValues");
    if (dates == null) {
      dates = values = new Vector();
    }
    XYSeries series = new XYSeries("dataset0", false);
    for (int i = 0; i < values.size(); i++) {
      series.add(i, Double.parseDouble((String) values.get(i)));
    }
    JFreeChart chart = ChartFactory.createXYLineChart((String) properties.get("titleString"), null, null,
        new XYSeriesCollection(series));
    chart.removeLegend();
    chart.getXYPlot().setDomainAxis(new SymbolAxis(null, (String[]) dates.toArray(new String[0])));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ChartUtils.writeChartAsPNG(out, chart, Integer.parseInt((String) properties.get("width")),
        Integer.parseInt((String) properties.get("height")));
    return out.toByteArray();
  }
}

/*
 * Builds JFreeChart line charts from one day's temperature file and lays them out in a PDF.
 * TemperaturenPdf reads the file once into a TagesTemperaturen and asks getKollChart,
 * getSpeicherChart, getHeizungChart and getWWChart in turn for a chart built from its series. It
 * hands each chart to printChart, which draws it into a fresh template placed lower on the page.
 * The date helpers turn a day into the measurement and PDF file names using the same time zone as
 * parsing, and main runs this for several days; the bar, pie and hits charts use built-in sample
 * data only.
 */
package QuateVan;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.horatio.common.HoraTime;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.text.TextUtilities;

import solar.ITempSensoren;

/**
 * TemperaturenCharts an PDF übergeben 
 *
 */
public class TemperaturCharts implements ITempSensoren
{
   
   static HashMap xxsensoren;
   
   
    /**
     * Converts a JFreeChart instance to a PDF document saved under the
     * given path.
     * @param chart  The JFreeChart to export to PDF.
     * @param width  The width for the PDF document.
     * @param height The height for the PDF document.
     * @param filename   The path to the PDF document to save.
     * @return false if the PDF could not be written.
     */
    public static boolean convertToPdf(JFreeChart chart, int width, int height, String filename) {
        // The page is exactly the chart size, so the template placed at the origin fills it.
        Document document = new Document(new Rectangle(width, height));
        boolean ok = false;
        try {
            // A path that cannot be opened throws FileNotFoundException here, before anything is
            // drawn.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(filename));
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            PdfTemplate tp = cb.createTemplate(width, height);
            Graphics2D g2d = tp.createGraphics(width, height, new DefaultFontMapper());
            Rectangle2D r2d = new Rectangle2D.Double(0, 0, width, height);
            // The chart paints itself through Graphics2D into the template; disposing the graphics
            // ends that drawing before the template is placed.
            chart.draw(g2d, r2d);
            g2d.dispose();
            cb.addTemplate(tp, 0, 0);
            ok = true;
        }
        catch(DocumentException de) {
            de.printStackTrace();
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        // Reached on success and after either caught exception, so the document is closed whenever
        // the method returns normally; ok is true only when every step above ran.
        document.close();
        return ok;
    }

    /**
     * Creates a bar chart instance.
     * @return a bar chart instance.
     */
    public static JFreeChart getBarChart() {
        // Fixed sample values, one category series with five bars; the chart gets tooltips but no
        // legend and no URLs.
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        dataset.setValue(40, "hits/hour", "index.html");
        dataset.setValue(20, "hits/hour", "download.html");
        dataset.setValue(15, "hits/hour", "faq.html");
        dataset.setValue(8, "hits/hour", "links.html");
        dataset.setValue(31, "hits/hour", "docs.html");
        return ChartFactory.createBarChart("Popularity of iText pages", 
            "Page", "hits/hour", dataset, PlotOrientation.VERTICAL, false, 
            true, false);
    }
    
    /**
     * Creates a pie chart instance.
     * @return a pie chart instance.
     */
    public static JFreeChart getPieChart() {
        // Three fixed slices; the pie chart gets a legend and tooltips but no URLs.
        DefaultPieDataset dataset = new DefaultPieDataset();
        dataset.setValue("iText", 60.0);
        dataset.setValue("cinema.lowagie.com", 10.0);
        dataset.setValue("tutorial", 30.0);
        return ChartFactory.createPieChart("Website popularity", dataset, true, true, false);
    }
    
    /**
     * Returns a chart on fixed sample points with hours 0 to 24 as x, independent of any
     * measurement file.
     */
    public static JFreeChart xgetXYChart() 
    {
        XYSeries series = new XYSeries("Vorlauf");
        series.add(0, 15);
        series.add(2, 17);
        series.add(3,17);
        series.add(4,24);
        series.add(5,23);
        series.add(6,20);
        series.add(24,22);
        
        XYSeries s2 = new XYSeries("R\ufffdcklauf");
        s2.add(0, 12);
        s2.add(2, 15);
        s2.add(3,19);
        s2.add(4,21);
        s2.add(5,15);
        s2.add(6,14);
        s2.add(24,37);
        
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);
        dataset.addSeries(s2);
        dataset.setAutoWidth(true);

        JFreeChart result = ChartFactory.createXYLineChart("Montag, 14.3.2007",
            "Zeit", "Temperatur", dataset,
            PlotOrientation.VERTICAL, true, true, false);
        
        return result;
    }
    
    /**
     * Seed 0 makes the sample charts repeat the same numbers on every run, but the generator is
     * shared, so each chart's values depend on which sample charts were built before it.
     */
    private static final Random random = new Random(0);

    /**
     * Creates a chart.
     * 
     * @return a chart.
     */
    private static JFreeChart createHitsByHourChart() {
        
        // create a time series representing 24 hours
        TimeSeries hitsByHourData = new TimeSeries("Hits", Hour.class);
        Day day = new Day(1, 1, 2004);
        for (int i = 0; i < 24; i++) {
            // Each of the 24 hours gets a random value from 0 to 19.
            hitsByHourData.add(new Hour(i, day), random.nextInt(20));
        }
        TimeSeriesCollection hitsByHourDataset = new TimeSeriesCollection(hitsByHourData);
        // With points-in-time off, each value spans its whole hour, so the bars fill the hour
        // slots instead of standing at their start.
        hitsByHourDataset.setDomainIsPointsInTime(false);  
        JFreeChart hitsByHourChart = ChartFactory.createXYBarChart(
            "Average Hits by Hour", 
            "Hour", 
            true, 
            "Avg Hits", 
            hitsByHourDataset, 
            PlotOrientation.VERTICAL, 
            false, 
            false, 
            false
        );
        hitsByHourChart.setBackgroundPaint(Color.white);
        return hitsByHourChart;
    }

    /**
     * Creates a chart.
     * 
     * @return a chart.
     */
    private static JFreeChart createHitsPerDayChart() {
        
        // create a dataset...
        TimeSeries hitsPerDayData = new TimeSeries("Hits", Day.class);
        Calendar calendar = Calendar.getInstance();
        // Day 0 of the first month is rolled back by the lenient calendar to the last day of the
        // month before, so the 365 days begin one day earlier than the year given; the time of day
        // stays that of now.
        calendar.set(2003, 0, 0);
        for (int i = 0; i < 365; i++) {
            hitsPerDayData.add(new Day(calendar.getTime()), random.nextInt(200));
            // Advancing one day each round keeps every Day distinct; a repeated Day would make
            // TimeSeries.add throw.
            calendar.add(Calendar.DATE, 1);
        }
        XYDataset hitsPerDayDataset = new TimeSeriesCollection(hitsPerDayData);
        
        // create a chart...
        JFreeChart hitsPerDayChart = ChartFactory.createTimeSeriesChart(
            "Hits Per Day", 
            "Date", 
            "Hits", 
            hitsPerDayDataset, 
            false, 
            false, 
            false
        );
        hitsPerDayChart.setBackgroundPaint(Color.white);
        return hitsPerDayChart;
    }

    /**
     * Creates a chart.
     * 
     * @return a chart.
     */
    private static JFreeChart createHitsPerMonthChart() {
        
        // create a dataset...
        TimeSeries hitsPerMonthData = new TimeSeries("Hits", Month.class);
        for (int i = 1; i <= 12; i++) {
            // Values run from 3000 to 3999, one per month 1 to 12.
            hitsPerMonthData.add(new Month(i, 2003), random.nextInt(1000) + 3000);
        }   
        TimeSeriesCollection hitsPerMonthDataset = new TimeSeriesCollection(hitsPerMonthData);
        hitsPerMonthDataset.setDomainIsPointsInTime(false);  
        
        // create a chart...
        JFreeChart hitsPerMonthChart = ChartFactory.createXYBarChart(
            "Hits by Month", 
            "Month", 
            true, 
            "Hits", 
            hitsPerMonthDataset, 
            PlotOrientation.VERTICAL, 
            false, 
            false, 
            false
        );
        hitsPerMonthChart.setBackgroundPaint(Color.white);
        
        // set bar color
        XYPlot plot1 = hitsPerMonthChart.getXYPlot();
        XYItemRenderer renderer1 = plot1.getRenderer();
        // Series 0 is the only series, so this colours all bars.
        renderer1.setSeriesPaint(0, Color.blue);

        return hitsPerMonthChart;
    }
    
    
   /**
    * Collector chart: the two series come from the day's file, and the value axis is fixed to 0 to
    * 120 instead of fitted to the data.
    */
   public static JFreeChart getKollChart(TagesTemperaturen tt)
   {
      XYSeriesCollection dataset = new XYSeriesCollection();
      
      dataset.addSeries(tt.getSeries("KollektorVorlauf",ITempSensoren.SENSORS.KOLL_VL));
      dataset.addSeries(tt.getSeries("KollektorRücklauf",ITempSensoren.SENSORS.KOLL_RL));
      dataset.setAutoWidth(true);

      // createTimeSeriesChart uses a date axis for x, which reads the millisecond values from
      // Messung.getZeit as instants; legend and tooltips are on, URLs off.
      JFreeChart result = ChartFactory.createTimeSeriesChart("Kollektor",
         "Zeit", "Temp.", dataset,
         true, true, false);
      
      XYPlot xyplot = result.getXYPlot();
      xyplot.getRangeAxis().setRange(0, 120);

      return result;
   }
   
   /**
    * Storage chart: top, middle and bottom sensor plus charging temperature, with the axis fixed
    * to 25 to 75.
    */
   public static JFreeChart getSpeicherChart(TagesTemperaturen tt)
   {
      XYSeriesCollection dataset = new XYSeriesCollection();
      
      dataset.addSeries(tt.getSeries("oben",ITempSensoren.SENSORS.SP1_O));
      dataset.addSeries(tt.getSeries("mitte",ITempSensoren.SENSORS.SP1_M));
      dataset.addSeries(tt.getSeries("unten",ITempSensoren.SENSORS.SP1_U));
      dataset.addSeries(tt.getSeries("Ladetemp.",ITempSensoren.SENSORS.SP_VL));
      dataset.setAutoWidth(true);

      JFreeChart result = ChartFactory.createTimeSeriesChart("Speicher",
         "Zeit", "Temp.", dataset,
         true, true, false);
      
      XYPlot xyplot = result.getXYPlot();
      xyplot.getRangeAxis().setRange(25, 75);
      
      // The cast holds because createTimeSeriesChart installs an XYLineAndShapeRenderer; series
      // indexes follow the addSeries order above, so red is the top sensor and gray the charging
      // temperature.
      XYLineAndShapeRenderer rr = (XYLineAndShapeRenderer) xyplot.getRenderer();
      // The third argument fires a change event so the chart redraws with the new colour.
      rr.setSeriesPaint(0,Color.RED,true);
      rr.setSeriesPaint(1,Color.ORANGE,true);
      rr.setSeriesPaint(2,Color.BLUE,true);
      rr.setSeriesPaint(3,Color.GRAY,true);
      
      return result;
   }
   
   /**
    * Heating chart with the series Vorlauf, Solaranteil, Rücklauf and FernRL in that index order,
    * axis fixed to 25 to 55; the colours below follow the same order.
    */
   public static JFreeChart getHeizungChart(TagesTemperaturen tt)
   {
      XYSeriesCollection dataset = new XYSeriesCollection();
      
      dataset.addSeries(tt.getSeries("Vorlauf",ITempSensoren.SENSORS.HZG_VL));
      dataset.addSeries(tt.getSeries("Solaranteil",ITempSensoren.SENSORS.HZG_MI));
      dataset.addSeries(tt.getSeries("Rücklauf",ITempSensoren.SENSORS.HZG_RL));
      dataset.addSeries(tt.getSeries("FernRL",ITempSensoren.SENSORS.FERN_RL));
      dataset.setAutoWidth(true);

      JFreeChart result = ChartFactory.createTimeSeriesChart("Heizung",
         "Zeit", "Temp.", dataset,
         true, true, false);
      
      XYPlot xyplot = result.getXYPlot();
      xyplot.getRangeAxis().setRange(25, 55);
      
      XYLineAndShapeRenderer rr = (XYLineAndShapeRenderer) xyplot.getRenderer();
      rr.setSeriesPaint(0,Color.RED,true);
      rr.setSeriesPaint(1,Color.ORANGE,true);
      rr.setSeriesPaint(2,Color.BLUE,true);
      rr.setSeriesPaint(3,Color.CYAN,true);

      return result;
   }
   
   /**
    * Single-series chart for WW_Speicher, axis 25 to 55, default colour.
    */
   public static JFreeChart getWWChart(TagesTemperaturen tt)
   {
      XYSeriesCollection dataset = new XYSeriesCollection();
      
      dataset.addSeries(tt.getSeries("Warmwasser",ITempSensoren.SENSORS.WW_Speicher));
      dataset.setAutoWidth(true);

      JFreeChart result = ChartFactory.createTimeSeriesChart("Warmwasser",
         "Zeit", "Temp.", dataset,
         true, true, false);
      
      XYPlot xyplot = result.getXYPlot();
      xyplot.getRangeAxis().setRange(25, 55);

      return result;
   }
   
   /**
    * Lays out four charts of 500x170 from top to bottom on a single page, with a 50-point left
    * margin and a 50-point top margin. Returns false if the PDF could not be written.
    */
   public static boolean TemperaturenPdf(String messDatei,String pdfDatei)
   {
      // The file is read once here, and all four charts take their series from this same object.
      TagesTemperaturen tt = new TagesTemperaturen(messDatei);
      
      JFreeChart mychart=null;
      PdfTemplate tp=null;
      PdfContentByte cb=null;

      int width=500;
      int height=170;

      
      // The no-argument Document uses the default A4 page of 595 by 842 points, so y starts at 842
      // - 50 = 792.
      Document document = new Document();
      float x=50;
      float y=document.getPageSize().height()-x;
      boolean ok=false;
      
      try
      {
          PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfDatei));
          document.open();
          cb = writer.getDirectContent();
          tp = cb.createTemplate(width, height);
          //----------------------
          // Kollektorchart
          mychart = getKollChart(tt);
          // y is the lower edge of the next chart: 792 - 190 = 602 here, then 412, 222 and 32,
          // leaving 20 points between charts; a fifth chart would start at -158, below the page.
          y -= height+20;
          printChart(x, y, mychart, tp, cb, width, height);
          //----------------------
          // SP1 in document
          cb = writer.getDirectContent();
          tp = cb.createTemplate(width, height);
          mychart = getSpeicherChart(tt);
          y -= height+20;
          printChart(x, y, mychart, tp, cb, width, height);
          //----------------------
          // HeizungChart
          cb = writer.getDirectContent();
          tp = cb.createTemplate(width, height);
          mychart = getHeizungChart(tt);
          y -= height+20;
          printChart(x, y, mychart, tp, cb, width, height);
          //----------------------
          // WWChart
          cb = writer.getDirectContent();
          tp = cb.createTemplate(width, height);
          mychart = getWWChart(tt);
          y -= height+20;
          printChart(x, y, mychart, tp, cb, width, height);
          // Set only when all four charts were placed; either exception leaves it false.
          ok=true;
      } catch(DocumentException de) {
          de.printStackTrace();
      } catch(FileNotFoundException e) {
          e.printStackTrace();
      }
      // Closing writes out the page; it also runs after a caught exception.
      document.close();
      return ok;
      
   }
   
   /**
    * Draws the chart at template size into tp, ends the drawing, then adds tp to cb with its
    * lower-left corner at x, y in page coordinates, whose origin is the bottom-left corner.
    */
   private static void printChart(float x,float y,JFreeChart chart,PdfTemplate tp,PdfContentByte cb,int width,int height)
   {
      Graphics2D g2d = tp.createGraphics(width, height, new DefaultFontMapper());
      Rectangle2D r2d = new Rectangle2D.Double(0, 0, width, height);
      chart.draw(g2d, r2d);
      g2d.dispose();
      cb.addTemplate(tp, x, y);
   }

   
   /**
    * wandelt Datum in Messdateiname
    * @param date
    * @return
    */
   public static String datumToTemperaturMessDateiName(Date date)
   {
      SimpleDateFormat fmt = new SimpleDateFormat();

      // Quoted text is literal, so the name is the four-digit year, month and day joined by
      // hyphens, followed by the fixed suffix.
      fmt.applyPattern("yyyy-MM-dd'_temp.txt'");
      // The zone decides which calendar day an instant falls on, so it matches the one used by
      // strToDate and Messung.
      fmt.setTimeZone(TimeZone.getTimeZone(HoraTime.getUsersTimeZone()));

      return fmt.format(date);
   }   
   /**
    * wandelt Datum in PDF-Dateiname
    * @param date
    * @return
    */
   public static String datumToTemperaturPDFDateiName(Date date)
   {
      SimpleDateFormat fmt = new SimpleDateFormat();

      // Literal prefix, then the day as year-month-day, then the .pdf suffix.
      fmt.applyPattern("'Temperaturverlauf_'yyyy-MM-dd'.pdf'");
      fmt.setTimeZone(TimeZone.getTimeZone(HoraTime.getUsersTimeZone()));

      return fmt.format(date);
   }   
   
   /**
    * convertiere StringDatum to Date
    * @param sH
    * @return
    */
   public static Date strToDate(String sH)
   {
      SimpleDateFormat fmt = new SimpleDateFormat();

      fmt.applyPattern("yyyy-MM-dd");
      // Same time zone as the formatters above, so midnight stays on the same day.
      fmt.setTimeZone(TimeZone.getTimeZone(HoraTime.getUsersTimeZone()));

      Date date;
      
      try
      {
         // Parsing stops after the pattern, so trailing text is ignored; a string whose beginning
         // does not match gives null, which is printed and returned.
         date = fmt.parse(sH);
      } catch (ParseException ex)
      {
         ex.printStackTrace();
         date = null;
      }
      System.out.println(date);
      return date;
   }
   
    /**
     * Main method.
     * @param args
     */
    public static void main(String[] args) 
    {
        System.out.println("JFreeChart example");
        TextUtilities.setUseDrawRotatedStringWorkaround(false);
        String messdatei;
        String pdfdatei;
        Date date;
        
        // Each day runs the same chain: text to Date, Date to both file names in one directory,
        // then TemperaturenPdf, whose boolean result is ignored.
        date=strToDate("2007-07-16");
        messdatei="/root/Solar/"+datumToTemperaturMessDateiName(date);
        pdfdatei="/root/Solar/"+datumToTemperaturPDFDateiName(date);
        System.out.println(messdatei);
        System.out.println(pdfdatei);
        
        TemperaturenPdf(messdatei,pdfdatei);
        
        date=strToDate("2007-07-14");
        messdatei="/root/Solar/"+datumToTemperaturMessDateiName(date);
        pdfdatei="/root/Solar/"+datumToTemperaturPDFDateiName(date);
        
        System.out.println(messdatei);
        TemperaturenPdf(messdatei,pdfdatei);
        
        date=strToDate("2007-07-10");
        messdatei="/root/Solar/"+datumToTemperaturMessDateiName(date);
        pdfdatei="/root/Solar/"+datumToTemperaturPDFDateiName(date);
        
        System.out.println(messdatei);
        TemperaturenPdf(messdatei,pdfdatei);
        
        date=strToDate("2007-06-20");
        messdatei="/root/Solar/"+datumToTemperaturMessDateiName(date);
        pdfdatei="/root/Solar/"+datumToTemperaturPDFDateiName(date);
        
        System.out.println(messdatei);
        TemperaturenPdf(messdatei,pdfdatei);
        
        date=strToDate("2007-05-10");
        messdatei="/root/Solar/"+datumToTemperaturMessDateiName(date);
        pdfdatei="/root/Solar/"+datumToTemperaturPDFDateiName(date);
        
        System.out.println(messdatei);
        TemperaturenPdf(messdatei,pdfdatei);
        
         System.out.println("ready.");
    }
}

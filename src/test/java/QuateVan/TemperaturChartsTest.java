/*
 * Writes a small semicolon-separated measurement file, renders it to a PDF through
 * TemperaturCharts and then checks the datasets behind two of the charts. The PDF path and a
 * separately built TagesTemperaturen read the same file, so the point counts checked below follow
 * from its three rows.
 */
package QuateVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jfree.data.xy.XYDataset;
import org.junit.Test;

public class TemperaturChartsTest {

	@Test
	public void dailyChartPdfFromAMeasurementFile() throws Exception {
		FileWriter w = new FileWriter("2007-07-16_temp.txt");
		w.write("2007-07-16_10.00;KOLL_VL=60.5;SP1_U=44.0;FERN_RL=31.5;\n");
		// 85.0 is no reading, an unknown name is skipped
		w.write("2007-07-16_10.01;KOLL_VL=85.0;SP1_U=44.5;FERN_RL=32.0;XX=1;\n");
		// a blank line and a line cut short are left out
		w.write("\n2007-07-16_10.02;KOLL_VL=\n");
		w.close();
		// Removing the old output first means the size and header checks prove a fresh write.
		Files.deleteIfExists(Paths.get("tag.pdf"));
		TemperaturCharts.TemperaturenPdf("2007-07-16_temp.txt", "tag.pdf");
		byte[] pdf = Files.readAllBytes(Paths.get("tag.pdf"));
		assertTrue(pdf.length > 1000);
		// Every PDF starts with this four-byte header.
		assertEquals("%PDF", new String(pdf, 0, 4));

		TagesTemperaturen tt = new TagesTemperaturen("2007-07-16_temp.txt");
		XYDataset koll = TemperaturCharts.getKollChart(tt).getXYPlot().getDataset();
		// Only the 10.00 row yields a KOLL_VL point, giving an x of 32400000.
		assertEquals(1, koll.getItemCount(0));
		// time of day in ms, less one hour
		assertEquals(10 * 3600000 - 3600000, koll.getXValue(0, 0), 0.0);

		XYDataset heizung = TemperaturCharts.getHeizungChart(tt).getXYPlot().getDataset();
		// Both complete rows give FERN_RL values, while the cut-short 10.02 row adds none.
		assertEquals("FernRL", heizung.getSeriesKey(3));
		assertEquals(31.5, heizung.getYValue(3, 0), 0.0);
		assertEquals(32.0, heizung.getYValue(3, 1), 0.0);
	}
}

/*
 * Builds Swing panels that hold JFreeChart charts: a line chart of values plotted against their
 * index, and a frequency histogram of a Vector of Doubles. Each public method turns its input into
 * a dataset, builds a styled chart from that dataset and replaces the chart title with the four
 * coordinates passed in. It then sets the title font to the default JPanel font and wraps the
 * chart in a ChartPanel with a preferred size of 300x200. No state is kept between calls.
 */
package br.org.fentelio.plugin;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class Chart {


    /**
     * count must not exceed val.length, or createDataset throws ArrayIndexOutOfBoundsException;
     * x0, x1, y0 and y1 are used only in the title text.
     */
    public JPanel createLine(final float[] val, int count, float x0, float x1, float y0, float y1) {
        // This panel is never shown; it is created only to read the default Swing font for the
        // title.
        JPanel auxpanel = new JPanel();
        final XYDataset dataset = createDataset(val, count);
        final JFreeChart chart = createLineChart(dataset);
        chart.setTitle("Coordenadas: ( " + x0 + " , " + y0 + " )  ->  ( " + x1 + " , " + y1 + " ) ");
        Font font = auxpanel.getFont();
        chart.getTitle().setFont(font);
        final XYPlot plot = (XYPlot) chart.getPlot();
        final NumberAxis axis = (NumberAxis) plot.getRangeAxis();
        // The axis does not have to include zero, so values such as 120 to 180 fill the plot
        // instead of sitting far above a zero baseline.
        axis.setAutoRangeIncludesZero(false);
        final XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		// This series-level flag takes precedence over the base shapes turned on in
		// createLineChart, so the line is drawn without point markers.
		renderer.setSeriesShapesVisible(0, false);
		final JPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(300, 200));
        return chartPanel;
    }

	/**
	 * Creates a dataset.
	 *
	 * @return a dataset.
	 */
	private static XYDataset createDataset( final float[] val, int count) {

		// x is the sample index and y is the value; for example, val {5, 7} with count 2 gives the
		// points (0, 5) and (1, 7), and count 0 gives an empty series.
		final XYSeries series1 = new XYSeries("Intensidade do Pixel ao Longo da Linha");
		for(int i=0; i<count; i++)		{
			series1.add(i, val[i]);
		}

		final XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(series1);

		return dataset;
	}

	/**
	 * Creates a chart.
	 *
	 * @param dataset a dataset.
	 *
	 * @return The chart.
	 */
	private static JFreeChart createLineChart(final XYDataset dataset) {

		final JFreeChart chart = ChartFactory.createXYLineChart(
			"Line Chart Demo 2",
			"Posição na Linha",
			"Intensidade do Pixel",
			dataset,
			PlotOrientation.VERTICAL,
			true,
			true,
			false
		);

		final XYPlot plot = (XYPlot) chart.getPlot();
		final XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		renderer.setBaseShapesVisible(true);
		renderer.setBaseShapesFilled(true);

		final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// Integer tick units keep the range axis labels whole.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		return chart;

	}


	/**
	 * Every element of data must be a Double, or createHistogramDataset throws ClassCastException;
	 * a bins value below 1 is rejected by HistogramDataset.
	 */
	public JPanel createHistogram(Vector data, int bins, float x0, float x1, float y0, float y1) {
        JPanel auxpanel = new JPanel();
        final IntervalXYDataset dataset = createHistogramDataset(data, bins);

        final JFreeChart chart = createHistogramChart(dataset);
        chart.setTitle("Coordenadas: ( " + x0 + " , " + y0 + " )  ->  ( " + x1 + " , " + y1 + " ) ");
        Font font = auxpanel.getFont();
        chart.getTitle().setFont(font);

        final JPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(300, 200));
        return chartPanel;
    }

    private JFreeChart createHistogramChart(IntervalXYDataset dataset) {

        final JFreeChart chart = ChartFactory.createHistogram(
            "Histograma",
            "Intensidade do Pixel",
            "Frequência",
            dataset,
            PlotOrientation.VERTICAL,
            true,
            true,
            false
        );


        final XYPlot plot = (XYPlot) chart.getPlot();
        // Alpha 0.85 makes the bars slightly translucent.
        plot.setForegroundAlpha(0.85f);

        final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        final XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(false);
        // The standard painter draws flat bars instead of gradient bars, and together with no
        // outline and no shadow this gives plain bars.
        renderer.setBarPainter(new StandardXYBarPainter());

        renderer.setShadowVisible(false);
        return chart;
    }

    private IntervalXYDataset createHistogramDataset(Vector data, int bins) {
        final HistogramDataset dataset = new HistogramDataset();
        // With FREQUENCY, each bar's height is the raw count of values that fall in its bin.
        dataset.setType(HistogramType.FREQUENCY);
        //Convertendo o vetor em array de doubles
        Object[] dataArray = data.toArray();
        double[] values = new double[dataArray.length];
        for(int i=0; i<values.length; i++) {
            Double value = (Double) dataArray[i];
            values[i] = value.doubleValue();
        }
        // The bins are equal-width intervals from the minimum to the maximum value; for example,
        // values {0, 10} with 2 bins give two bins of width 5.
        dataset.addSeries("Histograma da Área Selecionada", values, bins);
        return dataset;
    }
}

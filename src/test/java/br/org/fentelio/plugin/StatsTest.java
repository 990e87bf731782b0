package br.org.fentelio.plugin;

import static br.org.fentelio.TestSupport.*;
import static org.junit.Assert.assertEquals;

import br.org.fentelio.viewer.Imagem;
import br.org.fentelio.viewer.Viewer;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 19, 20, 22, 23 and 25 on a 60x40 image whose pixel at status line (X, Y) holds 1000 X + Y,
 * with each selection dragged on a viewer as a user drags it.
 */
public class StatsTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    Viewer viewer;
    Imagem img;

    @Before
    public void showImage()
    {
        viewer = new Viewer("t", 1);
        img = image(60, 40, (x, y) -> 1000 * (x + 1) + (40 - y));
        viewer.renderizarImagem(img);
    }

    static float cell(Container dialog, String label, int column)
    {
        TableModel t = find(dialog, JTable.class).getModel();
        for (int row = 0; row < t.getRowCount(); row++)
            if (t.getValueAt(row, 0).equals(label)) return Float.parseFloat((String) t.getValueAt(row, column));
        throw new AssertionError(label);
    }

    /** Saves the table through its save button and returns the CSV's lines. */
    List<String> save(Container dialog, String button, String name) throws Exception
    {
        chooseFile(new File(dir.getRoot(), name), null);
        click(button(dialog, button));
        return Files.readAllLines(new File(dir.getRoot(), name + ".csv").toPath());
    }

    static JFreeChart chart(Container dialog)
    {
        return find(dialog, ChartPanel.class).getChart();
    }

    /** The box's own pixels, positions as the status line shows them, and a new column per sample. */
    @Test
    public void areaStatisticsComeFromTheBoxDrawn() throws Exception
    {
        new StatsSelectArea(null, "").applyTransformation(img);
        drag(viewer, 10, 5, 20, 12);
        StatsCalcArea stats = new StatsCalcArea(null, "Estatística da Área");
        stats.loadImage(img);
        assertEquals(12, cell(stats, "x0 seleção", 1), 0);
        assertEquals(30, cell(stats, "y0 seleção", 1), 0);
        assertEquals(19, cell(stats, "x1 seleção", 1), 0);
        assertEquals(34, cell(stats, "y1 seleção", 1), 0);
        assertEquals(40, cell(stats, "Qtde pixels", 1), 0);
        assertEquals(12030, cell(stats, "min", 1), 0);
        assertEquals(12, cell(stats, "x do min", 1), 0);
        assertEquals(30, cell(stats, "y do min", 1), 0);
        assertEquals(19034, cell(stats, "max", 1), 0);
        assertEquals(15532, cell(stats, "Média", 1), 0);

        drag(viewer, 2, 20, 6, 25);
        click(button(stats, "statisticaArea"));
        assertEquals(4017, cell(stats, "min", 2), 0);
        assertEquals(5019, cell(stats, "max", 2), 0);
        assertEquals(5, cell(stats, "x do max", 2), 0);
        assertEquals(19, cell(stats, "y do max", 2), 0);
        assertEquals("min;12030.0;4017.0;", save(stats, "save", "area").get(6));

        // a pixel of 0 is a true minimum, not an unset one
        img.getMatrix()[3][22] = 0;
        click(button(stats, "statisticaArea"));
        assertEquals(0, cell(stats, "min", 3), 0);
        assertEquals(4, cell(stats, "x do min", 3), 0);
        assertEquals(18, cell(stats, "y do min", 3), 0);
    }

    /** The histogram counts the box's pixels, and Aplicar redraws it with the typed bins. */
    @Test
    public void histogramCountsTheBoxPixels() throws Exception
    {
        new StatsSelectArea(null, "").applyTransformation(img);
        drag(viewer, 10, 5, 20, 12);
        Histograma h = new Histograma(null, "Histograma");
        h.loadImage(img);
        IntervalXYDataset data = (IntervalXYDataset) chart(h).getXYPlot().getDataset();
        assertEquals(40, data.getItemCount(0));
        assertEquals(12030, data.getStartXValue(0, 0), 1e-9);
        assertEquals(19034, data.getEndXValue(0, 39), 1e-9);

        find(h, JTextField.class).setText("4");
        click(button(h, "Aplicar"));
        data = (IntervalXYDataset) chart(h).getXYPlot().getDataset();
        assertEquals(4, data.getItemCount(0));
        assertEquals(10, data.getYValue(0, 0), 0);
    }

    /** The pixels along the line, and a line dragged past the edge stops at it. */
    @Test
    public void segmentStatisticsComeFromTheLineDrawn() throws Exception
    {
        new StatsSelectSegmento(null, "").applyTransformation(img);
        drag(viewer, 5, 10, 15, 10);
        StatsCalcSegmento stats = new StatsCalcSegmento(null, "Estatística do Segmento");
        stats.loadImage(img);
        assertEquals(6, cell(stats, "x0 seleção", 1), 0);
        assertEquals(30, cell(stats, "y0 seleção", 1), 0);
        assertEquals(11, cell(stats, "Pontos", 1), 0);
        assertEquals(6030, cell(stats, "min", 1), 0);
        assertEquals(6, cell(stats, "x do min", 1), 0);
        assertEquals(30, cell(stats, "y do min", 1), 0);
        assertEquals(16030, cell(stats, "max", 1), 0);
        assertEquals(16, cell(stats, "x do max", 1), 0);

        drag(viewer, 50, 10, 70, 10);
        click(button(stats, "statisticaLinha"));
        assertEquals(10, cell(stats, "Pontos", 2), 0);
        assertEquals(51030, cell(stats, "min", 2), 0);
        assertEquals(60030, cell(stats, "max", 2), 0);
        assertEquals("max;16030.0;60030.0;", save(stats, "save", "segmento").get(13));

        // a NaN first pixel is skipped, and a pixel of 0 is a true minimum
        img.getMatrix()[5][10] = Float.NaN;
        img.getMatrix()[8][10] = 0;
        drag(viewer, 5, 10, 15, 10);
        click(button(stats, "statisticaLinha"));
        assertEquals(0, cell(stats, "min", 3), 0);
        assertEquals(9, cell(stats, "x do min", 3), 0);
        assertEquals(16030, cell(stats, "max", 3), 0);
    }

    /** The profile follows the pixels along the line, its ends named as the status line does. */
    @Test
    public void profileFollowsTheLineDrawn() throws Exception
    {
        new StatsSelectSegmento(null, "").applyTransformation(img);
        drag(viewer, 7, 5, 7, 9);
        TracarPerfil perfil = new TracarPerfil(null, "Traçar Perfil");
        perfil.loadImage(img);
        XYDataset data = chart(perfil).getXYPlot().getDataset();
        assertEquals(5, data.getItemCount(0));
        for (int i = 0; i < 5; i++)
            assertEquals(8035 - i, data.getYValue(0, i), 0);
        assertEquals("Coordenadas: ( 8.0 , 35.0 )  ->  ( 8.0 , 31.0 ) ", chart(perfil).getTitle().getText());
    }

    /** Object pixel, background mean, net flux and magnitude from the two boxes drawn. */
    @Test
    public void magnitudeComesFromTheObjectAndBackgroundDrawn() throws Exception
    {
        new MagnitudeSelectObject(null, "").applyTransformation(img);
        drag(viewer, 30, 5, 34, 9);
        new MagnitudeSelectFundo(null, "").applyTransformation(img);
        drag(viewer, 10, 20, 13, 23);
        MagnitudeCalcStats stats = new MagnitudeCalcStats(null, "Calcular Magnitude");
        stats.loadImage(img);
        assertEquals(33, cell(stats, "x Objeto", 1), 0);
        assertEquals(33, cell(stats, "y Objeto", 1), 0);
        assertEquals(33033, cell(stats, "Pixel Objeto", 1), 0);
        assertEquals(12.5, cell(stats, "x Fundo", 1), 0);
        assertEquals(18.5, cell(stats, "y Fundo", 1), 0);
        assertEquals(12518.5, cell(stats, "média Fundo", 1), 0);
        // 16 effective pixels around 33033, less 16 times the background mean
        assertEquals(328232, cell(stats, "Fluxo", 1), 0);
        assertEquals(-2.5 * Math.log10(328232), cell(stats, "magnitude", 1), 1e-4);

        click(button(stats, "Coletar"));
        assertEquals(328232, cell(stats, "Fluxo", 2), 0);
        assertEquals("Fluxo;328232.0;328232.0;", save(stats, "Exportar", "magnitude").get(9));

        // a square box running past the bottom takes its centre pixel from the bottom row
        new MagnitudeSelectObject(null, "").applyTransformation(img);
        drag(viewer, 30, 38, 36, 39);
        click(button(stats, "Coletar"));
        assertEquals(34001, cell(stats, "Pixel Objeto", 3), 0);
    }

    /** Coletar in a dialog opened before its selection builds the table from the selection made since. */
    @Test
    public void coletarBuildsTheTableOnceSelected() throws Exception
    {
        StatsCalcArea area = new StatsCalcArea(null, "Estatística da Área");
        area.loadImage(img);
        StatsCalcSegmento segmento = new StatsCalcSegmento(null, "Estatística do Segmento");
        segmento.loadImage(img);
        MagnitudeCalcStats magnitude = new MagnitudeCalcStats(null, "Calcular Magnitude");
        magnitude.loadImage(img);

        new StatsSelectArea(null, "").applyTransformation(img);
        drag(viewer, 10, 5, 20, 12);
        click(button(area, "statisticaArea"));
        assertEquals(40, cell(area, "Qtde pixels", 1), 0);
        new StatsSelectSegmento(null, "").applyTransformation(img);
        drag(viewer, 5, 10, 15, 10);
        click(button(segmento, "statisticaLinha"));
        assertEquals(11, cell(segmento, "Pontos", 1), 0);
        new MagnitudeSelectObject(null, "").applyTransformation(img);
        drag(viewer, 30, 5, 34, 9);
        new MagnitudeSelectFundo(null, "").applyTransformation(img);
        drag(viewer, 10, 20, 13, 23);
        click(button(magnitude, "Coletar"));
        assertEquals(33033, cell(magnitude, "Pixel Objeto", 1), 0);

        // cancelling a save dialog leaves the highlighted file alone
        File kept = dir.newFile("kept.csv");
        for (Container dialog : new Container[] {area, segmento, magnitude})
        {
            cancelChooser(kept);
            click(button(dialog, dialog == magnitude ? "Exportar" : "save"));
        }
        assertEquals(0, kept.length());
    }
}

package br.org.fentelio.plugin;

import static br.org.fentelio.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.org.fentelio.viewer.Imagem;
import br.org.fentelio.viewer.Viewer;

import java.awt.TextField;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 8 to 17: each plugin made as GUI makes it, its dialog filled and clicked as a user would,
 * then applyTransformation. Pixel (x, y) of the test image holds 10 x + y.
 */
public class PluginsTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static Imagem tens(int w, int h)
    {
        return image(w, h, (x, y) -> 10 * x + y);
    }

    static void assertPixels(float[][] expected, Imagem result)
    {
        for (int x = 0; x < expected.length; x++)
            for (int y = 0; y < expected[0].length; y++)
                assertEquals("(" + x + "," + y + ")", expected[x][y], result.getMatrix()[x][y], 1e-5);
    }

    static String message(CompletableFuture<String> m) throws Exception
    {
        return m.get(10, TimeUnit.SECONDS);
    }

    /** The other image for Somar/Subtrair and Multiplicar/Dividir, chosen in the plugin's file dialog. */
    void chooseOther(PluginDialog p, Pixel inFile) throws Exception
    {
        File other = fits(dir.newFile(), -32, 4, 3, inFile);
        chooseFile(other, null);
        click(button(p, "Selecione Outra Imagem:"));
    }

    static void setFields(PluginDialog p, String... values)
    {
        List<JTextField> fields = all(p, JTextField.class);
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
    }

    /** A boxcar of width 3 spreads a single bright pixel over its 3x3 neighbours. */
    @Test
    public void smoothAveragesOverTheBoxcar() throws Exception
    {
        Imagem img = image(5, 5, (x, y) -> x == 2 && y == 2 ? 9 : 0);
        Suavizar s = new Suavizar(null, "Suavizar");
        s.loadImage(img);
        setFields(s, "3");
        click(button(s, "Aplicar"));
        Imagem r = s.applyTransformation(img);
        for (int x = 0; x < 5; x++)
            for (int y = 0; y < 5; y++)
                assertEquals(x >= 1 && x <= 3 && y >= 1 && y <= 3 ? 1 : 0, r.getMatrix()[x][y], 1e-6);
    }

    /** A width over 100 is refused with a message and the image stays as it was. */
    @Test
    public void smoothRefusesWidthsOver100() throws Exception
    {
        Imagem img = tens(4, 3);
        Suavizar s = new Suavizar(null, "Suavizar");
        s.loadImage(img);
        setFields(s, "101");
        CompletableFuture<String> m = closeMessage();
        click(button(s, "Aplicar"));
        assertEquals("O valor máximo permitido é 100!", message(m));
        assertPixels(tens(4, 3).getMatrix(), s.applyTransformation(img));
    }

    /** A * current + B * other + C, the other read from its FITS file; Cancelar gives nothing. */
    @Test
    public void addSubtractCombinesWithTheOtherFile() throws Exception
    {
        Imagem img = tens(4, 3);
        SomarSubtrair s = new SomarSubtrair(null, "Somar/Subtrair");
        s.loadImage(img);
        chooseOther(s, (x, row) -> x + 10 * row);
        List<TextField> f = all(s, TextField.class);
        f.get(1).setText("2");
        f.get(2).setText("-1");
        f.get(3).setText("3");
        click(button(s, "Aplicar"));
        Imagem r = s.applyTransformation(img);
        // the file's first row is the image's bottom row, y = 2
        assertEquals(2 * 10 - (1 + 20) + 3, r.getMatrix()[1][0], 0);
        assertEquals(2 * 32 - 3 + 3, r.getMatrix()[3][2], 0);
        assertEquals(10, img.getMatrix()[1][0], 0);

        SomarSubtrair cancelled = new SomarSubtrair(null, "Somar/Subtrair");
        cancelled.loadImage(img);
        click(button(cancelled, "Cancelar"));
        assertNull(cancelled.applyTransformation(img));

        SomarSubtrair noFile = new SomarSubtrair(null, "Somar/Subtrair");
        noFile.loadImage(img);
        assertNoOtherFileGivesNothing(noFile, img);
    }

    /** The open viewers reach the dialog's list; Aplicar with no other file says so and gives nothing. */
    static void assertNoOtherFileGivesNothing(PluginDialog p, Imagem img) throws Exception
    {
        p.loadViewerArray(new ArrayList(List.of(new Viewer("t", 1))));
        assertEquals(1, ((JComboBox) field(p, "cmb_imagem")).getItemCount());
        CompletableFuture<String> m = closeMessage();
        click(button(p, "Aplicar"));
        assertEquals("Não foi possível ler a outra imagem!", message(m));
        assertNull(p.applyTransformation(img));
    }

    /** A * current * (B * other)^C. */
    @Test
    public void multiplyRaisesTheOtherFileToC() throws Exception
    {
        Imagem img = tens(4, 3);
        MultiplicarDividir m = new MultiplicarDividir(null, "Multiplicar/Dividir");
        m.loadImage(img);
        chooseOther(m, (x, row) -> x);
        List<TextField> f = all(m, TextField.class);
        f.get(1).setText("3");
        f.get(3).setText("2");
        click(button(m, "Aplicar"));
        assertEquals(3 * 21 * 4, m.applyTransformation(img).getMatrix()[2][1], 0);

        MultiplicarDividir noFile = new MultiplicarDividir(null, "Multiplicar/Dividir");
        noFile.loadImage(img);
        assertNoOtherFileGivesNothing(noFile, img);
    }

    /** Zero denominators are counted in a warning and set to 0. */
    @Test
    public void divideByZeroIsCountedAndGivesZero() throws Exception
    {
        Imagem img = tens(4, 3);
        MultiplicarDividir m = new MultiplicarDividir(null, "Multiplicar/Dividir");
        m.loadImage(img);
        chooseOther(m, (x, row) -> x);
        all(m, TextField.class).get(3).setText("-1");
        CompletableFuture<String> warning = closeMessage();
        click(button(m, "Aplicar"));
        assertTrue(message(warning).startsWith("ATENÇÃO: Ocorreram 3 divisões por zero!"));
        Imagem r = m.applyTransformation(img);
        assertEquals(0, r.getMatrix()[0][1], 0);
        assertEquals(31 / 3f, r.getMatrix()[3][1], 1e-5);
    }

    /** Columns reversed. */
    @Test
    public void mirrorHorizontallyReversesColumns() throws Exception
    {
        Imagem r = new EspelharHoriz(null, "").applyTransformation(tens(4, 3));
        assertPixels(image(4, 3, (x, y) -> 10 * (3 - x) + y).getMatrix(), r);
    }

    /** Rows reversed. */
    @Test
    public void mirrorVerticallyReversesRows() throws Exception
    {
        Imagem r = new EspelharVert(null, "").applyTransformation(tens(4, 3));
        assertPixels(image(4, 3, (x, y) -> 10 * x + 2 - y).getMatrix(), r);
    }

    /** A quarter turn swaps width and height. */
    @Test
    public void rotateTurnsAQuarter() throws Exception
    {
        Imagem r = new Rotacionar(null, "").applyTransformation(tens(4, 3));
        assertEquals(3, r.getWidth());
        assertEquals(4, r.getHeight());
        assertPixels(image(3, 4, (x, y) -> 10 * y + 2 - x).getMatrix(), r);
    }

    /** Whole-pixel shift, uncovered pixels 0; a bad number changes nothing. */
    @Test
    public void moveShiftsAndIgnoresBadNumbers() throws Exception
    {
        Imagem img = tens(4, 3);
        Mover m = new Mover(null, "Mover");
        m.loadImage(img);
        setFields(m, "1", "1");
        click(button(m, "Aplicar"));
        assertPixels(image(4, 3, (x, y) -> x >= 1 && y <= 1 ? 10 * (x - 1) + y + 1 : 0).getMatrix(),
            m.applyTransformation(img));

        Imagem other = tens(4, 3);
        Mover bad = new Mover(null, "Mover");
        bad.loadImage(other);
        setFields(bad, "x", "1");
        click(button(bad, "Aplicar"));
        assertPixels(tens(4, 3).getMatrix(), bad.applyTransformation(other));
    }

    /** The box x0..x1-1 and, counted from the bottom, y0..y1-1, as a new image. */
    @Test
    public void cropKeepsTheChosenBox() throws Exception
    {
        Imagem img = tens(6, 4);
        Recortar r = new Recortar(null, "Recortar");
        r.loadImage(img);
        setFields(r, "1", "1", "4", "3");
        click(button(r, "Aplicar"));
        Imagem c = r.applyTransformation(img);
        assertEquals(3, c.getWidth());
        assertEquals(2, c.getHeight());
        assertPixels(image(3, 2, (x, y) -> 10 * (x + 1) + y + 1).getMatrix(), c);
    }

    /** x1 <= x0 and y1 <= y0 each show their message and give no image. */
    @Test
    public void cropRefusesEmptyBoxes() throws Exception
    {
        String[][] cases = {{"3", "1", "3", "3", "x1 deve ser maior que x0"}, {"1", "2", "4", "2", "y1 deve ser maior que y0"}};
        for (String[] c : cases)
        {
            Imagem img = tens(6, 4);
            Recortar r = new Recortar(null, "Recortar");
            r.loadImage(img);
            setFields(r, c[0], c[1], c[2], c[3]);
            CompletableFuture<String> m = closeMessage();
            click(button(r, "Aplicar"));
            assertEquals(c[4], message(m));
            assertNull(r.applyTransformation(img));
        }
    }

    /** The display range comes from the 10 % and 98 % points; NaN pixels are left out. */
    @Test
    public void autoContrastTakesThe10And98PercentPoints() throws Exception
    {
        Imagem img = image(10, 10, (x, y) -> 1 + x + 10 * y);
        new Contrast(null, "").applyTransformation(img);
        assertEquals(10, img.getMin(), 0);
        assertEquals(98, img.getMax(), 0);

        img = image(10, 10, (x, y) -> x == 9 && y == 9 ? Double.NaN : 1 + x + 10 * y);
        new Contrast(null, "").applyTransformation(img);
        assertEquals(9, img.getMin(), 0);
        assertEquals(97, img.getMax(), 0);

        // 22.5 million pixels, past where 98 n overflows an int
        img = image(5000, 4500, (x, y) -> x);
        new Contrast(null, "").applyTransformation(img);
        assertEquals(499, img.getMin(), 0);
        assertEquals(4899, img.getMax(), 0);
    }

    /** Min/max, transformation, colours and zoom reach the viewer's drawing. */
    @Test
    public void displayParametersAreApplied() throws Exception
    {
        Imagem img = tens(4, 3);
        ExhibitionParameters p = new ExhibitionParameters(null, "Parâmetros de Exibição");
        p.loadImage(img);
        setFields(p, "5", "20");
        List<JComboBox> boxes = all(p, JComboBox.class);
        boxes.get(0).setSelectedItem("Logarítmica");
        boxes.get(1).setSelectedItem("Negativa");
        boxes.get(2).setSelectedItem("2x");
        click(button(p, "Aplicar"));
        Viewer v = new Viewer("t", 1);
        v.renderizarImagem(p.applyTransformation(img));
        BufferedImage b = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        JComponent panel = (JComponent) field(v, "drawPanel");
        // the frame is enlarged to show the whole zoomed image, as a user would
        panel.setSize(8, 6);
        panel.paint(b.getGraphics());
        // at zoom 2 image pixel (x, y) covers panel pixels (2x..2x+1, 2y..2y+1)
        assertEquals(255, b.getRGB(1, 1) & 0xff);
        assertEquals(255 - (int) (Math.log(8) / Math.log(16) * 255), b.getRGB(3, 5) & 0xff);
        assertEquals(0, b.getRGB(7, 5) & 0xff);
    }

    /** A minimum above the maximum is ignored. */
    @Test
    public void displayParametersIgnoreMinAboveMax() throws Exception
    {
        Imagem img = tens(4, 3);
        img.setMin(1);
        img.setMax(2);
        ExhibitionParameters p = new ExhibitionParameters(null, "Parâmetros de Exibição");
        p.loadImage(img);
        setFields(p, "30", "10");
        click(button(p, "Aplicar"));
        assertEquals(1, img.getMin(), 0);
        assertEquals(2, img.getMax(), 0);
    }
}

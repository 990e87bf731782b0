/*
 * Drives a real GUI the way a user would, through TestSupport: FITS files written into a per-test
 * temporary folder are opened through the file chooser, menu items and toolbar buttons are clicked
 * on the event thread, and mouse events go straight to a viewer's drawPanel. Each test builds its
 * own GUI and then checks the focused viewer's Imagem, the files written or the selection objects
 * the image keeps. Any dialog answer (chooseFile, cancelChooser, whenShown, closeMessage) must be
 * armed before the click that opens the dialog, because that click blocks on the event thread
 * until the modal dialog closes.
 */
package br.org.fentelio;

import static br.org.fentelio.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.org.fentelio.plugin.PluginDialog;
import br.org.fentelio.plugin.PluginElement;
import br.org.fentelio.plugin.Recortar;
import br.org.fentelio.viewer.AreaChartInfo;
import br.org.fentelio.viewer.FITS;
import br.org.fentelio.viewer.Imagem;
import br.org.fentelio.viewer.LineChartInfo;
import br.org.fentelio.viewer.ObjectInfo;
import br.org.fentelio.viewer.Viewer;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;

import javax.swing.JMenu;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GUITest
{
    /**
     * A fresh folder for each test; cancelledSaveWritesNothing counts its entries, so nothing but
     * the test's own input may land there.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The main window carries every menu of plugins.xml, and each plugin loads as GUI loads it. */
    @Test
    public void mainWindowCarriesEveryMenuAndPlugin() throws Exception
    {
        GUI gui = new GUI();
        // The menu bar must match plugins.xml one to one: one menu element per menu, in document
        // order.
        NodeList menus = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(getClass().getResourceAsStream("/plugins.xml")).getElementsByTagName("menu");
        assertEquals(menus.getLength(), gui.getJMenuBar().getMenuCount());
        int plugins = 0;
        for (int i = 0; i < menus.getLength(); i++)
        {
            JMenu menu = gui.getJMenuBar().getMenu(i);
            // Descendant label elements come back in document order and are paired with the menu
            // items by index.
            NodeList labels = ((Element) menus.item(i)).getElementsByTagName("label");
            assertEquals(((Element) menus.item(i)).getAttribute("label"), menu.getText());
            assertEquals(labels.getLength(), menu.getItemCount());
            for (int j = 0; j < menu.getItemCount(); j++)
            {
                PluginElement pe = (PluginElement) menu.getItem(j);
                assertEquals(labels.item(j).getTextContent(), pe.getText());
                // Items routed to GUI itself are handled in place, so they are neither loaded as
                // plugins nor counted.
                if (pe.getClassname().equals("GUI")) continue;
                Class c = Class.forName("br.org.fentelio.plugin." + pe.getClassname());
                assertTrue(PluginDialog.class.isAssignableFrom(c));
                // getConstructor throws NoSuchMethodException when the (Frame, String) constructor
                // is missing, which fails the test.
                c.getConstructor(Frame.class, String.class);
                plugins++;
            }
        }
        // 22 counts only the non-GUI items across all menus together.
        assertEquals(22, plugins);
    }

    /** The toolbar of a viewer that a plugin opens acts on that viewer. */
    @Test
    public void resultViewerToolbarActsOnItsViewer() throws Exception
    {
        GUI gui = new GUI();
        // A 6x4 float image whose pixel value is its column.
        Viewer first = open(gui, fits(dir.newFile("a.fits"), -32, 6, 4, (x, y) -> x));
        // Armed before the click so the answer thread finds the Recortar dialog while the click
        // waits on the event thread.
        whenShown(Recortar.class, r -> button(r, "Aplicar").doClick());
        click(item(gui, "Recortar"));
        // The cropped image opens in a new viewer that becomes viewerInFocus.
        Viewer result = (Viewer) field(gui, "viewerInFocus");
        assertNotSame(first, result);
        assertEquals(5, result.getDisplayedImage().getWidth());
        click(result.getRotacionarButton());
        // The crop came out 5 wide and 3 high, so a quarter turn gives 3 by 5; the first viewer
        // staying 6 wide shows the button acted only on its own viewer.
        assertEquals(3, result.getDisplayedImage().getWidth());
        assertEquals(5, result.getDisplayedImage().getHeight());
        assertEquals(6, first.getDisplayedImage().getWidth());
    }

    /** 64x48 16-bit image, pixel x + 100 * row with row 0 the file's first row. */
    File gradient() throws Exception
    {
        // The values reach 63 + 100 * 47 = 4763, well inside a 16-bit short. The fixed name g.fits
        // means a second call rewrites the same file.
        return fits(new File(dir.getRoot(), "g.fits"), 16, 64, 48, (x, y) -> x + 100 * y);
    }

    static int grey(BufferedImage b, int x, int y)
    {
        // The blue byte, which for a grey pixel is its grey level.
        return b.getRGB(x, y) & 0xff;
    }

    /** The file's first row is drawn at the bottom, with a toolbar and a status line. */
    @Test
    public void openDrawsTheFileWithToolbarAndStatusLine() throws Exception
    {
        GUI gui = new GUI();
        Viewer v = open(gui, gradient());
        float[][] m = v.getDisplayedImage().getMatrix();
        // The matrix is [x][y] with y from the top, so the file's row 0 lands at y = 47: m[7][47]
        // = 7 + 100 * 0. Likewise m[63][0] is file row 47, 63 + 4700.
        assertEquals(7, m[7][47], 0);
        assertEquals(4763, m[63][0], 0);
        BufferedImage drawn = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        drawn.getGraphics().drawImage(v.getJavaGraphicsImage(), 0, 0, null);
        // The smallest value, 0, is drawn black at the bottom left and the largest, 4763, white at
        // the top right.
        assertEquals(0, grey(drawn, 0, 47));
        assertEquals(255, grey(drawn, 63, 0));
        assertNotNull(button(v.getFrame(), "rotacionar90"));

        JComponent panel = (JComponent) field(v, "drawPanel");
        // Panel point (5, 46) is file row 47 - 46 = 1, value 5 + 100 * 1 = 105; the status shows
        // both coordinates one higher, as (6.0,2.0).
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 5, 46, 0, false));
        String status = "";
        for (JLabel l : all(v.getFrame(), JLabel.class)) status += l.getText();
        assertEquals("(6.0,2.0) = 105.0 ", status);
    }

    /** Salvar FITS writes a BITPIX -32 file that reads back with the same pixels. */
    @Test
    public void saveFitsWritesTheSamePixels() throws Exception
    {
        GUI gui = new GUI();
        Viewer v = open(gui, gradient());
        chooseFile(new File(dir.getRoot(), "copia"), null);
        click(item(gui, "Salvar FITS"));
        FITS copy = readFits(new File(dir.getRoot(), "copia.FITS"));
        assertEquals(-32, copy.getBitPix());
        float[][] m = v.getDisplayedImage().getMatrix();
        // Both matrices share the [x][y] indexing, so every pixel is compared in place.
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 48; y++)
                assertEquals(m[x][y], copy.getImageDataArray()[x][y], 0);
    }

    /** Cancelling either save dialog writes nothing, even with a file highlighted. */
    @Test
    public void cancelledSaveWritesNothing() throws Exception
    {
        GUI gui = new GUI();
        open(gui, gradient());
        for (String save : new String[] {"Salvar FITS", "Salvar como"})
        {
            // The highlighted file would be written if cancelling were taken as approval;
            // afterwards only g.fits may remain.
            cancelChooser(new File(dir.getRoot(), "copia"));
            click(item(gui, save));
        }
        assertEquals(1, dir.getRoot().list().length);
    }

    /** Salvar como exports the displayed picture. */
    @Test
    public void saveAsExportsThePicture() throws Exception
    {
        GUI gui = new GUI();
        open(gui, gradient());
        // Selects the filter described as png; the saved name gains .png.
        chooseFile(new File(dir.getRoot(), "foto"), "png");
        click(item(gui, "Salvar como"));
        BufferedImage png = ImageIO.read(new File(dir.getRoot(), "foto.png"));
        assertEquals(64, png.getWidth());
        assertEquals(48, png.getHeight());
        assertEquals(0, grey(png, 0, 47));
        assertEquals(255, grey(png, 63, 0));
    }

    /** Desfazer brings back, in its own viewer, the image as it was before the last plugin. */
    @Test
    public void undoRestoresTheImageBeforeThePlugin() throws Exception
    {
        GUI gui = new GUI();
        // With no image open, Desfazer and a plugin must run without throwing before the real
        // check begins.
        click(item(gui, "Desfazer"));
        click(item(gui, "Espelhar Horizontalmente"));
        Viewer v = open(gui, gradient());
        click(item(gui, "Espelhar Horizontalmente"));
        // After mirroring, column 0 of the bottom row holds what column 63 held, 63 + 100 * 0.
        assertEquals(63, v.getDisplayedImage().getMatrix()[0][47], 0);
        // Opening a second image moves the focus, yet Desfazer still restores the mirrored image
        // and leaves this one at its width of 3.
        Viewer other = open(gui, fits(dir.newFile("o.fits"), -32, 3, 2, (x, y) -> 5));
        click(item(gui, "Desfazer"));
        assertEquals(0, v.getDisplayedImage().getMatrix()[0][47], 0);
        assertEquals(3, other.getDisplayedImage().getWidth());
    }

    /** Créditos shows the credits. */
    @Test
    public void creditsShowTheTeam() throws Exception
    {
        GUI gui = new GUI();
        CompletableFuture<String> message = closeMessage();
        click(item(gui, "Créditos"));
        assertTrue(message.get(10, TimeUnit.SECONDS).contains("PInE - Processamento de Imagem na Escola"));
    }

    /** The toolbar starts an orange box whose bounds the image keeps, until unselected. */
    @Test
    public void areaSelectionKeepsTheBoxDragged() throws Exception
    {
        GUI gui = new GUI();
        Viewer v = open(gui, gradient());
        click(v.getStatsAreaButton());
        // Dragged from (10, 5) to (20, 12); the stored bounds run from 11 to 18 across and 6 to 10
        // down, and (15, 5) lies on the painted top edge.
        BufferedImage painted = drag(v, 10, 5, 20, 12);
        AreaChartInfo a = v.getDisplayedImage().getAreaChartInfo();
        assertEquals(11, a.getBoxMinI());
        assertEquals(6, a.getBoxMinJ());
        assertEquals(18, a.getBoxMaxI());
        assertEquals(10, a.getBoxMaxJ());
        assertEquals(Color.ORANGE.getRGB(), painted.getRGB(15, 5));

        click(item(gui, "Remover Seleção de Área"));
        painted = drag(v, 30, 30, 40, 40);
        // Once unselected, a new drag stores no new box: the image keeps the same AreaChartInfo
        // and the orange box is no longer painted.
        assertSame(a, v.getDisplayedImage().getAreaChartInfo());
        assertFalse(Color.ORANGE.getRGB() == painted.getRGB(15, 5));
    }

    /** The toolbar starts a green line whose ends the image keeps, until unselected. */
    @Test
    public void segmentSelectionKeepsTheLineDragged() throws Exception
    {
        GUI gui = new GUI();
        Viewer v = open(gui, gradient());
        click(v.getStatsLinhaButton());
        // X is kept as dragged and Y is flipped against the height of 48: 48 - 10 = 38 and 48 - 20
        // = 28. The midpoint (10, 15) is painted green.
        BufferedImage painted = drag(v, 5, 10, 15, 20);
        LineChartInfo l = v.getDisplayedImage().getLineChartInfo();
        assertEquals(5, l.getX0(), 0);
        assertEquals(38, l.getY0(), 0);
        assertEquals(15, l.getX1(), 0);
        assertEquals(28, l.getY1(), 0);
        assertEquals(Color.GREEN.getRGB(), painted.getRGB(10, 15));

        click(item(gui, "Remover Seleção de Segmento"));
        painted = drag(v, 30, 30, 40, 40);
        assertSame(l, v.getDisplayedImage().getLineChartInfo());
        assertFalse(Color.GREEN.getRGB() == painted.getRGB(10, 15));
    }

    /** At zoom 2 the line and the object box are kept in image pixels, the box clipped at the image's edge. */
    @Test
    public void selectionsAtZoom2AreKeptInImagePixels() throws Exception
    {
        GUI gui = new GUI();
        Viewer v = open(gui, gradient());
        v.getDisplayedImage().setZoom("2x");
        // renderizarImagem must run again so that the panel is drawn at the new zoom.
        v.renderizarImagem(v.getDisplayedImage());
        click(v.getStatsLinhaButton());
        // Panel points are halved, (10, 20)-(30, 40) becoming (5, 10)-(15, 20), which gives the
        // same line as at zoom 1.
        drag(v, 10, 20, 30, 40);
        LineChartInfo l = v.getDisplayedImage().getLineChartInfo();
        assertEquals(5, l.getX0(), 0);
        assertEquals(38, l.getY0(), 0);
        assertEquals(15, l.getX1(), 0);
        assertEquals(28, l.getY1(), 0);

        click(v.getMagnitudeButton());
        // Halved this is (50, 5)-(70, 10); x1 is clipped to the width of 64, and y0 = 48 - 5 = 43.
        drag(v, 100, 10, 140, 20);
        ObjectInfo o = v.getDisplayedImage().getObjectInfo();
        assertEquals(50, o.getX0(), 0);
        assertEquals(64, o.getX1(), 0);
        assertEquals(43, o.getY0(), 0);
    }

    /** Square object (green) and background (red) boxes kept by the image, until unselected. */
    @Test
    public void objectAndBackgroundSelectionKeepSquareBoxes() throws Exception
    {
        GUI gui = new GUI();
        Viewer v = open(gui, gradient());
        click(v.getMagnitudeButton());
        // The drag is 4 wide and 7 high, but y1 = 43 - 4 = 39, so the box side follows the width.
        BufferedImage painted = drag(v, 30, 5, 34, 12);
        ObjectInfo o = v.getDisplayedImage().getObjectInfo();
        assertEquals(30, o.getX0(), 0);
        assertEquals(43, o.getY0(), 0);
        assertEquals(34, o.getX1(), 0);
        assertEquals(39, o.getY1(), 0);
        assertEquals(Color.GREEN.getRGB(), painted.getRGB(32, 9));

        click(item(gui, "Selecionar Fundo"));
        // A width of 3 from y = 48 - 20 = 28 gives y1 = 25, square again.
        painted = drag(v, 10, 20, 13, 30);
        ObjectInfo f = v.getDisplayedImage().getFundoInfo();
        assertEquals(10, f.getX0(), 0);
        assertEquals(25, f.getY1(), 0);
        assertEquals(Color.RED.getRGB(), painted.getRGB(11, 20));

        click(item(gui, "Remover Seleção de Objeto e Fundo"));
        painted = drag(v, 40, 20, 45, 30);
        Imagem img = v.getDisplayedImage();
        // After removal, neither the object nor the background is still waiting to be selected,
        // and the red box is gone from the painting.
        assertFalse(img.isObjectToBeSelected() || img.isFundoToBeSelected());
        assertFalse(Color.RED.getRGB() == painted.getRGB(11, 20));
    }
}

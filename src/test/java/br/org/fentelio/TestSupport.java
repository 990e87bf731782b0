package br.org.fentelio;

import br.org.fentelio.plugin.PluginElement;
import br.org.fentelio.viewer.Imagem;
import br.org.fentelio.viewer.Viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import br.org.fentelio.viewer.FITS;

/**
 * Test helpers: FITS files laid out byte by byte, modal dialogs answered from another thread as a
 * user would answer them, and lookups of menu items, components and the GUI's viewers.
 */
public class TestSupport
{
    public interface Pixel
    {
        double at(int x, int y);
    }

    /** One 80-byte header card with its value right-aligned to column 30. */
    public static String card(String key, Object value)
    {
        return String.format("%-8s= %20s%50s", key, value, "");
    }

    /** A FITS file with the five mandatory cards, the extra cards and the pixels; y is the file's row, 0 first. */
    public static File fits(File f, int bitpix, int w, int h, Pixel p, String... extra) throws IOException
    {
        String cards = card("SIMPLE", "T") + card("BITPIX", bitpix) + card("NAXIS", 2) + card("NAXIS1", w) + card("NAXIS2", h);
        return fits(f, cards + String.join("", extra), bitpix, w, h, p);
    }

    public static File fits(File f, String cards, int bitpix, int w, int h, Pixel p) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes(cards + String.format("%-80s", "END"));
        while (bytes.size() % 2880 != 0) out.writeByte(' ');
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                double v = p.at(x, y);
                if (bitpix == 8) out.writeByte((int) v);
                else if (bitpix == 16) out.writeShort((int) v);
                else if (bitpix == 32) out.writeInt((int) v);
                else if (bitpix == -32) out.writeFloat((float) v);
                else out.writeDouble(v);
            }
        }
        while (bytes.size() % 2880 != 0) out.writeByte(0);
        Files.write(f.toPath(), bytes.toByteArray());
        return f;
    }

    public static FITS readFits(File f) throws Exception
    {
        try (DataInputStream in = new DataInputStream(new FileInputStream(f)))
        {
            return new FITS(in);
        }
    }

    /** An image whose matrix is [x][y], y counted from the top as the viewer keeps it. */
    public static Imagem image(int w, int h, Pixel p)
    {
        float[][] m = new float[w][h];
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                m[x][y] = (float) p.at(x, y);
        return new Imagem(w, h, m);
    }

    /** Answers, on the event thread, the next showing dialog that holds a component of the type. */
    public static <T extends Component> CompletableFuture<T> whenShown(Class<T> type, Consumer<T> answer)
    {
        CompletableFuture<T> done = new CompletableFuture<T>();
        Thread t = new Thread(() -> {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end)
            {
                for (Window w : Window.getWindows())
                {
                    T c = w instanceof Dialog && w.isShowing() ? find(w, type) : null;
                    if (c != null)
                    {
                        SwingUtilities.invokeLater(() -> { answer.accept(c); done.complete(c); });
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
            done.completeExceptionally(new AssertionError("no dialog with " + type.getSimpleName()));
        });
        t.setDaemon(true);
        t.start();
        return done;
    }

    /** Presses OK on the next message dialog; the future gives its message. */
    public static CompletableFuture<String> closeMessage()
    {
        return whenShown(JOptionPane.class, pane -> pane.setValue(JOptionPane.OK_OPTION))
            .thenApply(pane -> String.valueOf(pane.getMessage()));
    }

    /** Picks the file, under the filter with that description when one is named, and approves. */
    public static CompletableFuture<JFileChooser> chooseFile(File f, String filter)
    {
        return whenShown(JFileChooser.class, c -> {
            for (FileFilter ff : c.getChoosableFileFilters())
                if (ff.getDescription().equals(filter)) c.setFileFilter(ff);
            c.setSelectedFile(f);
            c.approveSelection();
        });
    }

    /** Highlights the file in the next file dialog, then cancels it. */
    public static CompletableFuture<JFileChooser> cancelChooser(File highlighted)
    {
        return whenShown(JFileChooser.class, c -> {
            c.setSelectedFile(highlighted);
            c.cancelSelection();
        });
    }

    /** Clicks on the event thread, where a user's click runs, so a modal dialog it opens waits there. */
    public static void click(AbstractButton b) throws Exception
    {
        SwingUtilities.invokeAndWait(b::doClick);
    }

    public static <T extends Component> T find(Component c, Class<T> type)
    {
        List<T> found = all(c, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every component of the type under c, in the order they were added. */
    public static <T extends Component> List<T> all(Component c, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                found.addAll(all(child, type));
        return found;
    }

    public static AbstractButton button(Container c, String text)
    {
        for (AbstractButton b : all(c, AbstractButton.class))
            if (text.equals(b.getText())) return b;
        return null;
    }

    public static PluginElement item(GUI gui, String label)
    {
        for (int i = 0; i < gui.getJMenuBar().getMenuCount(); i++)
        {
            JMenu menu = gui.getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++)
                if (menu.getItem(j).getText().equals(label)) return (PluginElement) menu.getItem(j);
        }
        throw new AssertionError("no menu item " + label);
    }

    public static Object field(Object o, String name) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Opens the file through Arquivo > Abrir and returns the viewer it puts in focus. */
    public static Viewer open(GUI gui, File f) throws Exception
    {
        chooseFile(f, null);
        click(item(gui, "Abrir"));
        return (Viewer) field(gui, "viewerInFocus");
    }

    /** Drags with the first button across the viewer's image, then paints it, which stores the selection. */
    public static BufferedImage drag(Viewer v, int x0, int y0, int x1, int y1) throws Exception
    {
        JComponent panel = (JComponent) field(v, "drawPanel");
        int b1 = InputEvent.BUTTON1_DOWN_MASK;
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, b1, x0, y0, 1, false, MouseEvent.BUTTON1));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, b1, x1, y1, 1, false, MouseEvent.NOBUTTON));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x1, y1, 1, false, MouseEvent.BUTTON1));
        BufferedImage painted = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        panel.paint(painted.getGraphics());
        return painted;
    }
}

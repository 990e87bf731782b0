package br.org.fentelio;

import static br.org.fentelio.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import br.org.fentelio.plugin.PluginDialog;
import br.org.fentelio.plugin.PluginElement;
import br.org.fentelio.plugin.Recortar;
import br.org.fentelio.viewer.Viewer;

import java.awt.Frame;

import javax.swing.JMenu;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GUITest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Job 1: the main window carries every menu of plugins.xml, and each plugin loads as GUI loads it. */
    @Test
    public void mainWindowCarriesEveryMenuAndPlugin() throws Exception
    {
        GUI gui = new GUI();
        NodeList menus = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(getClass().getResourceAsStream("/plugins.xml")).getElementsByTagName("menu");
        assertEquals(menus.getLength(), gui.getJMenuBar().getMenuCount());
        int plugins = 0;
        for (int i = 0; i < menus.getLength(); i++)
        {
            JMenu menu = gui.getJMenuBar().getMenu(i);
            NodeList labels = ((Element) menus.item(i)).getElementsByTagName("label");
            assertEquals(((Element) menus.item(i)).getAttribute("label"), menu.getText());
            assertEquals(labels.getLength(), menu.getItemCount());
            for (int j = 0; j < menu.getItemCount(); j++)
            {
                PluginElement pe = (PluginElement) menu.getItem(j);
                assertEquals(labels.item(j).getTextContent(), pe.getText());
                if (pe.getClassname().equals("GUI")) continue;
                Class c = Class.forName("br.org.fentelio.plugin." + pe.getClassname());
                assertTrue(PluginDialog.class.isAssignableFrom(c));
                c.getConstructor(Frame.class, String.class);
                plugins++;
            }
        }
        assertEquals(22, plugins);
    }

    /** Job 26: the toolbar of a viewer that a plugin opens acts on that viewer. */
    @Test
    public void resultViewerToolbarActsOnItsViewer() throws Exception
    {
        GUI gui = new GUI();
        Viewer first = open(gui, fits(dir.newFile("a.fits"), -32, 6, 4, (x, y) -> x));
        whenShown(Recortar.class, r -> button(r, "Aplicar").doClick());
        item(gui, "Recortar").doClick();
        Viewer result = (Viewer) field(gui, "viewerInFocus");
        assertNotSame(first, result);
        assertEquals(5, result.getDisplayedImage().getWidth());
        result.getRotacionarButton().doClick();
        assertEquals(3, result.getDisplayedImage().getWidth());
        assertEquals(5, result.getDisplayedImage().getHeight());
        assertEquals(6, first.getDisplayedImage().getWidth());
    }
}

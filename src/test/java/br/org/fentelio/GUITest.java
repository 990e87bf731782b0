package br.org.fentelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.org.fentelio.plugin.PluginDialog;
import br.org.fentelio.plugin.PluginElement;

import java.awt.Frame;

import javax.swing.JMenu;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GUITest
{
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
}

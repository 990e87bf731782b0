/*
 * Builds the application's plugin menus from a plugins.xml resource at the classpath root.
 * ExtractPluginElementsFromXML parses the resource with external entities turned off and makes one
 * JMenu per menu element, labelled by its label attribute. Each JMenu is filled with one
 * PluginElement per menuitem found under it, with field values read through getChildTagValue. Any
 * failure is shown in an error dialog and the menus built so far are returned, so the caller may
 * get a partial or empty list.
 */
package br.org.fentelio.plugin;

import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLReader
{
	/**
	 * The leading slash makes getResourceAsStream resolve from the classpath root rather than from
	 * this class's package.
	 */
	private String xmlPathname = "/plugins.xml";


	public ArrayList ExtractPluginElementsFromXML() throws Exception
	{
		ArrayList menus = new ArrayList();
		
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    // A missing resource gives a null stream, which parse rejects with an exception that
		    // lands in the catch block below.
		    Document doc = db.parse(this.getClass().getResourceAsStream(xmlPathname));
		    Element elem = doc.getDocumentElement();
		    // getElementsByTagName matches descendants at any depth, so menu elements nested
		    // inside other elements are also turned into menus.
		    NodeList nl = elem.getElementsByTagName("menu");
		    
		    for (int i = 0; i < nl.getLength(); i++) 
		    {
		        Element tagMenu = (Element) nl.item(i);
		        String menu = tagMenu.getAttribute("label");
		        
		        //Monta o objeto menu
		        JMenu jmenu = new JMenu();
		        jmenu.setText(menu);
		        
		        NodeList nl2 = this.getChildNode(tagMenu, "menuitem");		    
		        
			    for(int j = 0;j < nl2.getLength();j++) 
			    {
			        Element tagMenuitem = (Element)nl2.item(j);
			        // A missing child tag gives null, and that null reaches the PluginElement
			        // setters.
			        String menuitem = getChildTagValue(tagMenuitem, "label");
			        String classname = getChildTagValue(tagMenuitem, "classname");
			        String hasuserinterface = getChildTagValue(tagMenuitem, "hasuserinterface");
			        String generatenewviewer = getChildTagValue(tagMenuitem, "generatenewviewer");
			        
			        //Monta o objeto menuitem
			        PluginElement pe = new PluginElement();
			        pe.setText(menuitem);
			        pe.setClassname(classname);
			        pe.setHasuserinterface(hasuserinterface);
			        pe.setGeneratenewviewer(generatenewviewer);
			        
			        //Adiciona o objeto menuitem no menu principal
			        jmenu.add(pe);
			        
			        //Log
			        System.out.println("XmlReader::ExtractPluginElementsFromXML-> menu=" + menu);
			        System.out.println("XmlReader::ExtractPluginElementsFromXML-> menuitem=" + menuitem);
			        System.out.println("XmlReader::ExtractPluginElementsFromXML-> hasuserinterface=" + hasuserinterface);
			        System.out.println("XmlReader::ExtractPluginElementsFromXML-> generatenewviewer=" + generatenewviewer);		        
			        System.out.println("XmlReader::ExtractPluginElementsFromXML-> classname=" + classname + "\n");
			    } 
			    
		        //Adiciona o menu principal na lista de todos os menus e seus menu items
		        menus.add(jmenu);
		    }
		}
		catch (Exception e)
		{
			// Exceptions are not rethrown: the user sees the message, and the list holds only the
			// menus completed before the failure.
			JOptionPane.showMessageDialog(null, e.getMessage(), "Erro!", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		
		return menus;
	}

	
	/**
	 * Returns the text of the first descendant named tagName, or null if there is none. Only its
	 * first child node is read, so <label>Suavizar</label> gives "Suavizar", and <label/> gives "".
	 */
	private String getChildTagValue(Element elem, String tagName) throws Exception
	{
		String textVal = null;
	    NodeList nl = elem.getElementsByTagName(tagName);
	    
	    if(nl == null) return textVal;
	    
	    Element theTag = (Element) nl.item(0);
	    
	    if(theTag == null) return textVal;
	    
	    // When the first child is an element rather than text, its node value is null, so null is
	    // returned in that case.
	    textVal = theTag.getFirstChild() == null ? "" : theTag.getFirstChild().getNodeValue();
	    return textVal;
	}
	
	
	/**
	 * Returns all descendants of elem named tagName, at any depth and in document order.
	 */
	private NodeList getChildNode(Element elem, String tagName) throws Exception
	{
		NodeList nl = elem.getElementsByTagName(tagName);
	    
	    if(nl == null) return null;
	    return nl;
	}
}

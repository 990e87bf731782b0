package br.org.fentelio.plugin;

import javax.swing.JMenuItem;

/**
 * Menu item that carries a plugin's class name and two settings, hasuserinterface and
 * generatenewviewer. All are stored as plain strings, and nothing here parses or checks them.
 */
public class PluginElement extends JMenuItem {
    public String classname;
    public String hasuserinterface;
    public String generatenewviewer;

    /**
     * @return the classname
     */
    public String getClassname() {
        return classname;
    }

    /**
     * @param classname the classname to set
     */
    public void setClassname(String classname) {
        this.classname = classname;
    }

    /**
     * @return the hasuserinterface
     */
    public String getHasuserinterface() {
        return hasuserinterface;
    }

    /**
     * @param hasuserinterface the hasuserinterface to set
     */
    public void setHasuserinterface(String hasuserinterface) {
        this.hasuserinterface = hasuserinterface;
    }

    /**
     * @return the generatenewviewer
     */
    public String getGeneratenewviewer() {
        return generatenewviewer;
    }

    /**
     * @param generatenewviewer the generatenewviewer to set
     */
    public void setGeneratenewviewer(String generatenewviewer) {
        this.generatenewviewer = generatenewviewer;
    }
}

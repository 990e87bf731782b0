/*
 * Base for the plugin dialogs, holding the working image in img. The default hooks ignore their
 * input, and applyTransformation returns img as it stands.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JDialog;

public abstract class PluginDialog extends JDialog {
    protected Imagem img;

    public PluginDialog(Frame owner, String title){
	super(owner,title);
    }
    public Imagem applyTransformation(Imagem image){
        return img;
    }
    public void loadImage(Imagem image){
	return;
    }
    public void loadViewerArray(ArrayList list){
	return;
    }

}

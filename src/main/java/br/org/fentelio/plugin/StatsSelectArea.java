/*
 * Switches the image to area selection: the given image is stored, and the line, fundo and object
 * flags are cleared before the area flag is set.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

public class StatsSelectArea extends PluginDialog
{
    public StatsSelectArea(Frame parent, String name)
    {
        super(parent, name);
    }
    
    public Imagem applyTransformation(Imagem m)
    {
        img = m;
        img.setLineToBeSelected(false);
        img.setFundoToBeSelected(false);
        img.setObjectToBeSelected(false);
        img.setAreaToBeSelected(true);
        
        return img;
    }
}

/*
 * Switches the image to segment selection: the given image is stored, and the area, fundo and
 * object flags are cleared before the line flag is set.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

public class StatsSelectSegmento extends PluginDialog
{
    public StatsSelectSegmento(Frame parent, String name)
    {
        super(parent, name);
    }
    
    public Imagem applyTransformation(Imagem m)
    {
        img = m;
        img.setAreaToBeSelected(false);
        img.setFundoToBeSelected(false);
        img.setObjectToBeSelected(false);
        img.setLineToBeSelected(true);
        
        return img;
    }
}

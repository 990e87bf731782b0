/*
 * Stores the given image and clears only its area selection flag, leaving the other selection
 * flags as they are.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

public class StatsUnselectArea extends PluginDialog
{
    public StatsUnselectArea(Frame parent, String name)
    {
        super(parent, name);
    }
    
    public Imagem applyTransformation(Imagem m)
    {
        img = m;
        img.setAreaToBeSelected(false);
        
        return img;
    }
}

/*
 * Stores the given image, logs a message to standard output, and clears only its line selection
 * flag before returning it.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

public class StatsUnselectSegmento extends PluginDialog
{
    public StatsUnselectSegmento(Frame parent, String name)
    {
        super(parent, name);
    }
    
    public Imagem applyTransformation(Imagem m)
    {
        img = m;
        System.out.println("StatsUnselectSegmento::applyTransformation - OK");
        img.setLineToBeSelected(false);
        return img;
    }
}

package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

/**
 * Puts the canvas into object-selection mode and clears the area, background and line modes.
 */
public class MagnitudeSelectObject extends PluginDialog {

	public MagnitudeSelectObject(Frame frame, String title) {
		super(frame, title);
	}
	
	@Override
	public Imagem applyTransformation(Imagem m) {
		img = m;
		// isso faz o canvas saber que deverá selecionar a área do objeto
		img.setObjectToBeSelected(true);
		img.setAreaToBeSelected(false);
		img.setFundoToBeSelected(false);
		img.setLineToBeSelected(false);
		return img;
	}
}

package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

/**
 * Puts the canvas into background-selection mode and clears the area and line modes, so only one
 * selection kind is active.
 */
public class MagnitudeSelectFundo extends PluginDialog {

	public MagnitudeSelectFundo(Frame frame, String title) {
		super(frame, title);
	}
	
	@Override
	public Imagem applyTransformation(Imagem m) {
		img = m;
		// isso faz o canvas saber que deverá selecionar a área do fundo
		img.setFundoToBeSelected(true);
		img.setAreaToBeSelected(false);
		img.setLineToBeSelected(false);
		return img;
	}
	
}

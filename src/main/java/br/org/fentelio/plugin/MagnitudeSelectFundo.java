package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

/**
 * Puts the canvas into background-selection mode and clears the area and line modes. The object
 * mode stays on, so the viewer keeps drawing the object box while the background is dragged.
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

package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

/**
 * Clears only the object and background selection modes. The area and line flags are left as they
 * are.
 */
public class MagnitudeUnselectObjectAndFundo extends PluginDialog {

	public MagnitudeUnselectObjectAndFundo(Frame frame, String title) {
		super(frame, title);
	}
	
	@Override
	public Imagem applyTransformation(Imagem m) {
		img = m;
		// isso faz o canvas saber que apesar de estar selecionando uma área
		// ele poderá não estar selecionando a área do fundo
		img.setFundoToBeSelected(false);
		img.setObjectToBeSelected(false);
		return img;
	}
}

/*
 * Shifts the image by a whole number of pixels. The two text fields give the X and Y shifts.
 * Aplicar copies the matrix, rebuilds each pixel from the copy, sets the result back on the image
 * and hides the dialog; Cancelar only hides it. actionPerformed uses the image that loadImage
 * stores, so loadImage must run before Aplicar is pressed.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

public class Mover extends PluginDialog implements ActionListener {
	
	JTextField shiftXTextField, shiftYTextField;
	JButton apply, cancel;
	int shiftX, shiftY;
	
	public Mover(Frame parent, String title) {
		super(parent, title);
		
		setResizable(false);
		
		Panel samplePanel = new Panel();
		Label label1 = new Label ("Mover em X(Pixel):");
		shiftXTextField = new JTextField("0", 3);
		samplePanel.add(label1);
		samplePanel.add(shiftXTextField);
		Label label2 = new Label ("Mover em Y(Pixel):");
		shiftYTextField = new JTextField("0", 3);
		samplePanel.add(label2);
		samplePanel.add(shiftYTextField);
		Panel samplePanelholder = new Panel();
		samplePanelholder.setLayout(new BorderLayout());
		samplePanelholder.add("South", samplePanel);
		add("North", samplePanelholder);
		
		Panel buttonPane = new Panel();
		cancel = new JButton("Cancelar");
		cancel.addActionListener(this);
		apply = new JButton("Aplicar");
		apply.addActionListener(this);
		buttonPane.add(apply);
		buttonPane.add(cancel);
		add("South", buttonPane);
		
		setModal(true);
		pack();
	}

	
	@Override
	public Imagem applyTransformation(Imagem m) {
		System.out.println("Mover::applyTransformation OK");
		 return img;
	}
	
	
	public void actionPerformed(ActionEvent actionevent) {
		
		Object obj = actionevent.getSource();
		
		if (obj == apply) {
			
			int displayImageWidth, displayImageHeight, dx, dy;
			float[][] original;
			float[][] currentImageDataArray;
			try {
			
			displayImageWidth = img.getWidth();
			displayImageHeight = img.getHeight();
			currentImageDataArray = img.getMatrix();
			
			// Text that is not an integer throws NumberFormatException, which is caught below: the
			// matrix is left untouched and the dialog stays open.
			shiftX = Integer.valueOf(shiftXTextField.getText());
			shiftY = Integer.valueOf(shiftYTextField.getText());
			
			dx = shiftX;
			dy = shiftY;
			// A separate copy is needed because pixels are written in place; reading from the live
			// array would pick up values already shifted.
			original = new float [displayImageWidth] [displayImageHeight]; // Make an empty array
			for (int row=0;row<displayImageHeight;row++) // Put all data into empty array
				for (int col=0;col<displayImageWidth;col++)
					original[col][row] = currentImageDataArray[col][row];
			// desloca os pixels; o que fica fora da imagem vira zero
			for (int y = displayImageHeight-1; y >-1; y--)
				for (int x = 0; x <displayImageWidth; x++) {
					// The target (x, y) takes source (x - dx, y + dy). For example, with dx=2 and
					// dy=1, pixel (5,4) takes (3,5): content moves two columns right and one row
					// toward index 0. Targets whose source falls outside become 0.
					if (((x - dx) >= 0) && ((y + dy) >= 0) && ((x - dx) < displayImageWidth) && ((y + dy) < displayImageHeight)) {
						currentImageDataArray[x][y] = original[x - dx][y + dy];
					} else {
						currentImageDataArray[x][y] = 0;
					}
				}

			img.setMatrix(currentImageDataArray);
			
			setVisible(false);
			
			} catch (java.lang.NumberFormatException exception) {
				// deslocamento inválido: nada é feito
			}
		} else if (obj == cancel) {
			setVisible(false);
		}		
	}

	@Override
	public void loadImage(Imagem m) {
		// Keeps the image for actionPerformed; the pixels are only changed when Aplicar is
		// pressed.
		img = m;
		System.out.println("Mover::loadImage - OK");
	}	
}

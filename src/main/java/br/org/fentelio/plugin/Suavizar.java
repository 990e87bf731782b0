/*
 * Smooths an image in place with a square boxcar (moving-average) filter whose width is chosen in
 * a modal dialog. loadImage stores the image in the inherited img field, which smooth later reads
 * and rewrites, so it has to run before Aplicar is pressed. Pressing Aplicar parses the width,
 * rejects values above 100, filters and then hides the dialog, while Cancelar only hides it.
 * applyTransformation hands back that same stored image and ignores its argument.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Suavizar extends PluginDialog implements ActionListener {
	JTextField boxcarWidthTextField;
	JButton apply, cancel;
	int boxcarWidth;


	public Suavizar(Frame parent, String titulo) 
	{
		super(parent, titulo);
		JPanel p1, p2, p3;
		JLabel l;
			
		p1 = new JPanel();
		l = new JLabel("Número de pixels:");
		boxcarWidthTextField = new JTextField("0", 3);
		p1.add(l);
		p1.add(boxcarWidthTextField);

		p2 = new JPanel();
		p2.setLayout(new BorderLayout());
		p2.add("South", p1);
		
		add("North", p2);
		
		p3 = new JPanel();
		cancel = new JButton("Cancelar");
		cancel.addActionListener(this);
		apply = new JButton("Aplicar");
		apply.addActionListener(this);
		p3.add(apply);
		p3.add(cancel);
		add("South", p3);
		setModal(true);
		pack();
	}


	public void actionPerformed (ActionEvent evt) {
		System.out.println("Suavizar::actionPerformed");
		Object botao = evt.getSource();

		if (botao == cancel)
		{
			this.setVisible(false);
			return;
		}
		else if (botao == apply) 
		{
			System.out.println("Suavizar::botao apply");
			// Values above 100 show an error, and the dialog then closes at the last line of this
			// method without smoothing.
			if (Integer.valueOf(boxcarWidthTextField.getText()).intValue() > 100)
			{
				JOptionPane.showMessageDialog(this.rootPane, "O valor máximo permitido é 100!", "Erro!", 
					JOptionPane.ERROR_MESSAGE);
			}
			else { smooth(); }
		}
		this.setVisible(false);
	}


	public Imagem applyTransformation(Imagem img0) {
		System.out.println("Suavizar::applyTransformation OK");
		return img;
	}


	private void smooth()
	{
		boxcarWidth = Integer.valueOf(boxcarWidthTextField.getText()).intValue();				
		float imagedata[][] = img.getMatrix();
		int tempwidth = boxcarWidth;
		boolean oddwidth = true;

		if (tempwidth % 2 == 0) { oddwidth = false; }

		// Filtering reads from this copy so that pixels already smoothed in imagedata do not feed
		// into their neighbours' averages; both arrays are indexed [column][row].
		float data_old[][] = new float[img.getWidth()][img.getHeight()];
		for (int jj = 0; jj < img.getHeight(); jj++) 
		{
			for (int ii = 0; ii < img.getWidth(); ii++) { data_old[ii][jj] = imagedata[ii][jj]; }
		}
		int bw2 = 1;
		int wb = 3;

		// Odd widths use a full kernel of that size, and even widths widen to the next odd size
		// with half-weight edges. Width 4 gives bw2 = 2, wb = 5, edge weights 0.5 and corner
		// weights 0.25; width 3 gives bw2 = 1, wb = 3 and all weights 1.
		if (oddwidth) 
		{
			bw2 = (tempwidth - 1) / 2;
			wb = tempwidth;
		}
		else if (!oddwidth) 
		{
			bw2 = tempwidth / 2;
			wb = tempwidth + 1;
		}
        float boxcarweight[][] = new float[wb][wb];
		for (int j = 0; j < wb; j++) 
		{
			for (int i = 0; i < wb; i++) 
			{
				if (oddwidth) { boxcarweight[i][j] = 1.0F; }
				else if (!oddwidth) 
				{
					float f1 = 1.0F;
					if (i == 0 || i == wb - 1) { f1 *= 0.5F; }
					if (j == 0 || j == wb - 1) { f1 *= 0.5F; }
					boxcarweight[i][j] = f1;
				}
			}
		}
		int offsetMax = bw2;
		int offsetMin = -bw2;
		// Each output is the weighted mean of its in-bounds, non-NaN neighbours, so the window
		// shrinks at the borders. A pixel whose whole window is NaN gets 0/0, which stays NaN,
		// while a NaN pixel with valid neighbours is filled in.
		for (int y = 0; y < img.getHeight(); y++) 
		{
			for (int x = 0; x < img.getWidth(); x++) 
			{
				float sw = 0.0F;
				float swd = 0.0F;
				for (int dy = offsetMin; dy < offsetMax + 1; dy++) 
				{
					for (int dx = offsetMin; dx < offsetMax + 1; dx++) 
					{
						int i = x + dx;
						int j = y + dy;
						// NaN pixels are skipped (NaN never equals itself)
						if (i >= 0 && i < img.getWidth() && j >= 0 && j < img.getHeight() && 
							data_old[x + dx][y + dy] == data_old[x + dx][y + dy]) 
						{
							swd += boxcarweight[dx - offsetMin][dy - offsetMin] * data_old[x + dx][y + dy];
							sw += boxcarweight[dx - offsetMin][dy - offsetMin];
						}
					}
				}
				imagedata[x][y] = swd / sw;
			}
		}
		System.out.println("Suavizar::passei por aqui");
		img.setMatrix(imagedata);
		// Min and max start from the image's stored values and are only widened, so the range
		// never shrinks after smoothing; NaN fails both comparisons and is skipped.
		for (int row = 0; row < img.getHeight(); row++)
		{
			for (int col = 0; col < img.getWidth(); col++)
			{ 
				if (imagedata[col][row] > img.getMax())
				{ img.setMax(imagedata[col][row]); } 

				else if (imagedata[col][row] < img.getMin())
				{ img.setMin(imagedata[col][row]); }
			}
		}
	}


	public void loadImage(Imagem image) {
		img = image;
		System.out.println("Suavizar::loadImage - OK");
	}

}

/*
 * Modal dialog that crops the image to a rectangle the user types. loadImage keeps the image and
 * its matrix and prefills x1 and y1 with its width and height. Aplicar checks that x1 > x0 and y1
 * > y0, copies the rectangle into a new array and wraps it in newImage, which applyTransformation
 * returns.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Recortar extends PluginDialog implements ActionListener{
    JButton apply, cancel;
    JTextField jtxt_x0 = new JTextField("1",3);
    JTextField jtxt_y0 = new JTextField("1",3);
    JTextField jtxt_x1 = new JTextField("1",3);
    JTextField jtxt_y1 = new JTextField("1",3);


    int boxcarWidth;

    Imagem newImage;
    float[][] newImageDataArray;
    float[][] currentImageDataArray;

    public Recortar(Frame owner, String title){
	super(owner,title);

	cancel = new JButton("Cancelar"); cancel.addActionListener(this);
	apply  = new JButton("Aplicar");  apply.addActionListener(this);

	getContentPane().setLayout(new BorderLayout());
        JPanel x0y0 = new JPanel();
        JPanel x1y1 = new JPanel();
	FlowLayout flowLayout = new FlowLayout();
	flowLayout.setAlignment(FlowLayout.LEFT);
        x0y0.setLayout(flowLayout);
        x1y1.setLayout(flowLayout);

        x0y0.add(new JLabel(" x0:"));   x0y0.add(jtxt_x0);
        x0y0.add(new JLabel(" y0:"));   x0y0.add(jtxt_y0);
        x1y1.add(new JLabel(" x1:"));   x1y1.add(jtxt_x1);
        x1y1.add(new JLabel(" y1:"));   x1y1.add(jtxt_y1);

        JPanel grid = new JPanel(new GridLayout(3,1));
        grid.add(x0y0);
        grid.add(x1y1);

        JPanel panelButton = new JPanel(new FlowLayout());
	((FlowLayout) panelButton.getLayout()).setAlignment(FlowLayout.CENTER);
        panelButton.add(apply);
        panelButton.add(cancel);
        grid.add(panelButton);

        getContentPane().add("North",grid);
	

    	setSize(350, 150);
	setModal(true);
	pack();
    }
    public void actionPerformed (ActionEvent evt) {
        System.out.println("Recortar::actionPerformed");

        Object event = evt.getSource();

        if (event == cancel){
	    setVisible(false);
	    return;
	}
        else if (event== apply){
	    System.out.println("Recortar::botao apply");
	    int x1,x0,y1,y0;
        int newWidth, newHeight;

	    // parseInt throws NumberFormatException on text that is not a whole number, and this
	    // happens before the dialog is hidden.
	    x1 = Integer.parseInt(jtxt_x1.getText());
	    x0 = Integer.parseInt(jtxt_x0.getText());
	    y1 = Integer.parseInt(jtxt_y1.getText());
	    y0 = Integer.parseInt(jtxt_y0.getText());

	    if(x1 <=x0)
		JOptionPane.showMessageDialog(this.getRootPane(), "x1 deve ser maior que x0", "Erro!",JOptionPane.ERROR_MESSAGE);
	    else if (y1 <=y0)
		JOptionPane.showMessageDialog(this.getRootPane(), "y1 deve ser maior que y0", "Erro!",JOptionPane.ERROR_MESSAGE);
            else{
                // The upper bounds are exclusive: x0=10 and x1=30 keep columns 10 to 29, so the
                // width is 20.
                newHeight = y1 - y0;
                newWidth = x1 - x0;

                newImageDataArray = new float [newWidth][newHeight ];

                for(int i=0; i < newWidth; i++){
                    for(int j=1;j <= newHeight ; j++){
                            // y is counted from the end of the second index: new row r comes from
                            // old row H - y1 + r, so with H=100, y0=10 and y1=30 the crop keeps
                            // rows 70 to 89. x0 and y0 must be at least 0, x1 at most the width
                            // and y1 at most H, or the copy throws.
                            newImageDataArray[i][newHeight-(j)] =
                                currentImageDataArray[x0+i][img.getHeight()-(y0+j)];
                    }
                }

                newImage = new Imagem( newWidth, newHeight , newImageDataArray);
            }
	}
	// Runs after either button and after a rejected rectangle, so an error box is followed by the
	// dialog closing with newImage unchanged.
	setVisible(false);
    }
    /**
     * Returns the last successful crop, or null if none was made; the argument is not used.
     */
    public Imagem applyTransformation(Imagem image){
	System.out.println("Recortar::applyTransformation OK");
	return newImage;
    }
    public void loadImage(Imagem image){
	img = image;
	// With the default x0 = y0 = 1, an untouched form drops column 0 and the row at index H-1.
	jtxt_x1.setText(String.valueOf(img.getWidth()));
	jtxt_y1.setText(String.valueOf(img.getHeight()));
    currentImageDataArray = img.getMatrix();

	System.out.println("Recortar::loadImage - OK");
    }
}

package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog showing a histogram of the pixels inside the image's selected box, with a user-chosen bin
 * count.
 */
public class Histograma extends PluginDialog implements ActionListener {

    Chart chart;
    JTextField binTextField;
    JButton apply;

    JPanel panel = new JPanel();
    JPanel panel_bin;
    JPanel panel1;
    JLabel label1;
    JPanel panel2;
    
    public Histograma(Frame f, String s) {
        super(f, s);
        add("North", panel);

        panel_bin = new JPanel();
        panel_bin.setLayout(new BorderLayout());
        panel1 = new JPanel();
        label1 = new JLabel("Número de bins:");
        // On load this is replaced by the number of pixels in the box.
        binTextField = new JTextField("0", 5);
        panel1.add(label1);
        panel1.add(binTextField);

        panel_bin.add("North", panel1);

        panel2 = new JPanel();
        apply = new JButton("Aplicar");
        apply.addActionListener(this);
        panel2.add(apply);
        
        panel_bin.add("South",panel2);
        add("South", panel_bin);

        setSize(300, 300);
    }

    
    /**
     * Returns the stored image unchanged, and the argument is ignored.
     */
    public Imagem applyTransformation(Imagem m) {
        return img;
    }
    
    /**
     * Faz a associação de uma imagem a este plugin
     * @param i imagem
     */
    public void loadImage(Imagem i)	{
        this.img = i;

        if(img.getAreaChartInfo() != null) {
            float x0 = img.getAreaChartInfo().getBoxMinX();
            float x1 = img.getAreaChartInfo().getBoxMaxX();
            // The box y is the matrix row from the top; the title shows it counted from the
            // bottom, as the viewer's status line does.
            float y0 = img.getHeight() - img.getAreaChartInfo().getBoxMaxY();
            float y1 = img.getHeight() - img.getAreaChartInfo().getBoxMinY();
            float[][] currentImageDataArray = img.getMatrix();
            chart = new Chart();
            Vector dados = new Vector();
            //Preenche o vetor do histograma com os valores contidos no box.
            for(int i1=(int) x0; i1<(int) (x1+1); i1++) {
                for(int j=(int) img.getAreaChartInfo().getBoxMinY(); j<(int) (img.getAreaChartInfo().getBoxMaxY()+1); j++) {
                    double value = currentImageDataArray[i1][j];
                    dados.add(value);
                }
            }
            // Starts with one bin per value.
            panel = chart.createHistogram(dados, dados.size(), x0+1, x1+1, y0, y1);
            add(panel);
            this.repaint();
            binTextField.setText(String.valueOf(dados.size()));
        }
    }

    public void actionPerformed(ActionEvent event) {
        Object obj = event.getSource();

        if (obj == apply) {
            generateChart();
        }
    }

    /**
     * Rebuilds the same box values as loadImage, but with the bin count typed by the user.
     */
    private void generateChart() {
        if(img.getAreaChartInfo() != null) {
            float x0 = img.getAreaChartInfo().getBoxMinX();
            float x1 = img.getAreaChartInfo().getBoxMaxX();
            float y0 = img.getHeight() - img.getAreaChartInfo().getBoxMaxY();
            float y1 = img.getHeight() - img.getAreaChartInfo().getBoxMinY();
            float[][] currentImageDataArray = img.getMatrix();
            chart = new Chart();
            Vector dados = new Vector();
            //Preenche o vetor do histograma com os valores contidos no box.
            for(int i1=(int) x0; i1<(int) (x1+1); i1++) {
                for(int j=(int) img.getAreaChartInfo().getBoxMinY(); j<(int) (img.getAreaChartInfo().getBoxMaxY()+1); j++) {
                    double value = currentImageDataArray[i1][j];
                    dados.add(value);
                }
            }
            // The new chart is made first: non-integer text throws NumberFormatException and the
            // histogram rejects a count below 1, so a refused count keeps the old chart. The old
            // one is then removed, or both panels would stay in the dialog.
            JPanel newPanel = chart.createHistogram(dados, Integer.parseInt(binTextField.getText()), x0+1, x1+1, y0, y1);
            remove(panel);
            panel = newPanel;
            add("North", panel);
            this.pack();
        }
    }

}

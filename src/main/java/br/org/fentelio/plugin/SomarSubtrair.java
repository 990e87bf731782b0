/*
 * Modal dialog that combines the current image with a second FITS file pixel by pixel as A·current
 * + B·other + C; B = -1 subtracts. loadImage puts a new Imagem built from the given one into img,
 * and the file button stores the chosen File. Aplicar reads A, B and C, loads the file into
 * secondImageDataArray, writes the result matrix into img and hides the dialog.
 * applyTransformation then hands img to the caller, so loadImage must run before Aplicar.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.FITS;
import br.org.fentelio.viewer.Imagem;
import br.org.fentelio.viewer.Viewer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SomarSubtrair extends PluginDialog implements ActionListener {
    JButton apply, cancel;
    JComboBox cmb_imagem = new JComboBox();
    JButton btnSelectFile;
    TextField aTextField;
    TextField bTextField;
    TextField cTextField;
    TextField selectedFileTextField;
    ArrayList viewersArray;

    /**
     * Given to the chooser as its starting location; after a pick it holds that file's full path,
     * not its folder.
     */
    private String lastOpenedFilePath;
    /**
     * Changed only by an approved choice, so it is null until the first pick and keeps its value
     * when a later choice is cancelled.
     */
    private File otherFile;

    /**
     * The other image's pixels, in the same [x][y] layout as img's matrix; null when the last read
     * failed.
     */
    float[][] secondImageDataArray;

    public SomarSubtrair(Frame owner, String title){
        super(owner,title);

	JPanel panelFormula = new JPanel();
	Label label = new Label("Imagem = A * (Imagem atual) + B * (Outra Imagem) + C  ");
	panelFormula.add(label);


	JPanel panel1 = new JPanel();
	btnSelectFile = new JButton("Selecione Outra Imagem:");
	btnSelectFile.addActionListener(this);

	selectedFileTextField = new TextField("Não selecionado", 30);
        selectedFileTextField.setEditable(false);
	lastOpenedFilePath = ".";

	panel1.add(btnSelectFile);
	panel1.add(selectedFileTextField);

	JPanel panel2 = new JPanel();
	panel2.setLayout(new BorderLayout());
	panel2.add("North",panelFormula);
	panel2.add("South",panel1);



	JPanel panel3 = new JPanel();
	Label label2 = new Label("Parâmetro A:");
	panel3.add(label2);

	aTextField = new TextField("1.0",10);
	aTextField.addActionListener(this);
	panel3.add(aTextField);

	JPanel panel4 = new JPanel();
	Label label3 = new Label("Parâmetro B:");
	panel4.add(label3);

	bTextField = new TextField("1.0",10);
	bTextField.addActionListener(this);
	panel4.add(bTextField);

	JPanel panel5 = new JPanel();
	panel5.setLayout(new BorderLayout());
	panel5.add("North",panel3);
	panel5.add("South",panel4);


	JPanel panel6 = new JPanel();
	panel6.setLayout(new BorderLayout());
	panel6.add("North",panel2);
	panel6.add("South",panel5);

        add("North",panel6);


	JPanel panel7 = new JPanel();
	Label label4 = new Label("Parâmetro C:");
	panel7.add(label4);

	cTextField = new TextField("0.0",10);
	cTextField.addActionListener(this);
	panel7.add(cTextField);

	add("Center",panel7);


	JPanel panel9 = new JPanel();
	cancel = new JButton("Cancelar"); cancel.addActionListener(this);
	apply = new JButton("Aplicar"); apply.addActionListener(this);

	panel9.add(apply); panel9.add(cancel);
	add("South",panel9);

	setModal(true);
	pack();
    }
    /**
     * Pressing Enter in a parameter field also arrives here and matches no branch. Cancelar nulls
     * img so applyTransformation returns null; Aplicar changes img before the modal dialog is
     * hidden and control returns to the code that showed it.
     */
    public void actionPerformed (ActionEvent evt) {
        System.out.println("SomarSubtrair::actionPerformed");
        Object event = evt.getSource();

        if (event == cancel) {
            setVisible(false);
            img = null;
            return;
        } else if (event == apply) {
            System.out.println("SomarSubtrair::botao apply");

            applySum();
            setVisible(false);
            return;
        } else if (event == btnSelectFile) {
            System.out.println("SomarSubtrair::botao selecionar arquivo");
            selectFile();
        }
    }
    /**
     * Ignores its argument and returns img: the Aplicar result, null after Cancelar or a failed
     * read, or the Imagem from loadImage if neither button ran.
     */
    public Imagem applyTransformation(Imagem image){
	System.out.println("SomarSubtrair::applyTransformation OK");
	return img;
    }
    public void loadImage(Imagem image){
	img = new Imagem(image);
	System.out.println("SomarSubtrair::loadImage - OK");
    }
    /**
     * Appends each viewer's frame title to cmb_imagem without clearing earlier items, then widens
     * the dialog to 500 pixels at its current height. Every element must be a Viewer or the cast
     * throws.
     */
    public void loadViewerArray(ArrayList list){
	System.out.println("SomarSubtrair::loadViewerArray - OK , size=" +  list.size());
	this.viewersArray = list;
	Viewer v;
	String title;
	for(int i=0; i<list.size(); i++){
	    v = (Viewer)list.get(i);
	    title = v.getFrame().getTitle();
	    System.out.println("SomarSubtrair::loadViewerArray - title=" + title);
	    cmb_imagem.addItem( title );
	}
	this.setSize(500, this.getHeight());
    }
    private void applySum(){
	doTheSumming();
    }
    private void doTheSumming(){

        // Float.valueOf throws NumberFormatException on non-numeric text before img is touched, so
        // the dialog stays open.
        float A = Float.valueOf(aTextField.getText()).floatValue();
        float B = Float.valueOf(bTextField.getText()).floatValue();
        float C = Float.valueOf(cTextField.getText()).floatValue();

        int h = img.getHeight();
        int w = img.getWidth();

        // The result array is stored with setMatrix only after every pixel is done, so an
        // exception mid-loop leaves img's matrix unchanged.
        float[][] array = new float[w][h];
	// The other file is read again on every Apply. When B needs it and it cannot be read, the
	// user is told and the dialog gives no image, as Cancelar does.
	this.generateSecondImage();
	if(B != 0 && secondImageDataArray == null){
	    JOptionPane.showMessageDialog(this, "Não foi possível ler a outra imagem!",
		    "Problema!", JOptionPane.ERROR_MESSAGE);
	    img = null;
	    return;
	}

        // Copy data
        for(int i=0; i < h; i++){
            for(int j=0; j < w; j++){
                 array[j][i] = img.getMatrix()[j][i];
            }
        }

        for(int i=0; i < h; i++){
            for(int j=0; j < w; j++){
                // With B zero the other image is never indexed, which is why a missing file is
                // accepted in this case; -0 compares equal to 0. Example: A=2, C=5 and pixel 10
                // give 25.
                if(B == 0 || B == -0){
                    array[j][i] = A * array[j][i] + C;
                }else{
                    // Example: A=1, B=-1, C=0, pixel 50 and other 20 give 30. The other image must
                    // be at least w by h or this indexing throws.
                    array[j][i] = A * array[j][i] + B* secondImageDataArray[j][i] + C;
                }
            }
        }
        img.setMatrix(array);
    }
    /**
     * Each call builds a fresh chooser at lastOpenedFilePath with filters for the fts, fit and
     * fits extensions. Only an approved choice updates otherFile, lastOpenedFilePath and the
     * read-only path field.
     */
    private void selectFile(){
	System.out.println("SomarSubtrair::selectFile-> 'Menu Abrir'");

	JFileChooser filedialog = new JFileChooser(lastOpenedFilePath);
    FileFilter filter_fits = new FileNameExtensionFilter("fits files", "FITS");
    FileFilter filter_fts = new FileNameExtensionFilter("fts files", "FTS");
    FileFilter filter_fit = new FileNameExtensionFilter("fit files", "FIT");

    filedialog.addChoosableFileFilter(filter_fts);
    filedialog.addChoosableFileFilter(filter_fit);
    filedialog.addChoosableFileFilter(filter_fits);

	int retVal = filedialog.showOpenDialog(this);

	if (retVal == JFileChooser.APPROVE_OPTION) {
	    otherFile = filedialog.getSelectedFile();
	    lastOpenedFilePath = otherFile.getAbsolutePath();
	    System.out.println("lastOpenedFilePath=" + lastOpenedFilePath);
	    System.out.println("SomarSubtrair::selectFile-> " + otherFile);
	    selectedFileTextField.setText(otherFile.getAbsolutePath());
	}else if (retVal == JFileChooser.CANCEL_OPTION) {
	    System.out.println("SomarSubtrair::selectFile-> cancelou");
	}
    }
    /**
     * With no file chosen, otherFile is null and opening it throws. Like any failure here, this is
     * printed and leaves secondImageDataArray null.
     */
    public void generateSecondImage(){
        try
        {
	    FileInputStream fileinputstream = new FileInputStream(otherFile);
	    DataInputStream datainputstream = new DataInputStream(fileinputstream);
	    FITS fITS = new FITS(datainputstream);
	    secondImageDataArray = fITS.getImageDataArray();
	    datainputstream.close();
	    fileinputstream.close();
        }
        catch(Exception e)
        {
	    secondImageDataArray = null;
	    System.out.println(e.toString());
        }
    }

}

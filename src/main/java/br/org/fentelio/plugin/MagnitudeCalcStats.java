package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog that measures an object against a selected background patch: background mean and
 * deviation, the object's net flux and its instrumental magnitude. Each "Coletar" press adds one
 * column of results, and "Exportar" writes the table as CSV.
 */
public class MagnitudeCalcStats extends PluginDialog implements ActionListener {
	
	// Dados importantes do objeto e fundo...
	float pixelObjValue = 0;
	/**
	 * Results of the last calcStats() run; createTable() and the sample button read them.
	 */
	int numberOfPoints = 0;
	float media = 0;
	float desvio = 0;
	float instrumentalMagnitude = 0; 
	float objectFlux = 0;
	
	
    private JToolBar toolBar = new JToolBar("Stats");
    
    private JButton saveButton = makeNavigationButton("save", "up",
            "Up to something-or-other", "Exportar");
    private JButton sampleButton;
    private DefaultTableModel dt;

	
	public MagnitudeCalcStats(Frame frame, String title) {
		super(frame, title);
		
		toolBar.add(saveButton);
		sampleButton = makeNavigationButton("magnitude", "sample",
		"New sample", "Coletar");
		toolBar.add(sampleButton);
		getContentPane().add(toolBar, java.awt.BorderLayout.NORTH);
		
						
	}
	
	/**
	 * Returns the image unchanged; the work happens in loadImage() and the button handlers.
	 */
	@Override
	public Imagem applyTransformation(Imagem m) {
		return img;
	}
	
	/**
	 * The table and its model dt are built only when both the object and the background selections
	 * exist. Without them no table is added.
	 */
	@Override
	public void loadImage(Imagem m) {
		img = m;
		if (img.getObjectInfo() != null && img.getFundoInfo() != null) {			
			// calcula a media de fundo, valor do pixel do objeto, desvio padrao do fundo
			// fluxo do objeto (flux) e intensidade instrumental
			calcStats();

			// Montar o grid/tabela de resultados 
			add(createTable());
			pack();		
		}
	}
	
	/**
	 * Computes background mean and deviation over the background box, then the object results. The
	 * two background steps must run before computeObjectResults(), which reads media and desvio.
	 */
	private void calcStats() {
        
		int index=0;		
		int imgWidth = img.getWidth();
		int imgHeight = img.getHeight();
		float[][] currentImageDataArray = img.getMatrix();
		float boxMaxX, boxMinX, boxMaxY, boxMinY;		
		
		// troca x1, x0, y1 e y0 por boxMaxX, boxMinX, boxMaxY e boxMinY
		// capturando antes os valores que eu quero
		// note que a imagem tem inicio (x0,y0) no canto superior esquerdo
		// um problema que tenho é que a imagem não é transformada para essa
		// notação. Ela ainda tem o (x0,y0) no canto inferior esquerdo, então
		// faço essa conversao lá no campo Y
		boxMaxX = img.getFundoInfo().getX1();
		boxMinX = img.getFundoInfo().getX0();
		// Flips Y to row indices. Example: height 100, Y0=20, Y1=30 gives boxMinY=80 and
		// boxMaxY=70; the swap below then orders them as 70..80.
		boxMaxY = img.getHeight() - img.getFundoInfo().getY1();
		boxMinY = img.getHeight() - img.getFundoInfo().getY0(); 
		
		System.out.println("boxMaxX="+boxMaxX);
		System.out.println("boxMinX="+boxMinX);
		System.out.println("boxMaxY="+boxMaxY);
		System.out.println("boxMinY="+boxMinY+"\n");
		
		// verifica se boxMaxX é menor que boxMinX, se for, inverte.
		if(boxMaxX<boxMinX) {
			float aux = boxMaxX;			
			boxMaxX = boxMinX;
			boxMinX = aux;
		}
			
		// verifica se boxMaxY é menor que boxMinY, se for, inverte.
		if(boxMaxY<boxMinY) {
			float aux = boxMaxY;
			boxMaxY = boxMinY;
			boxMinY = aux;
		}
		
		System.out.println("boxMaxX="+boxMaxX);
		System.out.println("boxMinX="+boxMinX);
		System.out.println("boxMaxY="+boxMaxY);
		System.out.println("boxMinY="+boxMinY);		
		

		// garantir que tem um fundo selecionado
		if(img.getObjectInfo()!=null && img.getFundoInfo()!=null) {			
			
			// Mas temos uma area definida do fundo que vai de (x0,x1) (y0,y1)
			// storage para guardar os valores dos pixels, para que eu possa depois ordená-los e definir a mediana
			// ou fazer uma média ou qualquer outra coisa.
			double[] dados = new double[ (int) ((boxMaxX+1-boxMinX)*(boxMaxY+1-boxMinY))];
			
			for(int i=(int)boxMinX; i<(int)(boxMaxX+1); i++) {
				for(int j=(int)boxMinY; j<(int)(boxMaxY+1); j++) {
					double value = currentImageDataArray[i][j];
					dados[index] = value;
					index++;
				}						
			}
			
			// Same formula as the array length, so the mean and deviation cover every stored
			// sample.
			numberOfPoints = (int)((boxMaxX+1-boxMinX)*(boxMaxY+1-boxMinY));
			System.out.println("numberOfPoints="+numberOfPoints);
			
			calculaMedia(dados, numberOfPoints);
			calculaDesvio(dados, numberOfPoints);
			
			
		// O cálculo da magnitude depende da média e desvio do fundo e está
		// um conteúdo razoavelmente longo, vou fazer em um método a parte
		computeObjectResults();

		}		
	}

	/**
	 * Rows of this table fix the order of values that every sample column must follow (see
	 * actionPerformed).
	 */
	private Container createTable() {
		// Montar o grid/tabela de resultados com os dados do fundo
		String[] title = {"Parâmetros", "Coleta"};

		String xObj = String.valueOf(img.getObjectInfo().getX0() + img.getObjectInfo().getWidth() / 2.0f + 1);
		// The vertical offset also uses the width, so the box is treated as square, as in
		// computeObjectResults().
		String yObj = String.valueOf(img.getObjectInfo().getY0() - img.getObjectInfo().getWidth() / 2.0f);
		String lObj = String.valueOf(img.getObjectInfo().getX1()-img.getObjectInfo().getX0());
		String _pixelObjValue = String.valueOf(pixelObjValue);
		
		String xFundo = String.valueOf(img.getFundoInfo().getX0() + img.getFundoInfo().getWidth() / 2.0f + 1);
		String yFundo = String.valueOf(img.getFundoInfo().getY0() - img.getFundoInfo().getWidth() / 2.0f);
		String lFundo = String.valueOf(img.getFundoInfo().getX1()-img.getFundoInfo().getX0());
		String _numberOfPoints = String.valueOf(numberOfPoints);
		String _media = String.valueOf(media);
		String _desvio = String.valueOf(desvio);
		String _fluxo = String.valueOf(objectFlux);
		String _magnitude = String.valueOf(instrumentalMagnitude);		
				
		// os dados a serem inseridos na tabela
		Object[][] data = {
				{ "x Objeto", xObj },
				{ "y Objeto", yObj },
				{ "L Objeto", lObj },
				{ "Pixel Objeto", _pixelObjValue },
				{ "x Fundo", xFundo },
				{ "y Fundo", yFundo },
				{ "L Fundo", lFundo },
				{ "média Fundo", _media },
				{ "desvio Fundo", _desvio },
				{ "Fluxo", _fluxo },
				{ "magnitude", _magnitude } };
				
		// Every cell can be edited, so exported values are whatever the table holds at save time.
		dt = new DefaultTableModel(data, title) {
			// todas as células são editáveis
			@Override
			public boolean isCellEditable(int row, int column){
			   return true;
			}
		};
		
		JTable table = new JTable(dt);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(500, 150));
		JPanel totalGUI = new JPanel();
		totalGUI.add(scrollPane);
		totalGUI.setOpaque(true); // content panes must be opaque
		
		return totalGUI;
	}

	/**
	 * Plain mean; zero points yields 0 instead of a division by zero.
	 */
	private void calculaMedia(double[] values, int points) {
	    float sum = 0;
	    if(points > 0)
	    {
	        for (int i = 0; i < points; i++) 
	        {
	          sum += values[i];
	        }
	        media = sum / points;
	    } else {
	    	media = 0;
	    }	     
	  }
	
	/**
	 * Sample standard deviation (divides by n-1). It reads media, so calculaMedia() must run
	 * first.
	 */
	private void calculaDesvio(double[] values, int points) {
		float squares_sum = 0;
	    if(points > 0)
	    {
	        for (int i = 0; i < points; i++) 
	        {
	          squares_sum += (float) ((values[i]-media) * (values[i]-media));
	          
	        }
	        
	        desvio = (float) Math.sqrt( (squares_sum / (points-1)));
	    } else {
	    	desvio = 0;
	    }	     
	  }
	
	
	/**
	 * Method that concentrates all magnitude computation code
	 */
	public void computeObjectResults() {
		// Get core properties
		int objectBoxWidth = (int) (img.getObjectInfo().getX1() - img.getObjectInfo().getX0());			
		// Highest valid pixel indices. The box edges are clamped half a pixel beyond them, to the
		// outer border of the edge pixels.
		int largestI = img.getWidth()  - 1;
		int largestJ = img.getHeight() - 1;
		float[][] imageArray = img.getMatrix();
		
		// Various variables will be used to store temporary values
		float centerPixelValue = 0;	   
		float backgroundMean = media;
		float backgroundRMS = desvio;
		float edgeWeight = 1.0f;

		// Set the box boundaries.
		float left = img.getObjectInfo().getX0();
		float right = img.getObjectInfo().getX0() + objectBoxWidth;
		// Y0 and Y1 are counted from the bottom, so they are flipped to matrix rows: the box runs
		// from row H - Y0 down the image by its width.
		float bottom = img.getHeight() - img.getObjectInfo().getY0();
		float top = img.getHeight() - img.getObjectInfo().getY1();
		
		
		if (left < -.5f)
			left = -.5f;
		if (right > largestI + .5f)
			right = largestI + .5f;
		if (bottom < -.5f)
			bottom = -.5f;
		if (top > largestJ + .5f)
			top = largestJ + .5f;
		int startX, endX;
		int startY, endY;
		// Example even width 4 with left=10: columns 10..14, with the two edge columns at half
		// weight. That is 3 + 0.5 + 0.5 = 4 effective columns, and corners get 0.25.
		if ((objectBoxWidth % 2) == 0) {
			// Figure out the box bounadaries for even box widths,
			// giving "weight" to each pixel falling the outer
			// limits of the bounding box (the weight is zero
			// to one, indicating what portion of the pixel
			// )falls within the bounding box)
			startX = (int) left;
			endX = (int) right;
			startY = (int) bottom;
			endY = (int) top;
			edgeWeight = 0.5f;
		} else {
			// Round the box boundaries to the nearest pixel, giving the pixel
			// when the center of that pixel lies with the odd box width bounding box
			// (implicit pixel weight of 1.).
			startX = (int) (left + .5);
			endX = (int) (right - .5);
			startY = (int) (bottom + .5);
			endY = (int) (top - .5);
		}

		System.out.println("xcenter="+(int) (img.getObjectInfo().getX0() + img.getObjectInfo().getWidth() / 2.0f));
		System.out.println("ycenter="+(int) (img.getHeight() - img.getObjectInfo().getY0() - img.getObjectInfo().getWidth() / 2.0f));
		
		
		// Retrieve the center pixel value. The square box may run past the image's top or bottom,
		// so its centre row is kept inside the image, as the box itself is clamped above.
		centerPixelValue = imageArray[(int) (img.getObjectInfo().getX0() + img.getObjectInfo().getWidth() / 2.0f)][Math.max(0, Math.min(largestJ, (int) (img.getHeight() - img.getObjectInfo().getY0()
						+ img.getObjectInfo().getWidth() / 2.0f)))];

		pixelObjValue = centerPixelValue;

		// Calculate box area.
		double boxArea = (right - left) * (top - bottom);

		// Define some variables for the region's flux and weighted average.
		double fluxSum = Double.NaN;
		double weightedX = Double.NaN;
		double weightedY = Double.NaN;
		double weightSum = Double.NaN;

		// Loop through the entire box, adding up the flux.
		for (int y = startY; y < endY + 1; y++) {
			for (int x = startX; x < endX + 1; x++) {
				// Get the pixel value, if its valid (sometimes the corner is off the
				// image and is filled as NaN), add it in. If weighting is used for
				// the edge pixels, scale the pixel value.
				double pixelValue = imageArray[x][y];
				// False only for NaN, so NaN pixels are skipped.
				if (pixelValue == pixelValue) {
					float factor = 1.0f;
					if (x == startX) {
						factor *= edgeWeight;
					} else if (x == endX) {
						factor *= edgeWeight;
					}
					if (y == startY) {
						factor *= edgeWeight;
					} else if (y == endY) {
						factor *= edgeWeight;
					}
					if (fluxSum != fluxSum) {
						fluxSum = 0.;
					}
					  fluxSum += (factor * pixelValue);
					
					
					// See if the pixel is high enough (5 sigma) above the background level so that it
					// will be used in the centroid algorithm.
					double centroidCutoff = backgroundMean + 5 * backgroundRMS;
					if ((pixelValue - centroidCutoff) > 0) {
						// Decide how to multiply the centroid value
						if (weightedX != weightedX)
							weightedX = 0.;
						if (weightedY != weightedY)
							weightedY = 0.;
						if (weightSum != weightSum)
							weightSum = 0.;
						// Only weight and pixel if it is above the threshold
						weightedX += factor * (pixelValue - centroidCutoff) * x;
						weightedY += factor * (pixelValue - centroidCutoff) * y;
						weightSum += factor * (pixelValue - centroidCutoff);
					}
				} // else if valid value
			} // for x
		} // for y

		// Now perform the background flux adjustment
		double netFlux = fluxSum - (boxArea * backgroundMean);
		if (netFlux > 0) {
			// -1.085736 equals -2.5/ln(10), so this is -2.5*log10(flux). Example: netFlux 100
			// gives -5.0.
			instrumentalMagnitude = -1.085736f * (float)Math.log(netFlux);
			objectFlux = (float) netFlux;
		} else {
			// Non-positive or NaN net flux reports 0 for both values.
			instrumentalMagnitude = 0;		
			objectFlux = 0;
		}

	}


	/**
	 * Inclui as colunas na tabela de resultados, com os novos dados.
	 *
	 */
	private void addColumn(Object[] values) {
		// Names columns after their position. With the two initial columns, the first sample
		// becomes "Coleta2".
		int count = dt.getColumnCount();
		String name = "Coleta" + String.valueOf(count);
		dt.addColumn(name,values);
	}

    /**
     * Dispatch in actionPerformed is by source identity, not by the action command. If the GIF
     * cannot be loaded, the button shows altText instead of an icon, and the tooltip keeps
     * toolTipText.
     */
    protected JButton makeNavigationButton(String imageName,
            String actionCommand, String toolTipText, String altText) {
        // Create an image button
        JButton button = new JButton();
        button.setActionCommand(actionCommand);
        button.setToolTipText(toolTipText);
        button.addActionListener(this);

        try {
            // O Contrutor de ImageIcon abaixo recebe um outro parâmetro que é a descrição da imagem
            ImageIcon myIcon = new ImageIcon(getClass().getResource(
                    "/images/" + imageName + ".gif"), imageName);
            button.setIcon(myIcon);
            button.setBackground(Color.LIGHT_GRAY);
            button.setToolTipText(imageName);
        } catch (Exception e) {
            // No icon.
            button.setText(altText);
        }

        return button;
    }
    
    public void actionPerformed(ActionEvent actionevent) {
		System.out.println("StatsCalcSegmento::actionPerformed");
		
        Object obj = actionevent.getSource();
        if (obj == saveButton) {
        	saveSamples();
        } else if (obj == sampleButton && dt == null) {
        	// Without a table yet, it is built once the object and the background are selected.
        	loadImage(img);
        } else if (obj == sampleButton) {
        	// coletar amostras
        	System.out.println("StatsCalcSegmento::actionPerformed - botao sampleButton");

			// calcula a media de fundo, valor do pixel do objeto, desvio padrao do fundo
			// fluxo do objeto (flux) e intensidade instrumental
			calcStats();

	        String xObj = String.valueOf(img.getObjectInfo().getX0() + img.getObjectInfo().getWidth() / 2.0f + 1);
	        String yObj = String.valueOf(img.getObjectInfo().getY0() - img.getObjectInfo().getWidth() / 2.0f);
	        String lObj = String.valueOf(img.getObjectInfo().getX1()-img.getObjectInfo().getX0());
	        String _pixelObjValue = String.valueOf(pixelObjValue);
	        
	        String xFundo = String.valueOf(img.getFundoInfo().getX0() + img.getFundoInfo().getWidth() / 2.0f + 1);
	        String yFundo = String.valueOf(img.getFundoInfo().getY0() - img.getFundoInfo().getWidth() / 2.0f);
	        String lFundo = String.valueOf(img.getFundoInfo().getX1()-img.getFundoInfo().getX0());
	        String _numberOfPoints = String.valueOf(numberOfPoints);
	        String _media = String.valueOf(media);
	        String _desvio = String.valueOf(desvio);
	        String _fluxo = String.valueOf(objectFlux);
	        String _magnitude = String.valueOf(instrumentalMagnitude);
	        
	        // Order must match the row order of createTable(), one value per row (11).
	        Object[] newColumn = {xObj, yObj, lObj, _pixelObjValue, 
        		xFundo, yFundo, lFundo, 
        		_media, _desvio, _fluxo, _magnitude};
	        
	        addColumn(newColumn);
	        
        }
    }

	/**
	 * Writes one line per table row with cells separated by ';', including a trailing ';'. A
	 * cancelled save writes nothing; any exception is only printed and shows no dialog.
	 */
	private void saveSamples() {
		System.out.println("StatsCalcSegmento::saveSamples");
	    
		try {
	    	String currentDirectory = ".";
	    		            	      
		    // Pede ao usuário o arquivo CSV onde as coletas serão gravadas
		    JFileChooser filedialog = new JFileChooser(currentDirectory);

		    FileFilter filter = new FileNameExtensionFilter("CSV file","CSV","csv");
		    filedialog.addChoosableFileFilter(filter);
		    filedialog.setAcceptAllFileFilterUsed(false);
		    
		    
		    // gerar um possível nome com base no nome do arquivo atual
		    String imageFileName = "";
		    if (imageFileName.lastIndexOf(".") >= 0) {
		      filedialog.setSelectedFile(new File(imageFileName.substring(0, imageFileName.lastIndexOf("."))));
		    } else {
		      filedialog.setSelectedFile(new File(imageFileName));
		    }

		    System.out.println("dando um showSaveDialog");
		    if (filedialog.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
		    
		    // The separator is appended here because the file name is concatenated directly below.
		    currentDirectory = filedialog.getSelectedFile().getParentFile().
						  getAbsolutePath() + File.separator;
		    
		    // captura somente o nome do arquivo selecionado
  		    String selectedName = filedialog.getSelectedFile().getName();
		    if (selectedName == null) {
				System.out.println("Erro ao salvar arquivo de coletas");
				return;
		    }
		     
		    // Include the default file extension if not present.
		    String strType = ".csv";
		    
		    // The extension check ignores case, so "x.CSV" is kept as is.
		    if (!selectedName.toLowerCase().endsWith(strType.toLowerCase())) {
				selectedName += strType;
		    }
		    imageFileName = selectedName;

  		    // finally write the samples table to the file
    		String fullName = currentDirectory + imageFileName;
    		
    		System.out.println("fullName="+fullName);

    		File file = new File(fullName);
    		FileWriter fw = new FileWriter(file);
            PrintWriter pw = new PrintWriter(fw);
            BufferedWriter bw = new BufferedWriter(pw);           
            
			for(int i=0; i< dt.getRowCount(); i++){
            for(int j=0; j< dt.getColumnCount(); j++){
              Object cell = dt.getValueAt(i, j);            
              String cellValue = (String) cell;
              bw.write(cellValue); 
              bw.write(";");
            }
            bw.write("\n");
        	}            
            
           	bw.flush();
            bw.close();

            // Aqui já a idéia é que o arquivo salvou com sucesso

  		} catch (Exception e) {
		    System.out.println(e.getMessage());
		}
	}

} // classe MagnitudeCalcStats

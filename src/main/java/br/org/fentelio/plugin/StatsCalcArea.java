/*
 * Computes statistics over the rectangular area selected in an image and shows them in a table
 * inside a plugin dialog, with one column per sample. loadImage runs calcStats, which copies the
 * selected pixels into an array and fills the shared fields for minimum, maximum, their positions,
 * count, sum, mean, median and deviation. createTable then turns those fields into rows. Each
 * later press of the sample button recomputes the fields and appends a column in the same row
 * order. The save button writes the table model to a semicolon-separated CSV file.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.BorderLayout;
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
import java.util.Arrays;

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
 * The dialog is its own listener: every button made by makeNavigationButton reports to
 * actionPerformed, which tells the buttons apart by event source.
 */
public class StatsCalcArea extends PluginDialog implements ActionListener
{
  private int    numberOfPoints;

  /**
   * These hold the results of the last calcStats run and are read by createTable and by the sample
   * handler to fill one column.
   */
  private float  mediana;
  private float  media;
  private float  desvio;

  /**
   * Position of the smallest value in the viewer's coordinates, with x one-based and y counted
   * from the bottom; the max fields below follow the same rule.
   */
  private float  xmin  = 0;
  private float  ymin  = 0;
  private float  minvalue  = 0;


  private float  xmax  = 0;
  private float  ymax  = 0;
  private float  maxvalue  = 0;

  /**
   * Sum of all selected pixels, written by calculaSoma; the local sum inside calculaMedia does not
   * touch it.
   */
  private float  sum  = 0;


  private JToolBar toolBar = new JToolBar("Stats");

  /**
   * This is built in a field initializer, so it exists before the constructor adds it to the
   * toolbar, and it is already registered with this dialog as listener.
   */
  private JButton  saveButton = makeNavigationButton("save", "up", "Up to something-or-other", "Exportar");

  private JButton sampleButton;

  /**
   * Stays null until createTable runs; actionPerformed uses that to choose between building the
   * table and appending a column.
   */
  private DefaultTableModel dt;

  //construtor
  public StatsCalcArea( Frame owner, String title ) {
    super( owner, title );

    toolBar.add( saveButton );
    sampleButton = makeNavigationButton("statisticaArea", "sample", "New sample", "Coletar");
    toolBar.add( sampleButton );
    getContentPane().add( toolBar, BorderLayout.NORTH );
  }

  /**
   * Leaves the image untouched and returns the dialog's current image, not the argument.
   */
  public Imagem applyTransformation( Imagem m ) {
    return img;
  }


  public void loadImage( Imagem m )
  {
    System.out.println( "StatsCalcArea::loadImage - IN" );

    img = m;
    // Without an area selection no statistics or table are built and dt stays null, so a later
    // sample press retries through loadImage.
    if(img.getAreaChartInfo() != null) {
      calcStats();
      add( createTable() );
      pack();
    }
  }


  private void calcStats()
  {
    int index = 0;

    float boxMinX = img.getAreaChartInfo().getBoxMinX();
    float boxMaxX = img.getAreaChartInfo().getBoxMaxX();
    // The selection box is stored with Y as the matrix row, counted from the top.
    float boxMinY = img.getAreaChartInfo().getBoxMinY();
    float boxMaxY = img.getAreaChartInfo().getBoxMaxY();
    int width = img.getWidth();
    int height = img.getHeight();

    float[][] currentImageDataArray = img.getMatrix();
    // NaN marks the extremes as unset for this run, so values from an earlier sample cannot win.
    minvalue = Float.NaN;
    maxvalue = Float.NaN;

    System.out.println( "Histograma::boxMinX=" + boxMinX );
    System.out.println( "Histograma::boxMaxX=" + boxMaxX );
    System.out.println( "Histograma::boxMinY=" + boxMinY );
    System.out.println( "Histograma::boxMaxY=" + boxMaxY );

    if(img.getAreaChartInfo() != null) {
    	// One slot per pixel in the inclusive box: for X 10..12 and Y 5..6 that is 3*2 = 6
    	// entries, the same count later stored in numberOfPoints.
    	double[] dados = new double[ (int) ( (boxMaxX+1-boxMinX)*(boxMaxY+1-boxMinY) ) ];

      	// Both bounds are inclusive, and the X position is used as the first matrix index.
      	for( int i = (int)boxMinX; i < (int)(boxMaxX+1); i++ ) {
			for( int j = (int)boxMinY; j < (int)(boxMaxY+1); j++ ) {
				double d2 = currentImageDataArray[i][j];

				  dados[index] = d2;
				  index++;

				  // NaN counts as unset, so the first pixel that is a number always replaces it.
				  if(minvalue != minvalue) {
				  	minvalue = (float) d2;
				  	// Pixel positions are reported as the viewer's status line shows them: x one
				  	// more than the column, y counted from the bottom.
				  	xmin = i+1;
				  	// With height 100, column i = 10 and row j = 5, the pixel is reported at x =
				  	// 11, y = 95.
				  	ymin = height-j;
				  } else if(d2 < minvalue) {
				  	minvalue = (float) d2;
				  	xmin = i+1;
				  	ymin = height-j;
				  }

				  if(maxvalue != maxvalue) {
				  	maxvalue = (float) d2;
				  	xmax = i+1;
				  	ymax = height-j;
				  } else if(d2 > maxvalue) {
				  	maxvalue = (float) d2;
				  	xmax = i+1;
				  	ymax = height-j;
				  }

			}
		}

       System.out.println( "tamanho boxMinX + 1.0F=" + boxMinX+1.0F );
       System.out.println( "tamanho boxMaxX + 1.0F=" + boxMaxX+1.0F );
       System.out.println( "tamanho boxMaxY=" + boxMaxY );
       System.out.println( "tamanho boxMinY=" + boxMinY );
       numberOfPoints = (int)( (boxMaxX+1-boxMinX)*(boxMaxY+1-boxMinY) );
       // calculaMedia must run before calculaDesvio, which reads media. calculaMediana sorts dados
       // in place, and the later sum does not depend on order.
       calculaMedia(dados, numberOfPoints);
       calculaMediana(dados, numberOfPoints);
       calculaDesvio(dados, numberOfPoints);
       calculaSoma(dados, numberOfPoints);
    }

  }


  private Container createTable()
  {

    String[] title = new String[]{"Parâmetros", "Coleta"};

    // Corners use the same coordinates as the min and max positions. With height 100 and rows
    // 5..6, Y0 = 94.0 comes from boxMaxY and Y1 = 95.0 from boxMinY.
    String X0 = String.valueOf(img.getAreaChartInfo().getBoxMinX() + 1);
    String Y0 = String.valueOf( (float)img.getHeight() - img.getAreaChartInfo().getBoxMaxY());
    String X1 = String.valueOf(img.getAreaChartInfo().getBoxMaxX() + 1);
    String Y1 = String.valueOf( (float)img.getHeight() - img.getAreaChartInfo().getBoxMinY());

    String points = String.valueOf(numberOfPoints);
    String _media = String.valueOf(media);
    String _mediana = String.valueOf(mediana);
    String _desvio = String.valueOf(desvio);

    String _minvalue = String.valueOf(minvalue);
    String _xmin = String.valueOf(xmin);
    String _ymin = String.valueOf(ymin);

    String _maxvalue = String.valueOf(maxvalue);
    String _xmax = String.valueOf(xmax);
    String _ymax = String.valueOf(ymax);

    String _soma = String.valueOf(sum);

    // The row order here must match the newColumn array in actionPerformed, because addColumn
    // appends values by position.
    Object[][] data =
    {
    {"x0 seleção", X0},
    {"y0 seleção", Y0},
    {"x1 seleção", X1},
    {"y1 seleção", Y1},
    {"x do min", _xmin},
    {"y do min", _ymin},
    {"min", _minvalue},
    {"x do max", _xmax},
    {"y do max", _ymax},
    {"max", _maxvalue},
    {"Qtde pixels", points},
    {"soma", _soma},
    {"Média", _media},
    {"Mediana", _mediana},
    {"Desvio", _desvio}

    };

      dt = new DefaultTableModel(data, title)
      {
          // Every cell, label column included, can be edited, and saveSamples writes whatever the
          // model holds.
          public boolean isCellEditable(int row, int column)
          {
              return true;
          }
      };

    JTable table = new JTable(dt);
    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setPreferredSize(new Dimension(500, 150));
    JPanel totalGUI = new JPanel();
    totalGUI.add(scrollPane);
    totalGUI.setOpaque(true);
    return totalGUI;
  }


  private void calculaMediana(double[] values, int points)
  {
    // After sorting, 5 points give index 2, the exact middle; 6 points give index 3, the upper of
    // the two middle values.
    int ptoMedio = points/2;
    // Only the first points entries are sorted, and the caller's array is reordered.
    Arrays.sort(values, 0, points);

    mediana = (float) values[ptoMedio];
  }


  private void calculaMedia(double[] values, int points)
  {
    float sum = 0;
    if (points > 0) {
         for (int i = 0; i < points; i++) {
            sum += values[i];
         }
        media = sum/points;
     } else {
        media = 0;
     }
  }


  private void calculaDesvio(double[] values, int points)
  {
    float squares_sum = 0;
    if (points > 0) {
      for (int i = 0; i < points; i++) {
         squares_sum += (float) ((values[i]-media)*(values[i]-media));
      }
      // Divides by points-1: for values 2, 4, 6 the mean is 4, the squares sum to 8, and 8/2 = 4
      // gives a deviation of 2.
      desvio = (float) Math.sqrt(squares_sum/(points-1));
     } else {
        desvio = 0;
     }
  }

  private void calculaSoma(double[] values, int points)
  {
    // Reset first so a new sample does not add to the previous total.
    sum = 0;
    if (points > 0) {
      for (int i = 0; i < points; i++) {
         sum += (float) values[i];
      }
    } else {
      sum = 0;
    }
  }

  private void addColumn(Object[] values)
  {
    int count = dt.getColumnCount();
    // The model starts with two columns, so the first appended sample is named Coleta2, the next
    // Coleta3.
    String name = "Coleta" + String.valueOf(count);
    dt.addColumn(name, values);
  }


   /**
    * Creates a toolbar button with an icon from /images, falling back to text
    */

   protected JButton makeNavigationButton(String imageName, String actionCommand, String toolTipText, String altText)
   {

   	 JButton button = new JButton();
     button.setActionCommand(actionCommand);
     button.setToolTipText(toolTipText);
     button.addActionListener(this);
     ImageIcon myIcon;

     try {
       // The icon is looked up on the classpath. On success the tooltip passed in is replaced by
       // imageName. If creating the icon throws, the button shows imageName as text instead.
       myIcon = new ImageIcon( getClass().getResource("/images/" + imageName + ".gif"), imageName);
       button.setIcon( myIcon );
       button.setBackground(Color.LIGHT_GRAY);
       button.setToolTipText( imageName );
     } catch ( Exception e ) {
        button.setText( imageName );
     }

     return button;
   }


   public void actionPerformed(ActionEvent actionevent)
   {
     System.out.println( "StatsCalcSegmento::actionPerformed" );
     Object obj = actionevent.getSource();
     // Save writes the table. Sample either builds the first table or, once dt exists, adds a
     // column for the current selection.
     if(obj == saveButton) {
       saveSamples();
     } else if (obj == sampleButton && dt == null) {
        // Without a table yet, it is built once an area is selected.
        loadImage(img);
     } else if (obj == sampleButton) {
        System.out.println( "StatsCalcSegmento::actionPerformed - botao sampleButton" );

        // Uses the selection as it is now, so moving the box between presses yields distinct
        // columns.
        calcStats(); //calcula os parâmetros estatísticos da região selecionada na imagem

        String X0 = String.valueOf(img.getAreaChartInfo().getBoxMinX() + 1);
        String Y0 = String.valueOf( (float)img.getHeight() - img.getAreaChartInfo().getBoxMaxY());
        String X1 = String.valueOf(img.getAreaChartInfo().getBoxMaxX() + 1);
        String Y1 = String.valueOf( (float)img.getHeight() - img.getAreaChartInfo().getBoxMinY());

        String points = String.valueOf(numberOfPoints);
        String _media = String.valueOf(media);
        String _mediana = String.valueOf(mediana);
        String _desvio = String.valueOf(desvio);

        String _minvalue = String.valueOf(minvalue);
        String _xmin = String.valueOf(xmin);
        String _ymin = String.valueOf(ymin);

        String _maxvalue = String.valueOf(maxvalue);
        String _xmax = String.valueOf(xmax);
        String _ymax = String.valueOf(ymax);

        String _soma = String.valueOf(sum);

        Object[] newColumn = new Object[]{X0, Y0, X1, Y1, _xmin, _ymin, _minvalue, _xmax, _ymax, _maxvalue, points, _soma, _media, _mediana, _desvio};
        addColumn(newColumn); //adiciona uma coluna para a tabela

     }

   }

  /**
   * Salva as coletas para um arquivo
   */
  private void saveSamples()
  {
    System.out.println( "StatsCalcArea::saveSamples" );
    try {
        String currentDirectory = ".";

        JFileChooser filedialog = new JFileChooser(currentDirectory);

        //Create a file filter for CSV format.
        FileFilter filter = new FileNameExtensionFilter("CSV file", "CSV", "csv");

        filedialog.addChoosableFileFilter(filter);
        filedialog.setAcceptAllFileFilterUsed(false);

        String imageFileName = "";
        if (imageFileName.lastIndexOf(".") >= 0) {
            filedialog.setSelectedFile(new File(imageFileName.substring(0, imageFileName.lastIndexOf("."))));
        } else {
            filedialog.setSelectedFile(new File(imageFileName));
        }
        System.out.println("dando um showSaveDialog");
        // Cancelling or closing the dialog ends the save without writing anything.
        if (filedialog.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
        currentDirectory = filedialog.getSelectedFile().getParentFile().getAbsolutePath() + File.separator;
        String s = filedialog.getSelectedFile().getName();
        if (s == null) {
            System.out.println("Erro ao salvar arquivo de coletas");
            return;
        }

        String strType = ".csv";
        // The extension check ignores case: "dados" becomes "dados.csv", and "dados.CSV" is kept
        // as is.
        if (!s.toLowerCase().endsWith(strType.toLowerCase())) {
            s += strType;
        }

        imageFileName = s;
        String fullName = currentDirectory + imageFileName;
        System.out.println("fullName=" + fullName);

        File f = new File(fullName);
        FileWriter fw = new FileWriter(f);
        PrintWriter pw = new PrintWriter(fw);
        BufferedWriter bw = new BufferedWriter(pw);

         // Write each table row, cells separated by ';'
         for (int i = 0; i < dt.getRowCount(); i++) {
             // Output the values
            for (int j = 0; j < dt.getColumnCount(); j++) {
              Object cell = dt.getValueAt(i, j);
              // Each cell is cast to String, so every value placed in the model has to be text.
              String cellValue = (String)cell;
              bw.write(cellValue);
              // A separator follows every cell, the last included, so a row reads like
              // "min;3.0;2.5;".
              bw.write(";");
            }
            bw.write("\n");
         }
        //Flush the buffer
        bw.flush();
        bw.close();
    }
    catch (Exception e) {
        // Any failure while choosing or writing the file is only printed to the console.
        System.out.println(e.getMessage());
    }
  }
}

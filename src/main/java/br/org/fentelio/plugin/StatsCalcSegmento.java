/*
 * Measures image values along a selected line segment and shows them in a table dialog. loadImage
 * stores the image and, once the image holds a line selection, calcStats samples the matrix along
 * the segment. It fills the point count, mean, median, deviation and min/max fields, and
 * createTable turns those fields into a two-column table. Each press of the sample button
 * recomputes the fields for the current segment and appends them as a new column, and the save
 * button writes every table row to a semicolon-separated file. calcStats must run before a table
 * is built or a column added, since both read only the fields it sets.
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
 * The dialog is the listener for both toolbar buttons, so actionPerformed tells them apart by
 * comparing the event source with the button fields.
 */
public class StatsCalcSegmento extends PluginDialog implements ActionListener
{
    /**
     * Number of samples stored by the last calcStats run, NaN samples included.
     */
    private int numberOfPoints;
    /**
     * Element at index points/2 of the sorted samples, so with an even count it is the upper of
     * the two middle values, not their average.
     */
    private float mediana;
    private float media;
    /**
     * Deviation uses an n-1 divisor and reads media, so calculaMedia must run before
     * calculaDesvio.
     */
    private float desvio;
    /**
     * A minvalue or maxvalue of NaN means not set yet, so the next sample replaces it.
     */
    private float xmin = 0, ymin = 0, minvalue = 0;
    /**
     * Positions are in matrix terms: x is the first index i, y the row j counted from the top;
     * createTable converts them back by adding 1 to x and subtracting y from the image height.
     */
    private float xmax = 0, ymax = 0, maxvalue = 0;
    /**
     * One row per statistic and one column per sample; it stays null until the first table is
     * built, and actionPerformed uses that to choose between building the table and appending a
     * column.
     */
    DefaultTableModel dt;
    
    private JToolBar toolBar = new JToolBar("Stats");
    /**
     * Built in a field initializer, which runs before the constructor body; this object is already
     * usable as the listener there.
     */
    private JButton saveButton = makeNavigationButton("save", "up",
            "Up to something-or-other",
            "Exportar");
    private JButton sampleButton;
    
    /** Creates a new instance of StatsCalcSegmento
     */
    public StatsCalcSegmento(Frame parent, String name)
    {
        // The parent dialog is set up first, so getContentPane below returns its content pane.
        super(parent, name);
        
        toolBar.add(saveButton);
        // sampleButton is created in the constructor, while saveButton is created by a field
        // initializer; both end up in the same toolbar.
        sampleButton = makeNavigationButton("statisticaLinha", "sample",
                "New sample",
                "Coletar");
        toolBar.add(sampleButton);
        // The toolbar sits at the top; the statistics table is added later by loadImage.
        getContentPane().add(toolBar, BorderLayout.NORTH);
    }
    
    /**
     * Returns the image field set by loadImage and ignores the argument, so the image passes
     * through unchanged.
     */
    public Imagem applyTransformation(Imagem m)
    {
        return img;
    }
    
    public void loadImage(Imagem m)
    {
        // The image is kept even without a selection, so the sample button can try again later
        // through loadImage.
        img = m;
        
        // Without a line selection nothing is computed or shown and dt stays null.
        if(img.getLineChartInfo() != null)
        {
            calcStats();
            add(createTable());
            // pack resizes the dialog to fit the table that was just added.
            pack();
        }
    }
    
    /**
     * Samples the matrix between the two selection ends along one of three paths: a single column
     * when the x ends match, a single row when the row ends match, or a sloped walk with
     * interpolation otherwise. Each path stores samples from index 0, sets count, and updates
     * minvalue, maxvalue and their positions.
     */
    private void calcStats()
    {
        // Pega a x e y width da imagem
        int displayImageWidth = img.getWidth();
        // The selection Y values count from the bottom, so each is subtracted from the height to
        // get a matrix row; with height 100, Y0 = 30 gives row 70.
        int displayImageHeight = img.getHeight();
        // Pega o pto inicial X da seleção
        int lineStartDataI = (int)img.getLineChartInfo().getX0();
        // Pega o pto final X da seleção
        int lineEndDataI = (int)img.getLineChartInfo().getX1();
        // Pega o pto inicial Y da seleção (Y conta de baixo; a linha da matriz, de cima)
        int lineStartDataJ = displayImageHeight - (int)img.getLineChartInfo().getY0();
        // Pega o pto final Y da seleção
        int lineEndDataJ = displayImageHeight - (int)img.getLineChartInfo().getY1();
        // Pega a matriz da imagem original
        float[][] currentImageDataArray = img.getMatrix();
        // Both fields persist between runs, so they are reset to unset before each sample pass.
        minvalue = Float.NaN;
        maxvalue = Float.NaN;
        
        // Se a seleção não for NULA, então...
        if(img.getLineChartInfo() != null)
        {
            // Calcula o tamanho do vetor (um tam max ja...)
            int arraySize = (int)Math.sqrt( (displayImageWidth+1)*(displayImageWidth+1)+(displayImageHeight+1)*(displayImageHeight+1));
            
            // Ve aloc espaço para o vetor de amostras
            float[] samples = new float[arraySize];
            // samples has the diagonal length of a (width+1) by (height+1) box, e.g. 141 for 99 by
            // 99, which is larger than any single row or column run; only the first count entries
            // are used.
            int count = 0;
            double xOfMin = Double.NaN;
            double yOfMin = Double.NaN;
            double xOfMax = Double.NaN;
            double yOfMax = Double.NaN;
            
            // minSample and maxSample start as NaN and become +/- infinity at the first non-NaN
            // sample, so that sample always becomes the first min and max.
            double minSample = Double.NaN;
            double maxSample = Double.NaN;
            
            // Linha degenerada em X
            if( lineEndDataI == lineStartDataI )
            {
                // Vertical segment: both ends share column i, and j walks every row between them,
                // both ends included, in ascending order whichever end came first; rows 70 and 40
                // give j from 40 to 70, which is 31 samples.
                int startPt = 0;
                int endPt = 0;
                
                // determina o ponto inicial
                if( lineEndDataJ > lineStartDataJ )
                {
                    startPt = lineStartDataJ;
                    endPt = lineEndDataJ;
                }
                else
                {
                    startPt = lineEndDataJ;
                    endPt = lineStartDataJ;
                }
                int j;
                // pos starts at -1 and is incremented before each store, so pos + 1 equals the
                // number of samples after the loop.
                int pos = -1;
                int i = lineStartDataI;
                // le os valores
                for(j = startPt; j < endPt + 1; j++)
                {
                    // Verifica se o valor é NaN
                    if( currentImageDataArray[i][j] != currentImageDataArray[i][j])
                    {
                        // x != x is true only for NaN. A NaN pixel is still stored and counted,
                        // but it never reaches minSample or maxSample.
                        pos++;
                        samples[pos] = currentImageDataArray[i][j];
                        // Marca o minimo local
                        if( minvalue != minvalue )
                        {
                            // If the stored value is NaN, minvalue stays unset and the next pixel
                            // replaces it; a NaN never passes the less-than test.
                            minvalue = samples[pos];
                            xmin = i;
                            ymin = j;
                        }
                        else if( samples[pos] < minvalue )
                        {
                            minvalue = samples[pos];
                            xmin = i;
                            ymin = j;
                        }
                        
                        // Marca o maximo local
                        if( maxvalue != maxvalue )
                        {
                            maxvalue = samples[pos];
                            xmax = i;
                            ymax = j;
                        }
                        else if( samples[pos] > maxvalue )
                        {
                            maxvalue = samples[pos];
                            xmax = i;
                            ymax = j;
                        }
                    }
                    else
                    {
                        // A valid pixel gets the same min/max update as a NaN pixel and then also
                        // updates minSample and maxSample.
                        pos++;
                        samples[pos] = currentImageDataArray[i][j];
                        if( minvalue != minvalue )
                        {
                            minvalue = samples[pos];
                            xmin = i;
                            ymin = j;
                        }
                        else if( samples[pos] < minvalue )
                        {
                            minvalue = samples[pos];
                            xmin = i;
                            ymin = j;
                        }
                        if( maxvalue != maxvalue )
                        {
                            maxvalue = samples[pos];
                            xmax = i;
                            ymax = j;
                        }
                        else if( samples[pos] > maxvalue )
                        {
                            maxvalue = samples[pos];
                            xmax = i;
                            ymax = j;
                        }
                        
                        // Widened to double for the comparison with minSample and maxSample.
                        double pixelValue = currentImageDataArray[i][j];
                        
                        if( minSample != minSample )
                        {
                            minSample = Double.POSITIVE_INFINITY;
                        }
                        if( maxSample != maxSample )
                        {
                            maxSample = Double.NEGATIVE_INFINITY;
                        }
                        
                        if( pixelValue < minSample )
                        {
                            minSample = pixelValue;
                            xOfMin = i;
                            yOfMin = j;
                        }
                        
                        if( pixelValue > maxSample )
                        {
                            maxSample = pixelValue;
                            xOfMax = i;
                            yOfMax = j;
                        }
                    }
                }
                // Vertical count example: rows 40 to 70 leave pos at 30, so count is 31.
                count = pos + 1;
            }
            else if( lineEndDataJ == lineStartDataJ )
            {
                // Horizontal segment: both ends share row j, and i walks every column between
                // them, both ends included, in ascending order; the loop body mirrors the vertical
                // case with i and j swapped.
                int startPt = 0;
                int endPt = 0;
                
                if ( lineEndDataI > lineStartDataI )
                {
                    startPt = lineStartDataI;
                    endPt = lineEndDataI;
                }
                else
                {
                    startPt = lineEndDataI;
                    endPt = lineStartDataI;
                }
                
                int pos = -1;
                // The row is fixed at the start row, which here equals the end row.
                int j = lineStartDataJ;
                for(int i = startPt; i < endPt + 1; i++)
                {
                    if( currentImageDataArray[i][j] != currentImageDataArray[i][j])
                    {
                        pos++;
                        samples[pos] = currentImageDataArray[i][j];
                        if( minvalue != minvalue )
                        {
                            minvalue = samples[pos];
                            xmin = i;
                            ymin = j;
                        }
                        else if( samples[pos] < minvalue )
                        {
                            minvalue = samples[pos];
                            xmin = i;
                            ymin = j;
                        }
                        
                        if( maxvalue != maxvalue )
                        {
                            maxvalue = samples[pos];
                            xmax = i;
                            ymax = j;
                        }
                        else if( samples[pos] > maxvalue )
                        {
                            maxvalue = samples[pos];
                            xmax = i;
                            ymax = j;
                        }
                    }
                    else
                    {
                        pos++;
                        samples[pos] = currentImageDataArray[i][j];
                        if( minvalue != minvalue )
                        {
                            minvalue = samples[pos];
                            xmin = i;
                            ymin = j;
                        }
                        else if( samples[pos] < minvalue )
                        {
                            minvalue = samples[pos];
                            xmin = i;
                            ymin = j;
                        }
                        if( maxvalue != maxvalue )
                        {
                            maxvalue = samples[pos];
                            xmax = i;
                            ymax = j;
                        }
                        else if( samples[pos] > maxvalue )
                        {
                            maxvalue = samples[pos];
                            xmax = i;
                            ymax = j;
                        }
                        
                        double pixelValue = currentImageDataArray[i][j];
                        
                        if( minSample != minSample )
                        {
                            minSample = Double.POSITIVE_INFINITY;
                        }
                        if( maxSample != maxSample )
                        {
                            maxSample = Double.NEGATIVE_INFINITY;
                        }
                        
                        if( pixelValue < minSample )
                        {
                            minSample = pixelValue;
                            xOfMin = i;
                            yOfMin = j;
                        }
                        
                        if( pixelValue > maxSample )
                        {
                            maxSample = pixelValue;
                            xOfMax = i;
                            yOfMax = j;
                        }
                    }
                }
                // count is the number of columns from startPt to endPt inclusive.
                count = pos + 1;
            }
            // Se não, então...
            else
            {
                // Calcula todos os outros casos
                double posX, posY;
                // Pega o X e o Y inicial
                double fromX = lineStartDataI;
                // Start and end are already in matrix terms: x is a column index and y is a row
                // counted from the top.
                double fromY = lineStartDataJ;
                // Pega o X e Y final
                double toX = lineEndDataI;
                double toY = lineEndDataJ;
                
                // Calcula o deltaX
                double deltaX = toX - fromX;
                // Calcula o deltaY
                double deltaY = toY - fromY;
                // Calcula o coeficiente de inclinação
                double coefdir = deltaY/deltaX;
                // Calcula o incremento (tambem pode ser -p)
                double increment = deltaX / Math.sqrt( deltaX*deltaX+deltaY*deltaY );
                
                // Ajusta o sinal do incremento conforme o sentido de deltaX
                if( deltaX > 0 )
                {
                    // The increment is deltaX divided by the segment length, so one x step moves
                    // 1.0 along the line; from (0,0) to (3,4) the length is 5 and the increment is
                    // 0.6, with y changing by 0.8 per step. deltaX cannot be zero here because the
                    // vertical case caught that, and its sign sets the walking direction.
                    increment = Math.abs(increment);
                }
                if(deltaX < 0 )
                {
                    increment = -1 * Math.abs(increment);
                }
                
                // Retorna o valor do ponto inicial de XY
                posX = fromX;
                // The walk starts exactly at the start pixel.
                posY = fromY;
                
                // Define a variavel, position
                int pos = 0;
                // The start pixel is read directly at integer coordinates, with no interpolation,
                // and fills slot 0.
                samples[0] = currentImageDataArray[lineStartDataI][lineStartDataJ];
                
                // Seeds min and max from the start pixel; a NaN start value leaves them unset for
                // the first interpolated value.
                if( minvalue != minvalue )
                {
                    minvalue = samples[0];
                    xmin = lineStartDataI;
                    ymin = lineStartDataJ;
                }
                else if( samples[0] < minvalue )
                {
                    minvalue = samples[0];
                    xmin = lineStartDataI;
                    ymin = lineStartDataJ;
                }
                if( maxvalue != maxvalue )
                {
                    maxvalue = samples[0];
                    xmax = lineStartDataI;
                    ymax = lineStartDataJ;
                }
                else if( samples[0] > maxvalue )
                {
                    maxvalue = samples[0];
                    xmax = lineStartDataI;
                    ymax = lineStartDataJ;
                }
                
                // MAX,MIN
                double pixelValue = samples[0];
                
                // Only a non-NaN start value seeds minSample and maxSample.
                if( pixelValue == pixelValue )
                {
                    if( minSample != minSample )
                    {
                        minSample = Double.POSITIVE_INFINITY;
                    }
                    if( maxSample != maxSample )
                    {
                        maxSample = Double.NEGATIVE_INFINITY;
                    }
                    if( pixelValue < minSample )
                    {
                        minSample = pixelValue;
                        xOfMin = posX;
                        yOfMin = posY;
                    }
                    if( pixelValue > maxSample )
                    {
                        maxSample = pixelValue;
                        xOfMax = posX;
                        yOfMax = posY;
                    }
                }
                
                // Avança uma posição
                posX += increment;
                // Calcula o -p da linha inicial para o -p final
                double dist = Math.abs(deltaX);
                
                // Define a variavel, contador de distancia
                double contDistancia = 0;
                
                // inicia o contador de distancia
                contDistancia = Math.abs(increment);
                // Enquanto o contador de distancia for menor que o dist
                while( contDistancia <= dist )
                {
                    // Pega a posição Y em relação ao valor de X
                    posY = coefdir * ( posX - fromX ) + fromY;
                    
                    // Calcula a media ponderada (interpolação bilinear dos 4 pixeis vizinhos)
                    double val;
                    // Each pass runs while contDistancia, which starts at one step and grows by
                    // one step, is at most |deltaX|, so x moves from just past the start toward
                    // the end; each pass takes y from the line equation and interpolates one
                    // sample.
                    double sum;
                    
                    // val stays NaN until a non-NaN neighbour adds to it, so a NaN val after the
                    // four checks means all four neighbours are NaN.
                    val = Double.NaN;
                    // sum collects the weights of the non-NaN neighbours and is later used to
                    // renormalize val.
                    sum = 0.0;
                    
                    // floor and ceil pick the four surrounding pixels; on an integer coordinate
                    // floor equals ceil, so one pixel is read twice and the ceil-side weights
                    // become zero.
                    double xm = Math.floor(posX);
                    double xM = Math.ceil(posX);
                    double ym = Math.floor(posY);
                    double yM = Math.ceil(posY);
                    
                    int xmi, xMi;
                    int ymi, yMi;
                    xmi = (int)xm;
                    xMi = (int)xM;
                    ymi = (int)ym;
                    yMi = (int)yM;
                    
                    float xymin = currentImageDataArray[xmi][ymi];
                    float xMymin = currentImageDataArray[xMi][ymi];
                    float xMyM = currentImageDataArray[xMi][yMi];
                    float xmyM = currentImageDataArray[xmi][yMi];
                    
                    // xret and yret are fractional offsets in [0,1) from the floor corner.
                    double xret = posX - xm;
                    double yret = posY - ym;
                    
                    // Bilinear example at (1.2, 1.6): xret is 0.2 and yret is 0.6, giving weights
                    // 0.32 for (1,1), 0.08 for (2,1), 0.12 for (2,2) and 0.48 for (1,2), which sum
                    // to 1.0.
                    if( xymin == xymin )
                    {
                        if( val != val ) val = 0.0;
                        
                        val += (1-xret)*(1-yret)*xymin;
                        sum += (1-xret)*(1-yret);
                    }
                    
                    if( xMymin == xMymin )
                    {
                        if( val != val ) val = 0.0;
                        
                        val += xret*(1-yret)*xMymin;
                        sum += xret*(1-yret);
                    }
                    
                    if( xMyM == xMyM )
                    {
                        if( val != val ) val = 0.0;
                        
                        val += xret*yret*xMyM;
                        sum += xret*yret;
                    }
                    
                    if( xmyM == xmyM )
                    {
                        if( val != val ) val = 0.0;
                        
                        val += (1-xret)*yret*xmyM;
                        sum += (1-xret)*yret;
                    }
                    
                    // When all four neighbours are NaN, a NaN sample is stored and counted but
                    // leaves the min and max untouched.
                    if( val != val )
                    {
                        // todos Nans
                        pos++;
                        // val igual aos pixeis NaNs
                        samples[pos] = (float)val;
                        System.out.println("incrivelmente passei aqui");
                    }
                    else
                    {
                        // ignora os pixeis NaNs
                        val /= sum;
                        // Dividing by the weight of the valid neighbours renormalizes the value;
                        // in the example, a NaN at (2,2) leaves sum at 0.88.
                        pos++;
                        samples[pos] = (float)val;
                        if( minvalue != minvalue )
                        {
                            minvalue = samples[pos];
                            // The position recorded for an interpolated extreme is the ceil
                            // corner, xMi and yMi, not posX and posY.
                            xmin = xMi;
                            ymin = yMi;
                        }
                        else if( samples[pos] < minvalue )
                        {
                            minvalue = samples[pos];
                            xmin = xMi;
                            ymin = yMi;
                        }
                        if( maxvalue != maxvalue )
                        {
                            maxvalue = samples[pos];
                            xmax = xMi;
                            ymax = yMi;
                        }
                        else if( samples[pos] > maxvalue )
                        {
                            maxvalue = samples[pos];
                            xmax = xMi;
                            ymax = yMi;
                        }
                        
                        if( minSample != minSample )
                        {
                            minSample = Double.POSITIVE_INFINITY;
                        }
                        if( maxSample != maxSample )
                        {
                            maxSample = Double.NEGATIVE_INFINITY;
                        }
                        if( val < minSample )
                        {
                            minSample = val;
                            xOfMin = posX;
                            yOfMin = posY;
                        }
                        if( val > maxSample )
                        {
                            maxSample = val;
                            xOfMax = posX;
                            yOfMax = posY;
                        }
                    }
                    
                    // Pega o contador de distancia
                    contDistancia = contDistancia + Math.abs(increment);
                    // Avança uma posição
                    posX += increment;
                }
                // Define a posição, pois previmente foi definida como zero
                count = pos + 1;
            }
            // Define os campos de estatística
            numberOfPoints = count;
            // The mean comes before the deviation, which reads media; the median sorts the first
            // count samples in place.
            calculaMedia(samples, count);
            calculaMediana(samples, count);
            calculaDesvio(samples, count);
        }
    }
    
    /**
     * Builds a Parâmetros/Coleta table from the fields of the last calcStats run.
     */
    private Container createTable()
    {
        String[] title =
        {
            "Parâmetros",                                                                  "Coleta"
        };
        
        // x is shown 1-based, and the selection Y values are shown as stored, counted from the
        // bottom.
        String X0                = String.valueOf(img.getLineChartInfo().getX0() + 1);
        String Y0                = String.valueOf(img.getLineChartInfo().getY0());
        String X1                = String.valueOf(img.getLineChartInfo().getX1() + 1);
        String Y1                = String.valueOf(img.getLineChartInfo().getY1());
        String points            = String.valueOf(numberOfPoints);
        String _media            = String.valueOf(media);
        String _mediana          = String.valueOf(mediana);
        String _desvio           = String.valueOf(desvio);
        String _minvalue         = String.valueOf(minvalue);
        String _xmin             = String.valueOf(xmin + 1);
        // height - ymin turns a matrix row back into a bottom-up Y; with height 100, row 70 shows
        // as 30.
        String _ymin             = String.valueOf(img.getHeight() - ymin);
        String _maxvalue         = String.valueOf(maxvalue);
        String _xmax             = String.valueOf(xmax + 1);
        String _ymax             = String.valueOf(img.getHeight() - ymax);
        
        // The row order here must match the value order of newColumn in actionPerformed, or
        // appended samples land in the wrong rows.
        Object[][] data =
        {
            
            {"x0 seleção",       X0             },
            {"y0 seleção",       Y0             },
            {"x1 seleção",       X1             },
            {"y1 seleção",       Y1             },
            {"Pontos",           points         },
            {"Média",            _media         },
            {"Mediana",          _mediana       },
            {"Desvio",           _desvio        },
            {"x do min",         _xmin          },
            {"y do min",         _ymin          },
            {"min",              _minvalue      },
            {"x do max",         _xmax          },
            {"y do max",         _ymax          },
            {"max",              _maxvalue      },
            
        };
        
        // The anonymous subclass makes every cell editable, labels included.
        dt = new DefaultTableModel(data, title)
        {
            public boolean isCellEditable(int rowIndex, int mColIndex)
            {
                return true;
            }
        };
        
        JTable table = new JTable(dt);
        JScrollPane scrollPane = new JScrollPane(table);
        // Fixed preferred size; the scroll pane shows whatever rows or sample columns do not fit.
        scrollPane.setPreferredSize(new Dimension(500, 150));
        JPanel totalGUI = new JPanel();
        totalGUI.add(scrollPane);
        totalGUI.setOpaque(true);
        return totalGUI;
    }
    
    /**
     * Sorts only [0, points), so unused slots at the end are left alone. Example: 3,1,4,1,5 sorts
     * to 1,1,3,4,5 and index 2 gives 3; with four values index 2 gives the upper middle value.
     */
    private void calculaMediana(float[] values, int points)
    {
        int ptoMedio = points / 2;
        Arrays.sort(values, 0, points);
        mediana = values[ptoMedio];
    }
    
    /**
     * Float sum divided by the count; a NaN sample makes the mean NaN, and zero points give 0.
     */
    private void calculaMedia(float[] values, int points)
    {
        float sum = 0;
        if(points > 0)
        {
            for (int i = 0; i < points; i++)
            {
                sum += values[i];
            }
            media = sum/points;
        }
        else
        {
            media = 0;
        }
    }
    
    /**
     * Square root of the squared deviations from media divided by points - 1; for 2, 4, 6 the mean
     * is 4, the squares sum to 8, 8/2 is 4, and the result is 2.
     */
    private void calculaDesvio(float[] values, int points)
    {
        float squares_sum = 0;
        if(points > 0)
        {
            for (int i = 0; i < points; i++)
            {
                squares_sum += (values[i] - media ) * (values[i] - media );
            }
            desvio = (float)Math.sqrt((squares_sum)/(points - 1));
        }
        else
        {
            desvio = 0;
        }
    }
    
    /**
     * The name uses the column count before the add, so a table holding Parâmetros and Coleta gets
     * Coleta2 next.
     */
    private void addColumn(Object[] values)
    {
        int count = dt.getColumnCount();
        String name = "Coleta"+String.valueOf(count);
        dt.addColumn(name, values);
    }
    
    /**
     * Registers this dialog as the listener and tries to load a classpath icon named
     * /images/<imageName>.gif; any exception during loading leaves a text-only button labelled
     * with imageName.
     */
    protected JButton makeNavigationButton(String imageName,
            String actionCommand,
            String toolTipText,
            String altText) {
        //Look for the image.
        JButton button = new JButton();
        button.setActionCommand(actionCommand);
        button.setToolTipText(toolTipText);
        button.addActionListener(this);
        
        try
        {
            ImageIcon myIcon = new ImageIcon(getClass().getResource("/images/"+imageName+".gif"), imageName);
            button.setIcon(myIcon);
            button.setBackground(Color.LIGHT_GRAY);
            // When the icon loads, the tooltip passed in is replaced by the image name.
            button.setToolTipText(imageName);
        }
        catch(Exception e)
        {
            button.setText(imageName);
        }
        
        return button;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        
        // Buttons are identified by object identity against the two fields.
        Object source = e.getSource();
        
        if(source == saveButton)
        {
            // Writes whatever the table holds at the moment, including edited cells.
            saveSamples();
        }
        else if(source == sampleButton && dt == null)
        {
            // Sem tabela ainda: ela é montada assim que houver um segmento selecionado.
            loadImage(img);
        }
        else if(source == sampleButton)
        {
            // Recomputes the fields from the image's current selection before reading them for the
            // new column.
            calcStats();
            
            // Same conversions as in createTable: x 1-based, selection Y as stored, extreme rows
            // turned back into bottom-up Y.
            String X0                = String.valueOf(img.getLineChartInfo().getX0() + 1);
            String Y0                = String.valueOf(img.getLineChartInfo().getY0());
            String X1                = String.valueOf(img.getLineChartInfo().getX1() + 1);
            String Y1                = String.valueOf(img.getLineChartInfo().getY1());
            String points            = String.valueOf(numberOfPoints);
            String _media            = String.valueOf(media);
            String _mediana          = String.valueOf(mediana);
            String _desvio           = String.valueOf(desvio);
            String _minvalue         = String.valueOf(minvalue);
            String _xmin             = String.valueOf(xmin + 1);
            String _ymin             = String.valueOf(img.getHeight() - ymin);
            String _maxvalue         = String.valueOf(maxvalue);
            String _xmax             = String.valueOf(xmax + 1);
            String _ymax             = String.valueOf(img.getHeight() - ymax);
            
            Object[] newColumn =
            {
                X0             ,
                Y0             ,
                X1             ,
                Y1             ,
                points         ,
                _media         ,
                _mediana       ,
                _desvio        ,
                _xmin          ,
                _ymin          ,
                _minvalue      ,
                _xmax          ,
                _ymax          ,
                _maxvalue      ,
            };
            // Appends a column so earlier samples remain visible beside the new one.
            addColumn(newColumn);
        }
        
    }
    
    /**
     * Asks for a target file, then writes the table row by row, with each cell followed by a
     * semicolon and each row ended by a newline; for example, a row might read Pontos;31;12;
     */
    private void saveSamples()
    {
        try
        {
            // Cria o file dialog e pede o nome
            // File dialog
            String currentDirectory =  ".";
            JFileChooser filedialog = new JFileChooser(currentDirectory);
            
            // Only the CSV filter is offered, because the accept-all filter is turned off below.
            FileFilter filter = new FileNameExtensionFilter("CSV file","CSV","csv");
            filedialog.addChoosableFileFilter(filter);
            
            // desabilita all files display
            filedialog.setAcceptAllFileFilterUsed(false);
            
            
            String imageFileName = "";
            // Default file name
            if(imageFileName.lastIndexOf(".") >= 0)
                filedialog.setSelectedFile(new File(imageFileName.substring(0, imageFileName.lastIndexOf("."))));
            else
                filedialog.setSelectedFile(new File(imageFileName));
            
            // Mostra o file dialog
            if(filedialog.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
            
            // Pega o nome  do diretorio corrente
            currentDirectory = filedialog.getSelectedFile().getParentFile().getAbsolutePath() + File.separator;
            // Pega o nome do arquivo
            imageFileName = filedialog.getSelectedFile().getName();
            
            // Ve se o nome do arquivo é NULO
            if(imageFileName == null)
            {
                System.out.println("StatsCalcSegmento::saveSamples -> Erro ao salvar arquivo de coletas");
                return;
            }
            
            // The extension is added only when it is missing, ignoring case: dados becomes
            // dados.csv, while dados.CSV is kept as it is.
            String strType = "." + "csv";
            if(!imageFileName.toLowerCase().endsWith(strType.toLowerCase()))
            {
                // Ve se eu posso adicionar o type
                imageFileName = imageFileName + strType;
            }
            
            String fullName = currentDirectory + imageFileName;
            File file = new File(fullName);
            
            // Salva o arquivo
            FileWriter fw = new FileWriter( file );
            PrintWriter pw = new PrintWriter( fw );
            // Closing bw closes the whole writer chain down to the FileWriter.
            BufferedWriter bw = new BufferedWriter( pw );
            
            
            
            for(int i = 0; i< dt.getRowCount(); i++)
            {
                for(int j=0; j < dt.getColumnCount(); j++)
                {
                    Object cell = dt.getValueAt(i,j);
                    // The cast relies on every cell holding a String, as createTable and addColumn
                    // store them.
                    String cellValue = (String)cell;
                    bw.write(cellValue);
                    bw.write(";");
                }
                bw.write("\n");
            }
            
            bw.flush();
            bw.close();
        }
        catch(Exception e1)
        {
            // Any failure, I/O included, is printed to standard output and the method returns
            // normally.
            System.out.println(e1.getMessage());
        }
    }
    
}

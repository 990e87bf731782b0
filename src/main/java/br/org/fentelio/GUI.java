/*
 * Builds the main window, a frame holding a desktop pane, and fills its menu bar with the menus
 * XMLReader returns; every menu item and viewer toolbar button reports to actionPerformed. Opening
 * a file creates a Viewer internal frame, registers this object as its frame and button listener,
 * and makes it the viewer in focus, while activation and close events keep viewerInFocus and
 * viewersArray in step. A plugin item is run by loading a class by name through reflection,
 * optionally showing it with the focused image, calling applyTransformation, and rendering the
 * result in place or in a new viewer. The focused image is copied before each plugin run for a
 * one-step undo, and the two save actions write the focused image as FITS data or as a raster
 * picture.
 */
package br.org.fentelio;

import br.org.fentelio.plugin.PluginElement;
import br.org.fentelio.plugin.XMLReader;
import br.org.fentelio.viewer.FITS;
import br.org.fentelio.viewer.Imagem;
import br.org.fentelio.viewer.Viewer;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class GUI extends JFrame implements InternalFrameListener, ActionListener
{
    /**
     * JMenu objects returned by XMLReader; each item of each menu is cast to PluginElement while
     * loading.
     */
    private ArrayList menuarray;
    /**
     * All PluginElements of all menus in menu order; actionPerformed matches event sources against
     * it by identity and processViewerButtonsEvents searches it by classname.
     */
    private ArrayList pluginarray;
    private JDesktopPane desktop;
    private JMenuBar jMenuBar1;
    /**
     * Incremented before each new Viewer and passed to its constructor; it is never decremented,
     * so a closed viewer's number is not reused.
     */
    private int numberOfViewers;
    /**
     * Open viewers; internalFrameActivated maps an activated frame back to its Viewer through this
     * list, and internalFrameClosed removes entries.
     */
    private ArrayList viewersArray;
    /**
     * The viewer that plugin actions and saves work on. It is null until the first file is opened
     * and after its viewer closes, and is set on open, on a new result viewer and on frame
     * activation.
     */
    private Viewer viewerInFocus;
    /**
     * Copy of the focused image taken just before the latest plugin run; starts as an empty Imagem
     * built in the constructor.
     */
    private Imagem undoImage;
    /**
     * The viewer whose image undoImage holds; null until the first plugin run.
     */
    private Viewer undoViewer;
    /**
     * Absolute path of the last file opened, given to the next open dialog as its starting
     * location.
     */
    private String lastOpenedFilePath = ".";
    /**
     * Directory of the last save, ending with a separator, shared by saveFITS and saveAs.
     */
    private String lastSavedFilePath = ".";

    //GUI contrutor
    public GUI()
    {
        super("PInE");
        numberOfViewers = 0;
        viewersArray = new ArrayList();
        jMenuBar1 = new JMenuBar();
        undoImage = new Imagem();
        // Closing the main window ends the process, and with it every viewer.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setJMenuBar(jMenuBar1);
        desktop = new JDesktopPane();
        add(desktop);
        pack();
        // Menus are added to jMenuBar1, which is already installed as this frame's menu bar.
        loadPlugins();
    }

    //metodo onde ocorre o load de todos os plugins presentes na GUI + listeners
    private void loadPlugins()
    {
        System.out.println("Loading Plugins....");
        try
        {
            XMLReader reader = new XMLReader();
            // Any exception from here on stops loading silently; menus added before it stay on the
            // bar.
            menuarray = reader.ExtractPluginElementsFromXML();
            System.out.println("GUI::loadPlugins-> Número de menus = " + menuarray.size());
            pluginarray = new ArrayList();
            for(int i = 0; i < menuarray.size(); i++)
            {
                JMenu menuToAdd = (JMenu)menuarray.get(i);
                jMenuBar1.add(menuToAdd);
                for(int j = 0; j < menuToAdd.getItemCount(); j++)
                {
                    // Every item of a plugin menu must be a PluginElement, or the cast throws and
                    // loading stops.
                    PluginElement pe = (PluginElement)menuToAdd.getItem(j);
                    // Registering this object on each item routes all menu actions through
                    // actionPerformed.
                    pe.addActionListener(this);
                    pluginarray.add(pe);
                }

            }
            System.out.println("Plugins loaded \n");
        }
        catch(Exception e)
        {
        }
    }

    //Acesso ao frame de trabalho maior (DESKTOP)
    public JDesktopPane getDesktop()
    {
        return desktop;
    }

    public void focusGained(FocusEvent e)
    {
        System.out.println("Focus gained + " + e.getComponent().getClass().getName());
    }

    public void focusLost(FocusEvent e)
    {
        System.out.println("Focus lost");
    }

    private PluginElement processViewerButtonsEvents(ActionEvent event)
    {
    	// Maps a click on one of the focused viewer's eleven toolbar buttons to the loaded
    	// PluginElement with the matching classname, e.g. the getSuavizarButton click returns the
    	// element whose classname is Suavizar. It returns null when no viewer is in focus, when
    	// the source is a menu item or a button of another viewer, or when no element has that
    	// classname. Each loop runs to the end, so if several elements share a classname the last
    	// one in pluginarray wins.
    	PluginElement srcPlugin = null;
    	System.out.println("GUI::processViewerButtonsEvents");
        if(viewerInFocus != null)
        {
        	if(event.getSource() == viewerInFocus.getSuavizarButton())
            {
        		for(int i=0; i<pluginarray.size(); i++)
            	{
            		PluginElement p = (PluginElement)pluginarray.get(i);
            		if(p.getClassname().equals("Suavizar"))
            		{
            			srcPlugin=p;
            		}
            	}
            }
        	else if(event.getSource() == viewerInFocus.getSomarSubtrairButton())
        	{
        		for(int i=0; i<pluginarray.size(); i++)
            	{
            		PluginElement p = (PluginElement)pluginarray.get(i);
            		if(p.getClassname().equals("SomarSubtrair"))
            		{
            			srcPlugin=p;
            		}
            	}
        	}
        	else if(event.getSource() == viewerInFocus.getMultiplicarDividirButton())
        	{
        		for(int i=0; i<pluginarray.size(); i++)
            	{
            		PluginElement p = (PluginElement)pluginarray.get(i);
            		if(p.getClassname().equals("MultiplicarDividir"))
            		{
            			srcPlugin=p;
            		}
            	}
        	}
        	else if(event.getSource() == viewerInFocus.getEspelharHorButton())
        	{
        		for(int i=0; i<pluginarray.size(); i++)
            	{
            		PluginElement p = (PluginElement)pluginarray.get(i);
            		if(p.getClassname().equals("EspelharHoriz"))
            		{
            			srcPlugin=p;
            		}
            	}
        	}
        	else if(event.getSource() == viewerInFocus.getEspelharVertButton())
        	{
        		for(int i=0; i<pluginarray.size(); i++)
            	{
            		PluginElement p = (PluginElement)pluginarray.get(i);
            		if(p.getClassname().equals("EspelharVert"))
            		{
            			srcPlugin=p;
            		}
            	}
        	}
        	else if(event.getSource() == viewerInFocus.getRotacionarButton())
        	{
        		for(int i=0; i<pluginarray.size(); i++)
            	{
            		PluginElement p = (PluginElement)pluginarray.get(i);
            		if(p.getClassname().equals("Rotacionar"))
            		{
            			srcPlugin=p;
            		}
            	}
        	}
        	else if(event.getSource() == viewerInFocus.getMoverButton())
        	{
        		for(int i=0; i<pluginarray.size(); i++)
            	{
            		PluginElement p = (PluginElement)pluginarray.get(i);
            		if(p.getClassname().equals("Mover"))
            		{
            			srcPlugin=p;
            		}
            	}
        	}
        	else if(event.getSource() == viewerInFocus.getRecortarButton())
        	{
        		for(int i=0; i<pluginarray.size(); i++)
            	{
            		PluginElement p = (PluginElement)pluginarray.get(i);
            		if(p.getClassname().equals("Recortar"))
            		{
            			srcPlugin=p;
            		}
            	}
        	}
        	else if(event.getSource() == viewerInFocus.getStatsAreaButton())
        	{
        		for(int i=0; i<pluginarray.size(); i++)
            	{
            		PluginElement p = (PluginElement)pluginarray.get(i);
            		if(p.getClassname().equals("StatsSelectArea"))
            		{
            			srcPlugin=p;
            		}
            	}
        	}
        	else if(event.getSource() == viewerInFocus.getStatsLinhaButton())
        	{
        		for(int i=0; i<pluginarray.size(); i++)
            	{
            		PluginElement p = (PluginElement)pluginarray.get(i);
            		if(p.getClassname().equals("StatsSelectSegmento"))
            		{
            			srcPlugin=p;
            		}
            	}
        	}
        	else if(event.getSource() == viewerInFocus.getMagnitudeButton())
        	{
        		for(int i=0; i<pluginarray.size(); i++)
            	{
            		PluginElement p = (PluginElement)pluginarray.get(i);
            		if(p.getClassname().equals("MagnitudeSelectObject"))
            		{
            			srcPlugin=p;
            		}
            	}
        	}
        }
        return srcPlugin;
    }

    //metodo para abrir aruqivos FITS
    private void openFile()
    {
    	// Lets the user pick a file, opens it in a new Viewer and makes that viewer the focus;
    	// cancelling changes nothing.
    	System.out.println("GUI::openFile-> 'Menu Abrir'");
        JFileChooser filedialog = new JFileChooser(lastOpenedFilePath);
        // Three extension filters are added and the accept-all filter stays, so any file can still
        // be chosen.
        FileFilter filter_fits = new FileNameExtensionFilter("fits files", "FITS");
        FileFilter filter_fts = new FileNameExtensionFilter("fts files", "FTS");
        FileFilter filter_fit = new FileNameExtensionFilter("fit files", "FIT");
        filedialog.addChoosableFileFilter(filter_fts);
        filedialog.addChoosableFileFilter(filter_fit);
        filedialog.addChoosableFileFilter(filter_fits);
        int retVal = filedialog.showOpenDialog(this);
        if (retVal == JFileChooser.APPROVE_OPTION)
        {
            File file = filedialog.getSelectedFile();
            // Remembered so that the next open dialog starts at this file.
            lastOpenedFilePath = file.getAbsolutePath();
            System.out.println("lastOpenedFilePath=" + lastOpenedFilePath);
            System.out.println("GUI::openFile-> " + file);
            numberOfViewers++;
            // The counter is raised first, so the first viewer gets 1.
            Viewer v = new Viewer(file, numberOfViewers);
            // The frame is placed on the desktop before geraImagem draws into it.
            getDesktop().add(v.getFrame());
            v.geraImagem();
            // Without this listener, activating or closing this frame would not update
            // viewerInFocus or viewersArray.
            v.getFrame().addInternalFrameListener(this);
            listenToViewerButtons(v);
            viewersArray.add(v);
            // The new viewer becomes the target of plugin actions at once, without waiting for an
            // activation event.
            viewerInFocus = v;
        }
        else if (retVal == JFileChooser.CANCEL_OPTION)
        {
            System.out.println("GUI::openFile-> cancelou");
        }
    }

    private void listenToViewerButtons(Viewer v)
    {
        // Each button registered here needs a matching branch in processViewerButtonsEvents, or
        // its click finds no plugin and does nothing.
        v.getSuavizarButton().addActionListener(this);
        v.getSomarSubtrairButton().addActionListener(this);
        v.getMultiplicarDividirButton().addActionListener(this);
        v.getEspelharHorButton().addActionListener(this);
        v.getEspelharVertButton().addActionListener(this);
        v.getRotacionarButton().addActionListener(this);
        v.getMoverButton().addActionListener(this);
        v.getRecortarButton().addActionListener(this);
        v.getStatsAreaButton().addActionListener(this);
        v.getStatsLinhaButton().addActionListener(this);
        v.getMagnitudeButton().addActionListener(this);
    }

    //metodo para salvara  imagem exibida em seu formato original( FITS )
    private void saveFITS(){
        // Writes the focused viewer's float matrix to a file chosen by the user; cancelling writes
        // nothing.
        System.out.println("GUI::saveFITS - IN");
        String currentDirectory = ".";
        JFileChooser filedialog = new JFileChooser(lastSavedFilePath);
        FileFilter filter = new FileNameExtensionFilter("FITS file", "FITS", "fits");
        filedialog.addChoosableFileFilter(filter);
        // Only the FITS filter is offered.
        filedialog.setAcceptAllFileFilterUsed(false);

        String imageFileName = "";

        // With imageFileName empty, lastIndexOf returns -1, so the dialog opens with an empty
        // name.
        if (imageFileName.lastIndexOf(".")>=0)
        {
        	filedialog.setSelectedFile(new File(imageFileName.substring(0, imageFileName.lastIndexOf("."))));
        }
        else
        {
        	 filedialog.setSelectedFile(new File(imageFileName));
        }

        if (filedialog.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
        // The chosen file's folder, with a trailing separator, is joined with the file name below.
        currentDirectory = filedialog.getSelectedFile().getParentFile().getAbsolutePath()+File.separator;
        lastSavedFilePath = currentDirectory;
        String s = filedialog.getSelectedFile().getName();

        if (s == null)
        {
             System.out.println("Erro ao salvar FITS");
        }
        // Names already ending in .fts, .fit or .fits, in lower or upper case, are kept; otherwise
        // ".FITS" is appended, so "m31" becomes "m31.FITS".
        if (!(s.endsWith(".fts")|| s.endsWith(".FTS") ||
              s.endsWith(".fit") || s.endsWith(".FIT") ||
              s.endsWith(".fits") || s.endsWith(".FITS")))
        {
              String strType = "." + "FITS";
              // This case-insensitive check also keeps mixed-case names such as "m31.Fits"
              // unchanged.
              if (!(s.toLowerCase().endsWith(strType.toLowerCase())))
              {
                   s += strType;
              }
        }
        imageFileName = s;
        String fullImageFileName = currentDirectory + imageFileName;
        File fitsFile = new File(fullImageFileName);
        try{
                FileOutputStream fileoutputstream = new FileOutputStream(fitsFile);
                DataOutputStream dataoutputstream = new DataOutputStream(fileoutputstream);

                // The data comes from whichever viewer is in focus when the save runs.
                float currentImageDataArray[][] = viewerInFocus.getDisplayedImage().getMatrix();
                int displayImageHeight = viewerInFocus.getDisplayedImage().getHeight();
                int displayImageWidth = viewerInFocus.getDisplayedImage().getWidth();

                // Every row is sized from row 1, so all rows are taken to be as long as row 1.
                float toWriteArray[][] = new float[currentImageDataArray.length][currentImageDataArray[1].length];
		// The second index is reversed while copying: with rows of length 4, toWriteArray[z][0]
		// takes currentImageDataArray[z][3] and toWriteArray[z][3] takes [z][0].
		for (int z = 0; z < currentImageDataArray.length; z++)
                {
		      for (int j = 0; j < currentImageDataArray[1].length; j++)
                      {
                      		toWriteArray[z][j] = currentImageDataArray[z][currentImageDataArray[1].length-j-1];
                      }
                }

		FITS ft = new FITS(dataoutputstream, displayImageWidth, displayImageHeight, toWriteArray);
		// The streams are closed as soon as the FITS constructor returns, so its writing must be
		// finished by then.
		dataoutputstream.close();
		fileoutputstream.close();
                }catch (Exception e)
                 {
                       // Any failure, including no viewer in focus, is reported only on standard
                       // output.
                       System.out.println(e.getMessage());
                 }
    }

    //metodo que mostrara uma dialog contendo alguns agradecimentos e créditos, meramente ilustrativo, sem função
    private void showCredits()
    {
    	// Shows a fixed information dialog and changes no state.
    	JOptionPane.showMessageDialog(this, "\nPInE - Processamento de Imagem na Escola \n\n" +
        		                          "Equipe: \n" +
        		                          "           Ana Pereira (Software)\n" +
        		                          "           Prof. Dr. Bruno Costa (Coordenação)\n" +
        		                          "           Carla Mendes (Revisão)\n" +
        		                          "           Diego Alves (Testes)\n\n\n",
        		                          "Créditos", JOptionPane.INFORMATION_MESSAGE);

    }

    //metodo para salvar a imagem exibida no viewer em outros formatos( JPG, PNG, GIF, JPEG, BMP)
    private void saveAs()
    {
    	try
        {
            // Saves the focused viewer's rendered picture in a raster format chosen by its filter,
            // shown under the same name as the extension it accepts.
            System.out.println("GUI::saveAs - IN");
            String currentDirectory = ".";
            JFileChooser filedialog = new JFileChooser(lastSavedFilePath);
            FileFilter filter_png = new FileNameExtensionFilter("png", "png");
            FileFilter filter_bmp = new FileNameExtensionFilter("bmp", "bmp");
            FileFilter filter_gif = new FileNameExtensionFilter("gif", "gif");
            FileFilter filter_jpeg = new FileNameExtensionFilter("jpeg", "jpeg");
            FileFilter filter_jpg = new FileNameExtensionFilter("jpg", "jpg");

            filedialog.addChoosableFileFilter(filter_png);
            filedialog.addChoosableFileFilter(filter_bmp);
            filedialog.addChoosableFileFilter(filter_gif);
            filedialog.addChoosableFileFilter(filter_jpeg);
            filedialog.addChoosableFileFilter(filter_jpg);
            // Without the accept-all filter, getFileFilter always returns one of the five filters
            // above, whose description is also the format name.
            filedialog.setAcceptAllFileFilterUsed(false);

            String imageFileName = "";

            if (imageFileName.lastIndexOf(".")>=0)
            {
                filedialog.setSelectedFile(new File(imageFileName.substring(0, imageFileName.lastIndexOf("."))));
            }
            else
            {
                filedialog.setSelectedFile(new File(imageFileName));
            }

            if (filedialog.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
            currentDirectory = filedialog.getSelectedFile().getParentFile().getAbsolutePath()+File.separator;
            lastSavedFilePath = currentDirectory;
            String s = filedialog.getSelectedFile().getName();

            if (s == null)
            {
                 System.out.println("Erro ao exportar aquivo");
            }

            // With the jpg filter, "m31" becomes "m31.jpg", while "M31.JPG" is kept because the
            // comparison ignores case.
            String strType = "." + filedialog.getFileFilter().getDescription();

            if (!(s.toLowerCase().endsWith(strType.toLowerCase())))
            {
                 s += strType;
            }

            int displayImageHeight = viewerInFocus.getDisplayedImage().getHeight();
            int displayImageWidth = viewerInFocus.getDisplayedImage().getWidth();

            // The viewer's title is set to the full path before the image is written, even if
            // writing then fails.
            viewerInFocus.getFrame().setTitle(currentDirectory+s);
            File f = new File(s);
            // An off-screen image of the displayed image's size is created by this frame and
            // painted below.
            BufferedImage bufferedImg = (BufferedImage)createImage(displayImageWidth, displayImageHeight);
            Graphics2D bufferedGraphics = bufferedImg.createGraphics();
            // The viewer's Java image is drawn at the origin, so the saved file holds the rendered
            // picture and not the float matrix that saveFITS writes.
            bufferedGraphics.drawImage(viewerInFocus.getJavaGraphicsImage(), 0, 0, null);
            // The array holds one format name, so the loop below writes exactly one file.
            String[] imageTypes = new String[]{filedialog.getFileFilter().getDescription()};

            try
            {
              for (int k = 0; k < imageTypes.length; k++)
              {
                   File tmp = new File(currentDirectory + s);
                   // ImageIO.write returns false rather than throwing when it has no writer for
                   // the given format name.
                   ImageIO.write(bufferedImg, imageTypes[k], tmp);
               }
            }catch (Exception e)
                       {
                             // I/O errors while writing are printed here; failures before that,
                             // such as no viewer in focus, reach the outer catch.
                             System.out.println(e.getMessage());
                       }
        }catch(Exception e)
         {
               System.out.println(e.getMessage());
         }

    }

    //metodo genérico encarregado de aplicar a transformada/função específica do plugin
    public void actionPerformed(ActionEvent event)
    {
    	//Se algum apertado dos botões do viewer foi clicado, forçar que o switch
    	// posterior consiga reconhecer de quem veio o evento de um apertar de botão.
    	PluginElement p = processViewerButtonsEvents(event);
    	// Replacing the source with the plugin element lets the loop below treat a toolbar click
    	// like a click on that plugin's menu item.
    	if(p!=null)
    	{
    		event.setSource(p);
    	}

        // Sources are matched by identity, so an event whose source is not in pluginarray does
        // nothing.
        for(int i = 0; i < pluginarray.size(); i++)
        {
            if(event.getSource() == pluginarray.get(i)){
                PluginElement pe = (PluginElement)pluginarray.get(i);
                // Built-in items are recognized by their exact menu text and handled before the
                // focus check, so they work with no viewer open; any other item is run as a plugin
                // only when a viewer is in focus.
                if(pe.getText().equals("Abrir"))
                {
                    openFile();
                }
                else if(pe.getText().equals("Sair"))
                {
                    System.exit(0);
                }
                else if(pe.getText().equals("Salvar FITS"))
                {
                      saveFITS();
                }
                else if(pe.getText().equals("Salvar como"))
                {
                    saveAs();
                }
                else if(pe.getText().equals("Desfazer"))
                {
                     System.out.println("Desfazer");
                    // Nothing is undone before the first plugin run. The image goes back into the
                    // viewer the plugin ran on, whichever viewer is in focus now.
                    if(undoImage != null && undoViewer != null)
                    {
                        undoViewer.renderizarImagem(undoImage);
                    }
                }
                else if(pe.getText().equals("Créditos"))
                {
                    showCredits();
                }
                else if(viewerInFocus != null)
                {
                    // Runs the element's plugin class against the focused viewer's image.
                    System.out.println("GUI::actionPerformed-> event disparado =" + pe.getText());
                    Imagem img = viewerInFocus.getDisplayedImage();
                    // The copy is taken before the plugin runs and replaces the previous one, so
                    // only the latest run can be undone, even if this run fails.
                    undoImage = new Imagem(img);
                    undoViewer = viewerInFocus;
                    System.out.println("GUI::actionPerformed-> undoImage max=" + undoImage.getMax());

                    try
                    {


                        // Folder where the jar file is located
                        File jar = new File(".");
                        // Get the URL and set up the classloader
                        URL url = jar.toURI().toURL();
                        // The loader searches the current working directory, but it delegates to
                        // its parent first, so plugin classes on the application class path are
                        // found there.
                        URLClassLoader loader = URLClassLoader.newInstance(new URL[] { url });
                        // The classname from the XML must be a simple name inside
                        // br.org.fentelio.plugin.
                        String className = "br.org.fentelio.plugin."+pe.getClassname();
                        System.out.println("GUI::actionPerformed-> procurando classe");
                        // Passing true runs the plugin class's static initializers when it loads.
                        Class classToLoad = Class.forName (className, true, loader);

                        //initialize constructor data
                        Class[] partypes = new Class[2];
                        // The plugin must have a public constructor taking a Frame and a String;
                        // it receives this window and the item's menu text.
                        partypes[0] = Frame.class;
                        partypes[1] = String.class;
                        //take constructor from proper classs
                        Constructor ctor = classToLoad.getConstructor(partypes);
                        System.out.println("GUI::actionPerformed-> instanciando classe");
                        //instanciate class passing parameters
                        Object[] constructorArguments = new Object[2];
                        constructorArguments[0]=this;
                        constructorArguments[1]=pe.getText();
                        Object pluginInstance = ctor.newInstance(constructorArguments);
                        System.out.println("GUI::actionPerformed-> classe instanciada");
                        //populate visual image
                        if(pe.getHasuserinterface().equals("yes"))
                        {
                             Object[] loadImageArguments = new Object[1];
                             Imagem image = viewerInFocus.getDisplayedImage();
                             loadImageArguments[0] = image;
                             Class[] loadImageParTypes = new Class[1];
                             // The lookup uses the image's runtime class, so loadImage must be
                             // declared with exactly that parameter type.
                             loadImageParTypes[0] = image.getClass();
                             System.out.println("GUI::actionPerformed-> carregando imagem");
                             classToLoad.getMethod("loadImage",loadImageParTypes).invoke(pluginInstance,loadImageArguments);
                             Object[] setLocationArguments = new Object[1];

                             java.awt.Component c = viewerInFocus.getFrame();
                             setLocationArguments[0] = c;
                             Class[] setLocationParTypes = new Class[] {Component.class};
                             // The plugin is placed relative to the focused viewer's frame, not
                             // the main window.
                             classToLoad.getMethod("setLocationRelativeTo",setLocationParTypes).invoke(pluginInstance,setLocationArguments);
                             System.out.println("GUI::actionPerformed-> setou location");

                             //Setando o visible do plugin
                             Class[] setVisibleParTypes = new Class[] {boolean.class};
                             classToLoad.getMethod("setVisible",setVisibleParTypes).invoke(pluginInstance,true);
                             System.out.println("GUI::actionPerformed-> setou visible");
                         }
                        //aply plugin transformation
                        Object[] functionArguments = new Object[1];
                        Imagem image = viewerInFocus.getDisplayedImage();
                        functionArguments[0] = image;
                        Class[] functionParTypes = new Class[1];
                        functionParTypes[0] = image.getClass();
                        System.out.println("GUI::actionPerformed-> aplicando transformacao");
                        // applyTransformation receives the same displayed image object; a null
                        // result leaves every viewer unchanged.
                        Object transformedImage = classToLoad.getMethod("applyTransformation",functionParTypes).invoke(pluginInstance, functionArguments);
                        System.out.println("GUI::actionPerformed-> renderizando transformacao");
                        if(transformedImage!=null)
                        {
                            // Only the exact value "no" renders in place; any other value opens a
                            // new viewer titled "Notitle" that becomes the focus.
                            if(pe.getGeneratenewviewer().equals("no"))
                            {
                                viewerInFocus.renderizarImagem((Imagem)transformedImage);
                            }
                            else
                            {
                                numberOfViewers++;
                                Viewer v = new Viewer("Notitle",numberOfViewers);
                                getDesktop().add(v.getFrame());
                                // The new viewer is wired exactly as in openFile, so its buttons
                                // and frame events reach this object.
                                v.getFrame().addInternalFrameListener(this);
                                listenToViewerButtons(v);
                                viewersArray.add(v);
                                viewerInFocus = v;
                                Imagem novaImg = (Imagem)transformedImage;
                                viewerInFocus.renderizarImagem(novaImg);
                            }
                        }

                        System.out.println("GUI::actionPerformed-> (final) undoImage max=" + undoImage.getMax());
                    }
                    catch(Exception ex)
                    {
                        // Reflection errors and exceptions thrown inside the plugin, which arrive
                        // wrapped by invoke, are printed here; the undo copy has already been
                        // replaced.
                        System.out.println(ex);
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public void internalFrameOpened(InternalFrameEvent e)
    {
        System.out.println("internalFrameOpened");
    }

    public void internalFrameClosing(InternalFrameEvent e)
    {
        System.out.println("internalFrameClosing");
    }

    /**
     * Removes the closed viewer's entry so that activation no longer finds it. If it was the viewer
     * in focus, no viewer is in focus until another one is activated or opened.
     */
    public void internalFrameClosed(InternalFrameEvent e)
    {
        System.out.println("internalFrameClosed");
            for(int i = 0 ; i < viewersArray.size(); i++)
            {
                Viewer vw = (Viewer)viewersArray.get(i);
                if(vw.getFrame()== e.getSource())
                {
                       viewersArray.remove(i);
                       if(vw == viewerInFocus) viewerInFocus = null;
                }
                else
                {
                    System.out.println("Nao achou!!");
                }
            }
    }

    public void internalFrameIconified(InternalFrameEvent e)
    {
        System.out.println("internalFrameIconified");
    }

    public void internalFrameDeiconified(InternalFrameEvent e)
    {
        System.out.println("internalFrameDeiconified");
    }

    public void internalFrameActivated(InternalFrameEvent e)
    {
        System.out.println("internalFrameActivated=" + e.getInternalFrame().toString());
        System.out.println("Viewers Array size=" + viewersArray.size());
        // The activated frame is matched by identity against the registered viewers, and the
        // matching viewer becomes the target of plugin actions and saves.
        for(int i = 0 ; i < viewersArray.size(); i++)
        {
            Viewer vw = (Viewer)viewersArray.get(i);
            if(vw.getFrame()== e.getSource())
            {
                System.out.println("Id do JInternalFrame Clicado =" + i);
                viewerInFocus = vw;
                // Each viewer appears in the list once, so the search can stop at the first match.
                break;
            }
            else
            {
                System.out.println("Nao achou!!");
            }
        }
    }

    public void internalFrameDeactivated(InternalFrameEvent e)
    {
        System.out.println("internalFrameDeActivated");
    }
}

/*
 * Reads a FITS file through FITS, wraps its float matrix in an Imagem, and shows it in a Swing
 * internal frame with a toolbar above, a drawing panel in the middle and a pixel status line
 * below. renderizarImagem turns the matrix into ARGB pixels, using the image's min/max, transfer
 * curve, palette and zoom, and hands the result to the inner ImagePanel. ImagePanel draws the
 * picture scaled by scaleFactor and turns mouse presses and drags into selection rectangles. On
 * each repaint it writes line, area, object or background coordinates back into the displayed
 * Imagem. The panel's handlers read displayedImage, the size fields and currentImageDataArray,
 * which renderizarImagem sets, so an image must be rendered before the user interacts with the
 * panel.
 */
package br.org.fentelio.viewer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Graphical display of a two dimensional image.
 */
public class Viewer {

	/**
	 * Viewer number, used only to cascade the frame position and returned by getId.
	 */
	int id;

	/**
	 * the current image data array
	 */

	float currentImageDataArray[][];

	/**
	 * Image size in image pixels, taken from the FITS header or the rendered Imagem; painting and
	 * mouse mapping multiply it by the zoom.
	 */
	int displayImageWidth;
	int displayImageHeight;

	/**
	 * Source file read by geraImagem; only the File constructor sets it.
	 */
	File file;
	Imagem displayedImage;

	ImagePanel drawPanel;
	JInternalFrame frame;

	public JToggleButton statisticaArea;
	public JToggleButton statisticaLinha;
	public JToggleButton magnitude;
	public JToggleButton erro;

	// Tools
	public JButton suavizar;
	public JButton somarSubtrair;
	public JButton multiplicarDividir;
	public JButton inverterHorizontal;
	public JButton inverterVertical;
	public JButton rotacionar90;
	public JButton mover;
	public JButton recortar;

	JPanel toolsPanel;
	JToolBar toolBar;
	JPanel statusLinePanel;

	private JLabel pixelXTextField;
	private JLabel pixelYTextField;
	private JLabel pixelValueTextField;

	// Zoom factor
	private int zoomFactor;
	/**
	 * Set together with zoomFactor by renderizarImagem from the Imagem zoom string, so both always
	 * hold the same value; painting and selections use this one, the status line uses zoomFactor.
	 */
	private int scaleFactor;

	/**
	 * True until the first render, which is the only one that sizes the panel and packs the frame.
	 */
	private boolean firstVisualization;

	/**
	 * Constructs a viewer for a given file.
	 * 
	 * @param f
	 */

	public Viewer(File f, int viewerNumber) {
		id = viewerNumber;
		zoomFactor = 1;
		scaleFactor = 1;

		frame = new JInternalFrame(f.getAbsolutePath(), true, true, true, true);

		// Stored before initUIComponents only for the later call to geraImagem, which opens it.
		file = f;
		initUIComponents();

		firstVisualization = true;

		// Cascades viewers diagonally: viewer 1 opens at (0,0), viewer 3 at (40,40).
		frame.setLocation(20 * (id - 1), 20 * (id - 1));
	}

	/**
	 * Constructs a viewer without a given file.
	 * 
	 * @param titulo
	 */
	public Viewer(String titulo, int viewerNumber) {
		id = viewerNumber;
		zoomFactor = 1;
		scaleFactor = 1;

		frame = new JInternalFrame(titulo, true, true, true, true);

		// No file is stored, so images reach this viewer only through renderizarImagem.
		initUIComponents();

		firstVisualization = true;

		frame.setLocation(20 * (id - 1), 20 * (id - 1));
	}

	/**
	 * Constructs the graphical user interface
	 */
	private void initUIComponents() {

		// The panel starts with its 1x1 placeholder image, so the first pack gives it a tiny size
		// until a real image is rendered.
		drawPanel = new ImagePanel();

		statisticaArea = new JToggleButton();
		statisticaLinha = new JToggleButton();
		magnitude = new JToggleButton();
		erro = new JToggleButton();

		// Tools
		suavizar = new JButton();
		somarSubtrair = new JButton();
		multiplicarDividir = new JButton();
		inverterHorizontal = new JButton();
		inverterVertical = new JButton();
		rotacionar90 = new JButton();
		mover = new JButton();
		recortar = new JButton();

		// Left-aligned flow layout keeps the floatable toolbar at the left edge of the top area.
		toolsPanel = new JPanel();
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		toolsPanel.setLayout(flowLayout);
		toolBar = new JToolBar("Imagem");
		toolBar.setFloatable(true);

		// Each name is both the icon resource name and the tooltip or fallback text.
		setButtonImage(suavizar, "suavizar");
		setButtonImage(somarSubtrair, "somarSubtrair");
		setButtonImage(multiplicarDividir, "multiplicarDividir");
		setButtonImage(inverterHorizontal, "inverterHorizontal");
		setButtonImage(inverterVertical, "inverterVertical");
		setButtonImage(rotacionar90, "rotacionar90");
		setButtonImage(mover, "mover");
		setButtonImage(recortar, "recortar");

		setButtonImage(statisticaArea, "statisticaArea");
		setButtonImage(statisticaLinha, "statisticaLinha");
		setButtonImage(magnitude, "magnitude");

		toolBar.add(suavizar);
		toolBar.add(somarSubtrair);
		toolBar.add(multiplicarDividir);
		toolBar.add(inverterHorizontal);
		toolBar.add(inverterVertical);
		toolBar.add(rotacionar90);
		toolBar.add(mover);
		toolBar.add(recortar);
		toolBar.add(statisticaArea);
		toolBar.add(statisticaLinha);
		toolBar.add(magnitude);

		toolsPanel.add(toolBar);

		// The labels read "(x,y) = value", filled by processMouseMotionEvent as the cursor moves.
		statusLinePanel = new JPanel();
		pixelValueTextField = new JLabel("", JLabel.CENTER);
		pixelXTextField = new JLabel("", JLabel.CENTER);
		pixelYTextField = new JLabel("", JLabel.CENTER);
		statusLinePanel.add(new JLabel("("));
		statusLinePanel.add(pixelXTextField);
		statusLinePanel.add(new JLabel(","));
		statusLinePanel.add(pixelYTextField);
		statusLinePanel.add(new JLabel(") = "));
		statusLinePanel.add(pixelValueTextField);
		statusLinePanel.add(new JLabel(" "));

		// Region names rely on the BorderLayout of the JInternalFrame content pane.
		frame.getContentPane().add("North", toolsPanel);
		frame.getContentPane().add("Center", drawPanel);
		frame.getContentPane().add("South", statusLinePanel);

		frame.pack();
	}

	/**
	 * Reads the FITS file and displays its image.
	 */
	public void geraImagem() {

		// Reads the header size and data matrix, builds an Imagem, renders it, then records it;
		// any failure is only printed, leaving the previous image on screen.
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(fileInputStream);
			FITS fits = new FITS(dis);

			// Setando algumas variaveis
			this.displayImageWidth = fits.getNAxis1();
			this.displayImageHeight = fits.getNAxis2();
			currentImageDataArray = fits.getImageDataArray();

			Imagem novaImagem = new Imagem(this.displayImageWidth,
					this.displayImageHeight, this.currentImageDataArray);

			// renderizarImagem also assigns displayedImage, so the following setter repeats that
			// assignment with the same object.
			this.renderizarImagem(novaImagem);

			this.setDisplayedImage(novaImagem);

			dis.close();
			fileInputStream.close();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	/**
	 * Renders the given image using its zoom, color and transformation
	 * settings.
	 */
	public void renderizarImagem(Imagem img) {

		// These fields are shared with ImagePanel, so they are updated before any pixel work; a
		// failure later in this method still leaves them pointing at the new image.
		this.displayedImage = img;

		System.out.println("Viewer::renderizarImagem");
		System.out.println("Viewer::renderizarImagem (IN)- max=" + img.getMax()
				+ ", min=" + img.getMin());

		this.currentImageDataArray = img.getMatrix();

		this.displayImageWidth = img.getWidth();
		this.displayImageHeight = img.getHeight();

		try {

			// One packed int per pixel in row-major order, matching the MemoryImageSource scan
			// below.
			int[] pixels = new int[this.displayImageWidth
					* this.displayImageHeight];

			float min = img.getMin();
			float max = img.getMax();

			// must compute min and max
			if (min == max) {
				min = Float.POSITIVE_INFINITY;
				max = Float.NEGATIVE_INFINITY;

				// find min and max
				for (int y = 0; y < this.displayImageHeight; y++) {
					for (int x = 0; x < this.displayImageWidth; x++) {
						if (currentImageDataArray[x][y] > max) {
							max = currentImageDataArray[x][y];
						}
						if (currentImageDataArray[x][y] < min) {
							min = currentImageDataArray[x][y];
						}
					}
				}

				System.out.println("Viewer::renderizarImagem (meio)- max="
						+ max + ", min=" + min);
				img.setMax(max);
				img.setMin(min);
			}

			// Only "1x", "2x" and "4x" are recognised; any other string keeps the factors from the
			// previous render.
			if (img.getZoom().equals("1x")) {
				System.out.println("Viewer::renderizarImagem - zoom 1");
				zoomFactor = 1;
				scaleFactor = 1;
			}

			if (img.getZoom().equals("2x")) {
				System.out.println("Viewer::renderizarImagem - zoom 2");
				zoomFactor = 2;
				scaleFactor = 2;
			}

			if (img.getZoom().equals("4x")) {
				System.out.println("Viewer::renderizarImagem - zoom 4");
				zoomFactor = 4;
				scaleFactor = 4;
			}

			// loop all pixels
			int idx = 0;
			// Target top of the grey range, so every transfer curve maps the data range onto
			// 0..255.
			char MAX_PIXEL_VALUE = 0xFF;
			float fi;
			int r = 0, g = 0, b = 0;

			for (int i = 0; i < this.displayImageHeight; i++) {
				for (int j = 0; j < this.displayImageWidth; j++) {

					// The matrix is indexed [column][row], so j walks x along a row while idx
					// advances through the pixel array.
					fi = currentImageDataArray[j][i];

					// no data
					if (fi == Float.POSITIVE_INFINITY) {
						if (img.getCores().equals("Escala de Cinza")) {
							r = 255;
							g = 255;
							b = 255;
						} else if (img.getCores().equals("Negativa")) {
							r = 0;
							g = 0;
							b = 0;
						} else if (img.getCores().equals("Cor Falsa")) {
							r = 255;
							g = 0;
							b = 0;
						}
					} else if (fi == Float.NEGATIVE_INFINITY) {
						if (img.getCores().equals("Escala de Cinza")) {
							r = 0;
							g = 0;
							b = 0;
						} else if (img.getCores().equals("Negativa")) {
							r = 255;
							g = 255;
							b = 255;
						} else if (img.getCores().equals("Cor Falsa")) {
							r = 0;
							g = 0;
							b = 0;
						}
					} else {

						// Clamping to the range keeps every curve input between 0 and 1 after
						// normalising.
						if (fi < min) {
							fi = min;
						} else if (fi > max) {
							fi = max;
						}
						// Example: min 10, max 20, value 15 gives 0.5 times 255, which is 127.5
						// and becomes 127 below.
						if (img.getTipoTransformacao().equals("Linear")) {
							float tempFloat = (fi - min) / (max - min);
							fi = tempFloat * MAX_PIXEL_VALUE;
						} else if (img.getTipoTransformacao().equals(
								"Logarítmica")) {
							// Adding 1 keeps both logarithms at or above zero: the value min gives
							// log 1 = 0, so 0, and the value max gives 255.
							double tempNum = fi - min + 1;
							double tempDen = max - min + 1;
							fi = (float) (Math.log(tempNum) / Math.log(tempDen) * MAX_PIXEL_VALUE);
						} else if (img.getTipoTransformacao().equals(
								"Potência de 1/3")) {
							// The cube root brightens faint values: a normalised 0.125 becomes
							// about 0.5, so about 127.
							double tempFloat = ((fi - min) / (max - min));
							fi = (float) (Math.pow(tempFloat, 0.3333) * MAX_PIXEL_VALUE);
						} else if (img.getTipoTransformacao().equals(
								"Potência de 1/2")) {
							double tempFloat = ((fi - min) / (max - min));
							fi = (float) (Math.sqrt(tempFloat) * MAX_PIXEL_VALUE);
						} else if (img.getTipoTransformacao().equals(
								"Potência de 2")) {
							float tempFloat = ((fi - min) / (max - min));
							fi = tempFloat * tempFloat * MAX_PIXEL_VALUE;

						} else if (img.getTipoTransformacao().equals(
								"Potência de 3")) {
							float tempFloat = ((fi - min) / (max - min));
							fi = tempFloat * tempFloat * tempFloat
									* MAX_PIXEL_VALUE;
						}

						// convert pixel value to byte
						int c = (int) fi;

						if (c < 0) {
							c = 0;
						} else if (c > 255) {
							c = 255;
						}

						if (img.getCores().equals("Escala de Cinza")) {
							r = c;
							g = c;
							b = c;
						} else if (img.getCores().equals("Negativa")) {
							// Negative inverts the grey level: c = 200 gives 55 in every channel.
							r = -1 * c + 255;
							g = -1 * c + 255;
							b = -1 * c + 255;
						} else if (img.getCores().equals("Cor Falsa")) {

							// Blue, green and red are parabolas peaking at 255 at c = 96, 160 and
							// 224; for example c = 96 gives b = 255, g = 255 - 0.02766927*64*64,
							// about 141, and r = 0.
							if (c < 192) {
								b = (int) ((-1 * 0.02766927f * (c - 96) * (c - 96)) + 255);
							} else {
								b = 0;
							}

							if (c >= 64 && c < 255) {
								g = (int) ((-1 * 0.02766927f * (c - 160) * (c - 160)) + 255);
							} else {
								g = 0;
							}

							// Red rises from c = 128 and holds at 255 from 224 upward, so the
							// brightest values show red.
							if (c >= 128 && c < 224) {

								r = (int) ((-1 * 0.02766927f * (c - 224) * (c - 224)) + 255);

							} else if (c >= 224) {
								r = 255;
							} else {
								r = 0;
							}

						}
					}

					// Packs opaque ARGB: r = 255, g = 0, b = 0 gives 0xFFFF0000.
					pixels[idx++] = 0xff000000 | (r << 16) | (g << 8) | b;
				}
			}

			System.out.println("Viewer::renderizarImagem-> w="
					+ this.displayImageWidth + ",h=" + this.displayImageHeight);
			System.out.println("Viewer::renderizar-> (OUT)min=" + min + ",max="
					+ max);

			// Scan width equals the image width, so each row starts width entries after the
			// previous one.
			Image image = frame.createImage(new MemoryImageSource(
					this.displayImageWidth, this.displayImageHeight, pixels, 0,
					this.displayImageWidth));

			drawPanel.image = image;
			// Sizing and packing only on the first render lets later renders keep any size the
			// user gave the frame.
			if (firstVisualization) {
				drawPanel.setSize(this.displayImageWidth,
						this.displayImageHeight);
				frame.pack();
				firstVisualization = false;
			}

			frame.setVisible(true);

			frame.repaint();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public JInternalFrame getFrame() {
		return frame;
	}

	/**
	 * Loads the icon from the classpath under /images; if that throws, the trace is printed and
	 * the button shows its name as text instead.
	 */
	private void setButtonImage(AbstractButton jbtn, String image) {
		try {
			ImageIcon myIcon = new ImageIcon(getClass().getResource(
					"/images/" + image + ".gif"), image);
			jbtn.setIcon(myIcon);
			jbtn.setBackground(java.awt.Color.LIGHT_GRAY);
			jbtn.setToolTipText(image);
		} catch (Exception e) {
			e.printStackTrace();
			jbtn.setText(image);
		}

		// wireup a different image if the button is selected
		try {
			// The pressed icon is read from a path relative to the working directory, and any
			// failure is ignored, leaving the button without a selected icon.
			ImageIcon myIcon = new ImageIcon("images/" + image + "Pressed.gif");
			jbtn.setSelectedIcon(myIcon);
		} catch (Exception e) {
		}

	}

	public int getImageWidth() {
		return displayImageWidth;
	}

	public int getImageHeight() {
		return displayImageHeight;
	}

	public Imagem getDisplayedImage() {
		return displayedImage;
	}

	public void setDisplayedImage(Imagem displayedImage) {
		this.displayedImage = displayedImage;
	}

	/**
	 * Returns the image last handed to the panel, or the 1x1 placeholder if nothing has been
	 * rendered yet.
	 */
	public Image getJavaGraphicsImage() {
		return drawPanel.image;
	}

	public int getId() {
		return id;
	}

	// =========================BUTTON GETTERS=============

	public JToggleButton getStatsAreaButton() {
		return statisticaArea;
	}

	public JToggleButton getStatsLinhaButton() {
		return statisticaLinha;
	}

	public JToggleButton getMagnitudeButton() {
		return magnitude;
	}

	public JButton getSuavizarButton() {
		return suavizar;
	}

	public JButton getSomarSubtrairButton() {
		return somarSubtrair;
	}

	public JButton getMultiplicarDividirButton() {
		return multiplicarDividir;
	}

	public JButton getEspelharHorButton() {
		return inverterHorizontal;
	}

	public JButton getEspelharVertButton() {
		return inverterVertical;
	}

	public JButton getRotacionarButton() {
		return rotacionar90;
	}

	public JButton getMoverButton() {
		return mover;
	}

	public JButton getRecortarButton() {
		return recortar;
	}

	/**
	 * Draws the rendered image and turns mouse input into selection rectangles held in panel
	 * pixels, which are scaled back to image coordinates when painted.
	 */
	class ImagePanel extends JPanel {
		Cursor crosshairCursor;
		/**
		 * The 1x1 default keeps image non-null, so getPreferredSize works before the first render.
		 */
		private Image image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_BGR);// default

		/**
		 * Kept in panel pixels; width and height stay negative when the user drags up or left.
		 */
		Rectangle lineRect, areaRect, objectRect, fundoRect; // for
																// selecting area

		public ImagePanel() {
			// Enabling the event masks makes Swing deliver mouse events to the overridden process
			// methods even though no listener is registered.
			crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
			setCursor(crosshairCursor);
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
			enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (image != null) {
				// Draws the picture stretched by scaleFactor, so at 2x each image pixel covers a
				// 2x2 block.
				g.drawImage(image, 0, 0, scaleFactor * displayImageWidth,
						scaleFactor * displayImageHeight, getBackground(), this);

				// Selection info is rebuilt on every paint, so the Imagem always holds the
				// coordinates last drawn on screen.
				if (lineRect != null && displayedImage.isLineToBeSelected()) {
					g.setColor(Color.green);
					g.drawLine(lineRect.x, lineRect.y, lineRect.x
							+ lineRect.width, lineRect.y + lineRect.height);

					LineChartInfo lci = new LineChartInfo();

					lci.setX0(lineRect.x / scaleFactor);
					// Screen y grows downward and image y grows upward, so y is flipped against
					// the image height. With height 100, screen y 10 becomes 90. Panel pixels are
					// divided by the scale factor to give image pixels.
					lci.setY0(displayImageHeight - lineRect.y / scaleFactor);
					lci.setX1((lineRect.x + lineRect.width) / scaleFactor);
					lci.setY1(displayImageHeight
							- (lineRect.y + lineRect.height) / scaleFactor);
					// The range is the horizontal extent in panel pixels, not divided by the scale
					// factor.
					lci.setRange(lineRect.width);
					
					displayedImage.setLineChartInfo(lci);
				}

				if (areaRect != null && displayedImage.isAreaToBeSelected()) {
					g.setColor(Color.ORANGE);
					drawSelectArea(g, areaRect.x, areaRect.y, areaRect.width,
							areaRect.height);

					// armazenando as coordenadas do quadrado;

					Dimension scaledSize = new Dimension(scaleFactor
							* displayImageWidth, scaleFactor
							* displayImageHeight);

					// Normalising first gives a box with positive size inside the scaled image,
					// whichever way it was dragged.
					Rectangle drawable = getDrawableRect(areaRect, scaledSize);
					// The I/J bounds sit one pixel inside the drawn outline on each side, so the
					// outline itself is excluded.
					int boxMinI = drawable.x + 1;
					int boxMinJ = drawable.y + 1;
					int boxMaxI = drawable.x + drawable.width - 1 - 1;
					int boxMaxJ = drawable.y + drawable.height - 1 - 1;

					// Maps a panel pixel to the image coordinate of its centre: at scale 2, panel
					// pixel 5 gives 0.25 - 0.5 + 2.5 = 2.25; at scale 1 it equals the pixel index.
					float boxMinX = (0.5f / scaleFactor) - 0.5f + (float) boxMinI
							/ scaleFactor;
					float boxMaxX = (0.5f / scaleFactor) - 0.5f + (float) boxMaxI
							/ scaleFactor;
					float boxMinY = (0.5f / scaleFactor) - 0.5f + (float) boxMinJ
							/ scaleFactor;
					float boxMaxY = (0.5f / scaleFactor) - 0.5f + (float) boxMaxJ
							/ scaleFactor;

					AreaChartInfo aci = new AreaChartInfo();

					aci.setBoxMinI(boxMinI);
					aci.setBoxMinJ(boxMinJ);
					aci.setBoxMaxI(boxMaxI);
					aci.setBoxMaxJ(boxMaxJ);

					aci.setBoxMinX(boxMinX);
					aci.setBoxMaxX(boxMaxX);
					aci.setBoxMinY(boxMinY);
					aci.setBoxMaxY(boxMaxY);

					displayedImage.setAreaChartInfo(aci);

				}
				// The object box uses the same vertical flip as the line, so its Y values count
				// upward from the bottom.
				if (objectRect != null && displayedImage.isObjectToBeSelected()) {
					g.setColor(Color.GREEN);
					drawSelectArea(g, objectRect.x, objectRect.y,
							objectRect.width, objectRect.height);

					ObjectInfo oi = new ObjectInfo();

					oi.setX0(objectRect.x / scaleFactor);
					oi.setY0(displayImageHeight - objectRect.y / scaleFactor);
					oi.setX1((objectRect.x + objectRect.width) / scaleFactor);
					oi.setY1(displayImageHeight
							- (objectRect.y + objectRect.height) / scaleFactor);

					displayedImage.setObjectInfo(oi);

				}

				// The background box is converted exactly like the object box but published as
				// FundoInfo.
				if (fundoRect != null && displayedImage.isFundoToBeSelected()) {
					g.setColor(Color.RED);
					drawSelectArea(g, fundoRect.x, fundoRect.y,
							fundoRect.width, fundoRect.height);

					FundoInfo fi = new FundoInfo();

					fi.setX0(fundoRect.x / scaleFactor);
					fi.setY0(displayImageHeight - fundoRect.y / scaleFactor);
					fi.setX1((fundoRect.x + fundoRect.width) / scaleFactor);
					fi.setY1(displayImageHeight
							- (fundoRect.y + fundoRect.height) / scaleFactor);

					displayedImage.setFundoInfo(fi);
				}

			} else {
				g.drawString("No image", 50, 50);
			}
		}

		@Override
		public Dimension getPreferredSize() {
			// Reports the unscaled size of the current image, or 1x1 before the first render.
			return new Dimension(image.getWidth(this), image.getHeight(this));
		}

		/**
		 * Clamps a line's start into the panel and its end to at most d-1: with d.width 100, x 90
		 * and width 20, width becomes 9 and the line ends at 99.
		 */
		Rectangle getDrawableLineRect(Rectangle srcRect, Dimension d) {
			int x = srcRect.x;
			int y = srcRect.y;
			int width = srcRect.width;
			int height = srcRect.height;

			if (x < 0) {
				x = 0;
			}
			if (x > (d.width - 1)) {
				x = d.width - 1;
			}
			if ((x + width) > (d.width - 1)) {
				width = d.width - 1 - x;
			}
			if ((x + width) < 0) // again, flipping
			{
				width = (-1) * x;
			}

			// check y coordinates
			if (y < 0) {
				y = 0;
			}
			if (y > (d.height - 1)) {
				y = d.height - 1;
			}
			if ((y + height) > (d.height - 1)) {
				height = d.height - 1 - y;
			}
			if ((y + height) < 0) // again, flipping
			{
				height = (-1) * y;

			}
			return new Rectangle(x, y, width, height);
		}

		/**
		 * Turns a possibly negative drag into a positive box clipped to d: x 10 with width -4
		 * becomes x 7, width 4, covering 7 to 10.
		 */
		Rectangle getDrawableRect(Rectangle srcRect, Dimension d) {
			int x = srcRect.x;
			int y = srcRect.y;
			int width = srcRect.width;
			int height = srcRect.height;

			if (width < 0) {
				// flip the box
				width = -width;
				// The +1 keeps the pressed pixel inside the flipped box, as the example above
				// shows.
				x = (x - width + 1); // to the left

				// check for -1 case
				if (x < 0) {
					width += x;
					x = 0;
				}
			}

			if (height < 0) {
				// flip the box
				height = -height;
				y = (y - height + 1); // up

				if (y < 0) {
					height += y;
					y = 0;
				}
			}

			// check for normal boundaries
			if ((x + width) > d.width) {
				width = d.width - x;
			}
			if ((y + height) > d.height) {
				height = d.height - y;
			}

			// A one-pixel minimum keeps the inset bounds computed in paintComponent from being
			// built on an empty box.
			if (width == 0) {
				width = 1; // min size
			}

			if (height == 0) {
				height = 1; // min size
			}

			return new Rectangle(x, y, width, height);
		}

		@Override
		public void processMouseEvent(MouseEvent e) {

			// desenha linha
			if (displayedImage.isLineToBeSelected()) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (e.getID() == MouseEvent.MOUSE_PRESSED) {

						lineRect = new Rectangle(e.getX(), e.getY(), 0, 0);
					} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
						lineRect.setSize(e.getX() - lineRect.x, e.getY()
								- lineRect.y);
						repaint();
						Dimension scaledSize = new Dimension(scaleFactor
								* displayImageWidth, scaleFactor
								* displayImageHeight);

						// Clamping happens on release, so the rectangle stored for later paints
						// stays within the scaled image.
						lineRect = getDrawableLineRect(lineRect, scaledSize);

					}
				} else if (e.getButton() == MouseEvent.BUTTON3) {
					System.out.println("botao 3");
				}
			}

			// Desenha area
			if (displayedImage.isAreaToBeSelected()) {
				// The area box is only stored here; paintComponent clips and converts it each time
				// it is drawn.
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (e.getID() == MouseEvent.MOUSE_PRESSED) {

						areaRect = new Rectangle(e.getX(), e.getY(), 0, 0);
						repaint();
					}
					if (e.getID() == MouseEvent.MOUSE_RELEASED) {
						areaRect.setSize(e.getX() - areaRect.x, e.getY()
								- areaRect.y);
						repaint();

					}
				} else if (e.getButton() == MouseEvent.BUTTON3) {
					System.out.println("botao 3");
				}
			}
			// desenha o objeto
			if (displayedImage.isObjectToBeSelected()
					&& !displayedImage.isFundoToBeSelected()) {
				// Object selection is skipped while background selection is on, so one drag never
				// sets both boxes.
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (e.getID() == MouseEvent.MOUSE_PRESSED) {

						objectRect = new Rectangle(e.getX(), e.getY(), 0, 0);
						repaint();
					}
					if (e.getID() == MouseEvent.MOUSE_RELEASED) {
						// Width and height are both set from the horizontal distance, giving a
						// square box; a release past the right or bottom edge sizes it to the
						// right edge of the scaled image.
						if (e.getX() <= scaleFactor * displayImageWidth
								&& e.getY() <= scaleFactor * displayImageHeight) {
							if (e.getX() >= 0 && e.getY() >= 0) {
								objectRect.setSize(e.getX() - objectRect.x, e
										.getX()
										- objectRect.x);
							} else {
								objectRect.setSize(-objectRect.x, -objectRect.x);
							}

						} else {
							objectRect.setSize(scaleFactor * displayImageWidth
									- objectRect.x, scaleFactor * displayImageWidth
									- objectRect.x);
						}

						repaint();

					}
				} else if (e.getButton() == MouseEvent.BUTTON3) {
					System.out.println("botao 3");
				}
			}
			// desenha o fundo
			if (displayedImage.isFundoToBeSelected()) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (e.getID() == MouseEvent.MOUSE_PRESSED) {

						fundoRect = new Rectangle(e.getX(), e.getY(), 0, 0);
						repaint();
					}
					if (e.getID() == MouseEvent.MOUSE_RELEASED) {
						
						// The background box is also square, sized from the horizontal distance,
						// and is not clamped to the image.
						fundoRect.setSize(e.getX() - fundoRect.x, e
								.getX()
								- fundoRect.x);
						repaint();
					}
				} else if (e.getButton() == MouseEvent.BUTTON3) {
					System.out.println("botao 3");
				}
			}

			// Passing the event on lets any registered mouse listeners still receive it.
			super.processMouseEvent(e);

		}

		@Override
		public void processMouseMotionEvent(MouseEvent e) {
			// updating status information (pixel [x,y] and value)
			int xOrig = e.getX();
			int yOrig = e.getY();
			// Integer division gives the matrix cell under the cursor: at zoom 2, panel x 5 is
			// column 2.
			int x = xOrig / zoomFactor;
			int y = yOrig / zoomFactor;

			// which is the exact position (cursor can maps onto 2 cells)?
			float fx = (0.5f / zoomFactor) - 0.5f + (float) xOrig
					/ zoomFactor;
			float fy = (0.5f / zoomFactor) - 0.5f + (float) yOrig
					/ zoomFactor;

			// The cell test keeps the matrix lookup inside the array when the cursor is over empty
			// panel space.
			if ((x < displayImageWidth) && (y < displayImageHeight) && (x > -1)
					&& (y > -1)) {
				// The shown coordinates are 1-based in x and flipped in y: at zoom 2, panel x 5
				// gives fx 2.25 and shows 3.25.
				float xo = fx + 1;
				float yo = displayImageHeight - fy;

				pixelXTextField.setText(String.valueOf(xo));
				pixelYTextField.setText(String.valueOf(yo));
				pixelValueTextField.setText(String
						.valueOf(currentImageDataArray[x][y]));
			}

			if (displayedImage.isLineToBeSelected()) {

				// Drags made with only the right button held are ignored, so only left drags
				// reshape the selection.
				if ((e.getModifiers() != InputEvent.BUTTON3_MASK)
						&& e.getID() == MouseEvent.MOUSE_DRAGGED) {
					lineRect.setSize(e.getX() - lineRect.x, e.getY()
							- lineRect.y);
					repaint();
				}
			}

			if (displayedImage.isAreaToBeSelected()) {

				if ((e.getModifiers() != InputEvent.BUTTON3_MASK)
						&& e.getID() == MouseEvent.MOUSE_DRAGGED) {
					areaRect.setSize(e.getX() - areaRect.x, e.getY()
							- areaRect.y);
					repaint();
				}
			}
			if (displayedImage.isObjectToBeSelected()
					&& !displayedImage.isFundoToBeSelected()) {
				if ((e.getModifiers() != InputEvent.BUTTON3_MASK)
						&& e.getID() == MouseEvent.MOUSE_DRAGGED) {
					// Repeats the release logic so the square object box follows the cursor while
					// dragging.
					if (e.getX() <= scaleFactor * displayImageWidth
							&& e.getY() <= scaleFactor * displayImageHeight) {
						if (e.getX() >= 0 && e.getY() >= 0) {
							objectRect.setSize(e.getX() - objectRect.x, e
									.getX()
									- objectRect.x);
						} else {
							objectRect.setSize(-objectRect.x, -objectRect.x);
						}

					} else {
						objectRect.setSize(scaleFactor * displayImageWidth - objectRect.x,
								scaleFactor * displayImageWidth - objectRect.x);
					}

					repaint();
				}
			}
			if (displayedImage.isFundoToBeSelected()) {
				if ((e.getModifiers() != InputEvent.BUTTON3_MASK)
						&& e.getID() == MouseEvent.MOUSE_DRAGGED) {
					// The background box follows the drag as a square based on horizontal
					// distance, like the release handler.
					fundoRect.setSize(e.getX() - fundoRect.x, e.getX()
							- fundoRect.x);
					repaint();
				}
			}
		}

		/**
		 * Four separate lines draw the outline correctly whichever direction the box was dragged,
		 * since width and height may be negative.
		 */
		private void drawSelectArea(Graphics g, int x, int y, int width,
				int height) {
			g.drawLine(x, y, x + width, y);
			g.drawLine(x, y, x, y + height);
			g.drawLine(x + width, y, x + width, y + height);
			g.drawLine(x, y + height, x + width, y + height);
		}
	}
}

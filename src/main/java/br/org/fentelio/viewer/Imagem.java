/*
 * Bundles a float pixel grid with its width and height, a min/max pair, and three display choices
 * (color mode, transformation type and zoom) taken from the string constants. It also holds four
 * selection flags and their info objects. The constructors that take sizes or no arguments start
 * the display choices at grayscale, linear and 1x. The copy constructor gives the new image its
 * own grid but shares the info objects with the source.
 */
package br.org.fentelio.viewer;

public class Imagem {

	/**
	 * These strings are what cores, tipoTransformacao and zoom hold after construction. The
	 * setters accept any string, so changing a constant's text changes what those fields contain.
	 */
	public static final String COR_ESCALA_CINZA = "Escala de Cinza";
	public static final String COR_NEGATIVA = "Negativa";
	public static final String COR_FALSA = "Cor Falsa";
	public static final String TIPO_TRANSF_LINEAR = "Linear";
	public static final String TIPO_TRANSF_LOG = "Logarítmica";
	public static final String TIPO_TRANSF_POT_1_3 = "Potência de 1/3";
	public static final String TIPO_TRANSF_POT_1_2 = "Potência de 1/2";
	public static final String TIPO_TRANSF_POT_2 = "Potência de 2";
	public static final String TIPO_TRANSF_POT_3 = "Potência de 3";
	public static final String ZOOM_1 = "1x";
	public static final String ZOOM_2 = "2x";
	public static final String ZOOM_4 = "4x";
	
	int width;
	int height;
	/**
	 * Indexed as matrix[column][row], with the first index below width and the second below
	 * height, as the copy constructor reads it.
	 */
	float[][] matrix;
	/**
	 * Both start at 0 in every constructor except the copy one, and nothing here derives them from
	 * the matrix.
	 */
	float min, max;
	String cores;
	String tipoTransformacao;
	String zoom;
	boolean lineToBeSelected;
	boolean areaToBeSelected;
	boolean objectToBeSelected;
	boolean fundoToBeSelected;
	LineChartInfo lineChartInfo;
	AreaChartInfo areaChartInfo;
	ObjectInfo objectInfo;
	FundoInfo fundoInfo;
	
	/**
	 * Cria uma imagem básica
	 * @param width
	 * @param height
	 * @param matrix
	 */
	public Imagem(int width, int height, float[][] matrix) {
		this.width = width;
		this.height = height;
		// Stores the caller's array itself, so later edits through either reference show up in
		// both.
		this.matrix = matrix;
		this.max = 0;
		this.min = 0;
		this.cores = Imagem.COR_ESCALA_CINZA;
		this.tipoTransformacao = Imagem.TIPO_TRANSF_LINEAR;
		this.zoom = ZOOM_1;
	}

	/**
	 * Cria uma imagem básica
	 */
	public Imagem() {
		// The matrix stays null here, so the matrix and the sizes must be set before any pixel is
		// read.
		this.width = 0;
		this.height = 0;
		this.max = 0;
		this.min = 0;
		this.cores = Imagem.COR_ESCALA_CINZA;
		this.tipoTransformacao = Imagem.TIPO_TRANSF_LINEAR;
		this.zoom = ZOOM_1; 

	}
	
	/**
	 * Cria uma cópia da imagem original
	 * 
	 * @param img imagem original
	 */
	public Imagem(Imagem img) {
		this.width = img.getWidth();
		this.height = img.getHeight();
		// Allocates a fresh grid of the recorded size. For width 3 and height 2 it copies the six
		// cells [0..2][0..1]. A source grid smaller than its recorded size makes this loop throw
		// ArrayIndexOutOfBoundsException.
		this.matrix = new float[width][height];
		for (int j=0; j<this.height; j++) {
			for (int i=0; i<this.width; i++) {
				this.matrix[i][j] = img.getMatrix()[i][j];
			}
		}
		this.min = img.getMin();
		this.max = img.getMax();
		this.cores = img.getCores();
		this.tipoTransformacao = img.getTipoTransformacao();
		this.zoom = img.getZoom();
		this.lineToBeSelected = img.isLineToBeSelected();
		this.areaToBeSelected = img.isAreaToBeSelected();
		this.objectToBeSelected = img.isObjectToBeSelected();
		this.fundoToBeSelected = img.isFundoToBeSelected();
		// These info objects are shared, not copied, so changing one through the copy also changes
		// it for the source image.
		this.lineChartInfo = img.getLineChartInfo();
		this.areaChartInfo = img.getAreaChartInfo();
		this.objectInfo = img.getObjectInfo();
		this.fundoInfo = img.getFundoInfo();
	}
	
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	
	public float[][] getMatrix() {
		return matrix;
	}
	public void setMatrix(float[][] matrix) {
		this.matrix = matrix;
	}
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}

	public float getMax() {
		return max;
	}
	public void setMax(float max) {
		this.max = max;
	}

	public float getMin() {
		return min;
	}
	public void setMin(float min) {
		this.min = min;
	}

	public String getCores() {
		return cores;
	}
	public void setCores(String cores) {
		this.cores = cores;
	}

	public String getTipoTransformacao() {
		return tipoTransformacao;
	}
	public void setTipoTransformacao(String tipoTransformacao) {
		this.tipoTransformacao = tipoTransformacao;
	}

	public String getZoom() {
		return zoom;
	}
	public void setZoom(String zoom) {
		this.zoom = zoom;
	}
	
	public boolean isAreaToBeSelected() {
		return areaToBeSelected;
	}
	public void setAreaToBeSelected(boolean areaToBeSelected) {
		this.areaToBeSelected = areaToBeSelected;
	}
	
	public boolean isLineToBeSelected() {
		return lineToBeSelected;
	}
	public void setLineToBeSelected(boolean lineToBeSelected) {
		this.lineToBeSelected = lineToBeSelected;
	}
	
	public LineChartInfo getLineChartInfo() {
		return lineChartInfo;
	}
	public void setLineChartInfo(LineChartInfo lineChartInfo) {
		this.lineChartInfo = lineChartInfo;
	}

	public AreaChartInfo getAreaChartInfo() {
		return areaChartInfo;
	}
	public void setAreaChartInfo(AreaChartInfo areaChartInfo) {
		this.areaChartInfo = areaChartInfo;
	}
	
	public boolean isFundoToBeSelected() {
		return this.fundoToBeSelected;
	}
	public void setFundoToBeSelected(boolean fundoToBeSelected) {
		this.fundoToBeSelected = fundoToBeSelected;
	}
	
	public boolean isObjectToBeSelected() {
		return this.objectToBeSelected;
	}
	public void setObjectToBeSelected(boolean objectToBeSelected) {
		this.objectToBeSelected = objectToBeSelected;
	}

	public FundoInfo getFundoInfo() {
		return fundoInfo;
	}
	public void setFundoInfo(FundoInfo fundoInfo) {
		this.fundoInfo = fundoInfo;
	}

	public ObjectInfo getObjectInfo() {
		return objectInfo;
	}
	public void setObjectInfo(ObjectInfo objectInfo) {
		this.objectInfo = objectInfo;
	}
	
}

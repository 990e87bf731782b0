/*
 * Holds one box as two integer corner pairs (boxMinI/boxMaxI and boxMinJ/boxMaxJ) and two float
 * pairs (boxMinX/boxMaxX and boxMinY/boxMaxY). Each value is read and written through a plain
 * getter and setter with no checks.
 */
package br.org.fentelio.viewer;

public class AreaChartInfo {
	
	/**
	 * All eight fields start at zero until set. Nothing keeps a max at or above its min.
	 */
	int boxMinI, boxMinJ, boxMaxI, boxMaxJ;
	float boxMinX, boxMaxX, boxMinY, boxMaxY;
	
	
	public int getBoxMaxI() {
		return boxMaxI;
	}
	public void setBoxMaxI(int boxMaxI) {
		this.boxMaxI = boxMaxI;
	}
	public int getBoxMaxJ() {
		return boxMaxJ;
	}
	public void setBoxMaxJ(int boxMaxJ) {
		this.boxMaxJ = boxMaxJ;
	}
	public float getBoxMaxX() {
		return boxMaxX;
	}
	public void setBoxMaxX(float boxMaxX) {
		this.boxMaxX = boxMaxX;
	}
	public float getBoxMaxY() {
		return boxMaxY;
	}
	public void setBoxMaxY(float boxMaxY) {
		this.boxMaxY = boxMaxY;
	}
	public int getBoxMinI() {
		return boxMinI;
	}
	public void setBoxMinI(int boxMinI) {
		this.boxMinI = boxMinI;
	}
	public int getBoxMinJ() {
		return boxMinJ;
	}
	public void setBoxMinJ(int boxMinJ) {
		this.boxMinJ = boxMinJ;
	}
	public float getBoxMinX() {
		return boxMinX;
	}
	public void setBoxMinX(float boxMinX) {
		this.boxMinX = boxMinX;
	}
	public float getBoxMinY() {
		return boxMinY;
	}
	public void setBoxMinY(float boxMinY) {
		this.boxMinY = boxMinY;
	}
	
	
	
}

/*
 * Builds a profile of image values along the line between the two endpoints held in the image's
 * line chart info, and shows it as a chart that fills this dialog. All the work happens in
 * loadImage: it flips the endpoint Y values into matrix rows, samples pixels along the line by one
 * of three paths (vertical, horizontal or any other slope), and passes the samples and the
 * endpoints to Chart.createLine. Nothing is drawn when the image carries no line chart info.
 * applyTransformation returns the stored image unchanged.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

import javax.swing.JPanel;

public class TracarPerfil extends PluginDialog {

	/**
	 * Stays null unless loadImage finds line chart info.
	 */
	Chart chart = null;

	public TracarPerfil(Frame parent, String titulo) 
	{
		super(parent, titulo);
	}


	public Imagem applyTransformation(Imagem img0) {
		return img;
	}


	public void loadImage(Imagem image) {
		System.out.println("Tracarperfil::loadImage - IN");
		img = image;
		int imageWidth = img.getWidth();
		int imageHeight = img.getHeight();
		float imgdata[][] = img.getMatrix();

		if(img.getLineChartInfo() != null)
		{
			int lineChartX1 = (int)img.getLineChartInfo().getX0();
			int lineChartX2 = (int)img.getLineChartInfo().getX1();
			// Matrix rows count down from the top while the line info's Y counts up, so row =
			// height - Y; with height 200, Y0 = 50 becomes row 150.
			int lineChartY1 = img.getHeight() - (int)img.getLineChartInfo().getY0();
			int lineChartY2 = img.getHeight() - (int)img.getLineChartInfo().getY1();
			System.out.println("Tracarperfil::loadImage - existe lineChartInfo");
			chart = new Chart();
			// The sample buffer is sized by the diagonal of a slightly enlarged image, so a line
			// across the whole image fits; a 100 by 100 image gives sqrt(101² + 101²), truncated
			// to 142.
			int linearray_size = (int)Math.sqrt((imageWidth + 1) * (imageWidth + 1) + (imageHeight + 1) * (imageHeight + 1));
			float samples[] = new float[linearray_size];
			int count = 0;
			// minval and maxval start as NaN and switch to the infinities at the first non-NaN
			// value, so they stay NaN if every sample is NaN; the valid_ coordinates record where
			// each extreme was met.
			double minval = Double.NaN;
			double maxval = Double.NaN;
			double valid_minx = Double.NaN;
			double valid_miny = Double.NaN;
			double valid_maxx = Double.NaN;
			double valid_maxy = Double.NaN;
			// Vertical line: the endpoints are ordered so the loop runs upward. NaN pixels keep
			// their slot in samples but are left out of min and max.
			if(lineChartX2 == lineChartX1) 
			{ 
				int startRow, endRow;

				if(lineChartY2 > lineChartY1) 
				{
					startRow = lineChartY1;
					endRow = lineChartY2;
				} else 
				{
					startRow = lineChartY2;
					endRow = lineChartY1;
				}
				int col = lineChartX1;
				int last = -1;
				for(int row = startRow; row < endRow + 1; row++)
				{
					if(imgdata[col][row] != imgdata[col][row]) 
					{
						last++;
						samples[last] = imgdata[col][row];
					} else 
					{
						last++;
						samples[last] = imgdata[col][row];
						double pixelValue = imgdata[col][row];
						if(minval != minval)
						{
							minval = Double.POSITIVE_INFINITY;
						}
						if(maxval != maxval) 
						{
							maxval = Double.NEGATIVE_INFINITY;
						}
						if(pixelValue < minval) 
						{
							minval = pixelValue;
							valid_minx = col;
							valid_miny = row;
						}
						if(pixelValue > maxval)
						{
							maxval = pixelValue;
							valid_maxx = col;
							valid_maxy = row;
						}
					}
				}

				// The loop includes both end rows, so rows 10 to 14 give five samples.
				count = last + 1;
			} else
			if(lineChartY2 == lineChartY1) 
			{ 
				int startCol, endCol; 

				if(lineChartX2 > lineChartX1) 
				{
					startCol = lineChartX1;
					endCol = lineChartX2;
				} else 
				{
					startCol = lineChartX2;
					endCol = lineChartX1;
				}
				int last = -1;
				int row = lineChartY1;
				for(int col = startCol; col < endCol + 1; col++)
				{
					if(imgdata[col][row] != imgdata[col][row])
					{
						last++;
						samples[last] = imgdata[col][row];
					} else 
					{
						last++;
						samples[last] = imgdata[col][row];
						double pixelValue = imgdata[col][row];
						if(minval != minval) 
						{
							minval = Double.POSITIVE_INFINITY;
						}
						if(maxval != maxval)
						{
							maxval = Double.NEGATIVE_INFINITY;
						}
						if(pixelValue < minval) 
						{
							minval = pixelValue;
							valid_minx = col;
							valid_miny = row;
						}
						if(pixelValue > maxval)
						{
							maxval = pixelValue;
							valid_maxx = col;
							valid_maxy = row;
						}
					}
				}

				count = last + 1;
			} else 
			{
				// Other lines are sampled per unit of length. increment is the x step per unit and
				// carries the sign of dx, and slope gives y from x. For dx = 3, dy = 4: increment is
				// 0.6, each step moves 0.6 in x and 0.8 in y, and about five samples follow the
				// start point.
				int dx = lineChartX2 - lineChartX1;
				int dy = lineChartY2 - lineChartY1;
				double slope = (double)dy / (double)dx;
				double increment = (double)dx / Math.sqrt((double)dx * dx + (double)dy * dy);
				if(dx > 0)
					increment = Math.abs(increment);
				if(dx < 0)
					increment = -1D * Math.abs(increment);
				double fromX = lineChartX1;
				double fromY = lineChartY1;
				int last = 0;
				double posX = fromX;
				double posY = fromY;
				// The start pixel is read directly, so the interpolated samples begin one step
				// along the line, at index 1.
				samples[0] = imgdata[lineChartX1][lineChartY1];
				double pixelValue = samples[0];
				if(pixelValue == pixelValue) 
				{
					if(minval != minval)
					{
						minval = Double.POSITIVE_INFINITY;
					}
					if(maxval != maxval)
					{
						maxval = Double.NEGATIVE_INFINITY;
					}
					if(pixelValue < minval)
					{
						minval = pixelValue;
						valid_minx = posX;
						valid_miny = posY;
					}
					if(pixelValue > maxval) 
					{
						maxval = pixelValue;
						valid_maxx = posX;
						valid_maxy = posY;
					}
				}
				// The walk is bounded by x distance: distance rises by the x step on each pass and
				// the loop stops once it passes |dx|, so the last sample lands at or just before
				// the end column.
				double maxDistance = Math.abs(dx);
				posX = fromX + increment;
				double distance = Math.abs(increment);
				double lineY = 0.0D;
				double weightSum = Double.POSITIVE_INFINITY;
				for(; distance <= maxDistance; distance += Math.abs(increment)) 
				{
					// posX is the column and lineY the row of the current sample.
					lineY = slope * (posX - fromX) + fromY;
					double xFloor = Math.floor(posX);
					double xCeil = Math.ceil(posX);
					double yFloor = Math.floor(lineY);
					double yCeil = Math.ceil(lineY);
					// Floor and ceil give the four pixels around the sample point; on a whole
					// number the floor and ceil match and xfrac or yfrac is 0, so the weights
					// still sum to 1.
					int colFloor = (int)xFloor;
					int colCeil = (int)xCeil;
					int rowFloor = (int)yFloor;
					int rowCeil = (int)yCeil;
					float pixFF = imgdata[colFloor][rowFloor];
					float pixCF = imgdata[colCeil][rowFloor];
					float pixCC = imgdata[colCeil][rowCeil];
					float pixFC = imgdata[colFloor][rowCeil];
					double xfrac = posX - xFloor;
					double yfrac = lineY - yFloor;
					// Weights of NaN neighbours are left out of weightSum, so the remaining
					// weights are renormalised. At xfrac 0.6 and yfrac 0.8 the weights are 0.08,
					// 0.12, 0.48 and 0.32; if pixCC is NaN, the sum over the other three is
					// divided by 0.52. With all four neighbours NaN, interp stays NaN and is
					// stored as it is.
					weightSum = 0.0D;
					// bilinear interpolation over the non-NaN neighbours
					double interp = Double.NaN;
					if(pixFF == pixFF) 
					{
						if(interp != interp)
							interp = 0.0D;
						interp += (1.0D - xfrac) * (1.0D - yfrac) * pixFF;
						weightSum += (1.0D - xfrac) * (1.0D - yfrac);
					}
					if(pixCF == pixCF)
					{
						if(interp != interp)
							interp = 0.0D;
						interp += xfrac * (1.0D - yfrac) * pixCF;
						weightSum += xfrac * (1.0D - yfrac);
					}
					if(pixCC == pixCC) 
					{
						if(interp != interp)
							interp = 0.0D;
						interp += xfrac * yfrac * pixCC;
						weightSum += xfrac * yfrac;
					}
					if(pixFC == pixFC)
					{
						if(interp != interp)
							interp = 0.0D;
						interp += (1.0D - xfrac) * yfrac * pixFC;
						weightSum += (1.0D - xfrac) * yfrac;
					}
					if(interp != interp) 
					{
						last++;
						samples[last] = (float)interp;
					} else 
					{
						interp /= weightSum;
						last++;
						samples[last] = (float)interp;
						if(minval != minval)
						{
							minval = Double.POSITIVE_INFINITY;
						}
						if(maxval != maxval)
						{
							maxval = Double.NEGATIVE_INFINITY;
						}
						if(interp < minval)
						{
							minval = interp;
							valid_minx = posX;
							valid_miny = lineY;
						}
						if(interp > maxval) 
						{
							maxval = interp;
							valid_maxx = posX;
							valid_maxy = lineY;
						}
					}
					posX += increment;
				}

				count = last + 1;
			}
			// Endpoints go to the chart with X shifted by 1 and Y turned back from rows, so
			// imageHeight - lineChartY1 equals the truncated Y0 again.
			JPanel chartPanel = chart.createLine(samples, count, lineChartX1 + 1, lineChartX2 + 1, imageHeight - lineChartY1, imageHeight - lineChartY2);
			add(chartPanel);
			setContentPane(chartPanel);
			setSize(300, 300);
		}
	}
}

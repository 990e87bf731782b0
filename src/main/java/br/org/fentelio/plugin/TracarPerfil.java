package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

import javax.swing.JPanel;

/**
 * Builds a line-profile chart from the image's lineChartInfo when the image is loaded.
 * applyTransformation returns the image unchanged.
 */
public class TracarPerfil extends PluginDialog {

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
		int master_width = img.getWidth();
		int master_height = img.getHeight();
		float imgdata[][] = img.getMatrix();

		// Without lineChartInfo, no chart is built and chart stays null.
		if(img.getLineChartInfo() != null)
		{
			int lineChartX1 = (int)img.getLineChartInfo().getX0();
			int lineChartX2 = (int)img.getLineChartInfo().getX1();
			// Y is flipped against the image height: with height 200, Y0 = 50 selects row 150.
			int lineChartY1 = img.getHeight() - (int)img.getLineChartInfo().getY0();
			int lineChartY2 = img.getHeight() - (int)img.getLineChartInfo().getY1();
			System.out.println("Tracarperfil::loadImage - existe lineChartInfo");
			chart = new Chart();
			// Sample capacity is the diagonal of a (w+1) x (h+1) grid. For example, 300x400 gives
			// sqrt(301² + 401²) ≈ 501.
			int linearray_size = (int)Math.sqrt((master_width + 1) * (master_width + 1) + (master_height + 1) * (master_height + 1));
			float xyzval[] = new float[linearray_size];
			int linerc = 0;
			boolean infmin = false;
			boolean infmax = false;
			// minval and maxval start as NaN and stay NaN if no sample is valid. The first valid
			// sample swaps them to +/-infinity so that any value replaces them.
			double minval = (0.0 / 0.0);
			double maxval = (0.0 / 0.0);
			boolean validmin_exists = false;
			boolean validmax_exists = false;
			double valid_minx = (0.0 / 0.0);
			double valid_miny = (0.0 / 0.0);
			double valid_maxx = (0.0 / 0.0);
			double valid_maxy = (0.0 / 0.0);
			// Vertical line: the endpoints are ordered so the loop runs upward. NaN pixels keep
			// their slot in xyzval but are left out of min and max.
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
						xyzval[last] = imgdata[col][row];
					} else 
					{
						last++;
						xyzval[last] = imgdata[col][row];
						double xyzval1 = imgdata[col][row];
						if(minval != minval)
						{
							minval = (1.0 / 0.0);
						}
						if(maxval != maxval) 
						{
							maxval = (-1.0 / 0.0);
						}
						if(xyzval1 < minval) 
						{
							minval = xyzval1;
							valid_minx = col;
							valid_miny = row;
						}
						if(xyzval1 > maxval)
						{
							maxval = xyzval1;
							valid_maxx = col;
							valid_maxy = row;
						}
					}
				}

				linerc = last + 1;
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
						xyzval[last] = imgdata[col][row];
					} else 
					{
						last++;
						xyzval[last] = imgdata[col][row];
						double xyzval2 = imgdata[col][row];
						if(minval != minval) 
						{
							minval = (1.0 / 0.0);
						}
						if(maxval != maxval)
						{
							maxval = (-1.0 / 0.0);
						}
						if(xyzval2 < minval) 
						{
							minval = xyzval2;
							valid_minx = col;
							valid_miny = row;
						}
						if(xyzval2 > maxval)
						{
							maxval = xyzval2;
							valid_maxx = col;
							valid_maxy = row;
						}
					}
				}

				linerc = last + 1;
			} else 
			{
				// Other lines are sampled per unit of length. openpt is the x step per unit and
				// carries the sign of dx, and slope gives y from x. For dx = 3, dy = 4: openpt is
				// 0.6, each step moves 0.6 in x and 0.8 in y, and about five samples follow the
				// start point.
				int dx = lineChartX2 - lineChartX1;
				int dy = lineChartY2 - lineChartY1;
				double slope = (double)dy / (double)dx;
				double openpt = (double)dx / Math.sqrt((double)dx * dx + (double)dy * dy);
				if(dx > 0)
					openpt = Math.abs(openpt);
				if(dx < 0)
					openpt = -1D * Math.abs(openpt);
				double datar_old = lineChartX1;
				double datas_old = lineChartY1;
				int last = 0;
				double datar = datar_old;
				double datas = datas_old;
				xyzval[0] = (float)imgdata[lineChartX1][lineChartY1];
				double xyzval3 = (double)xyzval[0];
				if(xyzval3 == xyzval3) 
				{
					if(minval != minval)
					{
						minval = (1.0 / 0.0);
					}
					if(maxval != maxval)
					{
						maxval = (-1.0 / 0.0);
					}
					if(xyzval3 < minval)
					{
						minval = xyzval3;
						valid_minx = datar;
						valid_miny = datas;
					}
					if(xyzval3 > maxval) 
					{
						maxval = xyzval3;
						valid_maxx = datar;
						valid_maxy = datas;
					}
				}
				double absdMax = Math.abs((double)dx);
				datar = datar_old + openpt;
				double distabspt = Math.abs(openpt);
				double datar_old4 = 0.0D;
				double datas_old4 = 0.0D;
				double datas4 = (0.0 / 0.0);
				double valxy = (1.0 / 0.0);
				// Runs while the x distance travelled stays within |dx|.
				for(; distabspt <= absdMax; distabspt += Math.abs(openpt)) 
				{
					// datar is the column and datar_old4 the row of the current sample.
					datar_old4 = slope * (datar - datar_old) + datas_old;
					datas_old4 = datar;
					datas4 = datar_old4;
					double datar_fl = Math.floor(datar);
					double datar_cl = Math.ceil(datar);
					double datas_fl = Math.floor(datar_old4);
					double datas_cl = Math.ceil(datar_old4);
					int k_fl = (int)datar_fl;
					int k_cl = (int)datar_cl;
					int l_fl = (int)datas_fl;
					int l_cl = (int)datas_cl;
					float retFl = imgdata[k_fl][l_fl];
					float retFc = imgdata[k_cl][l_fl];
					float retCc = imgdata[k_cl][l_cl];
					float retCl = imgdata[k_fl][l_cl];
					double xfrac = datar - datar_fl;
					double yfrac = datar_old4 - datas_fl;
					valxy = 0.0D;
					// bilinear interpolation over the non-NaN neighbours
					double interp = (0.0 / 0.0);
					if(retFl == retFl) 
					{
						if(interp != interp)
							interp = 0.0D;
						interp += (1.0D - xfrac) * (1.0D - yfrac) * (double)retFl;
						valxy += (1.0D - xfrac) * (1.0D - yfrac);
					}
					if(retFc == retFc)
					{
						if(interp != interp)
							interp = 0.0D;
						interp += xfrac * (1.0D - yfrac) * (double)retFc;
						valxy += xfrac * (1.0D - yfrac);
					}
					if(retCc == retCc) 
					{
						if(interp != interp)
							interp = 0.0D;
						interp += xfrac * yfrac * (double)retCc;
						valxy += xfrac * yfrac;
					}
					if(retCl == retCl)
					{
						if(interp != interp)
							interp = 0.0D;
						interp += (1.0D - xfrac) * yfrac * (double)retCl;
						valxy += (1.0D - xfrac) * yfrac;
					}
					if(interp != interp) 
					{
						last++;
						xyzval[last] = (float)interp;
					} else 
					{
						// Dividing by the sum of the valid weights renormalises when some
						// neighbours are NaN. If all four are NaN, interp stays NaN and is stored
						// as NaN.
						interp /= valxy;
						last++;
						xyzval[last] = (float)interp;
						if(minval != minval)
						{
							minval = (1.0 / 0.0);
						}
						if(maxval != maxval)
						{
							maxval = (-1.0 / 0.0);
						}
						if(interp < minval)
						{
							minval = interp;
							valid_minx = datar;
							valid_miny = datas4;
						}
						if(interp > maxval) 
						{
							maxval = interp;
							valid_maxx = datar;
							valid_maxy = datas4;
						}
					}
					datar += openpt;
				}

				linerc = last + 1;
			}
			float xyzrange1 = (float)minval;
			float xyzrange2 = (float)maxval;
			JPanel dps_scatterplot_chart = chart.createLine(xyzval, linerc, lineChartX1 + 1, lineChartX2 + 1, master_height - lineChartY1, master_height - lineChartY2);
			add(dps_scatterplot_chart);
			// The chart panel replaces the dialog's whole content.
			setContentPane(dps_scatterplot_chart);
			setSize(300, 300);
		}
	}
}

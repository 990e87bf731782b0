/*
 * Mirrors the image left to right in place. Each row y is first copied into a buffer the width of
 * the image, then written back reversed, so column x receives the old column width-1-x. The matrix
 * is indexed [x][y], and the image is returned after the updated matrix is stored.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

public class EspelharHoriz extends PluginDialog {

    public EspelharHoriz(Frame f, String s) {
        super(f, s);
    }

    public Imagem applyTransformation(Imagem m) {

        img = m;

        int displayImageWidth = img.getWidth();
        int displayImageHeight = img.getHeight();
        float[][] currentImageDataArray = img.getMatrix();

        // A buffer is needed because writing in place would overwrite pixels before they are read.
        final float[] invertedLine = new float[displayImageWidth];

        for (int y = 0; y < displayImageHeight; y++) {
            for (int x = 0; x < displayImageWidth; x++) {
                invertedLine[x] = currentImageDataArray[x][y];
            }
            
            for (int x = 0; x < displayImageWidth; x++) {
                currentImageDataArray[x][y] = invertedLine[displayImageWidth-1-x];
            }
        }
        
        img.setMatrix(currentImageDataArray);
        return img;
    }

}

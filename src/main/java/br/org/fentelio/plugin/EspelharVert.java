/*
 * Mirrors the image top to bottom in place. Each column x is first copied into a buffer the height
 * of the image, then written back reversed, so row y receives the old row height-1-y. The matrix
 * is indexed [x][y], and the image is returned after the updated matrix is stored.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

public class EspelharVert extends PluginDialog {

    public EspelharVert(Frame f, String s) {
        super(f, s);
    }

    public Imagem applyTransformation(Imagem m) {

        img = m;

        int displayImageWidth = img.getWidth();
        int displayImageHeight = img.getHeight();
        float[][] currentImageDataArray = img.getMatrix();

        // A buffer is needed because writing in place would overwrite pixels before they are read.
        final float[] invertedColumn = new float[displayImageHeight];

        for (int x = 0; x < displayImageWidth; x++) {
            for (int y = 0; y < displayImageHeight; y++) {
                invertedColumn[y] = currentImageDataArray[x][y];
            }
            
            for (int y = 0; y < displayImageHeight; y++) {
                currentImageDataArray[x][y] = invertedColumn[displayImageHeight-1-y];
            }
        }
        
        img.setMatrix(currentImageDataArray);
        return img;
    }    

}

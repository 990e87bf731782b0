/*
 * Rotates the image by a quarter turn with no dialog. applyTransformation builds a new array with
 * width and height swapped, then writes it and the new sizes into the same Imagem it was given and
 * returns that object.
 */
package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

public class Rotacionar extends PluginDialog {
    public Rotacionar(Frame owner, String title){
        super(owner,title);
    }
    public Imagem applyTransformation( Imagem image ){

        float[][] currentImageDataArray;
        int displayImageWidth;
        int displayImageHeight;
        img = image;

        displayImageWidth = img.getWidth();
        displayImageHeight = img.getHeight();

        currentImageDataArray = img.getMatrix();

        int newWidth, newHeight;

        newWidth  = displayImageHeight;
        newHeight = displayImageWidth;

        float[][] newPic = new float [newWidth][newHeight];

        for(int i=0; i < newWidth; i++){
            for(int j=0; j < newHeight; j++){
                    // New (i,j) takes old (j, H-1-i): with W=3 and H=2, new (0,0) is old (0,1) and
                    // new (1,2) is old (2,0).
                    newPic[i][j] = currentImageDataArray[j][displayImageHeight-1-i];
            }
        }

        currentImageDataArray = newPic;

        displayImageWidth   = newWidth;
        displayImageHeight  = newHeight;

        img.setMatrix(currentImageDataArray);
        img.setHeight(displayImageHeight);
        img.setWidth(displayImageWidth);

        return img;
    }
}

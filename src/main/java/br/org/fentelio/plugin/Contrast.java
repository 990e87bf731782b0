package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;

public class Contrast extends PluginDialog {
    public Contrast(Frame f, String s) {
        super(f, s);
    }

    /**
     * Collects the non-NaN pixels and sets the image min and max from their sorted order. The
     * pixel matrix itself is not changed.
     */
    public Imagem applyTransformation(Imagem i) {
        img = i;
        float[][] currentImageDataArray = i.getMatrix();
        System.out.println("Contrast::applyTransformation");

        int numOfValids = i.getWidth() * i.getHeight();
        int arrayLength = i.getWidth() * i.getHeight();
        float[] validValues = new float[arrayLength];
        // Starts at -1 because it is pre-incremented, so the first valid value lands at index 0.
        int k = -1;
        for(int y = 0 ; y < i.getHeight(); y++ ) {
            for(int x = 0 ; x < i.getWidth(); x++ ) {
                // NaN values are skipped
                if(currentImageDataArray[x][y] != currentImageDataArray[x][y])
                {
                    numOfValids--;
                }
                else
                {
                    k++;
                    validValues[k] = currentImageDataArray[x][y];
                }
            }
        }
        // When NaNs were skipped, only the first numOfValids slots hold data, so a trimmed copy is
        // sorted instead.
        if (numOfValids != arrayLength) {
            float[] temp = new float[numOfValids];
            for(int kk = 0 ; kk < numOfValids; kk++ ) {
                temp[kk] = validValues[kk];
            }

            _findAutoContrastMinMax(temp, numOfValids);

        }
        else {
            _findAutoContrastMinMax(validValues, arrayLength);
        }

        return img;
    }

    // Heapsort over the valid values (1-based array); min and max are taken
    // from the sorted values at the 10% and 98% positions for the auto contrast.
    private void _findAutoContrastMinMax(float[] data, int n) {
        // Fewer than two valid values leave the display range as it was.
        if (n < 2) return;
        float min = 0.0f;
        float max = 0.0f;

        // Copied into a 1-based array for the heapsort. Slot 0 is never part of the sort.
        float[] array = new float[n+1];
        array[0] = 0;
        for(int i=0; i<n; i++) {
            array[i+1] = data[i];
        }

        int l,j,ir,i;
        float t;

        // Example with n = 1000: lwr = 100 and idxmax = 980, the 100th and 980th smallest values.
        // lwr is at least 1, since slot 0 holds no value, and idxmax is worked out in long so that
        // a large n does not overflow.
        int upr=n/2;
        int lwr=Math.max(1, n/10);
        int idxmax=(int)(98L*n/100);
        l=upr+1;
        ir=n;
        // While l > 1 this builds the heap. After that, each pass moves the largest remaining
        // value to position ir, leaving the array ascending.
        for (;;) {
            if (l>1)
                t=array[--l];
            else {
                t=array[ir];
                array[ir]=array[1];
                if (--ir == 1) {
                    array[1]=t;
                    break;
                }
            }
            i=l;
            j=l+l;
            while (j <= ir) {
                if (j < ir && array[j] < array[j+1])
                    j++;
                if (t < array[j]) {
                    array[i]=array[j];
                    j += (i=j);
                }
                else j=ir+1;
            }
            array[i]=t;
        }
        min = array[lwr];
        max = array[idxmax];
        img.setMin(min);
        img.setMax(max);
    }

}

/*
 * Tests FITS reading by writing small files into a temporary folder with the fits and card helpers
 * and reading them back with readFits. One test expects FITSException for each broken header case
 * and for an oversized image, and the other checks scaling and row order for each BITPIX kind.
 */
package br.org.fentelio.viewer;

import static br.org.fentelio.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FITSTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Each broken rule of the five mandatory cards, and a size past an int, throws FITSException. */
    @Test
    public void brokenHeaderRulesThrow() throws Exception
    {
        // Each row breaks one rule. The last is 30000 x 10000 pixels at 8 bytes each, which makes
        // 2.4e9 bytes and is past Integer.MAX_VALUE.
        String[][] headers = {
            {card("SIMPLX", "T"), card("BITPIX", 8), card("NAXIS", 2), card("NAXIS1", 2), card("NAXIS2", 2)},
            {card("SIMPLE", "F"), card("BITPIX", 8), card("NAXIS", 2), card("NAXIS1", 2), card("NAXIS2", 2)},
            {card("SIMPLE", "T"), card("BITPIX", 12), card("NAXIS", 2), card("NAXIS1", 2), card("NAXIS2", 2)},
            {card("SIMPLE", "T"), card("NAXIS", 2), card("BITPIX", 8), card("NAXIS1", 2), card("NAXIS2", 2)},
            {card("SIMPLE", "T"), card("BITPIX", 8), card("NAXIS", 1), card("NAXIS1", 2), card("NAXIS2", 2)},
            {card("SIMPLE", "T"), card("BITPIX", 8), card("NAXIS", 2), card("NAXIS1", 1), card("NAXIS2", 2)},
            {card("SIMPLE", "T"), card("BITPIX", 8), card("NAXIS", 2), card("NAXIS1", 2), card("NAXIS2", 1)},
            {card("SIMPLE", "T"), card("BITPIX", -64), card("NAXIS", 2), card("NAXIS1", 30000), card("NAXIS2", 10000)},
        };
        for (String[] h : headers)
        {
            File f = fits(dir.newFile(), String.join("", h), 8, 0, 0, null);
            // The joined cards form the assertion message, so a failure names its header.
            assertThrows(String.join("|", h), FITS.FITSException.class, () -> readFits(f));
        }
    }

    /** Every BITPIX kind reads as BZERO + BSCALE x raw, the file's first row at the bottom. */
    @Test
    public void everyBitpixIsScaledAndFlipped() throws Exception
    {
        for (int bitpix : new int[] {8, 16, 32, -32, -64})
        {
            // The largest value is 201, which fits an unsigned byte for BITPIX 8. The other kinds
            // subtract 150, so negative raw values from -150 to 51 are also read.
            Pixel raw = (x, y) -> bitpix == 8 ? 100 * x + y : 100 * x + y - 150;
            // The -64 header runs past one record, so END is found in the second.
            String[] extra = new String[bitpix == -64 ? 40 : 0];
            // The forty 80-character cards alone take 3200 bytes, more than one 2880-byte record.
            Arrays.fill(extra, String.format("%-80s", "COMMENT"));
            File f = fits(dir.newFile(), bitpix, 3, 2, raw, card("BSCALE", 2), card("BZERO", 10), String.join("", extra));
            FITS fits = readFits(f);
            assertEquals(3, fits.getNAxis1());
            for (int x = 0; x < 3; x++)
                for (int y = 0; y < 2; y++)
                    assertEquals("BITPIX " + bitpix, 10 + 2 * raw.at(x, y), fits.getImageDataArray()[x][1 - y], 0);
        }
    }
}

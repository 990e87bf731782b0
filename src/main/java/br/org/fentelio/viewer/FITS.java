package br.org.fentelio.viewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Read and write FITS images
 */
public class FITS
{
	/* FITS record length */
	static final int RECORDLENGTH = 2880;

	/* keyword 'SIMPLE': is this file simple FITS or not? */
	static final String SIMPLE = "SIMPLE  ";
	/* keyword 'BITPIX': bits per pixel */
	static final String BITPIX = "BITPIX  ";


	/* keyword 'NAXIS': number of axes */
	static final String NAXIS = "NAXIS   ";
	/* keyword 'NAXIS1': number of elements (pixels) along axis 1 */
	static final String NAXIS1 = "NAXIS1  ";
	/* keyword 'NAXIS2': number of elements (pixels) along axis 2 */
	static final String NAXIS2 = "NAXIS2  ";


	/* keyword 'BSCALE': scaling factor */
	static final String BSCALE = "BSCALE  ";
	/* keyword 'BZERO': reference zero point */
	static final String BZERO = "BZERO   ";
	/* keyword 'END': marks the end of the fits header */
	static final String END = "END     ";

	int bitPix;
	float[][] imageDataArray;
	int nAxis;
	int nAxis1;
	int nAxis2;
	int fitsRecordNumber;
	/**
	 * One 2880-byte buffer is shared by every read and write. The read path keeps a stream over
	 * this exact array, so it is filled in place there.
	 */
	byte fitsRecord[] = new byte[RECORDLENGTH];

	float bScale = 1.0f;
	float bZero;

	DataInputStream dis;
	DataOutputStream dos;

	int totalBytes;
	int tenPercentOfTotal;
	int byteCounter10;

	/**
	 * The steps run in stream order: the header records must be consumed before the pixel records.
	 * The flip runs last so it sees the fully read array.
	 */
	public FITS(DataInputStream dis) throws IOException, FITSException {
		this.dis = dis;

		readFitsHeaderData();
		writeStartReadingMessage();
		readFitsImageData();
		flipVertically();
	}

	/**
	 * Writes a BITPIX -32 image straight away. The flip runs after writing, so the file keeps the
	 * row order of matrix and only the in-memory array ends up reversed.
	 */
	public FITS(DataOutputStream dos, int nAxis1, int nAxis2, float matrix[][]) throws IOException {
		this.dos = dos;
		bitPix = -32;
		nAxis = 2;
		this.nAxis1 = nAxis1;
		this.nAxis2 = nAxis2;

		imageDataArray = matrix;

		// Four bytes per 32-bit float pixel. For example, 100 x 50 gives 20000 bytes, and a tenth
		// of that is 2000.
		totalBytes = 4 * this.nAxis1 * nAxis2;
		tenPercentOfTotal = totalBytes / 10;

		writeStartWritingMessage();
		writeFitsHeader();
		writeFitsImageData();
		flipVertically();
	}


	/************************************************************************
         *                                                                      *
         * FitsRecord is an array of 2880 bytes. All data need bytes.           *
         *      So this method clears everything to blank , which is           *
         *      part of FITS definition.                                       *
         *                                                                      *
         ************************************************************************/

	void clearFitsRecord() {

		int j;

                /*
                 *  set imageRecord to blank chars
                 */ 
		for(j=0; j < RECORDLENGTH; j++) {
			// ASCII blank, byte 32.
			fitsRecord[j]   = (byte)  ' ';
		}
	}


	public int getBitPix() {
		return bitPix;
	}

	public float[][] getImageDataArray() {
		return imageDataArray;
	}
	public void setImageDataArray(float[][] m) {
		imageDataArray = m;
	}

	public int getNAxis() {
		return nAxis;
	}

	public int getNAxis1() {
		return nAxis1;
	}

	public int getNAxis2() {
		return nAxis2;
	}



	/**************************************************************************
         *                                                                        *
         * Read FITS header data to understand parameters of image.               *
         *                                                                        *
         **************************************************************************/
	void readFitsHeaderData() throws IOException, FITSException
	{
		String keyword, keywordData;	// Keyword and data contained on header.
		int cardNumber, recordNumber;

		/* Initialize record counter */
		recordNumber = 1;

		// A record holds 36 cards of 80 bytes (36 x 80 = 2880). The mandatory keywords must be
		// cards 1 to 5 in this exact order, or FITSException is thrown.
		readFitsRecord(recordNumber);

                /* 
                 * Check if this FITS file is simple ............................................
                 */
		cardNumber = 1;
		keyword = readKeyword(cardNumber);
		// Keywords are compared untrimmed, so the constants carry trailing blanks to fill all 8
		// bytes.
		if(!keyword.equals(SIMPLE)) {
			throw new FITSException();
		}
		else {
			keywordData = readStringHeaderValue(cardNumber);
			if(!keywordData.equals("T")) {
				throw new FITSException();
			}
		}

                /* 
                 * Read value of BITPIX (number of bits per pixel) .....................................
                 */
		cardNumber = 2;
		keyword = readKeyword(cardNumber);
		if(!keyword.equals(BITPIX)) {
			throw new FITSException();
		}
		else {
			bitPix = readIntegerHeaderValue(cardNumber);
			if(bitPix != 8 && bitPix != 16 && bitPix != 32 &&
					bitPix != -32 && bitPix != -64) {
				throw new FITSException();
			}
		}

                /* 
                 * Read number of Axes ............................................
                 */
		cardNumber = 3;
		keyword = readKeyword(cardNumber);
		if(!keyword.equals(NAXIS)) {
			throw new FITSException();
		}
		else {
			nAxis = readIntegerHeaderValue(cardNumber);
			// Only 0 and 1 are rejected here, and no axis beyond the second is read.
			if(nAxis == 0 || nAxis == 1) {
				throw new FITSException();
			}
		}

                /* 
                 * Read number of pixel on axis 1 .....................................
                 */
		cardNumber = 4;
		keyword = readKeyword(cardNumber);
		if(!keyword.equals(NAXIS1)) {
			throw new FITSException();
		}
		else {
			nAxis1 = readIntegerHeaderValue(cardNumber);
			if(nAxis1 < 2) {
				throw new FITSException();
			}
		}

                /* 
                 * Read number of pixel on axis 2 .....................................
                 */
		cardNumber = 5;
		keyword = readKeyword(cardNumber);
		if(!keyword.equals(NAXIS2)) {
			throw new FITSException();
		}
		else {
			nAxis2 = readIntegerHeaderValue(cardNumber);
			if(nAxis2 < 2) {
				throw new FITSException();
			}
			// The cast to long makes the product immune to int overflow. For example, BITPIX -64
			// at 30000 x 10000 is 8 x 3e8 = 2.4e9 bytes, which exceeds Integer.MAX_VALUE.
			if((long) (Math.abs(bitPix) / 8) * nAxis1 * nAxis2 > Integer.MAX_VALUE) {
				throw new FITSException();
			}
		}

                /* 
                 * Read optional parameters of keywords and check if file ends.
                 *
                 * All lines of the sample fits file have only 80 characters, so the loop does
                 * not need to change record number . However, all lines don't need to end in the
                 * same record, so I wrote two separated blocks.
                 *
                 */
		for (cardNumber=6; cardNumber < 37; cardNumber++) {
			keyword = readKeyword(cardNumber);
			if(keyword.equals(BSCALE)) {
				bScale = readFloatHeaderValue(cardNumber);
			}
			else if(keyword.equals(BZERO)) {
				bZero = readFloatHeaderValue(cardNumber);
			}
			else if(keyword.equals(END)) {
				// Remembers the last header record so that image reading starts with the next one.
				fitsRecordNumber = recordNumber;
				int bitPix2 = bitPix;
				if(bitPix2 < 0) {
					bitPix2 = -1 * bitPix2;
				}
				// BITPIX counts bits, so dividing by 8 gives bytes. For example, 16 x 512 x 512 /
				// 8 = 524288 bytes.
				totalBytes = (bitPix2 * nAxis1 * nAxis2) / 8;
				tenPercentOfTotal = totalBytes / 10;
				return;
			}
		}

		// End of the firsft block ..............
		while (true) {

			recordNumber++;
			readFitsRecord(recordNumber);	
			for (cardNumber=1; cardNumber < 37; cardNumber++) {
				keyword = readKeyword(cardNumber);
				if(keyword.equals(BSCALE)) {
					bScale = readFloatHeaderValue(cardNumber);
				}
				else if(keyword.equals(BZERO)) {
					bZero = readFloatHeaderValue(cardNumber);
				}
				else if(keyword.equals(END)) {
					fitsRecordNumber = recordNumber;
					int bitPix2 = bitPix;
					if(bitPix2 < 0) {
						bitPix2 = -1 * bitPix2;
					}
					totalBytes = (bitPix2 * nAxis1 * nAxis2) / 8;
					tenPercentOfTotal = totalBytes / 10;
					return;
				}
			}

		} // WHILE loop ends here... 


	}

	/**************************************************************************
         *                                                                        *
         * Get image data array from the input fits file.                         *
         *                                                                        *
         **************************************************************************/
	void readFitsImageData() throws IOException 
	{
		int i, j;
		int imageRecordCounter;

		imageDataArray = new float[nAxis1][nAxis2];

		// The stream wraps fitsRecord itself, so each readFitsRecord refills what it reads. The
		// reset at each record boundary rewinds it to offset 0.
		ByteArrayInputStream bais = new ByteArrayInputStream(fitsRecord);
		DataInputStream inputStream = new DataInputStream(bais);
		fitsRecordNumber++;
		readFitsRecord(fitsRecordNumber);
		byteCounter10 = RECORDLENGTH;
		if(tenPercentOfTotal > 0 && byteCounter10 >= tenPercentOfTotal) {
			int num = byteCounter10 / tenPercentOfTotal;
			for(int k=0; k < num; k++) {
				byteCounter10 -= (num * tenPercentOfTotal);
			}
		}

		imageRecordCounter = 0;
		boolean endOfImage = false;

		// Axis 1 varies fastest in the file, so j is the inner loop. Pixels are stored as
		// [axis1][axis2], that is [x][y].
		for(i=0; i < nAxis2; i++) {
			for(j=0; j < nAxis1; j++) {
				if(bitPix == 8) {
					// Physical value = BZERO + BSCALE x raw. 8-bit values are unsigned; the wider
					// types are big-endian signed, as DataInputStream reads them. For example, raw
					// 16-bit -32768 with BZERO 32768 and BSCALE 1 gives 0.
					imageDataArray[j][i] = bZero + (bScale * (float) inputStream.readUnsignedByte());
					imageRecordCounter++;
				}
				else if(bitPix == 16) {
					imageDataArray[j][i] = bZero + (bScale * (float)inputStream.readShort());
					imageRecordCounter += 2;
				}
				else if(bitPix == 32) {
					imageDataArray[j][i] = bZero + (bScale * (float) inputStream.readInt());
					imageRecordCounter += 4;
				}
				else if(bitPix == -32) {
					imageDataArray[j][i] = bZero + (bScale * inputStream.readFloat());
					imageRecordCounter += 4;
				}
				else if(bitPix == -64) {
					// Scaled in double precision, then narrowed to float.
					imageDataArray[j][i] = (float) (bZero + (bScale * inputStream.readDouble()));
					imageRecordCounter += 8;
				}
				if(j == nAxis1-1 && i == nAxis2 -1) {
					endOfImage = true;
				}
				// 2880 is divisible by 1, 2, 4 and 8, so a pixel never straddles two records. No
				// record is fetched after the last pixel, so the padding of the final record stays
				// unread.
				if(imageRecordCounter == RECORDLENGTH && !endOfImage) {
					fitsRecordNumber++;
					bais.reset();
					readFitsRecord(fitsRecordNumber);
					imageRecordCounter = 0;
					byteCounter10 += RECORDLENGTH;
					if(byteCounter10 >= tenPercentOfTotal) {
						int num = byteCounter10 / tenPercentOfTotal;
						for(int k=0; k < num; k++) {
							byteCounter10 -= (num * tenPercentOfTotal);
						}
					}
				}
			}
		}

		// End of image data array has been defined .. Go ahead !
		return;
	}
        
        
        /*
         *   flipVertically : flips the data array vertically, so that the
         *                    last row becomes the first one
         */
        public void flipVertically() {
            float[][] imageDataArrayNew = new float[nAxis1][nAxis2];
            int i, j;
            for (i=0; i<nAxis1; i++) {
                for (j=0; j<nAxis2; j++) {
                    imageDataArrayNew[i][j] = imageDataArray[i][nAxis2-1-j]; 
                }
            }
            imageDataArray = imageDataArrayNew;
        }

	/**************************************************************************
         *                                                                        *
         * Get values of pixels from a record                                    *
         *                                                                        *
         **************************************************************************/
	void readFitsRecord(int recordNumber) throws IOException
	{
		// Reads the next 2880 bytes in stream order, so records arrive in call order. readFully
		// throws EOFException if fewer remain.
		dis.readFully(fitsRecord);
		return;
	}

	/**************************************************************************
         *                                                                        *
         * Get value mad out of float numbers, defined as header data.            *
         *  We specified parameters that exclude reading strings for now.         *
         *                                                                        *
         **************************************************************************/
	float readFloatHeaderValue(int cardNumber)
	{
		int j, k;
		float returnValue;
		String returnString;
		char []buffer = new  char[20];

		returnString = "";

		// The value field is bytes 10 to 29 of the card (columns 11 to 30). For card 6 that is
		// offset 5 x 80 + 10 = 410.
		j = (cardNumber - 1) * 80 + 10;
		for(k=0; k < 20; k++) {
			buffer[k] = (char) fitsRecord[j + k];
		}
		returnString = String.valueOf(buffer);

        /*
         *  Get rid of the blanks. 
         */ 
		returnString = returnString.trim();

		// A blank or non-numeric field throws NumberFormatException, which is not a FITSException.
		returnValue = Float.parseFloat(returnString);
		return (returnValue);
	}

	/**************************************************************************
         *                                                                        *
         * Get value mad out of integer numbers, defined as header data.          *
         *  We specified parameters that exclude reading strings for now.         *
         *                                                                        *
         **************************************************************************/
	int readIntegerHeaderValue(int cardNumber)
	{
		int j, k;
		int returnValue;
		String returnString;
		char []buffer = new  char[20];

		returnString = "";

		j = (cardNumber - 1) * 80 + 10;
		for(k=0; k < 20; k++) {
			buffer[k] = (char) fitsRecord[j + k];
		}
		returnString = String.valueOf(buffer);
		returnString = returnString.trim();

		// As with floats, a field that does not parse as an int throws NumberFormatException.
		returnValue = Integer.parseInt(returnString);
		return (returnValue);

	}

	/**************************************************************************
         *                                                                        *
         * Get keyword from a record                                              *
         *                                                                        *
         **************************************************************************/
	String readKeyword(int cardNumber)
	{
		int j, k;
		String returnString;
		char []buffer = new char[8];

		returnString = "";
		// The keyword is the first 8 bytes of the card, returned untrimmed with its blanks.
		j = (cardNumber -1) * 80;
		// Each byte is widened to char, so only ASCII text compares as expected.
		for(k=0; k < 8; k++) {
			buffer[k] = (char) fitsRecord[j + k];
		}

		returnString = String.valueOf(buffer);

		return(returnString);
	}

	/**************************************************************************
         *                                                                        *
         * Get string from header data in a record                                *
         *                                                                        *
         **************************************************************************/
	String readStringHeaderValue(int cardNumber) 
	{
		int j, k;
		String returnString;
		char []buffer = new  char[20];

		returnString = "";

		// Only the 20-byte value field is read and then trimmed, so a quoted string keeps its
		// quotes.
		j = (cardNumber - 1) * 80 + 10;
		for(k=0; k < 20; k++) {
			buffer[k] = (char) fitsRecord[j + k];
		}
		returnString = String.valueOf(buffer);
		returnString = returnString.trim();

		return (returnString);
	}


	/************************************************************************
         *                                                                      *
         * Write cards to the fits record                                       *
         *                                                                      *
         ************************************************************************/
	void writeCard(int cardNumber, String string, int length)
	{
		int j, k;

		// Copies length chars to the start of the card. The string must have at least length
		// chars, and chars above 255 are truncated to their low byte.
		j = (cardNumber -1) * 80;
		for(k=0; k < length; k++) {
			fitsRecord[j + k] = (byte)(string.charAt(k));
		}
	}

	/************************************************************************
         *                                                                      *
         * Write FITS header for the output file                                *
         *                                                                      *
         ************************************************************************/
	void writeFitsHeader() throws IOException
	{
		int cardNumber;
		String string;

		// The whole header fits one record: 8 cards, blank-filled, with values right-aligned to
		// column 30.
		clearFitsRecord();
		cardNumber = 1;
		string = "SIMPLE  =                    T";
		writeCard(cardNumber, string, 30);

		cardNumber = 2;
		string = "BITPIX  =                  -32";
		writeCard(cardNumber, string, 30);

		cardNumber = 3;
		string = "NAXIS   =                    2";
		writeCard(cardNumber, string, 30);

		cardNumber = 4;
		writeKeyword(cardNumber, NAXIS1);
		writeIntegerHeaderValue(cardNumber,  nAxis1);

		cardNumber = 5;
		writeKeyword(cardNumber, NAXIS2);
		writeIntegerHeaderValue(cardNumber,  nAxis2);

		cardNumber = 6;
		string = "COMMENT                                        ";
		writeCard(cardNumber, string, 47);

		cardNumber = 7;
		Date date = new Date();
		String dateString = date.toString(); 
		int length = dateString.length();
		// Date.toString gives 28 chars in the default locale format, so this card uses 11 + 28 =
		// 39 bytes.
		string = "COMMENT    " + dateString;
		writeCard(cardNumber, string, 11 + length);

		cardNumber = 8;
		string = "END";
		writeCard(cardNumber, string, 3);

		// The header is record 1, and image records are numbered from 2.
		fitsRecordNumber = 1;
		writeFitsRecord(fitsRecordNumber);
		return;
	}

	/**************************************************************************
         *                                                                        *
         * Write output image data into an output fits file.                      *
         *                                                                      *
         **************************************************************************/
	void writeFitsImageData() throws IOException
	{
		int i, j;
		int imageRecordCounter;

                /*
                 *  Point the output to the stream
                 */
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outputStream = new DataOutputStream(baos);        
		byteCounter10 = 0;

		imageRecordCounter = 0; // ImageRecordCounter is used in obtaining pixel bytes 
                // for each record , and it goes upto RECORDLENGTH(2880)
                // and will reinitialize for other records.
		for(i=0; i < nAxis2; i++) {
			for(j=0; j < nAxis1; j++) {
				outputStream.writeFloat(imageDataArray[j][i]);
				// 720 floats fill one 2880-byte record. fitsRecord is then replaced by the exact
				// 2880 bytes collected so far.
				imageRecordCounter += 4;
				if (imageRecordCounter == RECORDLENGTH) {
					imageRecordCounter = 0;               // Reinitialized 
					clearFitsRecord();
					fitsRecord = baos.toByteArray();  // Set the fitsRecord with the current output bytes
					baos.reset();
					fitsRecordNumber++;
					writeFitsRecord(fitsRecordNumber);
					byteCounter10 += RECORDLENGTH;
					if(byteCounter10 >= tenPercentOfTotal) {
						int num = byteCounter10 / tenPercentOfTotal;
						for(int k=0; k < num; k++) {
							byteCounter10 -= (num * tenPercentOfTotal);
						}
					}
				}
			}
		}

                /*
                 * Incomplete File case ..........
                 *
                 *  If the last record is not 2880 bytes, fill blanks.
                 */
		if (imageRecordCounter != 0) {
			clearFitsRecord();                           
			for (j=imageRecordCounter; j < RECORDLENGTH; j++) {
				outputStream.writeByte 
				((byte) 32);  // Byte for blank space
			}
			fitsRecord = baos.toByteArray();  
			baos.reset();
			fitsRecordNumber++;
			writeFitsRecord(fitsRecordNumber);
			byteCounter10 += RECORDLENGTH;
			if(byteCounter10 >= tenPercentOfTotal) {
				int num = byteCounter10 / tenPercentOfTotal;
				for(int k=0; k < num; k++) {
					byteCounter10 -= (num * tenPercentOfTotal);
				}
			}

		}

		return;
	}

	/**************************************************************************
         *                                                                        *
         * Save values in a record                                                *
         *                                                                        *
         **************************************************************************/
	void writeFitsRecord(int recordNumber) throws IOException
	{
		// Flushed after every record, so each record reaches the underlying stream before the next
		// is built.
		dos.write(fitsRecord, 0, RECORDLENGTH);
		dos.flush();
	}

	/************************************************************************
         *                                                                      *
         * Write integer values to the fits record                              *
         *                                                                      *
         ************************************************************************/
	void writeIntegerHeaderValue(int cardNumber, int number)
	{
		int i, j, length;
		String string;

		string = "";
		string = String.valueOf(number);
		length = string.length();
		// Digits are right-aligned to end at offset 29 (column 30), and '=' goes at offset 8. For
		// example, 512 fills offsets 27 to 29. The other bytes rely on the record having been
		// cleared.
		j = (cardNumber -1) * 80;
		for(i=0; i < length; i++) {
			fitsRecord[j + 29 - i] = (byte) string.charAt((length - 1) - i);
		}
		fitsRecord[j + 8] = (byte) '=';
		return;
	}

	/************************************************************************
         *                                                                      *
         * Write keywords of record                                             *
         *                                                                      *
         ************************************************************************/
	void writeKeyword(int cardNumber, String string)
	{
		int i, j;

		j = (cardNumber -1) * 80;
		// The string must have at least 8 chars, so the keyword constants are padded to 8.
		for(i=0; i < 8; i++) {
			fitsRecord[j + i] = (byte) (string.charAt(i));
		}
		return;
	}

	/************************************************************************
         *                                                                      *
         * Hook called when reading starts.                                     *
         *                                                                      *
         ************************************************************************/
	public void writeStartReadingMessage() {
        
	}
    /************************************************************************
     *                                                                      *
     * Hook called when writing starts.                                     *
     *                                                                      *
     ************************************************************************/
	public void writeStartWritingMessage() {

	}

	/**
	 * Carries no message. The same exception is thrown for every header rule broken.
	 */
	class FITSException extends Exception 
	{
		private static final long serialVersionUID = 7994089519157707252L;

	}

}

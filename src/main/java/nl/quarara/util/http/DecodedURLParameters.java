/*
 * Turns a subclass's data string into a URL parameter value and back again, with a checksum to
 * detect changes. encode prefixes the data with its Adler32 checksum and the separator, scrambles
 * the result shaker times and URL-encodes it. decode and decode2 reverse those steps with
 * Scrambler or Scrambler2 respectively. They compare the checksum, pass the data to setDecodeData
 * and then call validate. Subclasses supply the three abstract methods, and encoding and decoding
 * must agree on the shared shaker count.
 */
package nl.quarara.util.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import nl.quarara.util.Scrambler;
import nl.quarara.util.Scrambler2;

/**
 * This class can be used the amongst servers and clients to exchange information.
 * The class creates encrypted string to be used as parameter within an URL,
 * and will decrypt the string if send back.
 */
public abstract class DecodedURLParameters implements Serializable {
	public static String PARM_UTF_8 = "UTF-8";
	public static String PARAMETER_ID = "dURLp";
	/**
	 * Number of scramble rounds applied in encode and undone in decode; both sides must use the
	 * same value for a round trip to work.
	 */
	private static int shaker = 1;
	public static String SEPERATOR = ";";
	
	public DecodedURLParameters() {
		super();
	}

	/**
	 * Expects only the value part, without the "dURLp=" prefix that encode adds. If the
	 * unscrambled text has no separator, indexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException rather than CorruptParameterException.
	 */
	protected void decode(String codedParameters) 
		throws ClassNotFoundException, 
		IOException, CorruptParameterException {
		String unscrambledString =
			URLDecoder.decode(codedParameters, PARM_UTF_8);
		for (int i = 0; i < shaker; i++) {
			unscrambledString = Scrambler.unscramble(unscrambledString);
		}
		// now retrieve the seperated or/and checksum-value		
		String chk = unscrambledString.substring(0,unscrambledString.indexOf(SEPERATOR));
		long checksum = -1;
		try {
			checksum = Long.parseLong(chk);
		} catch (NumberFormatException x) {
			 throw new CorruptParameterException("DecodedURLParameters::decode - Checksum failed!!");
		}
		// Only the first separator splits off the checksum, so the data may hold further
		// separators: "12345;abc;def" gives checksum 12345 and data "abc;def".
		String x = unscrambledString.substring(unscrambledString.indexOf(SEPERATOR)+1);
		
		// check whether the value is changed 
		if ( checksum != calculateChecksum(x)) {
			 throw new CorruptParameterException("DecodedURLParameters::decode - Checksum failed!!");
		}
	
		// The subclass receives the data only after the checksum matched, and validate runs last
		// so it can reject the already-set values.
		setDecodeData(x);
		validate();
		return;
	}


	/**@throws CorruptParameterException*/
	protected void decode2(String codedParameters) throws ClassNotFoundException, IOException,	CorruptParameterException {
		String unscrambledString =	URLDecoder.decode(codedParameters, PARM_UTF_8);
		for (int i = 0; i < shaker; i++) {
			unscrambledString = Scrambler2.unscramble(unscrambledString);
		}
		// now retrieve the seperated or/and checksum-value		
		String chk = unscrambledString.substring(0,unscrambledString.indexOf(SEPERATOR));
		long checksum = -1;
		try {
			checksum = Long.parseLong(chk);
		} catch (NumberFormatException x) {
			 throw new CorruptParameterException("DecodedURLParameters::decode - Checksum failed!!");
		}
		String x = unscrambledString.substring(unscrambledString.indexOf(SEPERATOR)+1);
		
		// check whether the value is changed 
		if ( checksum != calculateChecksum(x)) {
			 throw new CorruptParameterException("DecodedURLParameters::decode - Checksum failed!!");
		}
	
		setDecodeData(x);
		validate();
		return;
	}

	/**
	 * Encodes the URL paramater. The data delivered by getEncodeData() is
	 * prefixed with its checksum and the seperator, scrambled and URL encoded.
	 * @return encoded Parameter
	 */
    public String encode() throws IOException {
    	
    	String x = getEncodeData();
    	long checksum = calculateChecksum(x);
		// For data "abc" with checksum 38600999, the string to scramble becomes "38600999;abc".
		x = checksum + SEPERATOR + x;
		for (int i = 0; i < shaker; i++) {
			x = Scrambler.scramble(x);
		}

		// The result has the form "dURLp=<encoded>", and a caller must strip "dURLp=" before
		// passing the value to decode.
		return PARAMETER_ID + "=" + URLEncoder.encode(x, PARM_UTF_8);
	}

	/**
	 * @return the scrambled data with checksum, without parameter id and URL encoding
	 */
	public String encodeSimple() throws IOException {
		String x = getEncodeData();
		long checksum = calculateChecksum(x);
		x = checksum + SEPERATOR + x;
		for (int i = 0; i < shaker; i++) {
			x = Scrambler.scramble(x);
		}
		return x;
	}

	/**
	 * @return the Adler32 checksum of the bytes of the given string
	 */
	private long calculateChecksum(String x) throws IOException {
		// The byte-by-byte read loop drives the bytes through CheckedInputStream, which updates
		// the Adler32 value. The value is an unsigned 32-bit number carried in a long.
		Adler32 adler32 = new Adler32();
		CheckedInputStream cis = new CheckedInputStream(new ByteArrayInputStream( x.getBytes() ), adler32);
		while (cis.read() != -1);
		return cis.getChecksum().getValue();
	}
	
	/**
	 * This methode should return the actual data to be placed in the URL.
	 * (should not contain the checksum or its SEPERATOR, they are applied later on).
	 */
	protected abstract String getEncodeData(); 
	/**
	 * This method should set the date (passed as parameter) to the proper instance
	 * attribute. The rest of the decoding is done in this class. There is no need to
	 * handle the checksum nor its SEPERATOR. These are checked before 
	 * this method is called.
	 * @param decodeData
	 */
	protected abstract void setDecodeData(String decodeData);
	/**
	 * Called as the last step of decode and decode2; throwing CorruptParameterException rejects
	 * the decoded values.
	 */
	protected abstract void validate() throws CorruptParameterException ;
}

/*
 * Holds a request made of a user id, a password, an answer host and port, and request data, and
 * carries it between pages as an encoded URL parameter. getEncodeData and setDecodeData map these
 * fields to and from a separator-joined string that the superclass checksums and scrambles. A
 * request rebuilt from a parameter expects exactly one reply, which reply sends to the answer host
 * and port through RequestDispatcher. finalize sends an automatic reply if none was sent. Request
 * data that is still null is fetched lazily from a socket at the answer host and port.
 */
package nl.quarara.util.socket.requestdispatcher;

import java.io.DataInputStream;
import java.net.Socket;

import nl.quarara.util.http.CorruptParameterException;
import nl.quarara.util.http.DecodedURLParameters;

/**
 * Gebruiken om een externe request bij de requestDispatcher in te dienen
 * vanuit een infobus ende.
 *
 */

public class ExternalRequest extends DecodedURLParameters {
	private static final long serialVersionUID = 1L;


	private String userId = "";
	private String password = "";
    private String answerHost = "";
    private int answerPort = -1;
    private String requestData = null;
	private boolean replyExpected=false;
    
    /**
     * Tries the Scrambler-based decoding first and falls back to decode2 only on
     * CorruptParameterException. Any other exception from decode, and any failure of decode2,
     * propagates to the caller.
     */
    public ExternalRequest(String codedParameters) throws Exception {
		
		// first decode the original data
		try {
			decode(codedParameters);
		} catch (CorruptParameterException x ) {
			decode2(codedParameters);
		}	
		// Overrides whatever reply flag was decoded, so every request rebuilt from a parameter
		// expects one reply.
		replyExpected = true;	// apply automatic reply when request is finalized and no reply was send
	}

    public ExternalRequest(String answerHost,int answerPort ) {
    	this.answerHost = answerHost;
        this.answerPort = answerPort;
    	
    }

    public ExternalRequest(String userId,String password,String answerHost,int answerPort,String requestData ) {
		this.userId =userId;
    	this.password = password;
    	this.answerHost = answerHost;
        this.answerPort = answerPort;
        this.requestData = requestData;        
		
	}
	
	public String getAnswerHost() {
		return answerHost;
	}

	public int getAnswerPort() {
		return answerPort;
	}

	public String getPassword() {
		return password;
	}

	public String getUserId() {
		return userId;
	}

	public void setAnswerHost(String string) {
		answerHost = string;
	}

	public void setAnswerPort(int i) {
		answerPort = i;
	}

	public void setPassword(String string) {
		password = string;
	}

	public void setUserId(String string) {
		userId = string;
	}

    /* (non-Javadoc)
     * @see nl.quarara.util.http.DecodedURLParameters#validate()
     */
    protected void validate() throws CorruptParameterException {
        // if there can be send extra info, make validations here
	}

	/**
	 * Allows a single reply: the flag is cleared only after sending succeeds, so a failed send
	 * leaves it set, while a second call after success throws.
	 */
	public void reply(String reply) throws Exception {
		if ( ! this.replyExpected) throw new Exception("No reply excpected!");
		RequestDispatcher.sendRequestAnswer(reply,getAnswerHost(),getAnswerPort());
		replyExpected = false;
	}
	
	/**
	 * The password is never printed. Calling getRequestData here can open a socket when the
	 * request data is still null.
	 */
	public String toString() {
		return  "UserId   = " + getUserId() + "\n" +
				"Password = " + "non-of-your-business" + "\n"+
				"AnswerHost= "+ getAnswerHost() + "\n" +
				"AnswerPort= "+ getAnswerPort() + "\n" +
				"Requestdata= "+ getRequestData();
	}

	
	/** 
	 * THe idea is:
	 * in page a :
	 * ExternalRequest request = new ExternalRequest( userId,password,"192.168.1.234",9999,"Some request data");
	 * form action=b.jsp&XXX="+request.encode()">......</form>
	 * 
	 * In pageb:
	 * ExternalRequest request = new ExternalRequest( XXX );
	 * int x = 7;
	 * request.reply("Antwoord ..." + x);
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			
			ExternalRequest re = new ExternalRequest( "jdoe","geheim","myhost",1235,"my payload Data");
			System.out.println(" ================== original state ===");
			System.out.println(re.toString());
			// Strips the "dURLp=" prefix, its length plus one for '=', because the constructor
			// expects only the value.
			String x = re.encode().substring(PARAMETER_ID.length() + 1);
			// re2 expects a reply, so if it is finalized it tries to send AUTO_REPLY to
			// myhost:1235.
			ExternalRequest re2 = new ExternalRequest( x );
			System.out.println(" ================== encoded/decoded state ===");
			System.out.println(re2.toString());
			
			// Replaces the character at index 10 with 'X' so that decoding the altered string is
			// expected to throw and reach the catch below.
			x = x.substring(0,10) + 'X' + x.substring(11);	// become en illegal character into the string to corrup it
			System.out.println(" ================== string changed state (checksum must fail!) ===");
			new ExternalRequest( x );
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();		
		}	}

    /* (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    protected void finalize() throws Throwable {
        // Runs when the garbage collector finalizes the object; a pending reply is answered with
        // "AUTO_REPLY".
        if (replyExpected) reply("AUTO_REPLY");
    }

    public boolean isReplyExpected() {
        return replyExpected;
    }

    public void setReplyExpected(boolean b) {
        replyExpected = b;
    }

	/**
	 * @return Returns the requestData.
	 */
	public String getRequestData()  {
		try {
			// When the field is null, it is read from the answer host and port. On error it prints
			// the trace and returns null, and because the field stays null the next call tries
			// again.
			if (this.requestData == null) {
				this.requestData = getRequestXML(getAnswerHost(),getAnswerPort());	
			}
		} catch (Exception e ) {
			System.out.println("ERROR during reading the external xml request data");
			e.printStackTrace();
		}			
		return requestData;
	}
    
    /**
	 * @param requestData The requestData to set.
	 */
	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}	
    
	   	public static String getRequestXML(String host,int port) 
	   			throws Exception {
	   		String xml;
			// A null or blank host means localhost.
			if ( host == null || host.trim().equals("")) host = "localhost";
	   		
	   		// aanmaken van socket!
	   		try (Socket socket = new Socket(host, port)) {
	   			DataInputStream inputStream = 
	   				new DataInputStream(socket.getInputStream());
	   
	   			if ( socket == null || inputStream == null)	throw new Exception("Socket Initialisation error");
	   			xml = readInputStream(inputStream);
	   		} catch (Exception e ) {
	   			System.out.println("RequestDispatcher::getRequestXML - error during reading xml request!");
	   			e.printStackTrace();
	   			throw e;
	   		}
	   		return xml;
	   	}
    
    	
		public static String readInputStream(DataInputStream inputStream) 
				throws Exception {
			StringBuffer answer = 
				new StringBuffer();
			int bufferSize = 300;
			byte b[] = new byte[bufferSize];
			int bytesRead = inputStream.read(b);
			int lastChar = 0;
			if (bytesRead == -1) {
				Thread.sleep(100);
				bytesRead = inputStream.read(b);
			}
			while (bytesRead != -1) {
				String s = new String(b, 0, bytesRead);
				answer.append(s);
				lastChar = answer.length() -1;
				// '\u00ff' marks the end of the request data
				if (answer.charAt(lastChar) == '\u00ff') {
					answer.deleteCharAt(lastChar);
					return answer.substring(0);
				}
				else
					bytesRead = inputStream.read(b);
			}
			return answer.toString();
	}
    
	@Override
	protected String getEncodeData() {
		StringBuffer sb = new StringBuffer();
		sb.append(userId+SEPERATOR);
		sb.append(password+SEPERATOR);
		sb.append(answerHost+SEPERATOR);
		sb.append(answerPort+SEPERATOR);
		sb.append((requestData == null ? "" : requestData)+SEPERATOR);
		sb.append(replyExpected);
		return sb.toString();
	}

	@Override
	protected void setDecodeData(String decodedData) {
		// The limit -1 keeps trailing empty strings, so an empty request data field still takes
		// its place. Example: "jdoe;geheim;myhost;1235;;false" gives six fields with requestData
		// null. Fields past index 5 are ignored, missing ones leave the current values, and a
		// non-numeric port throws NumberFormatException out of decode.
		String[] fields = decodedData.split(SEPERATOR, -1);
		int i = 0;
		while ( i < fields.length) {
			switch ( i ) {
				case 0: this.setUserId(fields[i]);
						break;
				case 1: this.setPassword( fields[i]);
						break;
				case 2: this.setAnswerHost( fields[i]);
						break;
				case 3: this.setAnswerPort( Integer.parseInt(fields[i]));
						break;
				case 4: this.setRequestData( fields[i].length() == 0 ? null : fields[i]);
						break;
				case 5: this.setReplyExpected( Boolean.parseBoolean( fields[i]));
						break;			
			}
			i++;
		}
	}
}

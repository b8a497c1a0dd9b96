/*
 * Opens a URL in a browser by starting an operating-system command chosen from the os.name
 * property. getPlatform maps that property to one of three codes, and displayURL picks a command
 * for that code. On Windows the URL goes to a single rundll32 call. Every other platform first
 * asks a running netscape to show the URL, and starts a fresh netscape with the URL if that
 * request exits with a non-zero code. A failure to start any command is rethrown as one Exception
 * that holds the last command string.
 */
package nl.quarara.util.http;

public class BrowserLauncher {

  private static final String WIN_ID = "Windows";
  private static final String MAC_ID = "Mac";
  // The default system browser under windows.
  private static final String WIN_PATH = "rundll32";
  // The flag to display a url.
  private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
  // The default browser under unix.
  private static final String UNIX_PATH = "netscape";
  // The flag to display a url.
  private static final String UNIX_FLAG = "-remote openURL";
  private static final int MAC = 0;
  private static final int UNIX = 2;
  private static final int WINDOWS=3;  

/**
  * Opens the specified web page in a web browser
  * @param url A web address (URL) of a web page
  */
  public static Process displayURL(String url) throws Exception  {
    String cmd = null;
	Process process;
    try	{
      //  Apply the relevant code for the user's platform    
      switch(getPlatform()) 
      {           
        // Passing the URL as its own array element keeps it as one argument even if it holds
        // spaces. The break then continues into the remote-netscape steps below, so on a Mac a
        // second netscape command follows this one.
        case MAC : 
        	String commandLine[]  =  { UNIX_PATH, url };
            process = Runtime.getRuntime().exec(commandLine );
          break;
        case WINDOWS :
          // exec(String) splits the command on whitespace, so this runs rundll32 with the flag and
          // the URL as separate arguments. The process is returned at once without waiting for it.
          cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
          process =  Runtime.getRuntime().exec(cmd);
		  return process;          
        default  :
          break;
      }
      //  Unix, Linux and Mac: ask a running Netscape to open the url
      cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")"; 
      process = Runtime.getRuntime().exec(cmd);
      // if Netscape was not open, start it
      int exitcode = process.waitFor();
      if (exitcode != 0) {
    	  	cmd = UNIX_PATH + " " + url;
			process = Runtime.getRuntime().exec(cmd);
      }
      return process;
    }
    catch(Exception x)
    {
      // couldn't exec browser
      throw new Exception("Could not invoke browser, command=" + cmd + " Caught: " + x.getMessage());
    }
  }

/**
  * Try to determine whether this application is running under Windows
  * or some other platform by examing the "os.name" property.
  *
  * @return the platform code of the OS we seem to be running under.
  * @throws Exception if the OS could not be determined.
  */
  public static int getPlatform() throws Exception
  {
    // Platforms are matched by prefix: "Windows 10" gives WINDOWS, "Mac OS X" gives MAC, and
    // anything else, for example "Linux", gives UNIX.
    String os = System.getProperty("os.name" );
    if (os == null) throw new Exception("Unknown operating system");
    if (os.startsWith(WIN_ID))
      return WINDOWS;
    else if (os.startsWith(MAC_ID))
        return MAC;
	else  return UNIX;
  }

  public static void main( String[] args ) 
  {
  	try { 
		displayURL("www.company.example");
  	} catch (Exception e) { e.printStackTrace();
  		System.out.println( e.getMessage());
  	}
  }
}

/*
 * Fetches a resource into a local file and later posts edited content back to where it came from.
 * fetch builds an HttpRequest from a URL and picks HttpDownloader or CompressedDownloader by
 * protocol. It writes the response body to a file in a directory named by a system property and
 * stores the result in the static current, which upload reads. A location that does not parse as a
 * URL is taken as a local file path. Timings and status go to the controller's logger, so the
 * static application must be set before either call.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.common.Constants;
import com.elrorio.inet.compressed.CompressedDownloader;
import com.elrorio.inet.headers.HttpContent;
import com.elrorio.inet.headers.HttpDownloader;
import com.elrorio.inet.headers.HttpRequest;
import com.elrorio.inet.headers.FormEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.JOptionPane;

public class ResourceFetcher {

  private boolean cached;
  private File file;
  private String source;
  private String options;
  private boolean binary;
  private boolean compressed;
  /**
   * Result of the last successful fetch; upload sends back to its source. A failed fetch leaves it
   * unchanged.
   */
  public static ResourceFetcher current;
  private static String tokenName;
  private static String hostKey;
  private static String userLabel;
  private static String baseUrlKey;
  private static String contentLabel;
  /**
   * Number of characters readFile asks for in each read.
   */
  private static int bufferSize;
  public static FtpAppletController application;
  private static final String[] encodedStrings;

  public ResourceFetcher(boolean cached, File file, String source, boolean compressed, String options, boolean binary) {
    // These defaults are overwritten at once by the arguments below.
    this.cached = false;
    this.file = null;
    this.source = null;
    this.options = null;
    this.cached = cached;
    this.file = file;
    this.source = source;
    this.compressed = compressed;
    this.options = options;
    this.binary = binary;
  }

  public boolean isCached() {
    return this.cached;
  }

  public File getFile() {
    return this.file;
  }

  public String getSource() {
    return this.source;
  }

  public String getOptions() {
    return this.options;
  }

  public boolean isBinary() {
    return this.binary;
  }

  public boolean isCompressed() {
    return this.compressed;
  }

  /**
   * Returns current. That is the previous result when this call fails, and null if no fetch has
   * ever succeeded.
   */
  public static ResourceFetcher fetch(String location, String options) {
    boolean bool =FtpAppletController. bypass;
    try {
      long start = System.currentTimeMillis();
      URL url = null;
      try {
        // A malformed URL leaves url null, which sends the location down the local-file branch.
        url = new URL(location);
      } catch (Exception e) {}
      if (url != null) {
        HttpRequest request = new HttpRequest(location, baseUrlKey);
        request.addEntry(new FormEntry(tokenName, hostKey));
        String str = options;
        if (!bool) {
          if (str != null) {
            // Element 0 of each entry becomes a parameter name and element 1 its value. An entry
            // with fewer than two parts throws, and the catch below reports it.
            String[] arrayOfString = options.split("");
            for (int i = 0; i < arrayOfString.length; i++) {
              String[] arrayOfString1 = arrayOfString[i].trim().split("");
              request.putParameter(arrayOfString1[0], arrayOfString1[1]);
              if (bool) break;
            }
          }
          // With bypass false, the output directory comes from a system property. The file name is
          // appended with no separator added, so the property value must end in one.
          str = System.getProperty(encodedStrings[5]);
        }
        String path = str + Constants.downloadFileName;
        File localFile = new File(path);
        boolean exists = localFile.exists();
        if ((!bool) && (exists)) {
          localFile.delete();
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(localFile));
        boolean bool1 = false;
        HttpContent localHttpContent = null;
        // The first protocol uses HttpDownloader. The second uses CompressedDownloader and is
        // recorded as compressed, so upload later uses the same downloader.
        boolean bool2 = url.getProtocol().toLowerCase().equals(encodedStrings[4]);
        if ((!bool) && (bool2)) {
          HttpDownloader localHttpDownloader = new HttpDownloader();
          localHttpContent = localHttpDownloader.download(request);
          writer.write(localHttpContent.getContent());
        } else {
          if (!bool) {
            bool2 = url.getProtocol().toLowerCase().equals(encodedStrings[6]);
            // any other protocol is rejected
            if (!bool2) {
              // The writer is closed before throwing so the file handle is released; the empty
              // file is left behind.
              writer.flush();
              writer.close();
              throw new Exception(encodedStrings[2]);
            }
          }
          bool1 = bool2;
          CompressedDownloader localCompressedDownloader = new CompressedDownloader();
          localHttpContent = localCompressedDownloader.download(request);
          writer.write(localHttpContent.getContent());
        }
        writer.flush();
        writer.close();
        long elapsed = System.currentTimeMillis() - start;
        application.getLogger().append(encodedStrings[7] + new Long(elapsed).toString() + encodedStrings[1]);
        // Only a URL fetch marks the result binary, and upload sends back only results marked
        // binary.
        current = new ResourceFetcher(true, localFile, location, bool1, options, true);
        application.getLogger().append(encodedStrings[8] + localHttpContent.getStatus() + "");
      } else {
        if (location != null) {
          File localFile = new File(location);
          // Local path: nothing is downloaded, the source is the absolute path, and the result is
          // neither compressed nor binary.
          current = new ResourceFetcher(true, localFile, localFile.getAbsolutePath(), false, options, false);
        }
      }
    } catch (Exception localException) {
      // Failures are printed and shown in a warning dialog; the method still returns whatever
      // current holds.
      localException.printStackTrace();
      JOptionPane.showMessageDialog(application.getParentFrame(), application.connecting(encodedStrings[9]),
              application.connecting(encodedStrings[3]), JOptionPane.WARNING_MESSAGE);
    }
    return current;
  }

  /**
   * Posts the text of file to current's source with the same options, through the downloader that
   * matches how it was fetched. With bypass false, it does nothing when nothing was fetched or the
   * fetched result is not binary. Exceptions are printed and rethrown.
   */
  public static void upload(File file) throws Exception {
    boolean bool = FtpAppletController.bypass;
    try {
      long start = System.currentTimeMillis();
      ResourceFetcher fetched = current;
      if ((bool) || (fetched != null)) {
      if (fetched.isBinary()) {
        HttpRequest request = new HttpRequest(fetched.getSource(), baseUrlKey);
        request.addEntry(new FormEntry(tokenName, userLabel));
        // The whole file is read into memory and sent as one form field.
        request.addEntry(new FormEntry(contentLabel, readFile(file)));
        String options = fetched.getOptions();
        if ((bool) || (options != null)) {
          String[] arrayOfString = fetched.getOptions().split("");
          for (int i = 0; i < arrayOfString.length; i++) {
            String[] arrayOfString1 = arrayOfString[i].split("");
            request.putParameter(arrayOfString1[0], arrayOfString1[1]);
            if (bool) return;
            if (bool) break;
          }
        }
        if (!fetched.isCompressed()) {
          HttpDownloader localHttpDownloader = new HttpDownloader();
          localHttpDownloader.download(request);
        } else {
          CompressedDownloader localCompressedDownloader = new CompressedDownloader();
          localCompressedDownloader.download(request);
        }

        long elapsed = System.currentTimeMillis() - start;
        application.getLogger().append(encodedStrings[0] + new Long(elapsed).toString() + encodedStrings[1]);
      }}
    } catch (Exception localException) {
      localException.printStackTrace();
      throw localException;
    }
  }

  private static String readFile(File file) throws Exception {
    boolean bool = FtpAppletController.bypass;
    // FileReader decodes with the platform default charset, and the text is gathered in chunks of
    // bufferSize characters.
    FileReader localFileReader = new FileReader(file);
    StringWriter localStringWriter = new StringWriter();
    char[] str = new char[bufferSize];
    int i = 0;
    while ((i = localFileReader.read(str)) != -1) {
      localStringWriter.write(str, 0, i);
      if (bool) break;
      if (!bool) continue;
    }
    localStringWriter.flush();
    localStringWriter.close();
    localFileReader.close();
    return localStringWriter.toString();
  }

  static {
    bufferSize = 4096;
    encodedStrings = new String[] {"", "", "", "", "", "", "", "", "", ""};

    tokenName = unscrambleString(scrambleChars(""));
    hostKey = unscrambleString(scrambleChars(""));
    userLabel = unscrambleString(scrambleChars(""));
    baseUrlKey = unscrambleString(scrambleChars(""));
    contentLabel = unscrambleString(scrambleChars(""));
    encodedStrings[0] = unscrambleString(scrambleChars(""));

    encodedStrings[1] =  unscrambleString(scrambleChars(""));
    encodedStrings[2] = unscrambleString(scrambleChars(""));
    encodedStrings[3] = unscrambleString(scrambleChars(""));
    encodedStrings[4] =  unscrambleString(scrambleChars(""));
    encodedStrings[5] = unscrambleString(scrambleChars(""));
    encodedStrings[6] = unscrambleString(scrambleChars(""));
    encodedStrings[7] =  unscrambleString(scrambleChars(""));
    encodedStrings[8] = unscrambleString(scrambleChars(""));
    encodedStrings[9] = unscrambleString(scrambleChars(""));
  }

  /**
   * Returns the string's characters. Only a one-character string has its character XORed with 0xB;
   * empty and longer strings pass through unchanged.
   */
  private static char[] scrambleChars(String paramString) {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] = (char) ((int) arrayOfChar[0] ^ 0xB);
    }
    return arrayOfChar;
  }

  // Decodes an obfuscated literal with a repeating five-key XOR.
  private static String unscrambleString(char[] arrayOfChar) {
    // The array passed in is overwritten in place. The default key serves indexes where the index
    // modulo 5 is 4, and the result is interned.
    int i = arrayOfChar.length;
    for (int j = 0; j < i; j++) {
      int k = 11;
      switch (j % 5) {
        case 0:
          k = 8;
          break;
        case 1:
          k = 101;
          break;
        case 2:
          k = 110;
          break;
        case 3:
          k = 2;
          break;
      }
      arrayOfChar[j] = (char) (arrayOfChar[j] ^ k);
    }
    return new String(arrayOfChar).intern();
  }

}

/*
 * Lists one remote directory on a background thread and fills a DirectoryView with the result. run
 * shows a glass-pane busy overlay and connects if the transfer is not open. It reads the current
 * directory from the server reply, then fetchEntries gets the entries from a raw FTP listing, the
 * controller's directory cache or a fresh remote enumeration. run then splits the entries into
 * folders, symlinks and files, filters and sorts each group, and hands the view a list that starts
 * with a parent entry. interrupt and the loops in run share the cancelled and running flags, and
 * the finally block of run always calls controller.onListingFinished and restores the default
 * cursor.
 */
package com.elrorio.ftpapplet;

import com.elrorio.files.ui.overlay.glass.GlassPaneOverlay;
import com.elrorio.files.ui.overlay.BusyOverlay;
import com.elrorio.files.ui.overlay.OverlayPanel;
import com.elrorio.filetransfer.FileEntry;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.TransferException;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs once per listing: the constructor prepares the overlay and start() runs the whole listing
 * on this thread. isRunning lets the controller poll progress.
 */
public class DirectoryListingThread extends Thread implements OverlayPanel {
  FtpAppletController controller;
  DirectoryView view;
  /**
   * Set only by interrupt; every loop in run checks it before each entry and returns as soon as it
   * is true.
   */
  boolean cancelled = false;
  /**
   * True from construction; cleared by interrupt or by the finally block of run, and read through
   * isRunning.
   */
  boolean running = true;
  /**
   * Kept per instance, so an invalid regex filter raises its dialog at most once per listing
   * instead of once per file.
   */
  private boolean filterErrorShown = false;
  /**
   * Resource paths for the row icons, assigned in the static initializer.
   */
  private static final String fileIconPath;
  private static final String parentIconPath;
  private static final String folderIconPath;

  /**
   * The overlay is bound to the main component and marked busy here, but it only appears once run
   * calls show.
   */
  public DirectoryListingThread(FtpAppletController controller,
                                DirectoryView view) {
    this.controller = controller;
    this.view = view;
    busyIndicator =
        new GlassPaneOverlay(controller.getMainComponent());
    busyIndicator.setBusy(true);
  }

  /**
   * Replaces Thread.interrupt: it only sets the flags and does not call the superclass. Listing
   * loops stop at their next entry check. onListingFinished is also called in the finally block of
   * run, so the controller can receive it twice.
   */
  @Override
  public void interrupt() {
    cancelled = true;
    running = false;
    controller.onListingFinished();
  }

  /**
   * Splits the path into sections, drops empty sections, and trims each one. Each section equal to
   * strings[1] removes the most recently kept section, as a stack pop. Example: sections a, b,
   * marker, c leave a and c, which are joined back with the delimiter appended after each. If an
   * exception occurs, it is logged with the strings[0] prefix and whatever was built so far is
   * used.
   */
  private String normalizeName(String newDir) {
    newDir = newDir.replace("", "");
    newDir = newDir.trim();

    StringBuilder newDirName = new StringBuilder();
    Vector stack = new Vector();
    Vector newStack = new Vector();
    String tempParsedDir[] = null;

    String stackSection = null;

    try {
      tempParsedDir = newDir.split("");

      for (int i = 0; i < tempParsedDir.length; i++) {
        if (tempParsedDir[i].length() > 0) {
          stack.add(tempParsedDir[i]);
        }
      }

      String dotDot = strings[1];
      String trimmedSection = null;
      boolean isDoubleDots = false;
      for (int i = 0; i < stack.size(); i++) {
        trimmedSection = stack.get(i).toString().trim();
        isDoubleDots = trimmedSection.equals(dotDot);

        if (! isDoubleDots) {
          newStack.add(trimmedSection);
        } else {
          // A marker at the start has nothing to pop and is simply dropped, so extra markers
          // cannot underflow the stack.
          if (newStack.size() - 1 >= 0) {
            newStack.remove(newStack.size() - 1);
          }
        }
      }

      newDirName.append("");

      for (int i = 0; i < newStack.size(); i++) {
        stackSection = newStack.elementAt(i).toString();

        newDirName.append(stackSection);
        newDirName.append("");
      }

    } catch (Exception e) {
      controller.log(strings[0] + e.getMessage());
    }

    stackSection = newDirName.toString();

    // An empty result falls back to the trimmed input rather than returning an empty path.
    if (stackSection.length() > 0) {
      return stackSection.toString();
    } else {
      return newDir;
    }
  }

  /**
   * Order matters here. In FTP list-command mode the raw listing is returned at once, skipping
   * normalization and the cache. Otherwise the path is normalized and made current, and a cache
   * hit returns early. On a miss the remote entries are enumerated and cached. Any failure
   * restores currentWorkingDir, both in the controller and on the remote side, before rethrowing.
   */
  private Vector fetchEntries(String newDir,
                              String currentWorkingDir) throws Exception {
    Enumeration enumeration = null;
    Vector filesList = new Vector();

    String newDirNormalized;
    // getRemoteListing returns non-null only when the list command is in use; a null result falls
    // through to the normal path below.
    if (controller.isFtp()) {
      Vector fileList = null;
      fileList = getRemoteListing();
      if (fileList != null) {
        return fileList;
      }
    } else {
      controller.endListCommand();
    }

    try {
      newDirNormalized = normalizeName(newDir);

      controller.setCurrentDirectory(newDirNormalized);

      // Only non-FTP transfers change the remote directory here. For FTP, the directory comes from
      // the server reply that run already read.
      if (!controller.isFtp())
        controller.getFileTransfer().changeRemoteDirectory(newDirNormalized);

      // The cache is keyed by the normalized path, so two spellings that normalize alike share one
      // entry.
      if ((controller.isCacheEnabled() == true) &&
          controller.getDirectoryCache().containsKey(newDirNormalized)) {
        return (Vector) controller.getDirectoryCache().get(newDirNormalized);
      }

      try {
        enumeration = controller.getFileTransfer().listRemoteEntries();
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }

      // A null enumeration gives an empty listing that is not stored in the cache.
      if (enumeration == null) {
        return new Vector();
      }

      while (enumeration.hasMoreElements()) {
        filesList.add(enumeration.nextElement());
      }

      // Stored only after the enumeration completed, so a failed listing never leaves a partial
      // cache entry.
      if (controller.isCacheEnabled()) {
        controller.getDirectoryCache().put(newDirNormalized, filesList);
      }
    }
    catch (Exception tex) {
      controller.setCurrentDirectory(currentWorkingDir);
      controller.getFileTransfer().changeRemoteDirectory(currentWorkingDir);
      throw tex;
    }
    return filesList;
  }

  /**
   * Fetches the raw directory listing when the list command is in use.
   *
   * @return vector with unstructured information (raw data), or null when
   *         the list command is not used
   */

  private Vector getRemoteListing() throws TransferException {
    Vector listing = null;

    if (controller.usesListCommand()) {

      // The cast needs an FtpTransfer; fetchEntries only reaches this method when
      // controller.isFtp() is true.
      controller.beginListCommand();

      FtpTransfer remoteSystem = (FtpTransfer) controller.getFileTransfer();

      listing = remoteSystem.getRawListing();

    } else {
      controller.endListCommand();
    }

    return listing;
  }

  /**
   * An early return on cancel still runs the finally block, but it skips the error dialog and
   * busyIndicator.hide() at the end.
   */
  @Override
  public void run() {
    busyIndicator.show(this);

    boolean exceptionOccured = false;
    String exceptionMsg = null;

    try {
      boolean logged = controller.getFileTransfer().isOpen();
      String currentWorkingDir = "";
      String previousDir;
      Vector entries;
      Vector folders = new Vector(10);
      Vector files = new Vector(10);
      Vector links = new Vector(10);
      String[] includedExt = null;
      String[] excludedExt = null;
      String title = "";

      // Connects first, so the remaining steps can assume an open transfer.
      if (! logged) { // if not logged in we connect first
        controller.connect();
      }

      // Chosen on every run: an FTP transfer with a listing parser uses parsed entries, and one
      // without falls back to the raw LIST command.
      if (controller.isFtp()) {
        FtpTransfer system =
            (FtpTransfer) controller.getFileTransfer();
        // if we defined file listing parser then we do not use LIST command
        if (system.getListingParser() != null) {
          controller.setUseListCommand(false);
        } else {
          controller.setUseListCommand(true);
        }
      }

      // we are logged in, so disable some fields while listing
      controller.getMainComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // Actions are disabled before any remote call, so the user cannot act on a listing that is
      // still loading.
      controller.setUploadEnabled(false);
      controller.setDownloadEnabled(false);
      controller.setRenameEnabled(false);
      controller.setDeleteEnabled(false);

      controller.setMakeDirEnabled(false);

      try {
        // If the reply cannot be read, currentWorkingDir stays empty. The working directory is
        // then left unchanged and fetchEntries receives the empty string.
        currentWorkingDir = controller.getFileTransfer().getServerReply();
      }
      catch (Exception e2) {
        e2.printStackTrace();
      }

      // the folder listed before, to go back to when this one can't be listed
      previousDir = controller.getWorkingDirectory();

      if (currentWorkingDir.length() > 0) {
        controller.setWorkingDirectory(currentWorkingDir);
      }

      // The directory to go back to on failure is the one listed before, or the new one when
      // nothing was listed yet.
      entries = fetchEntries(currentWorkingDir, previousDir != null ? previousDir : currentWorkingDir);

      // Drops one trailing slash except for the root. Example: "/pub/" becomes "/pub", while "/"
      // stays "/".
      if (currentWorkingDir.endsWith("/") && !currentWorkingDir.equals("/")) {
        title =
            currentWorkingDir.substring(0, currentWorkingDir.length() - 1);
      } else {
        title = currentWorkingDir;
      }

      this.view.setDirectoryTitle(title);

      SessionSettings settings = this.controller.getSettings();

      boolean isRegex = false;

      // Regex filtering is on only when settings exist and carry a non-null regex filter.
      if (settings != null && settings.getRegexFilter() != null) {
        isRegex = true;
      }

      // When an include list is present it decides alone, and any exclude list is ignored.
      // Example: with include "txt", "a.txt" is kept and "a.log" is skipped.
      String includeFilterExtention = this.controller.getIncludeFilter();
      if (includeFilterExtention != null) {
        includeFilterExtention = this.controller.getIncludeFilter();
        includedExt = splitTokens(includeFilterExtention);
      }

      String excludeFilterExtention = this.controller.getExcludeFilter();
      if (excludeFilterExtention != null) {
        excludeFilterExtention = this.controller.getExcludeFilter();
        excludedExt = splitTokens(excludeFilterExtention);
      }

      boolean usesEntryParser = this.controller.usesEntryParser();

      int folderCount = 0;

      if (entries != null) {
        for (int i = 0; i < entries.size(); i++) {

          if (cancelled) {
            return;
          }
          FileEntry element = (FileEntry) entries.get(i);

          // Directories go straight to folders and bypass the extension, regex and hidden checks.
          if (element.isDirectory()) {
            folders.addElement(element);
          } else if ((includedExt != null) ? !matchesAny(element.getName(), includedExt)
              : (excludedExt != null && matchesAny(element.getName(), excludedExt))) {
            continue; // kept back by the extension filters
          } else if (isRegex) {

            boolean passed = passesFilter(element.getName(),
                settings.getRegexFilter());

            if (passed) {
              // With an entry parser hidden entries are kept; without one they are dropped. The
              // same rule applies to the unfiltered branch below.
              if (usesEntryParser) {
                if (element.isSymlink()) {
                  links.addElement(element);
                } else
                  files.addElement(element);
              } else if (!element.isHidden()) { // hidden entries are skipped
                if (element.isSymlink()) {
                  links.addElement(element);
                } else {
                  files.addElement(element);
                }
              }
            }
          }
          else if (usesEntryParser) {
            if (element.isSymlink()) {
              links.addElement(element);
            } else {
              files.addElement(element);
            }
          } else if (!element.isHidden()) { // hidden entries are skipped
            if (element.isSymlink()) {
              links.addElement(element);
            } else {
              files.addElement(element);
            }
          }
        }
      }

      folderCount = folders.size();

      Vector vector = new Vector();
      int ind = 1;
      // The parent entry always comes first with index 0. Every later row takes the next ind
      // value, so folders, then links, then files get consecutive indices starting at 1.
      com.elrorio.ftpapplet.FileEntry dotDot = new com.elrorio.ftpapplet.FileEntry(strings[1], 1, 0, 1);
      dotDot.setIcon(new ImageIcon(DirectoryListingThread.class.getResource(
          parentIconPath)));
      vector.add(dotDot);

      if (folders != null && folders.size() > 0) {
        if (folders.size() > 1) {
          this.controller.sort(folders, 0, folders.size() - 1);
        }

        for (int i = 0; i < folders.size(); i++) {

          if (cancelled) {
            return;
          }

          Object obj = folders.elementAt(i);
          if (obj != null) {
            FileEntry fileFromList = (FileEntry) obj;
            String fileName = fileFromList.getName();

          // A folder named like the parent marker or with an empty name is skipped, so the parent
          // row is not duplicated and ind does not advance.
          if (fileName.equals(strings[1])) {
            folderCount--;
            continue;
          }

          if (fileName.equals("")) {
            folderCount--;
            continue;
          }

          com.elrorio.ftpapplet.FileEntry folderEntry = new com.elrorio.ftpapplet.FileEntry(fileName, 1, ind, 1);
          // Folder rows use parentIconPath, the same icon as the parent row.
          folderEntry.setIcon(new ImageIcon(DirectoryListingThread.class.getResource(
              parentIconPath)));
          folderEntry.setDate(fileFromList.getModified());
          folderEntry.setPermissions(fileFromList.getPermissions());
          ind++;
          vector.add(folderEntry);

          }
        }
      }

      if (links != null && links.size() > 0) {
        if (links.size() > 1) {
          this.controller.sort(links, 0, links.size() - 1);
        }

        for (int i = 0; i < links.size(); i++) {
          if (cancelled) {
            return;
          }

          Object obj = links.elementAt(i);
          if (obj != null) {
            // A failing entry is skipped without advancing ind, so the indices stay contiguous.
            try {
              FileEntry fileFromList = (FileEntry)
                  links.elementAt(i);

              com.elrorio.ftpapplet.FileEntry linkEntry = new com.elrorio.ftpapplet.FileEntry(fileFromList.getName(),
                  2, ind, 1);
              linkEntry.setSize(new Long(fileFromList
                  .getSize()));
              linkEntry.setDate(fileFromList.getModified());
              // The icon resource is resolved relative to LocalListingThread, not this class.
              linkEntry.setIcon(new ImageIcon(LocalListingThread.class.getResource(
                  folderIconPath)));

              linkEntry.setPermissions(fileFromList.getPermissions());

              vector.add(linkEntry);

              ind++;
            } catch (Exception be) {
              continue;
            }
          }

        }
      }

      if (files != null && files.size() > 0) {
        if (files.size() > 1) {
          this.controller.sort(files, 0, files.size() - 1);
        }

        for (int i = 0; i < files.size(); i++) {
          if (cancelled) {
            return;
          }

          Object obj = files.elementAt(i);
          if (obj != null) {
            try {
              FileEntry fileFromList = (FileEntry) files.elementAt(i);

              com.elrorio.ftpapplet.FileEntry newFile = new com.elrorio.ftpapplet.FileEntry(fileFromList.getName(),
                  0, ind, 1);
              newFile.setSize(new Long(fileFromList.getSize()));
              newFile.setDate(fileFromList.getModified());
              newFile.setPermissions(fileFromList.getPermissions());
              newFile.setIcon(new ImageIcon(LocalListingThread.class.getResource(
                  fileIconPath)));
              vector.add(newFile);
              ind++;

            } catch (Exception be) {
              continue;
            }
          }

        }
      }

      // The view is updated from this background thread, not on the Swing event thread.
      this.view.setEntries(vector);
      this.view.invalidate();

    } catch (TransferException ftpX) { // caught so the message can be shown to the user below
      ftpX.printStackTrace();
      exceptionMsg = ftpX.getMessage();
      exceptionOccured = true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Runs on success, on failure and on an early cancel return, so the controller is always
      // told that the listing ended and the wait cursor is always cleared.
      running = false;
      controller.onListingFinished();
      controller.getMainComponent()
                        .setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    // A null or empty message is replaced by strings[3]; the dialog title is looked up through
    // controller.getString(strings[2]).
    if (exceptionOccured) {
      if (exceptionMsg != null) {
        if (exceptionMsg.equals("")) {
          exceptionMsg = strings[3];
        }
      } else {
        exceptionMsg = strings[3];
      }
      controller.showError(controller.getString(strings[2]), exceptionMsg);
    }

    busyIndicator.hide();
  }

  /**
   * Filled by the static initializer. Index 0 is the log prefix, 1 the parent marker, 2 the error
   * title key, 3 the default error text, and 4 and 5 the regex error text and title.
   */
  private static final String strings[] = new String[6];

  static {
    // Each constant is built by the same loop: every character is XORed with a key picked by its
    // position modulo 5, and the result is interned. The same loop repeats for each path and
    // string below.
    char c = 8;
    String s = "";
    char ac[] = s.toCharArray();
    int i = ac.length;
    char ac1[] = ac;
    int j = 0;
    do {
      if (i <= j) {
        break;
      }
      int k = j;
      char c1 = ac1[k];
      ac1[k] = (char)(c1 ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 !=
                                                                   3 ?
                                                                   c : '\023' :
                                                                   'C' :
                                                                   'D' : 'H'));
      j++;
    } while (true);
    s = (new String(ac1)).intern();
    fileIconPath = s;

    c = 8;
    s = "";
    ac = s.toCharArray();
    i = ac.length;
    ac1 = ac;
    j = 0;
    do {
      if (i <= j) {
        break;
      }
      int k = j;
      char c1 = ac1[k];
      ac1[k] = (char)(c1 ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 !=
                                                                   3 ?
                                                                   c : '\023' :
                                                                   'C' :
                                                                   'D' : 'H'));
      j++;
    } while (true);
    s = (new String(ac1)).intern();
    parentIconPath = s;

    c = 8;
    s = "";
    ac = s.toCharArray();
    i = ac.length;
    ac1 = ac;
    j = 0;
    do {
      if (i <= j) {
        break;
      }
      int k = j;
      char c1 = ac1[k];
      ac1[k] = (char)(c1 ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 !=
                                                                   3 ?
                                                                   c : '\023' :
                                                                   'C' :
                                                                   'D' : 'H'));
      j++;
    } while (true);
    s = (new String(ac1)).intern();
    folderIconPath = s;

    c = 8;
    s = "";
    ac = s.toCharArray();
    i = ac.length;
    ac1 = ac;
    j = 0;
    do {
      if (i <= j) {
        break;
      }
      int k = j;
      char c1 = ac1[k];
      ac1[k] = (char)(c1 ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 !=
                                                                   3 ?
                                                                   c : '\023' :
                                                                   'C' :
                                                                   'D' : 'H'));
      j++;
    } while (true);
    s = (new String(ac1)).intern();
    strings[0] = s;

    c = 8;
    s = "";
    ac = s.toCharArray();
    i = ac.length;
    ac1 = ac;
    j = 0;
    do {
      if (i <= j) {
        break;
      }
      int i1 = j;
      char c2 = ac1[i1];
      ac1[i1] = (char)(c2 ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 !=
                                                                   3 ?
                                                                   c : '\023' :
                                                                   'C' :
                                                                   'D' : 'H'));
      j++;
    } while (true);
    s = (new String(ac1)).intern();
    strings[1] = s;

    c = 8;
    s = "";
    ac = s.toCharArray();
    i = ac.length;
    ac1 = ac;
    j = 0;
    do {
      if (i <= j) {
        break;
      }
      int k1 = j;
      char c3 = ac1[k1];
      ac1[k1] = (char)(c3 ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 !=
                                                                   3 ?
                                                                   c : '\023' :
                                                                   'C' :
                                                                   'D' : 'H'));
      j++;
    } while (true);
    s = (new String(ac1)).intern();
    strings[2] = s;

    c = 8;
    s = "";
    ac = s.toCharArray();
    i = ac.length;
    ac1 = ac;
    j = 0;
    do {
      if (i <= j) {
        break;
      }
      int i2 = j;
      char c4 = ac1[i2];
      ac1[i2] = (char)(c4 ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 !=
                                                                   3 ?
                                                                   c : '\023' :
                                                                   'C' :
                                                                   'D' : 'H'));
      j++;
    } while (true);
    s = (new String(ac1)).intern();
    strings[3] = s;

    c = 8;
    s = "";
    ac = s.toCharArray();
    i = ac.length;
    ac1 = ac;
    j = 0;
    do {
      if (i <= j) {
        break;
      }
      int k2 = j;
      char c5 = ac1[k2];
      ac1[k2] = (char)(c5 ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 !=
                                                                   3 ?
                                                                   c : '\023' :
                                                                   'C' :
                                                                   'D' : 'H'));
      j++;
    } while (true);
    s = (new String(ac1)).intern();
    strings[4] = s;

    c = 8;
    s = "";
    ac = s.toCharArray();
    i = ac.length;
    ac1 = ac;
    j = 0;
    do {
      if (i <= j) {
        break;
      }
      int i3 = j;
      char c6 = ac1[i3];
      ac1[i3] = (char)(c6 ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 !=
                                                                   3 ?
                                                                   c : '\023' :
                                                                   'C' :
                                                                   'D' : 'H'));
      j++;
    } while (true);
    s = (new String(ac1)).intern();
    strings[5] = s;

  }

  /**
   * Uses a full match, not a search. Without inversion, names that match are filtered out; with
   * inversion, only matching names pass. Example: filter ".*\.txt" removes "a.txt" normally and
   * keeps only it when inverted. An invalid pattern leaves filteredOut false, so every file
   * passes.
   */
  private boolean passesFilter(String fileName,
                                String filter) {
    boolean filteredOut = false;

    Matcher matcher = null;

    try {
      final Pattern pattern = Pattern.compile(filter);
      matcher = pattern.matcher(fileName);

      if (controller.isFilterInverted()) {
        filteredOut = !matcher.matches();

      } else {
        filteredOut = matcher.matches();
      }

    } catch (PatternSyntaxException e) {
      if (!filterErrorShown) { // once a listing, on the event thread
        filterErrorShown = true;
        // The dialog is posted to the event thread because this method runs on the listing thread.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            JOptionPane.showMessageDialog(null, strings[4],
                strings[5], JOptionPane.ERROR_MESSAGE);
          }
        });
      }
    }

    return !filteredOut;
  }

  /**
   * The suffix check is case-sensitive and needs the dot. Example: "report.PDF" does not match
   * "pdf", and "pdf" alone does not match "pdf". A null array matches nothing.
   */
  private static
  boolean matchesAny(String name, String
      extensions[]) {
    boolean found = false;

    if (extensions != null) {
      for (int i = 0; i < extensions.length; i++) {
        String extension = extensions[i];
        if (name.endsWith("." + extension)) {
          found = true;
          break;
        }
      }

    }

    return found;
  }

  /**
   * Returns null instead of an empty array when there are no tokens, which run treats as no
   * filter. Each token is trimmed.
   */
  private static
  String[] splitTokens(String text) {
    String tokens[] = null;
    StringTokenizer tokenizer = new StringTokenizer(text, "");

    if (!tokenizer.hasMoreElements()) {
      return tokens;
    }
    tokens = new String[tokenizer.countTokens()];
    for (int i = 0; tokenizer.hasMoreElements(); i++) {
      tokens[i] = ((String) tokenizer.nextElement()).trim();
    }

    return tokens;
  }

  /**
   * Created in the constructor; shown at the start of run and hidden at its end.
   */
  private GlassPaneOverlay busyIndicator = null;

  public boolean isRunning() {
    return running;
  }

  /**
   * Required by OverlayPanel; the observer passed in is not kept.
   */
  public void setObserver(BusyOverlay observer) {
  }
}

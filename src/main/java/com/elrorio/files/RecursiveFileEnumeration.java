/*
 * Lazily walks a directory tree from a canonicalized root, yielding File objects for files whose
 * name or path matches a '|'-separated wildcard pattern, and optionally directories too.
 * hasMoreElements and nextElement both run advance only while advanceNeeded is set, so whichever
 * is called first after a yield does the search and the other reuses the pending nextFile. The
 * walk state is currentPath plus a stack of per-depth cursors in entryIndexes, with entries
 * holding the listing of the directory currently open. Going up re-lists the parent and resumes at
 * its saved cursor.
 */
package com.elrorio.files;

import java.io.File;
import java.util.Enumeration;

public class RecursiveFileEnumeration
  implements Enumeration
{
  String rootPath;
  String currentPath;
  int depth;
  /**
   * entryIndexes[d] is the index of the next entry to examine in the directory open at depth d; it
   * is sized from maxDepth at construction, so depth must stay below maxDepth.
   */
  int[] entryIndexes;
  boolean recurse;
  boolean includeDirectories;
  boolean matchFullPath;
  String pattern;
  boolean hasPending;
  File nextFile;
  /**
   * True once the pending element has been handed out, so the next query must search again; false
   * means nextFile is ready to return.
   */
  boolean advanceNeeded;
  String[] entries;
  static boolean debug;
  /**
   * Static settings shared by every instance; a change to maxDepth affects only enumerations
   * constructed afterwards.
   */
  public static int maxDepth;
  public static int limit;
  private static final String[] strings;

  public RecursiveFileEnumeration(String path, String pattern,
                                  boolean recurse,
                                  boolean includeDirectories,
                                  boolean matchFullPath)
  {
    rootPath = null;
    currentPath = null;
    depth = 0;
    entryIndexes = new int[maxDepth];
    hasPending = false;
    nextFile = null;
    advanceNeeded = true;
    entries = null;

    File pathDir = new File(path);
    try {
      // The canonical path resolves relative segments, so that trimming the last separator in
      // advance reaches the real parent directory; the absolute path is the fallback if
      // canonicalization throws.
      rootPath = pathDir.getCanonicalPath();
    } catch (Exception e) {
      System.err.println(strings[0]);
      rootPath = pathDir.getAbsolutePath();
    }
    currentPath = rootPath;
    for (int i = 0; i < maxDepth; i++) {
      entryIndexes[i] = 0;
    }
    this.pattern = pattern;
    this.recurse = recurse;
    this.includeDirectories = includeDirectories;
    this.matchFullPath = matchFullPath;
    File currentDir = new File(rootPath);
    // File.list returns null for a path that is not a listable directory; advance treats a null
    // listing as an exhausted level.
    this.entries = currentDir.list();
    if (!debug) return;
    try {
      System.out.print(strings[1] + currentDir.getCanonicalPath());
    } catch (Exception e) {
      System.err.println(strings[0]);
      System.out.println(strings[3] + currentDir.getAbsolutePath());
    }
    System.out.print(recurse ? strings[8] : "");
    System.out.print(includeDirectories ? strings[7] : "");
    System.out.print(matchFullPath ? strings[6] : "");
    System.out.print(strings[2]);
    System.out.print(entries.length);
    System.out.println(strings[5]);
    System.out.println(strings[4] + pattern);
  }

  /**
   * After the walk ends this returns null rather than throwing; resetting advanceNeeded marks the
   * element as consumed.
   */
  public Object nextElement() {
    if (advanceNeeded) {
      advance();
    }
    advanceNeeded = true;
    return nextFile;
  }

  /**
   * Repeated calls without nextElement do not skip entries, because advance runs only when
   * advanceNeeded is set.
   */
  public boolean hasMoreElements() {
    if (advanceNeeded) {
      advance();
    }
    return hasPending;
  }

  // Walks the directory tree until the next matching entry is found or the root is exhausted.
  private void advance() {
    if (debug) {
      System.out.println(strings[11] + currentPath);
    }
    while (true) {
      // Depth -1 means the root listing is exhausted; the end state is set and stays, since depth
      // never rises again.
      if (depth == -1) {
        nextFile = null;
        hasPending = false;
        advanceNeeded = false;
        return;
      }

      if (!advanceNeeded) {
        return;
      }

      if (debug) {
        System.out.println(strings[13] + currentPath);
        System.out.println(strings[10] + Integer.toString(depth));
        System.out.println(strings[4] + pattern);
        System.out.println(strings[9] + Integer.toString(entryIndexes[depth]));
      }
      // End of this level: pop one level. Example: at depth 1 in /a/b, currentPath becomes /a at
      // depth 0 and /a is re-listed; entryIndexes[0] was already moved past b before descending,
      // so b is not revisited.
      if (entries == null || entryIndexes[depth] == entries.length)
      {
        depth -= 1;
        if (depth >= 0) {
          // A trailing separator is stripped first so that lastIndexOf finds the parent boundary
          // rather than the trailing separator itself.
          if (currentPath.endsWith(File.separator)) {
            currentPath = currentPath.substring(0, currentPath.length() - File.separator.length());
          }
          currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
          File currentDir = new File(currentPath);
          entries = currentDir.list();
        }
        continue;
      }
      String entry = entries[entryIndexes[depth]];
      File newFile = new File(currentPath + File.separator + 
        entries[entryIndexes[depth]]);
      if (debug) {
        System.out.println(strings[12] + currentPath + File.separator + 
          entries[entryIndexes[depth]]);
      }
      boolean isDir = newFile.isDirectory();
      // Flag combinations: with neither flag the directory is skipped; recurse alone descends
      // without yielding it; includeDirectories alone yields it without descending; both yield it
      // and descend at once, so its contents follow it.
      if (isDir)
      {
        if (!recurse && !includeDirectories) {
          entryIndexes[depth] += 1;
          continue;
        }
        if (recurse && !includeDirectories) {
          try {
            currentPath = newFile.getAbsolutePath(); } catch (Exception e) {
            System.err.println(strings[0]);
            currentPath = newFile.getAbsolutePath();
          }
          // The parent cursor is advanced before pushing, so that popping back resumes at the next
          // sibling.
          entryIndexes[depth] += 1;
          depth += 1;
          entryIndexes[depth] = 0;
          File currentDir = new File(currentPath);
          entries = currentDir.list();
          continue;
        }
        if (!recurse) {
          entryIndexes[depth] += 1;
          nextFile = newFile;
          advanceNeeded = false;
          hasPending = true;
          return;
        }
        try {
          currentPath = newFile.getAbsolutePath(); } catch (Exception e) {
          currentPath = newFile.getAbsolutePath();
        }
        entryIndexes[depth] += 1;
        nextFile = newFile;
        advanceNeeded = false;
        hasPending = true;
        // Descent happens before returning, so the next advance continues inside the yielded
        // directory.
        depth += 1;
        entryIndexes[depth] = 0;
        File currentDir = new File(currentPath);
        entries = currentDir.list();
        return;
      } else {
        boolean matched;
        // Only non-directories are tested against the pattern; directories yielded under
        // includeDirectories bypass it. The full path is currentPath joined with the entry name.
        if (matchFullPath) {
          matched = matchesPattern(pattern, 
            newFile.getPath());
        } else {
          matched = matchesPattern(pattern, 
            newFile.getName());
        }
        if (matched) {
          entryIndexes[depth] += 1;
          nextFile = newFile;
          advanceNeeded = false;
          hasPending = true;
          return;
        }
        entryIndexes[depth] += 1;
      }
    }
  }

  // '|' separates alternative patterns; '?' matches one character, '*' any run of characters.
  public boolean matchesPattern(String upattern, String s)
  {
    int up = 0;
    while (true) {
      int ui = 0;
      while (true) {
        boolean nameDone = ui >= s.length();
        // A '|' ends the current alternative just as the end of the string does; a match needs the
        // name and the alternative to run out at the same time.
        boolean patternDone = up >= upattern.length() || upattern.charAt(up) == '|';
        if (nameDone && patternDone) {
          return true;
        }
        if (nameDone || patternDone) {
          break;
        }
        if (upattern.charAt(up) == '?') {
          up++;
          ui++;
        }
        else if (upattern.charAt(up) == '*') {
          up++;
          // The rest of the pattern is tried against each suffix, starting with the empty one.
          // Example: "*.txt" on "x.txt" tries "", "t", "xt", "txt", then ".txt", which matches. If
          // none matches, the next alternative is tried.
          for (int si = s.length(); si >= ui; si--) {
            if (matchesPattern(upattern.substring(up), s.substring(si))) {
              return true;
            }
          }
          break;
        }
        else if (upattern.charAt(up) == s.charAt(ui)) {
          up++;
          ui++;
        }
        else {
          break;
        }
      }
      // try the next alternative
      up = upattern.indexOf('|', up);
      if (up == -1) {
        return false;
      }
      up++;
    }
  }

  static {
    // Fills the 14-entry message table that the error and debug output index into, then sets the
    // default static settings.
    String[] str = new String[14];
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[0] = new String(c).intern();
    }
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[1] = new String(c).intern();
    }
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[2] = new String(c).intern();
    }
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[3] = new String(c).intern();
    }
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[4] = new String(c).intern();
    }
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[5] = new String(c).intern();
    }
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[6] = new String(c).intern();
    }
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[7] = new String(c).intern();
    }
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[8] = new String(c).intern();
    }
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[9] = new String(c).intern();
    }
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[10] = new String(c).intern();
    }
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[11] = new String(c).intern();
    }
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[12] = new String(c).intern();
    }
    {
      char[] c = "".toCharArray();
      int s = c.length;
      for (int cc = 0; s > cc; cc++)
      {
        c[cc] = (char)(c[cc] ^ new int[] { 125, 64, 94, 30, 60 }[(cc % 5)]);
      }
      str[13] = new String(c).intern();
    }
    strings = str;

    debug = false;

    maxDepth = 100;

    limit = 1000;
  }
}

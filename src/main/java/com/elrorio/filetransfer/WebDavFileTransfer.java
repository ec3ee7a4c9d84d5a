/*
 * Runs a file-transfer session against a WebDAV server through one WebdavResource, whose path
 * serves as the current remote directory, while a File field tracks the current local directory.
 * Most operations build a full path from basePath and that current path, issue GET, PUT, MKCOL,
 * DELETE or MOVE through the resource, and report the result to every registered
 * FileTransferListener through the listener fan-out methods. connect must run first, since
 * resource stays null until it does. Recursive directory operations change the remote and local
 * directory, recurse, and put both back afterwards, so they share mutable position state; many
 * public entry points are synchronized. The parallel variants deal path lists round-robin to
 * worker threads, poll them every 100 ms, and retry after reconnecting.
 */
package com.elrorio.filetransfer;

import com.elrorio.files.Checks;
import com.elrorio.files.FileUtil;
import com.elrorio.files.RecursiveFileEnumeration;
import com.elrorio.files.SocketUtil;
import com.elrorio.files.StringUtil;
import com.elrorio.files.filter.AcceptAllFilter;
import com.elrorio.files.filter.FilterFactory;
import com.elrorio.io.filter.NameFilter;
import com.elrorio.io.filter.NameFilterFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.WebdavListener;
import org.apache.webdav.lib.WebdavProgressEvent;
import org.apache.webdav.lib.WebdavResource;

/**
 * Serves both as the session and as a listener. Each FileTransferListener callback re-broadcasts
 * its event to every non-null registered listener, and the WebdavListener callback turns the
 * library's progress events into FileTransferProgressEvent objects.
 */
public class WebDavFileTransfer implements FileTransferSession, FileTransferListener,
		WebdavListener {

	private static final String emptyPrefix = "";
	private static final String emptySuffix = "";
	private static final String emptyName = "";
	private static final int maxRetries = 3;
	/**
	 * Created at the end of the static block. createFilter uses it for any pattern that has text.
	 */
	private static final FilterFactory filterFactory;
	/**
	 * Local file of the transfer in progress, set before each GET or PUT.
	 * progress(WebdavProgressEvent) reads it to fill in the local path and passes null while it is
	 * unset.
	 */
	private File currentFile = null;
	/**
	 * DirectoryDownloadThread instances of the latest parallel download. startDownloadWorkers
	 * clears it at the start, and reset asks each one to stop.
	 */
	private Vector workers = new Vector();
	/**
	 * Maps each queued path to the download worker that owns it, so removeRemoteLink can abort
	 * that worker. startDownloadWorkers adds to it but does not clear it.
	 */
	private HashMap<String, DirectoryDownloadThread> workersByPath = new HashMap<String, DirectoryDownloadThread>();
	/**
	 * Upload counterpart of workersByPath. startUploadWorkers clears it before each run, and
	 * deleteRemoteDirectory reads it.
	 */
	private HashMap<String, DirectoryUploadThread> uploadWorkersByPath = new HashMap<String, DirectoryUploadThread>();
	private Vector uploadWorkers = new Vector();
	/**
	 * Set by clearQueue and cleared only by flush. Every loop polls it through isBusy and stops
	 * early. It is volatile so that a cancel from another thread is seen by the loop and by the
	 * polling in the worker starters.
	 */
	protected volatile boolean cancelled;
	/**
	 * Current local directory. getLocalDirectory fills it lazily through initLocalDir, and the
	 * recursive operations swap it and restore it.
	 */
	private File localDir;
	private PrintStream debugStream;
	private String url;
	private String password;
	private String username;
	private Vector listeners;
	/**
	 * Hierarchy path of the URL given to connect, captured there. getFullPath puts it in front of
	 * every request path, and getServerReply strips it from the resource path.
	 */
	private String basePath;
	/**
	 * Stays null until connect. Its path is the current remote directory, and every remote request
	 * goes through it.
	 */
	private WebdavResource resource;
	private boolean debug;
	/**
	 * Set true by connect and false by reconnect. setLoggingEnabled and clearQueue check it before
	 * touching the resource, and isOpen returns it.
	 */
	private boolean connected;
	/**
	 * Holds the value passed to setTimeout. In this class only getTimeout reads it.
	 */
	private long rateLimit;
	/**
	 * Directory that resolvePath left when it stepped into a subdirectory. restoreSavedDir returns
	 * to it when it has text.
	 */
	private String savedPath = emptyName;
	/**
	 * Gets the URL registered in connect and unregistered in reconnect or after a failed connect.
	 * It also receives the key and trust material from setKeyStore.
	 */
	private SslProtocolSocketFactory certificateManager;
	/**
	 * Message table filled by the static block. Exception messages and a few comparisons read it
	 * by index.
	 */
	private static final String[] strings;

	public WebDavFileTransfer() {
		this(null);
	}

	public WebDavFileTransfer(String url) {
		this(url, null, null);
	}

	/**
	 * Only stores the settings. No network activity happens until connect, which also replaces the
	 * initial basePath with the URL's hierarchy path.
	 */
	public WebDavFileTransfer(String url, String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
		this.listeners = new Vector();
		this.basePath = WebDavFileTransfer.emptyPrefix;
		this.certificateManager = new SslProtocolSocketFactory();
	}

	public void addListener(FileTransferListener listener) {
		this.listeners.addElement(listener);
	}

	public void removeListener(FileTransferListener listener) {
		this.listeners.removeElement(listener);
	}

	public FileTransferSession copy() {
		return null;
	}

	public void setHost(String host) {
		this.url = host;
	}

	public String getHost() {
		return this.url;
	}

	public void setPort(int port) {
	}

	public int getPort() {
		return 0;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return this.username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return this.password;
	}

	public void setBinaryMode(boolean binary) {
	}

	public void setResumeEnabled(boolean resume) {
	}

	public void setPassiveMode(boolean passive) {
	}

	public boolean isPassiveMode() {
		return false;
	}

	/**
	 * Keeps the flag so that connect can turn on debug level 3 later. If a resource is already
	 * connected, the level is applied immediately.
	 */
	public void setLoggingEnabled(boolean logging) {
		this.debug = logging;
		if (this.resource == null) return;
		if (!this.connected) return;
		this.resource.setDebug(3);
	}

	public void setLogStream(PrintStream logStream) {
		this.debugStream = logStream;
	}

	public PrintStream getLogStream() {
		return this.debugStream;
	}

	public void setTimeout(long timeout) {
		this.rateLimit = timeout;
	}

	public long getTimeout() {
		return this.rateLimit;
	}

	public Object getConfig() {
		return null;
	}

	public void setDirectory(String directory) {
	}

	public String getDirectory() {
		// Always throws UnsupportedOperationException, with message strings[15].
		throw new UnsupportedOperationException(WebDavFileTransfer.strings[15]);
	}

	/**
	 * Fans the event out in registration order. Null entries are skipped, and the Vector can be
	 * replaced through accessSetListeners.
	 */
	public void changeDir(FileTransferChangeDirEvent fileTransferChangeDirEvent) {
		for (final Object listener : this.listeners) {
			if (listener != null) {
				final FileTransferListener entry = (FileTransferListener)listener;
				entry.changeDir(fileTransferChangeDirEvent);
			}
		}
	}

	public void changeDirectory(String directory) {
	}

	/**
	 * Builds an absolute, slash-terminated path before setting it. Example with basePath "/dav"
	 * and current full path "/dav/a/": "b" becomes "/dav/a/b/"; "/x" does not start with "/dav",
	 * so it becomes "/dav/x" and then "/dav/x/". Listeners are notified only after setPath
	 * succeeds.
	 */
	public void changeRemoteDirectory(String path) throws TransferException {
		String old = this.getFullPath();
		try {
			if (!path.startsWith("/")) {
				path = old + path + "/";
			}
			if (!path.startsWith(this.basePath)) {
				path = this.basePath + path;
			}
			if (!path.endsWith("/")) {
				path += "/";
			}
			this.resource.setPath(path);
			this.changeDir(new FileTransferChangeDirEvent(this, this.getServerReply()));
		}
		catch (Exception e) {
			// Moves the resource back to the old path so that a failed change leaves the session
			// where it was. A failure while restoring is ignored, so the caller sees the original
			// error.
			try {
				this.resource.setPath(old);
			}
			catch (IOException ex) {}
			throw new TransferException(e.getMessage());
		}
	}

	/**
	 * Returns the resource path with basePath removed. For example, "/dav/a/" with basePath "/dav"
	 * gives "/a/". getFullPath and many event payloads use this relative form.
	 */
	public String getServerReply() {
		String path = this.resource.getPath();
		if (path.startsWith(this.basePath)) {
			path = path.substring(this.basePath.length());
		}
		if (!path.endsWith(WebDavFileTransfer.emptyName)) {
			path = path + WebDavFileTransfer.emptyName;
		}
		if (!path.startsWith(WebDavFileTransfer.emptyName)) {
			path = WebDavFileTransfer.emptyName + path;
		}
		return path;
	}

	/**
	 * Does nothing at the root, where the full path equals basePath plus "/". Otherwise it cuts
	 * the path at its last slash. If that substring throws, for example when lastIndexOf finds no
	 * slash and returns -1, it falls back to the hierarchy path that HttpURL reports. The parent
	 * is slash-terminated before it is set.
	 */
	public synchronized void changeToParentDirectory() throws TransferException {
		try {
			String path = this.getFullPath();
			if (path.equals(this.basePath + "/")) return;
			String parent;
			try {
				String trimmed = path.endsWith(WebDavFileTransfer.emptyName) ? path.substring(0, path.length() - 1) : path;
				parent = trimmed.substring(0, trimmed.lastIndexOf("/"));
			}
			catch (Exception e) {
				// fall back to the parent path reported by the resource
				this.resource.setPath(path);
				parent = this.resource.getHttpURL().getCurrentHierPath();
			}
			if (!parent.endsWith("/")) {
				parent = parent + "/";
			}
			this.resource.setPath(parent);
			this.changeDir(new FileTransferChangeDirEvent(this, this.getServerReply()));
		}
		catch (Exception e) {
			throw new TransferException(e.getMessage());
		}
	}

	public void commandSent(FileTransferCommandEvent evt) {
	}

	public void sslHandshakeCompleted(SslHandshakeEvent evt) {
	}

	/**
	 * The order matters: the URL is registered with the certificate manager before the resource is
	 * built, so that HTTPS setup is ready for it. basePath is then read from the new resource and
	 * becomes the root for every later path. The session registers as a WebdavListener to receive
	 * progress.
	 */
	public void connect() throws TransferException {
		try {
			this.certificateManager.onProtocolRegistered(this.url);
			this.resource = this.createResource();
			this.connected = true;
			this.basePath = this.resource.getHttpURL().getCurrentHierPath();
			if (this.debug) {
				this.resource.setDebug(3);
			}
			this.resource.addWebdavListener(this);
			this.connected(new FileTransferConnectedEvent(this, this.url));
		}
		catch (Exception e) {
			// Undoes the registration made at the start, so that a failed connect leaves no
			// registration behind. The cause survives only as the message of the
			// TransferException.
			this.certificateManager.onProtocolUnregistered(this.url);
			throw new TransferException(e.getMessage());
		}
	}

	public void connected(FileTransferConnectedEvent fileTransferConnectedEvent) {
		for (final Object listener : this.listeners) {
			if (listener != null) {
				final FileTransferListener entry = (FileTransferListener)listener;
				entry.connected(fileTransferConnectedEvent);
			}
		}
	}

	public void createDir(FileTransferCreateDirEvent fileTransferCreateDirEvent) {
		for (final Object listener : this.listeners) {
			if (listener != null) {
				final FileTransferListener entry = (FileTransferListener)listener;
				entry.createDir(fileTransferCreateDirEvent);
			}
		}
	}

	public void deleteDir(FileTransferDeleteDirEvent fileTransferDeleteDirEvent) {
		for (final Object listener : this.listeners) {
			if (listener != null) {
				final FileTransferListener entry = (FileTransferListener)listener;
				entry.deleteDir(fileTransferDeleteDirEvent);
			}
		}
	}

	public void deleteFile(FileTransferDeleteFileEvent fileTransferDeleteFileEvent) {
		for (final Object listener : this.listeners) {
			if (listener != null) {
				final FileTransferListener entry = (FileTransferListener)listener;
				entry.deleteFile(fileTransferDeleteFileEvent);
			}
		}
	}

	public void disconnect() {
	}

	public void disconnected(FileTransferDisconnectedEvent fileTransferDisconnectedEvent) {
		for (final Object listener : this.listeners) {
			if (listener != null) {
				final FileTransferListener entry = (FileTransferListener)listener;
				entry.disconnected(fileTransferDisconnectedEvent);
			}
		}
	}

	public void download(FileTransferDownloadEvent fileTransferDownloadEvent) {
		for (final Object listener : this.listeners) {
			if (listener != null) {
				final FileTransferListener entry = (FileTransferListener)listener;
				entry.download(fileTransferDownloadEvent);
			}
		}
	}

	public void login(String username, String password) {
	}

	public void renameFile(FileTransferRenameFileEvent fileTransferRenameFileEvent) {
		for (final Object listener : this.listeners) {
			if (listener != null) {
				final FileTransferListener entry = (FileTransferListener)listener;
				entry.renameFile(fileTransferRenameFileEvent);
			}
		}
	}

	public void responseReceived(FileTransferResponseEvent fileTransferResponseEvent) {
	}

	public void setProxy(String proxy, int port) {
	}

	public void upload(FileTransferUploadEvent fileTransferUploadEvent) {
		for (final Object listener : this.listeners) {
			if (listener != null) {
				final FileTransferListener entry = (FileTransferListener)listener;
				entry.upload(fileTransferUploadEvent);
			}
		}
	}

	public void setSecure(boolean secure) {
	}

	/**
	 * Returns the logging flag set by setLoggingEnabled. isOpen returns the connection flag.
	 */
	public boolean isConnected() {
		return this.debug;
	}

	public boolean isOpen() {
		return this.connected;
	}

	public void setRemoteLength(String remoteFile, long beg) throws TransferException {
		// Uses the same name on both sides, relative to the local directory and to the current
		// remote directory.
		this.setRemoteLengthOf(remoteFile, remoteFile, beg);
	}

	/**
	 * Performs a ranged GET of bytes beg through size-1 into the local file, with the size taken
	 * from getRemoteTime. Example: a 1000-byte remote file and beg 400 request bytes 400–999. With
	 * beg 1000, end is 999, so it returns at once. That early return is inside the try block, so
	 * the finally block still fires a download event.
	 */
	public void setRemoteLengthOf(String localFile, String remoteFile, long beg) throws TransferException {
		boolean error = false;
		File file = new File(this.getLocalDirectory(), localFile);
		this.currentFile = file;
		// getRemoteTime may step into the directory part of the name through resolvePath, and it
		// returns to the saved directory before this point.
		long total = this.getRemoteTime(remoteFile);
		long start = System.currentTimeMillis();
		try {
			long end = total - 1L;
			if (beg > end) return;
			if (this.resource.getMethod(this.getFullPath() + remoteFile, file, beg, end, total) == true) {
				return;
			}
			throw this.createException(WebDavFileTransfer.strings[5] + remoteFile);
		}
		catch (TransferException e) {
			error = true;
			throw e;
		}
		catch (Exception e2) {
			error = true;
			throw new TransferException(e2.getMessage());
		}
		finally {
			this.download(new FileTransferDownloadEvent(this, localFile, this.getServerReply() + remoteFile, file.getAbsolutePath(), total, System.currentTimeMillis() - start, error));
			// On failure, a local file that ended up with zero length is deleted, so no empty file
			// stays behind. A partly written file is kept.
			if (error) {
				long length = file.length();
				if (length == 0L) {
					file.delete();
				}
			}
		}
	}

	public void setRemoteLengthValue(String remoteFile, long beg) throws TransferException {
		// Treats the argument as a local path and uploads it under its own file name through
		// setLocalLength.
		this.setLocalLength(new File(remoteFile), beg);
	}

	/**
	 * Performs a ranged PUT of local bytes beg through length-1 to the local file's name in the
	 * current remote directory. Example: a 500-byte file with beg 200 sends bytes 200–499. With
	 * beg 500 or more it returns before the try block, so no upload event is fired. The event
	 * reports size -1 on failure.
	 */
	public void setLocalLength(File localFile, long beg) throws TransferException {
		long end = localFile.length() - 1L;
		if (beg > end) return;
		boolean error = false;
		String remoteFile = localFile.getName();
		long start = System.currentTimeMillis();
		try {
			this.currentFile = localFile;
			if (this.resource.putMethod(this.getFullPath() + remoteFile, localFile, beg, end, localFile.length()) == true) return;
			throw this.createException(WebDavFileTransfer.strings[6] + remoteFile);
		}
		catch (TransferException e) {
			error = true;
			throw e;
		}
		catch (Exception e2) {
			error = true;
			throw new TransferException(e2.getMessage());
		}
		finally {
			this.upload(new FileTransferUploadEvent(this, localFile.getName(), this.getServerReply() + remoteFile, localFile.getAbsolutePath(), (error == true) ? -1L : localFile.length(), System.currentTimeMillis() - start));
		}
	}

	/**
	 * Same as setLocalLength, except that the remote name is given explicitly instead of taken
	 * from the local file.
	 */
	public void setLocalLengthOf(File localFile, String remoteFile, long beg) throws TransferException {
		long end = localFile.length() - 1L;
		if (beg > end) return;
		boolean error = false;
		long start = System.currentTimeMillis();
		try {
			this.currentFile = localFile;
			if (this.resource.putMethod(this.getFullPath() + remoteFile, localFile, beg, end, localFile.length()) == true) return;
			throw this.createException(WebDavFileTransfer.strings[6] + remoteFile);
		}
		catch (TransferException e) {
			error = true;
			throw e;
		}
		catch (Exception e2) {
			error = true;
			throw new TransferException(e2.getMessage());
		}
		finally {
			this.upload(new FileTransferUploadEvent(this, localFile.getName(), this.getServerReply() + remoteFile, localFile.getAbsolutePath(), (error == true) ? -1L : localFile.length(), System.currentTimeMillis() - start));
		}
	}

	/**
	 * Uploads the whole array in one PUT to the current remote directory. The upload event carries
	 * emptyName as the local path and -1 as the size on failure. Only this method and
	 * getLocalChecksum's callers keep the original exception as the cause.
	 */
	public void uploadBytes(byte[] bytes, String remoteFile) throws TransferException {
		boolean error = false;
		long start = System.currentTimeMillis();
		try {
			if (this.resource.putMethod(this.getFullPath() + remoteFile, bytes) == true) return;
			throw this.createException(WebDavFileTransfer.strings[11]);
		}
		catch (TransferException e) {
			error = true;
			throw e;
		}
		catch (Exception e2) {
			error = true;
			throw new TransferException(e2);
		}
		finally {
			this.upload(new FileTransferUploadEvent(this, remoteFile, this.getServerReply(), WebDavFileTransfer.emptyName, (error == true) ? -1L : bytes.length, System.currentTimeMillis() - start));
		}
	}

	/**
	 * In append mode it reads the current remote content, adds the new bytes and uploads the whole
	 * result again. Example: remote "abc" plus bytes "de" is PUT back as "abcde". The full remote
	 * file is held in memory.
	 */
	public void uploadBytesAppend(byte[] bytes, String remoteFile, boolean append) throws TransferException {
		if (append) {
			// the remote content, if the file is there, goes up again before the bytes
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			InputStream in = null;
			try {
				in = this.openInputStream(remoteFile, 0L);
				in.transferTo(data);
			}
			catch (TransferException e) {
				// getStatusCode reports the last request made through the resource. A 404 means
				// the file does not exist yet, so the bytes are uploaded alone. Any other failure
				// is rethrown.
				if (this.resource.getStatusCode() != 404) throw e;
			}
			catch (IOException e2) {
				throw new TransferException(e2.getMessage());
			}
			finally {
				SocketUtil.closeQuietly(in);
			}
			data.write(bytes, 0, bytes.length);
			bytes = data.toByteArray();
		}
		this.uploadBytes(bytes, remoteFile);
	}

	public void keepAlive() {
	}

	// ASCII (upload2) and binary (download2) modes: WebDAV moves the bytes as they are
	public void upload2() {
	}

	public void download2() {
	}

	public void makeDirectory() throws TransferException {
		// Moves to the parent directory.
		this.changeToParentDirectory();
	}

	public Enumeration listHiddenEntries() throws TransferException {
		// Passes the emptyName filter through to listRemoteFiles.
		return this.listDirectory(WebDavFileTransfer.emptyName);
	}

	/**
	 * Collects only the name of each FileEntry, so directories and files are mixed, in listing
	 * order.
	 */
	public Enumeration listDirectory(String find) throws TransferException {
		Vector names = new Vector();
		Enumeration entries = this.listRemoteFiles(find);
		while (entries.hasMoreElements()) {
			names.add(((FileEntry)entries.nextElement()).getName());
		}
		return names.elements();
	}

	public void removeRemoteFile(String path) throws TransferException {
		// Downloads the named remote subdirectory recursively through downloadDirectory.
		this.downloadDirectory(path);
	}

	/**
	 * Downloads each non-directory entry of the current remote directory whose name passes the
	 * filter. A pattern without text accepts every name. A cancel stops the loop between files.
	 */
	public synchronized void changeRemoteFile(String find) throws TransferException {
		NameFilter filter = this.createFilter(find);
		Enumeration entries = this.listRemoteEntries();
		while (entries.hasMoreElements()) {
			if (this.isBusy()) return;
			FileEntry entry = (FileEntry)entries.nextElement();
			String name = entry.getName();
			if (entry.isDirectory() || !filter.accept(name)) continue;
			this.getRemoteFile(name);
		}
	}

	/**
	 * Passes each non-null name to setRemoteName, which through setRemoteBoolean and copyRemote
	 * PUTs the local file of that name from the local directory. A cancel stops the loop between
	 * names.
	 */
	public void removeTransfers(Enumeration names) throws TransferException {
		while (names.hasMoreElements()) {
			if (this.isBusy()) return;
			String name = (String)names.nextElement();
			if (name == null) continue;
			this.setRemoteName(name);
		}
	}

	public void clearCache() {
	}

	public int getMode() {
		throw new UnsupportedOperationException(WebDavFileTransfer.strings[20]);
	}

	public void setMode(int mode) {
	}

	/**
	 * Downloads each element into the local directory through getRemoteFile, using the element's
	 * toString as both the local and the remote name.
	 */
	public void queueTransfers(Enumeration names) throws TransferException {
		while (names.hasMoreElements()) {
			if (this.isBusy()) return;
			String name = names.nextElement().toString();
			if (name == null) continue;
			this.getRemoteFile(name);
		}
	}

	/**
	 * Uploads each file of the local directory whose name passes the filter, through
	 * deleteLocalFile and setLocalFlag. Subdirectories that match go through uploadFileOption,
	 * which hands them to uploadLocalFile.
	 */
	public synchronized void setRemoteOwner(String find) throws TransferException {
		NameFilter filter = this.createFilter(find);
		File[] files = this.getLocalDirectory().listFiles();
		for (int i = 0; i < files.length; ++i) {
			if (this.isBusy()) return;
			if (filter.accept(files[i].getName())) {
				this.deleteLocalFile(files[i]);
			}
		}
	}

	public void progress(FileTransferProgressEvent fileTransferProgressEvent) {
		for (final Object listener : this.listeners) {
			if (listener != null) {
				final FileTransferListener entry = (FileTransferListener)listener;
				entry.progress(fileTransferProgressEvent);
			}
		}
	}

	/**
	 * Adapts the library event. event.getBytes() fills both byte fields, the total comes from
	 * getTotalBytes, and the local path is currentFile's absolute path when one is set.
	 */
	public void progress(WebdavProgressEvent event) {
		this.progress(new FileTransferProgressEvent(event.getSource(), event.getFileName(), event.getPath(), this.currentFile == null ? null : this.currentFile.getAbsolutePath(), 0, event.getBytes(), event.getBytes(), event.getTotalBytes()));
	}

	/**
	 * Issues MKCOL, which creates a collection named by the argument in the current remote
	 * directory. Only a single segment is allowed: any slash throws strings[22]. On success it
	 * fires a createDir event. A 403 reply gives a TransferFailedException through
	 * createException.
	 */
	public void removeDirectory(String path) throws TransferException {
		if (path.indexOf("/") >= 0) {
			throw new TransferException(WebDavFileTransfer.strings[22]);
		}
		try {
			boolean result = this.resource.mkcolMethod(this.getFullPath() + path);
			if (!result) {
				throw this.createException(WebDavFileTransfer.strings[23] + path);
			}
			this.createDir(new FileTransferCreateDirEvent(this, path, this.getServerReply()));
		}
		catch (TransferException e) {
			throw e;
		}
		catch (Exception e2) {
			throw new TransferException(e2.getMessage());
		}
	}

	/**
	 * Removes the current full path from the front when the argument starts with it. For each
	 * token it tries to change into that directory; when that fails it returns to the directory it
	 * was in, creates the token there with MKCOL through removeDirectory, and enters it. At the
	 * end it always returns to the starting directory, unless an exception escapes first.
	 */
	public void deleteRemoteFile(String path) throws TransferException {
		String base = this.getFullPath();
		if (path.indexOf(base) == 0) {
			path = path.substring(base.length());
		}
		StringTokenizer paths = new StringTokenizer(path, WebDavFileTransfer.emptyName);
		while (paths.hasMoreElements()) {
			String ppath = (String)paths.nextElement();
			String eBase = this.getFullPath();
			try {
				this.changeRemoteDirectory(this.getFullPath() + ppath + WebDavFileTransfer.emptyName);
			}
			catch (TransferException e) {
				// the directory is missing: create it and step into it
				this.changeRemoteDirectory(eBase);
				this.removeDirectory(ppath);
				this.changeRemoteDirectory(this.getFullPath() + ppath);
			}
		}
		this.changeRemoteDirectory(base);
	}

	/**
	 * Only asks each download worker to stop. It does not wait for them to finish.
	 */
	public void reset() {
		for (int i = 0; i < this.workers.size(); ++i) {
			((DirectoryDownloadThread)this.workers.get(i)).requestStop();
		}
	}

	public void renameRemoteFile(String remoteFile) throws TransferException {
		// Passes false for overwrite, so removeRecursive deletes the files directly inside the
		// directory and removes the directory only if it is then empty.
		this.setRemoteFlag(remoteFile, false);
	}

	/**
	 * Downloads a remote directory tree on the calling thread. It remembers the remote directory
	 * and enters path, mirrors the last segment as a local subdirectory unless it equals
	 * strings[10], lists every file with listNames, and pre-creates the local directories for
	 * empty remote leaves. Then it downloads with retries. Both directories are restored only on
	 * success.
	 */
	public void setRemoteOption(String path, int retries, boolean download) throws TransferException {
		String base = this.getServerReply();
		this.changeRemoteDirectory(path);
		File ldir = this.getLocalDirectory();
		String rPath = this.normalizePath(path);
		if (!rPath.equals(WebDavFileTransfer.strings[10])) {
			File pDir = this.resolveLocalFile(rPath);
			this.setLocalDirectory(pDir);
		}
		Vector filePaths = this.listNames(path);
		this.downloadEach(this.collectRemoteFiles(path), new File(path));
		String filePath = this.getServerReply();
		File fileDir = this.getLocalDirectory();
		boolean success = false;
		// Retry trace with retries 2: the first failure reconnects and continues (2>0, now 1); the
		// second failure reconnects and continues (1>0, now 0); a third failure finds retries 0
		// and throws. That is three attempts in all. reconnect followed by connect builds a fresh
		// resource positioned at the URL root.
		while (true) {
			try {
				this.downloadQueued(filePath, fileDir, download, filePaths);
				success = true;
			}
			catch (Exception e) {
				if (retries == 0) {
					throw new TransferException(e.getMessage());
				}
				this.reconnect();
				this.connect();
			}
			if (retries-- > 0 && !success) continue;
			if (success) {
				this.changeRemoteDirectory(base);
				this.setLocalDirectory(ldir);
			}
			return;
		}
	}

	/**
	 * Consumes paths from the front, removing each one only after its download succeeds, so a
	 * retry in setRemoteOption resumes with the files still missing. It moves back to remoteBase
	 * and localBase for every file, because a file in a subdirectory changes both, and a reconnect
	 * resets the resource path. The download flag is not read here.
	 */
	private void downloadQueued(String remoteBase, File localBase, boolean download, Vector paths) throws IOException, TransferException {
		File remoteRoot = new File(remoteBase);
		while (paths.size() > 0) {
			if (this.isBusy()) return;
			this.changeRemoteDirectory(remoteBase);
			this.setLocalDirectory(localBase);
			String fp = (String)paths.elementAt(0);
			File f = new File(fp);
			// When FileUtil gives a relative path that is not emptyName, the file lies in a
			// subdirectory. The code enters that subdirectory remotely and creates or enters the
			// matching local one before the GET.
			String rel = FileUtil.getRelativePath(remoteRoot, f);
			if (rel != null && !rel.equals(WebDavFileTransfer.emptyName)) {
				this.changeRemoteDirectory(rel);
				File pDir2 = this.resolveLocalFile(rel);
				this.setLocalDirectory(pDir2);
			}
			this.getRemoteFile(f.getName());
			paths.remove(0);
		}
	}

	/**
	 * Mirrors the remote subdirectory path depth-first into a local subdirectory named after its
	 * last segment. Files are fetched with getRemoteFile, and subdirectories other than dot
	 * entries recurse. The finally block restores both the remote and the local directory, even on
	 * failure or cancel.
	 */
	public void downloadDirectory(String path) throws TransferException {
		String base = this.getFullPath();
		this.changeRemoteDirectory(this.getFullPath() + path);
		File ldir = this.getLocalDirectory();
		try {
			String rPath = this.normalizePath(path);
			if (!rPath.equals(WebDavFileTransfer.strings[10])) {
				this.setLocalDirectory(this.resolveLocalFile(rPath));
			}
			Enumeration entries = this.listRemoteEntries();
			while (entries.hasMoreElements()) {
				if (this.isBusy()) return;
				FileEntry entry = (FileEntry)entries.nextElement();
				if (!entry.isDirectory()) {
					this.getRemoteFile(entry.getName());
				}
				else if (!isDotEntry(entry)) {
					this.downloadDirectory(entry.getName());
				}
			}
		}
		finally {
			this.changeRemoteDirectory(base);
			this.setLocalDirectory(ldir);
		}
	}

	/**
	 * For each collected remote directory path, computes the path relative to localBase and
	 * creates that local directory through resolveLocalFile. Directories that hold files are
	 * created later by ensureParentDirs during the downloads. Any failure becomes a
	 * TransferException.
	 */
	private void downloadEach(Vector filePaths, File localBase) throws TransferException {
		for (final Object elem : filePaths) {
			String remoteRoot = (String)elem;
			File base = new File(remoteRoot);
			try {
				String childDir = FileUtil.relativePath(localBase, base, false);
				if (StringUtil.hasText(childDir)) {
					this.resolveLocalFile(childDir);
				}
			}
			catch (Exception e) {
				throw new TransferException(e.getMessage());
			}
		}
	}

	/**
	 * Returns the absolute paths of all regular files under entry, depth first. Directories
	 * themselves are not included, so an empty local directory contributes nothing.
	 */
	private Vector listFilesRecursive(File entry) {
		Vector entries = new Vector();
		File[] children = entry.listFiles();
		for (int i = 0; i < children.length; ++i) {
			File child = children[i];
			if (child.isDirectory()) {
				entries.addAll(this.listFilesRecursive(child));
			}
			else {
				entries.add(child.getAbsolutePath());
			}
		}
		return entries;
	}

	/**
	 * Returns the paths of remote directories that hold only dot entries, recursing into every
	 * other directory. Example: with parentPath "docs", an empty "old" adds "docs/old", and a
	 * non-empty "src" recurses with "docs/src". A directory holding only files adds nothing. Each
	 * recursion enters the subdirectory and returns afterwards.
	 */
	private Vector collectRemoteFiles(String parentPath) throws TransferException {
		Vector entries = new Vector();
		if (!parentPath.endsWith("/") && !parentPath.endsWith("\\")) {
			parentPath = parentPath + "/";
		}
		Enumeration remoteFiles = this.listRemoteEntries();
		while (remoteFiles.hasMoreElements()) {
			FileEntry entry = (FileEntry)remoteFiles.nextElement();
			if (!entry.isDirectory() || isDotEntry(entry)) continue;
			if (this.isEmptyDir(entry.getName())) {
				entries.add(parentPath + entry.getName());
				continue;
			}
			String base = this.getServerReply();
			this.changeRemoteDirectory(entry.getName());
			Vector subDirs = this.collectRemoteFiles(parentPath + entry.getName());
			entries.addAll(subDirs);
			this.changeRemoteDirectory(base);
		}
		return entries;
	}

	/**
	 * Ignores its argument and replaces it with the current server reply. It collects
	 * server-reply-plus-name for every file, recursing into subdirectories. Because every
	 * recursion again takes the reply of the directory it is in, each name is prefixed with its
	 * own directory: at "/a/", a file "x" and a directory "b" holding "y" give "/a/x" and
	 * "/a/b/y".
	 */
	public synchronized Vector listNames(String basePath) throws TransferException {
		Vector names = new Vector();
		basePath = this.getServerReply();
		if (!basePath.endsWith(emptyName) && !basePath.endsWith(emptySuffix)) {
			basePath += WebDavFileTransfer.emptyPrefix;
		}
		Enumeration filenames = this.listRemoteEntries();
		while (filenames.hasMoreElements()) {
			FileEntry entry = (FileEntry)filenames.nextElement();
			if (entry.isDirectory()) {
				if (isDotEntry(entry)) continue;
				String base = this.getServerReply();
				this.changeRemoteDirectory(entry.getName());
				Vector subNames = this.listNames(basePath);
				names.addAll(subNames);
				this.changeRemoteDirectory(base);
				continue;
			}
			names.add(basePath + entry.getName());
		}
		return names;
	}

	/**
	 * Sets the cancel flag and interrupts any request in flight on the resource. The flag stays
	 * set until flush, so every later loop returns at once.
	 */
	public void clearQueue() {
		this.cancelled = true;
		if (!this.connected) return;
		this.resource.interrupt();
	}

	public boolean isBusy() {
		return this.cancelled;
	}

	/**
	 * Selects entries by regular expression with find, so a partial match is enough: "log" matches
	 * "catalog.txt". Matching directories are emptied and removed through renameRemoteFile, and
	 * matching files are removed with DELETE through createRemoteDirectory.
	 */
	public synchronized void removeRemoteDirectory(String find) throws TransferException {
		Enumeration files = this.listRemoteEntries();
		while (files.hasMoreElements()) {
			if (this.isBusy()) return;
			FileEntry entry = (FileEntry)files.nextElement();
			String name = entry.getName();
			if (!matchesRegex(name, find)) continue;
			if (entry.isDirectory()) {
				this.renameRemoteFile(name);
				continue;
			}
			this.createRemoteDirectory(name);
		}
	}

	public String getRemoteLink(String remoteFile) throws TransferException {
		// Treats the argument as a local path and returns the remote name chosen for its upload.
		File rf = new File(remoteFile);
		return this.getLocalChecksum(rf);
	}

	/**
	 * Streams the local file into storeFromStream under the file's own name, returns the unique
	 * name actually used, and closes the stream quietly in every case.
	 */
	public String getLocalChecksum(File local) throws TransferException {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(local);
			return this.storeFromStream(fin, local.getName());
		}
		catch (Exception e) {
			throw new TransferException(e.getMessage());
		}
		finally {
			SocketUtil.closeQuietly(fin);
		}
	}

	/**
	 * Picks a name that is not taken in the current remote listing, PUTs the stream under it and
	 * returns that name. The upload event always reports size 0, because the length of the stream
	 * is not known here.
	 */
	public synchronized String storeFromStream(InputStream in, String remoteFile) throws TransferException {
		long start = System.currentTimeMillis();
		try {
			remoteFile = this.uniqueNameFor(remoteFile);
			if (this.resource.putMethod(this.getFullPath() + remoteFile, in) == true) return remoteFile;
			throw this.createException(WebDavFileTransfer.strings[6] + remoteFile);
		}
		catch (TransferException e) {
			throw e;
		}
		catch (Exception e2) {
			throw new TransferException(e2.getMessage());
		}
		finally {
			this.upload(new FileTransferUploadEvent(this, remoteFile, this.getServerReply(), WebDavFileTransfer.emptyName, 0L, System.currentTimeMillis() - start));
		}
	}

	/**
	 * Returns the body of a GET starting at offset beg. The caller owns the stream and must close
	 * it.
	 */
	public InputStream openInputStream(String remoteFile, long beg) throws TransferException {
		try {
			return this.resource.getMethodData(this.getFullPath() + remoteFile, beg);
		}
		catch (Exception e) {
			throw new TransferException(WebDavFileTransfer.emptySuffix, e);
		}
	}

	/**
	 * The caller writes into a pipe, and a daemon PutStreamThread gets the reading end for the
	 * upload of remotePath from offset beg. A separate thread is needed because piped streams
	 * block when the same thread both writes and reads. The append flag is not used.
	 */
	public OutputStream openOutputStream(String remoteFile, long beg, boolean append) throws TransferException {
		try {
			String remotePath = this.getFullPath() + remoteFile;
			PipedInputStream is = new PipedInputStream();
			final PutStreamThread putStream = new PutStreamThread(this, remotePath, is, beg);
			// closing the stream waits for the upload and throws its failure
			PipedOutputStream os = new PipedOutputStream(is) {
				// Closing the writing end ends the reader's input. join then waits for the upload,
				// so the caller learns its outcome from close. An interrupt while waiting becomes
				// an InterruptedIOException.
				public void close() throws IOException {
					super.close();
					try {
						putStream.join();
					}
					catch (InterruptedException e) {
						throw new InterruptedIOException();
					}
					if (putStream.error != null) {
						throw new IOException(putStream.error.getMessage(), putStream.error);
					}
				}
			};
			putStream.setDaemon(true);
			putStream.start();
			return os;
		}
		catch (IOException e) {
			throw new TransferException(WebDavFileTransfer.emptySuffix, e);
		}
	}

	public void retrieveToStream(OutputStream target, String path) throws TransferException {
		// Always throws, with message strings[12].
		throw new TransferException(WebDavFileTransfer.strings[12]);
	}

	public void setTimeZone(TimeZone tz) {
	}

	/**
	 * resolvePath may step into the directory part of the name. The child resource's last-modified
	 * time is read, the child is closed, and the saved directory is restored before the Date is
	 * built.
	 */
	public Date getRemoteDate(String remoteFile) throws TransferException {
		remoteFile = this.resolvePath(remoteFile);
		try {
			WebdavResource resource = this.resource.getChildResources().getResource(remoteFile);
			long date = resource.getGetLastModified();
			resource.close();
			this.restoreSavedDir();
			return new Date(date);
		}
		catch (IOException e) {
			throw new TransferException(e.getMessage());
		}
	}

	public void setRemoteDate(String remoteFile, Date date) throws TransferException {
		throw new TransferException(WebDavFileTransfer.strings[16]);
	}

	public void setRemoteModified(String remoteFile, Date date) throws TransferException {
	}

	/**
	 * Returns the content length of the child resource, so callers use it as the remote file size.
	 */
	public long getRemoteTime(String remoteFile) throws TransferException {
		try {
			remoteFile = this.resolvePath(remoteFile);
			WebdavResource resource = this.resource.getChildResources().getResource(remoteFile);
			long size1 = resource.getGetContentLength();
			resource.close();
			this.restoreSavedDir();
			return size1;
		}
		catch (Exception e) {
			throw new TransferException(e.getMessage());
		}
	}

	public int getStatus() {
		return 0;
	}

	/**
	 * Counts every file below remoteFile recursively through listNames. Errors are swallowed: a
	 * failure before the listing returns 0, and a failure while changing back returns the count.
	 */
	public synchronized int getRemoteStatus(String remoteFile) {
		int size = 0;
		try {
			String base = this.getServerReply();
			this.changeRemoteDirectory(remoteFile);
			Vector names = this.listNames(WebDavFileTransfer.emptyName);
			size = names.size();
			this.changeRemoteDirectory(base);
			return size;
		}
		catch (Exception e) {
			return size;
		}
	}

	/**
	 * Sums getRemoteTime over every file that listNames finds under remoteFile. On any exception
	 * it returns the sum reached so far, and the remote directory may not be restored.
	 */
	public synchronized long getRemoteSize(String remoteFile) {
		long size = 0L;
		try {
			String base = this.getServerReply();
			this.changeRemoteDirectory(remoteFile);
			Vector names = this.listNames(WebDavFileTransfer.emptyName);
			for (int i = 0; i < names.size(); ++i) {
				String name = names.elementAt(i).toString();
				size += this.getRemoteTime(name);
			}
			this.changeRemoteDirectory(base);
			return size;
		}
		catch (Exception e) {
			return size;
		}
	}

	public void setLocalDirectory(File localDirectory) {
		// Rejects, through Checks.checkArgument, a path that does not exist or is not a directory,
		// so localDir always names an existing directory once it has been set here.
		Checks.checkArgument(localDirectory.exists() && localDirectory.isDirectory(),
            WebDavFileTransfer.strings[13] + localDirectory.toString());
		this.localDir = localDirectory;
	}

	/**
	 * Fills localDir on first use through initLocalDir.
	 */
	public File getLocalDirectory() {
		if (this.localDir != null) return this.localDir;

        this.initLocalDir();
		return this.localDir;
	}

	/**
	 * Must be called after clearQueue before any new batch, because the loops keep returning at
	 * once while cancelled is true.
	 */
	public void flush() {
		this.cancelled = false;
	}

	public Enumeration listEntries() {
		// Enumerates the local directory through RecursiveFileEnumeration with pattern "*".
		// uploadFileTo casts each element to File.
		return new RecursiveFileEnumeration(this.getLocalDirectory().toString(), "*", false, true, false);
	}

	public Enumeration listRemoteDirectories() throws TransferException {
		return this.listRemoteDirectories(WebDavFileTransfer.emptyName);
	}

	public Enumeration listRemoteDirectories(String filter) throws TransferException {
		// Always throws, with message strings[9].
		throw new TransferException(WebDavFileTransfer.strings[9]);
	}

	public File getRemoteFile(String file) throws TransferException {
		return this.resolveRemoteFile(file, file);
	}

	/**
	 * Downloads into the local directory, first creating any missing parent folders of the target.
	 * A progress event at zero goes out first, with the local file's current length as the total.
	 * The download event reports the final local length and the error flag.
	 */
	public synchronized File resolveRemoteFile(String localFile, String remoteFile) throws TransferException {
		File file = new File(this.getLocalDirectory(), localFile);
		boolean error = false;
		this.ensureParentDirs(file);
		long start = System.currentTimeMillis();
		try {
			this.currentFile = file;
			this.progress(new FileTransferProgressEvent(this, this.currentFile.getName(), this.getFullPath() + remoteFile, this.currentFile.getAbsolutePath(), 0, 0L, 0L, this.currentFile.length()));
			if (this.resource.getMethod(this.getFullPath() + remoteFile, file) == false) throw this.createException(WebDavFileTransfer.strings[5] + remoteFile);
			return file;
		}
		catch (TransferException e) {
			error = true;
			throw e;
		}
		catch (Exception e2) {
			error = true;
			throw new TransferException(e2.getMessage());
		}
		finally {
			this.download(new FileTransferDownloadEvent(this, localFile, this.getServerReply() + remoteFile, file.getAbsolutePath(), file.length(), System.currentTimeMillis() - start, error));
		}
	}

	/**
	 * Creates the named child of the local directory, including missing parents, and returns it
	 * even when mkdir fails.
	 */
	public File resolveLocalFile(String childDir) {
		File newDir = new File(this.getLocalDirectory(), childDir);
		this.ensureParentDirs(newDir);
		if (!newDir.exists()) {
			newDir.mkdir();
		}
		return newDir;
	}

	public void uploadLocalFile(File local) throws TransferException {
		this.uploadFileTo(local, null);
	}

	/**
	 * Uploads a local directory tree. It creates the directory's remote collection with MKCOL,
	 * ignoring a failure so that an existing directory is fine, then enters it and makes the local
	 * directory current. Each file goes up through downloadTo, using destPath as the
	 * temporary-name part, and each subdirectory other than a dot entry recurses. A cancel returns
	 * early, but the finally block still restores both directories.
	 */
	public void uploadFileTo(File local, String destPath) throws TransferException {
		Checks.checkArgument(local.exists() && local.isDirectory(),
            WebDavFileTransfer.strings[13] + local.getAbsolutePath());
		try {
			this.removeDirectory(local.getName());
		}
		catch (TransferException ex1) {}
		String base = this.getFullPath();
		File dir = null;
		try {
			this.changeRemoteDirectory(this.getFullPath() + local.getName() + WebDavFileTransfer.emptyName);
			dir = this.getLocalDirectory();
			this.setLocalDirectory(local);
			Enumeration files = this.listEntries();
			while (files.hasMoreElements()) {
				if (this.isBusy()) return;
				File child = (File)files.nextElement();
				if (child.isFile()) {
					this.downloadTo(destPath, child);
				}
				else if (!isDotEntry(child)) {
					this.uploadFileTo(child, destPath);
				}
			}
		}
		finally {
			this.changeRemoteDirectory(base);
			if (dir != null) {
				this.setLocalDirectory(dir);
			}
		}
	}

	/**
	 * Returns to base for every entry, because createDirectories ends inside the directory it
	 * creates. The first time a relative directory appears, it is created and entered; after that
	 * it is only entered. Files then go up through downloadTo. dirPaths starts empty on each call,
	 * so after a retry the directories are handled again.
	 */
	private void uploadEntries(Vector entries, String base, File parent, String destPath, boolean resume) throws TransferException, IOException {
		Vector dirPaths = new Vector();
		for (final Object elem : entries) {
			if (this.isBusy()) return;
			String path = (String)elem;
			File f = new File(path);
			this.changeRemoteDirectory(base);
			String rel = FileUtil.getRelativePath(parent, f);
			if (StringUtil.hasText(rel)) {
				if (this.addIfUnique(dirPaths, rel)) {
					this.createDirectories(rel);
				}
				else {
					this.changeRemoteDirectory(rel);
				}
			}
			if (f.isFile()) {
				this.downloadTo(destPath, f);
			}
		}
	}

	/**
	 * Pre-creates the remote tree. Each local directory path is made relative to local, created
	 * segment by segment, and then the method returns to filePath, because createDirectories
	 * leaves the session inside the deepest directory.
	 */
	private void uploadFileList(Vector dirPaths, File local) throws TransferException {
		try {
			Enumeration dirs = dirPaths.elements();
			String filePath = this.getServerReply();
			if (!filePath.endsWith(emptyName) && !filePath.endsWith(emptySuffix)) {
				filePath += WebDavFileTransfer.emptyPrefix;
			}
			while (dirs.hasMoreElements()) {
				this.createDirectories(FileUtil.relativePath(local, new File((String)dirs.nextElement()), false));
				this.changeRemoteDirectory(filePath);
			}
		}
		catch (Exception ex) {
			throw new TransferException(ex.getMessage());
		}
	}

	/**
	 * Treats two paths as the same when both the last segment and the parent match, with two null
	 * parents counting as a match. Example: with "a/b" already stored, "a/b" returns false and
	 * "c/b" returns true and is appended.
	 */
	private boolean addIfUnique(Vector entries, String path) {
		File file = new File(path);
		String parent = file.getParent();
		for (Object entry : entries) {
			File f = new File((String)entry);
			String fp = f.getParent();
			if (!file.getName().equals(f.getName())) continue;
			if (fp == null) {
				if (parent == null) return false;
				continue;
			}
			if (fp.equals(parent)) return false;
		}
		entries.add(path);
		return true;
	}

	/**
	 * Single-threaded directory upload with retries. It creates and enters the remote directory,
	 * lists all local files, pre-creates every remote subdirectory, and then runs uploadEntries.
	 * The retry count works as in setRemoteOption. The entries list is not shortened, so each
	 * retry uploads every file again.
	 */
	public void uploadFileWithMode(File local, int retries, boolean resume, String destPath) throws TransferException {
		Checks.checkArgument(local.exists() && local.isDirectory(),
            WebDavFileTransfer.strings[13] + local.getAbsolutePath());
		try {
			this.removeDirectory(local.getName());
		}
		catch (TransferException ex1) {}
		String base = this.getServerReply();
		this.changeRemoteDirectory(local.getName());
		File dir = this.getLocalDirectory();
		this.setLocalDirectory(local);
		Vector entries = this.listFilesRecursive(local);
		String basePath = this.getServerReply();
		this.uploadFileList(FileUtil.listDirectories(local), local);
		boolean success = false;
		while (true) {
			try {
				this.uploadEntries(entries, basePath, local, destPath, resume);
				success = true;
			}
			catch (Exception e) {
				if (retries == 0) {
					throw new TransferException(e.getMessage());
				}
				this.reconnect();
				this.connect();
			}
			if (retries-- > 0 && !success) continue;
			if (success) {
				this.changeRemoteDirectory(base);
				this.setLocalDirectory(dir);
			}
			return;
		}
	}

	private void restoreSavedDir() throws TransferException {
		// savedPath stays at emptyName when resolvePath did not change directory, and then nothing
		// happens here.
		if (StringUtil.hasText(this.savedPath)) {
			this.changeRemoteDirectory(this.savedPath);
		}
	}

	// Changes into the directory part of the path, remembering the previous directory in savedPath,
	// and returns the remaining file name.
	private String resolvePath(String remotePath) throws TransferException {
		this.savedPath = WebDavFileTransfer.emptyName;
		String name = remotePath;
		if (!this.hasSeparator(remotePath)) {
			return name;
		}
		// This branch takes remote paths that do not hold the current reply after position 0 and
		// do not start with "./". The directory part is set as given. Example: with reply "/",
		// "/a/b.txt" enters "/a" and returns "b.txt".
		if (this.isUnderBasePath(remotePath)) {
			this.savedPath = this.getServerReply();
			String path = remotePath.substring(0, remotePath.lastIndexOf("/"));
			name = remotePath.substring(remotePath.lastIndexOf("/") + 1);
			this.changeRemoteDirectory(path);
			return name;
		}
		if (remotePath.startsWith("./")) {
			remotePath = remotePath.substring(2);
		}
		// A slash at a position above 0 means a relative directory part. Example: "./x/y.txt"
		// becomes "x/y.txt", enters the current reply plus "x", and returns "y.txt".
		if (remotePath.indexOf("/") > 0) {
			String path = remotePath.substring(0, remotePath.lastIndexOf("/"));
			name = remotePath.substring(remotePath.lastIndexOf("/") + 1);
			this.savedPath = this.getServerReply();
			this.changeRemoteDirectory(this.savedPath + path);
			return name;
		}
		return remotePath;
	}

	/**
	 * Returns false when the current server reply occurs somewhere after the first character, or
	 * when the path starts with "./". Otherwise it returns true.
	 */
	private boolean isUnderBasePath(String remotePath) {
		if (remotePath.indexOf(this.getServerReply()) > 0) {
			return false;
		}
		return !remotePath.startsWith("./");
	}

	private boolean hasSeparator(String remotePath) {
		int index = remotePath.indexOf("/");
		return index >= 0;
	}

	public synchronized void deleteLocalFile(File local) throws TransferException {
		// Uploads the local file under its own name through setLocalFlag.
		this.setLocalFlag(local, false);
	}

	public synchronized void setRemoteName(String remoteFile) throws TransferException {
		// Uploads the local file of that name from the local directory, under the same remote
		// name.
		this.setRemoteBoolean(remoteFile, false);
	}

	public synchronized void createRemoteDirectory(String remoteFile) throws TransferException {
		// Issues DELETE for the named entry in the current remote directory and fires a deleteFile
		// event on success. A 403 reply gives a TransferFailedException.
		try {
			if (!this.resource.deleteMethod(this.getFullPath() + remoteFile)) {
				throw this.createException(WebDavFileTransfer.strings[7] + remoteFile);
			}
			this.deleteFile(new FileTransferDeleteFileEvent(this, remoteFile, this.getServerReply()));
		}
		catch (TransferException e) {
			throw e;
		}
		catch (Exception e2) {
			throw new TransferException(e2.getMessage());
		}
	}

	public void setRemoteFlag(String remoteFile, boolean overwrite) throws TransferException {
		// The deleteDir event fires only when removeRecursive returns without throwing.
		this.removeRecursive(remoteFile, overwrite);
		this.deleteDir(new FileTransferDeleteDirEvent(this, remoteFile, this.getServerReply()));
	}

	/**
	 * Enters the directory and DELETEs each file in it. With overwrite, subdirectories recurse,
	 * and afterwards the directory itself is deleted unless its name is emptyName or strings[10].
	 * Without overwrite, subdirectories stay and the directory is deleted only if isEmptyDir finds
	 * it empty. The finally block returns to the starting directory before the directory's own
	 * deletion.
	 */
	private void removeRecursive(String remoteFile, boolean overwrite) throws TransferException {
		String baseDir = this.getFullPath();
		try {
			if (remoteFile.endsWith("/")) {
				// Strips one trailing slash so that the name can be joined and deleted
				// consistently.
				remoteFile = remoteFile.substring(0, remoteFile.length() - 1);
			}
			this.changeRemoteDirectory(this.getFullPath() + remoteFile + WebDavFileTransfer.emptyName);
			Enumeration files = this.listRemoteFiles(WebDavFileTransfer.emptyName);
			while (files.hasMoreElements()) {
				FileEntry entry = (FileEntry)files.nextElement();
				if (!entry.isDirectory()) {
					this.createRemoteDirectory(entry.getName());
					continue;
				}
				if (!overwrite) continue;
				if (!isDotEntry(entry)) {
					this.removeRecursive(entry.getName(), overwrite);
				}
			}
		}
		finally {
			this.changeRemoteDirectory(baseDir);
		}
		if (!remoteFile.equals(WebDavFileTransfer.emptyName) && !remoteFile.equals(WebDavFileTransfer.strings[10]) && overwrite) {
			this.createRemoteDirectory(remoteFile + WebDavFileTransfer.emptyPrefix);
			return;
		}
		if (overwrite) return;
		if (this.isEmptyDir(remoteFile)) {
			this.createRemoteDirectory(remoteFile);
		}
	}

	// True when the directory holds nothing but dot entries.
	private boolean isEmptyDir(String remoteFile) throws TransferException {
		// Enters the directory, lists it, and always returns to the starting directory in the
		// finally block, including when it returns early.
		String base = this.getFullPath();
		this.changeRemoteDirectory(base + remoteFile);
		try {
			Enumeration entries = this.listRemoteFiles(WebDavFileTransfer.emptyPrefix);
			while (entries.hasMoreElements()) {
				FileEntry entry = (FileEntry)entries.nextElement();
				if (!isDotEntry(entry)) return false;
			}
			return true;
		}
		finally {
			this.changeRemoteDirectory(base);
		}
	}

	public synchronized void setRemoteBoolean(String remoteFile, boolean overwrite) throws TransferException {
		// Uses the same name on both sides.
		this.copyRemote(remoteFile, remoteFile, overwrite);
	}

	public void appendRemote(String localFile, String remoteFile) throws TransferException {
		// Uploads without resume; no append happens here.
		this.copyRemote(localFile, remoteFile, false);
	}

	public synchronized void copyRemote(String localFile, String remoteFile, boolean overwrite) throws TransferException {
		// Resolves the local name against the local directory before uploading it under the remote
		// name.
		File file = new File(this.getLocalDirectory(), localFile);
		this.uploadFileOption(file, remoteFile, overwrite);
	}

	public synchronized void setLocalFlag(File local, boolean resume) throws TransferException {
		// Uploads under the file's own name.
		this.uploadFileOption(local, local.getName(), resume);
	}

	// Uploads under a temporary name and then replaces the target with it.
	public void downloadTo(String path, File local) throws TransferException {
		// When path has no text, this is a plain upload. Otherwise the file goes up under its name
		// combined with path, and then, unless a cancel arrived, the existing target is deleted (a
		// missing target is ignored) and the temporary entry is moved onto it. The target is
		// therefore replaced only after a complete upload.
		boolean present = StringUtil.hasText(path);
		if (!present) {
			this.setLocalFlag(local, false);
			return;
		}
		String destPath = path.startsWith(WebDavFileTransfer.emptyName) ? (local.getName() + path) : (local.getName() + WebDavFileTransfer.emptyName + path);
		this.uploadFileAs(local, destPath);
		if (!this.isBusy()) {
			String localDir2 = local.getName();
			try {
				this.createRemoteDirectory(localDir2);
			}
			catch (TransferException ex) {}
			this.renameRemote(destPath, localDir2);
		}
	}

	public synchronized void uploadFileAs(File local, String remoteFile) throws TransferException {
		// Uploads without resume.
		this.uploadFileOption(local, remoteFile, false);
	}

	/**
	 * Directories are passed to uploadLocalFile, and files get a single PUT. A progress event at
	 * zero is sent first. Every exception, including the one built by createException, is wrapped
	 * in a new TransferException with the original as cause. The upload event reports size -1 on
	 * failure.
	 */
	public synchronized void uploadFileOption(File local, String remoteFile, boolean resume) throws TransferException {
		if (local.isDirectory()) {
			this.uploadLocalFile(local);
			return;
		}
		boolean error = false;
		long start = System.currentTimeMillis();
		FileInputStream fin = null;
		try {
			this.currentFile = local;
			this.progress(new FileTransferProgressEvent(this, this.currentFile.getName(), this.getFullPath() + remoteFile, this.currentFile.getAbsolutePath(), 0, 0L, 0L, this.currentFile.length()));
			if (this.resource.putMethod(this.getFullPath() + remoteFile, local) == true) return;
			throw this.createException(WebDavFileTransfer.strings[6] + local.getName());
		}
		catch (Exception e) {
			error = true;
			throw new TransferException(e.getMessage(), e);
		}
		finally {
			try {
				if (fin != null) {
					fin.close();
				}
			}
			catch (IOException ex1) {}
			this.upload(new FileTransferUploadEvent(this, local.getName(), this.getServerReply() + remoteFile, local.getAbsolutePath(), (error == true) ? -1L : local.length(), System.currentTimeMillis() - start));
		}
	}

	/**
	 * Closes the connection: it clears the connected flag, closes the resource, removes this
	 * listener and fires a disconnected event. The certificate registration is always dropped in
	 * the finally block, even when no resource exists. The retry loops call connect right after
	 * this.
	 */
	public void reconnect() throws TransferException {
		try {
			this.connected = false;
			if (this.resource == null) return;
			this.resource.close();
			this.resource.removeWebdavListener(this);
			this.disconnected(new FileTransferDisconnectedEvent(this, this.url));
		}
		catch (Exception e) {
			throw new TransferException(e.getMessage());
		}
		finally {
			this.certificateManager.onProtocolUnregistered(this.url);
		}
	}

	public boolean verifyFile(File localFile, String checksum) throws TransferException {
		// Always throws, with message strings[8].
		throw new TransferException(WebDavFileTransfer.strings[8]);
	}

	/**
	 * Uses the canonical path with backslashes turned into forward slashes. If getCanonicalPath
	 * fails, the emptyPrefix value is kept.
	 */
	private void initLocalDir() {
		synchronized (this) {
			File file = new File(WebDavFileTransfer.emptyPrefix);
			String path = WebDavFileTransfer.emptyPrefix;
			try {
				path = file.getCanonicalPath().replace('\\', '/');
			}
			catch (IOException ex) {}
			this.localDir = new File(path);
		}
	}

	/**
	 * Passes client key material to the certificate manager. A null password throws
	 * NullPointerException inside the try block and so comes out as a TransferException.
	 */
	public void setKeyStore(KeyStore keyStore, String pass) throws TransferException {
		try {
			this.certificateManager.initKeyManagers(keyStore, pass.toCharArray());
		}
		catch (Exception e) {
			throw new TransferException(e);
		}
	}

	/**
	 * Passes trust material to the certificate manager. A failure there is wrapped in a
	 * TransferException.
	 */
	public void setKeyStore(KeyStore keyStore) throws TransferException {
		try {
			this.certificateManager.initTrustManagers(keyStore);
		}
		catch (Exception e) {
			throw new TransferException(e);
		}
	}

	private WebdavResource createResource() throws Exception {
		HttpURL httpurl = this.createUrl();
		// User info is set on the URL only when the username has text.
		if (StringUtil.hasText(this.username)) {
			httpurl.setUserinfo(this.username, this.password);
		}
		HttpClient client = new HttpClient();
		WebdavResource resource = new WebdavResource(httpurl);
		return resource;
	}

	private HttpURL createUrl() throws URIException {
		// A scheme starting with "https", compared case-insensitively, gives an HttpsURL. A prefix
		// matching strings[1] gives an HttpURL. Any other URL throws a URIException.
		if (this.url.toLowerCase().startsWith("https")) {
			return new HttpsURL(this.url);
		}
		if (this.url.toLowerCase().startsWith(WebDavFileTransfer.strings[1])) {
			return new HttpURL(this.url);
		}
		throw new URIException(WebDavFileTransfer.strings[3] + this.url);
	}

	/**
	 * Issues MOVE within the current remote directory. It first looks in the listing for a
	 * resource whose name equals the full source path and, if that resource is a collection,
	 * adjusts both paths with emptyName. On success it fires a renameFile event.
	 */
	public synchronized void renameRemote(String remoteFile, String newName) throws TransferException {
		String from = this.getFullPath() + remoteFile;
		String to = this.getFullPath() + newName;
		try {
			WebdavResource[] resources = this.resource.listWebdavResources();
			for (int i = 0; i < resources.length; ++i) {
				WebdavResource resource = resources[i];
				if (resource.getName().equals(from)) {
					if (resource.isCollection()) {
						from = from + WebDavFileTransfer.emptyName;
						to = to + WebDavFileTransfer.emptyName;
					}
					break;
				}
			}
			if (!this.resource.moveMethod(from, to)) {
				throw this.createException(WebDavFileTransfer.strings[0] + remoteFile);
			}
			this.renameFile(new FileTransferRenameFileEvent(this, remoteFile, newName, this.getServerReply()));
		}
		catch (TransferException e) {
			throw e;
		}
		catch (Exception e2) {
			throw new TransferException(e2.getMessage());
		}
	}

	/**
	 * Joins basePath and the server reply and strips leading characters while the result starts
	 * with "//". Example: basePath "/" and reply "/a/" give "//a/", then "/a/".
	 */
	public String getFullPath() {
		String base;
		for (base = this.basePath + this.getServerReply(); base.startsWith("//"); base = base.substring(1, base.length())) {}
		return base;
	}

	/**
	 * True when the name equals one of the three name constants. Recursive walks use it to skip
	 * such entries.
	 */
	private static boolean isDotEntry(File entry) {
		String name = entry.getName();
		return name.equals(emptyName) || name.equals(emptyPrefix) || name.equals(emptySuffix);
	}

	private static boolean isDotEntry(FileEntry entry) {
		String name = entry.getName();
		return name.equals(emptyName) || name.equals(emptyPrefix) || name.equals(emptySuffix);
	}

	/**
	 * Returns the last segment after trimming and dropping one trailing slash or backslash.
	 * Example: "docs/reports/" gives "reports", and "a\\b" gives "b". Forward slashes are checked
	 * first, so "a\\b/c" gives "c".
	 */
	private String normalizePath(String path) {
		path = path.trim();
		if (path.equals(WebDavFileTransfer.emptyName) || path.equals(WebDavFileTransfer.emptySuffix)) {
			return path;
		}
		if (path.endsWith("/") || path.endsWith("\\")) {
			path = path.substring(0, path.length() - 1);
		}
		if (path.indexOf("/") != -1) {
			return path.substring(path.lastIndexOf("/") + 1);
		}
		if (path.indexOf("\\") != -1) {
			return path.substring(path.lastIndexOf("\\") + 1);
		}
		return path;
	}

	private String join(String[] items) {
		// Puts strings[19] between items, with none before the first item or after the last.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.length; ++i) {
			if (i > 0) {
				sb.append(WebDavFileTransfer.strings[19]);
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/**
	 * Looks for path+index among the listed names and, on a clash, moves to the next numeric
	 * suffix. Example: index "1" with path "a.txt" tries "a.txt1"; if that name is taken it tries
	 * "a.txt2", and so on. An empty index moves to "1". A non-numeric index with text would make
	 * parseInt throw.
	 */
	private String uniqueName(String path, List<FileEntry> entries, String index) {
		String name = path + index;
		for (FileEntry entry : entries) {
			String entryName = entry.getName();
			if (!entryName.equals(name)) continue;
			if (StringUtil.hasText(index)) {
				int i = Integer.parseInt(index) + 1;
				name = this.uniqueName(path, entries, Integer.toString(i));
				break;
			}
			name = this.uniqueName(path, entries, "1");
			break;
		}
		return name;
	}

	private String uniqueNameFor(String file) throws TransferException {
		// Takes the names from entries that pass a filter built from the file name itself, then
		// searches them for a free name.
		Enumeration namesE = this.listRemoteFiles(file);
		List names = Collections.list(namesE);
		return this.uniqueName(file, names, WebDavFileTransfer.emptyName);
	}

	private static boolean matchesRegex(String file, String find) throws TransferException {
		try {
			// Compiles the pattern on every call. An invalid pattern becomes a TransferException
			// carrying the PatternSyntaxException message.
			Pattern pattern = Pattern.compile(find);
			return pattern.matcher(file).find();
		}
		catch (Exception e) {
			throw new TransferException(e.getMessage());
		}
	}

	/**
	 * Creates missing ancestors from the top down. Each level recurses before its own mkdir,
	 * because mkdir creates only one level.
	 */
	private void ensureParentDirs(File local) {
		File parent = new File(local.getParent());
		boolean exists = parent.exists();
		if (!exists) {
			this.ensureParentDirs(parent);
			parent.mkdir();
		}
	}

	private NameFilter createFilter(String find) throws TransferException {
		try {
			// A pattern without text accepts every name. Otherwise the factory builds the filter,
			// and any failure is wrapped in a TransferException.
			return StringUtil.hasText(find) ? filterFactory.create(find) : new AcceptAllFilter();
		}
		catch (Exception ex) {
			throw new TransferException(ex);
		}
	}

	/**
	 * Copies the name (last segment only), the collection flag, the content length and the
	 * last-modified time into a FileEntry, so that callers do not keep the resource.
	 */
	private FileEntry toEntry(WebdavResource resource) {
		FileEntry e = new FileEntry();
		e.setName(this.getLastPathSegment(resource.getName()));
		e.setDirectory(resource.isCollection());
		e.setSize(resource.getGetContentLength());
		e.setModified(new Date(resource.getGetLastModified()));
		return e;
	}

	/**
	 * Splits the name with StringUtil.split on emptyName and keeps the last piece. An empty result
	 * gives emptyName.
	 */
	private String getLastPathSegment(String path) {
		String[] segments = StringUtil.split(path, WebDavFileTransfer.emptyName, false);
		if (segments.length <= 0) {
			return WebDavFileTransfer.emptyName;
		}
		return segments[segments.length - 1];
	}

	public Enumeration listRemoteEntries() throws TransferException {
		return this.listRemoteFiles(WebDavFileTransfer.emptyName);
	}

	/**
	 * The filter sees the resource's full name, not the last segment. Every child resource is
	 * closed after it is checked, whether or not it was accepted, because toEntry has already
	 * copied what is needed.
	 */
	public Enumeration listRemoteFiles(String filter) throws TransferException {
		NameFilter fileFilter = this.createFilter(filter);
		Vector remoteFiles = new Vector();
		try {
			WebdavResource[] resources = this.resource.listWebdavResources();
			for (int i = 0; i < resources.length; ++i) {
				WebdavResource resource = resources[i];
				if (fileFilter.accept(resource.getName())) {
					remoteFiles.addElement(this.toEntry(resource));
				}
				resource.close();
			}
			return remoteFiles.elements();
		}
		catch (Exception e) {
			throw new TransferException(e);
		}
	}

	public String getCurrentRemoteDirectory() throws TransferException {
		return this.resolveRemotePath(WebDavFileTransfer.emptyName);
	}

	/**
	 * Each listBasic row is a String array; the filter checks its last element. Accepted rows are
	 * joined with strings[19] and followed by strings[14], so the result is text, not a path. The
	 * Vector is cleared once it has been read.
	 */
	public String resolveRemotePath(String find) throws TransferException {
		NameFilter fileFilter = this.createFilter(find);
		try {
			Vector spec = this.resource.listBasic();
			StringBuffer path = new StringBuffer();
			Enumeration paths = spec.elements();
			while (paths.hasMoreElements()) {
				String[] paths2 = (String[])paths.nextElement();
				if (fileFilter.accept(paths2[paths2.length - 1])) {
					path.append(this.join(paths2)).append(WebDavFileTransfer.strings[14]);
				}
			}
			spec.clear();
			return path.toString();
		}
		catch (Exception ex) {
			throw new TransferException(ex);
		}
	}

	/**
	 * Returns the exception instead of throwing it, so that callers can write throw
	 * createException(...). A 403 status on the last request gives the TransferFailedException
	 * subtype.
	 */
	private TransferException createException(String message) throws TransferException {
		if (403 == this.resource.getStatusCode()) {
			return new TransferFailedException(message);
		}
		return new TransferException(message);
	}

	public void setRemoteOptionWithRetry(String remoteFile, int retries, boolean download, int threads) throws TransferException {
		this.downloadParallel(threads, remoteFile, retries, download);
	}

	/**
	 * With 0 or 1 threads it runs sequentially through setRemoteOption, and negative counts throw.
	 * Otherwise it makes the same preparations as setRemoteOption and hands the downloads to
	 * workers. Before each retry it asks the workers to stop through reset. The retry count works
	 * as in setRemoteOption.
	 */
	public void downloadParallel(int threads, String remoteFile, int retries, boolean download) throws TransferException {
		if (threads == 0) {
			this.setRemoteOption(remoteFile, retries, download);
			return;
		}
		if (threads == 1) {
			this.setRemoteOption(remoteFile, retries, download);
			return;
		}
		if (threads < 0) {
			throw new TransferException(WebDavFileTransfer.strings[18] + threads + WebDavFileTransfer.strings[17]);
		}
		String base = this.getServerReply();
		this.changeRemoteDirectory(remoteFile);
		File ldir = this.getLocalDirectory();
		String rPath = this.normalizePath(remoteFile);
		if (!rPath.equals(WebDavFileTransfer.strings[10])) {
			File pDir = this.resolveLocalFile(rPath);
			this.setLocalDirectory(pDir);
		}
		Vector filePaths = this.listNames(remoteFile);
		this.downloadEach(this.collectRemoteFiles(remoteFile), new File(remoteFile));
		String filePath = this.getServerReply();
		File fileDir = this.getLocalDirectory();
		boolean success = false;
		while (true) {
			try {
				this.startDownloadWorkers(threads, filePath, fileDir, download, filePaths);
				success = true;
			}
			catch (Exception e) {
				this.reset();
				if (retries == 0) {
					throw new TransferException(e.getMessage());
				}
				this.reconnect();
				this.connect();
			}
			if (retries-- > 0 && !success) continue;
			if (success) {
				this.changeRemoteDirectory(base);
				this.setLocalDirectory(ldir);
			}
			return;
		}
	}

	/**
	 * Deals the paths round-robin. Example: 5 paths and 2 threads give the first worker paths 1, 3
	 * and 5 and the second worker paths 2 and 4. Threads left without paths get no worker. All
	 * workers share filePath and the local directory.
	 */
	private void startDownloadWorkers(int threads, String filePath, File fileDir, boolean download, Vector paths) throws TransferException, IOException {
		this.workers.clear();
		int pathsLength = paths.size();
		Vector dPaths = new Vector();
		for (int j = 0; j < threads; ++j) {
			dPaths.add(new Vector());
		}
		// deal the paths out to the workers round-robin
		int temp = 0;
		for (int i = 0; i < pathsLength; ++i) {
			if (temp >= dPaths.size()) {
				temp = 0;
			}
			Vector v = (Vector)dPaths.get(temp);
			v.add(paths.get(i));
			dPaths.setElementAt(v, temp++);
		}
		for (int i = 0; i < dPaths.size(); ++i) {
			Vector v = (Vector)dPaths.get(i);
			if (v.size() != 0) {
				DirectoryDownloadThread worker = new DirectoryDownloadThread(this, this, v, filePath, this.localDir);
				this.workers.add(worker);
				for (int k = 0; k < v.size(); ++k) {
					this.workersByPath.put(v.get(k).toString(), worker);
				}
			}
		}
		for (int j = 0; j < this.workers.size(); ++j) {
			((DirectoryDownloadThread)this.workers.get(j)).start();
		}
		// Stays on the same worker, through --j and a 100 ms sleep, until it stops running, so the
		// loop ends only when every worker is done. While cancelled, each pass asks the current
		// worker to stop.
		for (int j = 0; j < this.workers.size(); ++j) {
			DirectoryDownloadThread worker = (DirectoryDownloadThread)this.workers.get(j);
			if (this.isBusy()) {
				worker.requestStop();
			}
			if (worker.isRunning()) {
				try {
					Thread.sleep(100L);
				}
				catch (Exception ex) {}
				--j;
			}
		}
		// Throws the error of the first worker, in list order, that recorded one. Errors of later
		// workers are not reported.
		for (int j = 0; j < this.workers.size(); ++j) {
			Exception error = ((DirectoryDownloadThread)this.workers.get(j)).getError();
			if (error != null) {
				throw TransferException.wrap(error);
			}
		}
	}

	/**
	 * Aborts the worker that owns the path. For a path that was never queued, get returns null and
	 * the call throws NullPointerException.
	 */
	public void removeRemoteLink(String workerFile) {
		DirectoryDownloadThread worker = this.workersByPath.get(workerFile);
		worker.abort();
	}

	public void uploadFileWithRetry(File local, int retries, boolean resume, String destPath, int threads) throws TransferException {
		this.uploadDirParallel(threads, local, retries, resume, destPath);
	}

	/**
	 * Rejects a missing or non-directory source. With 0 or 1 threads it runs through
	 * uploadFileWithMode, and negative counts throw. Otherwise it creates and enters the remote
	 * directory, lists the files, pre-creates the subdirectories, and hands the uploads to
	 * workers. Before each retry it stops the workers with abort.
	 */
	public void uploadDirParallel(int threads, File local, int retries, boolean resume, String destPath) throws TransferException {
		Checks.checkArgument(local.exists() && local.isDirectory(),
            WebDavFileTransfer.strings[13] + local.getAbsolutePath());
		if (threads == 0) {
			this.uploadFileWithMode(local, retries, resume, destPath);
			return;
		}
		if (threads == 1) {
			this.uploadFileWithMode(local, retries, resume, destPath);
			return;
		}
		if (threads < 0) {
			throw new TransferException(WebDavFileTransfer.strings[18] + threads + WebDavFileTransfer.strings[17]);
		}
		try {
			this.removeDirectory(local.getName());
		}
		catch (TransferException ex2) {}
		String base = this.getServerReply();
		this.changeRemoteDirectory(local.getName());
		File dir = this.getLocalDirectory();
		this.setLocalDirectory(local);
		Vector entries = this.listFilesRecursive(local);
		String basePath = this.getServerReply();
		this.uploadFileList(FileUtil.listDirectories(local), local);
		boolean success = false;
		while (true) {
			try {
				this.startUploadWorkers(threads, entries, basePath, local, destPath, resume);
				success = true;
			}
			catch (Exception e) {
				this.abort();
				if (retries == 0) {
					throw new TransferException(e.getMessage());
				}
				this.reconnect();
				this.connect();
			}
			if (retries-- > 0 && !success) continue;
			if (success) {
				this.changeRemoteDirectory(base);
				this.setLocalDirectory(dir);
			}
			return;
		}
	}

	/**
	 * Deals the entries round-robin as startDownloadWorkers does. Every worker shares destPath,
	 * basePath and local.
	 */
	private void startUploadWorkers(int threads, Vector entries, String basePath, File local, String destPath, boolean resume) throws TransferException, IOException {
		this.uploadWorkers.clear();
		this.uploadWorkersByPath.clear();
		int pathsLength = entries.size();
		Vector uPaths = new Vector();
		for (int j = 0; j < threads; ++j) {
			uPaths.add(new Vector());
		}
		// deal the paths out to the workers round-robin
		int temp = 0;
		for (int i = 0; i < pathsLength; ++i) {
			if (temp >= uPaths.size()) {
				temp = 0;
			}
			Vector v = (Vector)uPaths.get(temp);
			v.add(entries.get(i));
			uPaths.setElementAt(v, temp++);
		}
		for (int i = 0; i < uPaths.size(); ++i) {
			Vector v = (Vector)uPaths.get(i);
			if (v.size() != 0) {
				DirectoryUploadThread worker = new DirectoryUploadThread(this, this, destPath, v, basePath, local);
				this.uploadWorkers.add(worker);
				for (int k = 0; k < v.size(); ++k) {
					this.uploadWorkersByPath.put(v.get(k).toString(), worker);
				}
			}
		}
		for (int j = 0; j < this.uploadWorkers.size(); ++j) {
			((DirectoryUploadThread)this.uploadWorkers.get(j)).start();
		}
		// Polls each worker every 100 ms until it stops running. A cancel stops all workers and
		// returns at once, without waiting or checking errors, so the caller treats that case as
		// success.
		for (int j = 0; j < this.uploadWorkers.size(); ++j) {
			DirectoryUploadThread worker = (DirectoryUploadThread)this.uploadWorkers.get(j);
			if (this.isBusy()) {
				this.abort();
				return;
			}
			if (worker.isRunning()) {
				try {
					Thread.sleep(100L);
				}
				catch (Exception ex) {}
				--j;
			}
		}
		for (int j = 0; j < this.uploadWorkers.size(); ++j) {
			Exception error = ((DirectoryUploadThread)this.uploadWorkers.get(j)).getError();
			if (error != null) {
				throw TransferException.wrap(error);
			}
		}
	}

	public void abort() {
		// Only sends stop requests to the upload workers. It does not wait for them.
		for (int i = 0; i < this.uploadWorkers.size(); ++i) {
			((DirectoryUploadThread)this.uploadWorkers.get(i)).requestStop();
		}
	}

	public void deleteRemoteDirectory(String workerFile) {
		// For a path that no upload worker owns, get returns null and the call throws
		// NullPointerException.
		DirectoryUploadThread worker = this.uploadWorkersByPath.get(workerFile);
		worker.abort();
	}

	/**
	 * These package-level static accessors give other classes of this package access to private
	 * state and helpers.
	 */
	static WebdavResource accessResource(WebDavFileTransfer transfer) {
		return transfer.resource;
	}

	static Vector accessSetListeners(WebDavFileTransfer transfer, Vector listeners) {
		// Replaces the listener Vector as a whole. Later fan-outs use the new Vector.
		transfer.listeners = listeners;
		return listeners;
	}

	static Vector accessListeners(WebDavFileTransfer transfer) {
		return transfer.listeners;
	}

	static File accessLocalDir(WebDavFileTransfer transfer) {
		return transfer.localDir;
	}

	static boolean accessAddIfUnique(WebDavFileTransfer transfer, Vector entries, String path) {
		return transfer.addIfUnique(entries, path);
	}

	static void accessCreateDirectories(WebDavFileTransfer transfer, String path) throws TransferException {
		transfer.createDirectories(path);
	}

	// Creates every directory of the path in turn, ending inside the last one.
	private void createDirectories(String path) throws TransferException {
		// Parents are handled first by recursion, so the caller must stand at the root of the
		// path. Example "a/b/c": MKCOL a, enter a, MKCOL b, enter b, MKCOL c, enter c. MKCOL
		// failures are ignored, so existing directories are fine, but a failed change into a
		// directory still throws.
		File file = new File(path);
		String parent = file.getParent();
		if (parent != null) {
			this.createDirectories(file.getParent());
		}
		String name = file.getName();
		try {
			this.removeDirectory(name);
		}
		catch (TransferException ex) {}
		this.changeRemoteDirectory(name);
	}

	// decode the message table
	static {
		// Fills all 24 slots of the message table one by one, each char with the same
		// five-character key, and interns each entry. Only then is the final field assigned, so no
		// lookup sees a partial table. The filter factory for createFilter is created last.
		final String[] strings2 = new String[24];
		final char[] charArray = "".toCharArray();
		for (int j = 0; j < charArray.length; ++j) {
			charArray[j] = (char)(charArray[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[0] = new String(charArray).intern();
		final char[] charArray2 = "".toCharArray();
		for (int j = 0; j < charArray2.length; ++j) {
			charArray2[j] = (char)(charArray2[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[1] = new String(charArray2).intern();
		final char[] charArray3 = "".toCharArray();
		for (int j = 0; j < charArray3.length; ++j) {
			charArray3[j] = (char)(charArray3[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[2] = new String(charArray3).intern();
		final char[] charArray4 = "".toCharArray();
		for (int j = 0; j < charArray4.length; ++j) {
			charArray4[j] = (char)(charArray4[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[3] = new String(charArray4).intern();
		final char[] charArray5 = "".toCharArray();
		for (int j = 0; j < charArray5.length; ++j) {
			charArray5[j] = (char)(charArray5[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[4] = new String(charArray5).intern();
		final char[] charArray6 = "".toCharArray();
		for (int j = 0; j < charArray6.length; ++j) {
			charArray6[j] = (char)(charArray6[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[5] = new String(charArray6).intern();
		final char[] charArray7 = "".toCharArray();
		for (int j = 0; j < charArray7.length; ++j) {
			charArray7[j] = (char)(charArray7[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[6] = new String(charArray7).intern();
		final char[] charArray8 = "".toCharArray();
		for (int j = 0; j < charArray8.length; ++j) {
			charArray8[j] = (char)(charArray8[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[7] = new String(charArray8).intern();
		final char[] charArray9 = "".toCharArray();
		for (int j = 0; j < charArray9.length; ++j) {
			charArray9[j] = (char)(charArray9[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[8] = new String(charArray9).intern();
		final char[] charArray10 = "".toCharArray();
		for (int j = 0; j < charArray10.length; ++j) {
			charArray10[j] = (char)(charArray10[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[9] = new String(charArray10).intern();
		final char[] charArray11 = "".toCharArray();
		for (int j = 0; j < charArray11.length; ++j) {
			charArray11[j] = (char)(charArray11[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[10] = new String(charArray11).intern();
		final char[] charArray12 = "".toCharArray();
		for (int j = 0; j < charArray12.length; ++j) {
			charArray12[j] = (char)(charArray12[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[11] = new String(charArray12).intern();
		final char[] charArray13 = "".toCharArray();
		for (int j = 0; j < charArray13.length; ++j) {
			charArray13[j] = (char)(charArray13[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[12] = new String(charArray13).intern();
		final char[] charArray14 = "".toCharArray();
		for (int j = 0; j < charArray14.length; ++j) {
			charArray14[j] = (char)(charArray14[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[13] = new String(charArray14).intern();
		final char[] charArray15 = "".toCharArray();
		for (int j = 0; j < charArray15.length; ++j) {
			charArray15[j] = (char)(charArray15[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[14] = new String(charArray15).intern();
		final char[] charArray16 = "".toCharArray();
		for (int j = 0; j < charArray16.length; ++j) {
			charArray16[j] = (char)(charArray16[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[15] = new String(charArray16).intern();
		final char[] charArray17 = "".toCharArray();
		for (int j = 0; j < charArray17.length; ++j) {
			charArray17[j] = (char)(charArray17[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[16] = new String(charArray17).intern();
		final char[] charArray18 = "".toCharArray();
		for (int j = 0; j < charArray18.length; ++j) {
			charArray18[j] = (char)(charArray18[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[17] = new String(charArray18).intern();
		final char[] charArray19 = "".toCharArray();
		for (int j = 0; j < charArray19.length; ++j) {
			charArray19[j] = (char)(charArray19[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[18] = new String(charArray19).intern();
		final char[] charArray20 = "".toCharArray();
		for (int j = 0; j < charArray20.length; ++j) {
			charArray20[j] = (char)(charArray20[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[19] = new String(charArray20).intern();
		final char[] charArray21 = "".toCharArray();
		for (int j = 0; j < charArray21.length; ++j) {
			charArray21[j] = (char)(charArray21[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[20] = new String(charArray21).intern();
		final char[] charArray22 = "".toCharArray();
		for (int j = 0; j < charArray22.length; ++j) {
			charArray22[j] = (char)(charArray22[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[21] = new String(charArray22).intern();
		final char[] charArray23 = "".toCharArray();
		for (int j = 0; j < charArray23.length; ++j) {
			charArray23[j] = (char)(charArray23[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[22] = new String(charArray23).intern();
		final char[] charArray24 = "".toCharArray();
		for (int j = 0; j < charArray24.length; ++j) {
			charArray24[j] = (char)(charArray24[j] ^ "EKnI@".charAt(j % 5));
		}
		strings2[23] = new String(charArray24).intern();
		strings = strings2;
		filterFactory = new NameFilterFactory();
	}
}

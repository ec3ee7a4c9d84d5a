/**
 * The standard protocol: the engine under {@code FileTransferClient}.
 *
 * <h2>Wire format</h2>
 * A connection is a TCP stream carrying packets (big-endian):
 * <pre>
 *   u8   type
 *   u16  number of texts,  then each text as Java modified UTF-8 (u16 length + bytes, DataOutput.writeUTF)
 *   u16  number of values, then each value as a signed 64-bit integer
 *   u32  number of data bytes, then the data bytes
 * </pre>
 * Paths are texts with "/" between names, taken from the served folder's root whether or not they start
 * with "/". The client sends one request and reads its reply before the next; the server answers each
 * request with OK (20) or ERROR (22, texts [message], values [ErrorType ordinal]).
 * <pre>
 *   LOGIN 1        texts [user, password]                 first request of every connection
 *   STAT 2         texts [path]                           OK texts [name], values [size, modified, flags]
 *   LIST 3         texts [folder]                         OK texts [name...], values [size, modified, flags...]
 *   CHECKSUM 4     texts [path]                           OK data = SHA-256 of the file
 *   RENAME 5       texts [from, to]
 *   MKDIR 6        texts [path]                           makes missing parents too
 *   DELETE 7       texts [path], values [1 = folder with all it holds, 0 = file]
 *   SET_MODIFIED 8 texts [path], values [milliseconds since 1970]
 *   GET 9          texts [path], values [offset, packet size]  DATA packets from offset; an empty DATA ends
 *   PUT 10         texts [path], values [offset]          OK, then the client sends DATA packets and an empty
 *                                                         one; the file is cut there; OK
 *   UNIQUE 11      texts [folder, name]                   OK texts [a name not yet in the folder]
 *   START_TLS 12   (before LOGIN)                         OK, then TLS runs over the same stream
 *   BYE 13         no reply; the server closes
 *   DATA 21        data
 * </pre>
 * Flags: 1 folder, 2 readable, 4 writable. Modified times are milliseconds since 1970.
 *
 * <h2>Channel types</h2>
 * 0: plain; 1: TLS from the first byte; 2: plain until START_TLS, then TLS. Every connection of the pool
 * logs in on its own; there are up to {@code maxConnections} of them at a time.
 */
package com.elrorio.inet.transfer;

package com.elrorio.inet.ssh.transport;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * This class is a factory for encryption, compression, key exchange algorithms, key formats and MAC algorithms.
 * Allows adding and removing such algorithms and selecting which should be treated as default.
 */
public class AlgorithmFactory {
    private static final String[] stringTable = new String[24];
    private static final List<String> noIvCiphers;
    private static final String nullCipherName;

    private String provider;

    private static final char separator = '/';

    private Map<String, Class<? extends Compression>> compressions;
    private String preferredCompression;
    private Map<String, MacEntry> macs;
    private String preferredMac;
    private Map<String, CipherEntry> ciphers;
    private String preferredCipher;
    private Map<String, Class<? extends KeyExchange>> keyExchanges;
    private String preferredKeyExchange;
    private Map<String, Class<? extends KeyFormat>> keyFormats;
    private String preferredKeyFormat;
    private Set<String> languages;
    private String preferredLanguage;
    private Map<String, String> sshKeyFormatAliases;

    static {
        nullCipherName = decrypt(toChars(""));
        stringTable[0] = decrypt(toChars(""));
        stringTable[1] = decrypt(toChars(""));
        stringTable[2] = decrypt(toChars(""));
        stringTable[3] = decrypt(toChars(""));
        stringTable[4] = decrypt(toChars(""));
        stringTable[5] = decrypt(toChars(""));
        stringTable[6] = decrypt(toChars(""));
        stringTable[7] = decrypt(toChars(""));
        stringTable[8] = decrypt(toChars(""));
        stringTable[9] = decrypt(toChars(""));
        stringTable[10] = decrypt(toChars(""));
        stringTable[11] = decrypt(toChars(""));
        stringTable[12] = decrypt(toChars(""));
        stringTable[13] = decrypt(toChars(""));
        stringTable[14] = decrypt(toChars(""));
        stringTable[15] = decrypt(toChars(""));
        stringTable[16] = decrypt(toChars(""));
        stringTable[17] = decrypt(toChars(""));
        stringTable[18] = decrypt(toChars(""));
        stringTable[19] = decrypt(toChars(""));
        stringTable[20] = decrypt(toChars(""));
        stringTable[21] = decrypt(toChars(""));
        stringTable[22] = decrypt(toChars(""));
        stringTable[23] = decrypt(toChars(""));
        noIvCiphers = Arrays.asList(decrypt(toChars("")));
    }

    public AlgorithmFactory(String provider) {
        this.provider = provider;

        compressions = Collections.synchronizedMap(new HashMap<String, Class<? extends Compression>>());
        macs = Collections.synchronizedMap(new HashMap<String, MacEntry>());
        ciphers = Collections.synchronizedMap(new HashMap<String, CipherEntry>());
        keyExchanges = Collections.synchronizedMap(new HashMap<String, Class<? extends KeyExchange>>());
        keyFormats = Collections.synchronizedMap(new HashMap<String, Class<? extends KeyFormat>>());
        languages = Collections.synchronizedSet(new HashSet<String>());
        sshKeyFormatAliases = Collections.synchronizedMap(new HashMap<String, String>());

        addKeyExchange(stringTable[10], DHKeyExchange.class);
        addCompression(stringTable[9], NullCompression.class);
        addCompression(stringTable[11], ZlibCompression.class);

        addCipher(stringTable[19], stringTable[18], 16);
        addCipher(stringTable[16], stringTable[17], 24);
        addCipher(stringTable[9], nullCipherName, 0);

        addMac(stringTable[7], stringTable[4], 16);
        addMac(stringTable[12], stringTable[6], 20);
        addMac(stringTable[9], nullCipherName, 0);

        addKeyFormat(stringTable[8], RSAKeyFormat.class);
        addKeyFormat(stringTable[14], DSSKeyFormat.class);

        addSshKeyFormat(stringTable[13], stringTable[8]);
        addSshKeyFormat(stringTable[5], stringTable[14]);
    }

    public AlgorithmFactory() {
        this(null);
    }

    public AlgorithmFactory(String cipherAlgorithmName,
                            String cipherJavaAlgorithm,
                            int cipherKeyLength) {
        compressions = Collections.synchronizedMap(new HashMap<String, Class<? extends Compression>>());
        macs = Collections.synchronizedMap(new HashMap<String, MacEntry>());
        ciphers = Collections.synchronizedMap(new HashMap<String, CipherEntry>());
        keyExchanges = Collections.synchronizedMap(new HashMap<String, Class<? extends KeyExchange>>());
        keyFormats = Collections.synchronizedMap(new HashMap<String, Class<? extends KeyFormat>>());
        languages = Collections.synchronizedSet(new HashSet<String>());
        sshKeyFormatAliases = Collections.synchronizedMap(new HashMap<String, String>());

        addKeyExchange(stringTable[10], DHKeyExchange.class);
        addCompression(stringTable[9], NullCompression.class);
        addCompression(stringTable[11], ZlibCompression.class);

        addCipher(cipherAlgorithmName, cipherJavaAlgorithm, cipherKeyLength);

        addMac(stringTable[7], stringTable[4], 16);
        addMac(stringTable[12], stringTable[6], 20);
        addMac(stringTable[9], nullCipherName, 0);

        addKeyFormat(stringTable[8], RSAKeyFormat.class);
        addKeyFormat(stringTable[14], DSSKeyFormat.class);

        addSshKeyFormat(stringTable[13], stringTable[8]);
        addSshKeyFormat(stringTable[5], stringTable[14]);
    }

    /**
     * Adds a Java cipher with given name, Java name and key length.
     * If this is the first algorithm added to the list, it would be treated as a default one.
     *
     * @param sshName       A name of the algorithm.
     * @param javaAlgorithm A name of Java cipher associated with the algorithm.
     * @param keyLength     A length of the key used by the algorithm.
     */
    public void addCipher(String sshName, String javaAlgorithm, int keyLength) {
        Checks.checkNotNull(sshName);
        Checks.checkNotNull(javaAlgorithm);
        Checks.checkNotLessThan(keyLength, 0L, stringTable[3] + keyLength);

        ciphers.put(sshName, new CipherEntry(this, javaAlgorithm, keyLength));

        if ((preferredCipher == null)) {
            setPrefferedCipher(sshName);
        }
    }

    /**
     * @return Provider name which is used to create MAC's and Ciphers
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Sets provider which will be used for creation of MAC's and Ciphers
     *
     * @param provider provider name used for creation of MAC's and Ciphers
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Adds a Java compression class with given name.
     * If this is the first algorithm added to the list, it would be treated as a default one.
     *
     * @param sshName A name of the algorithm.
     * @param cls     Compression class.
     */
    public void addCompression(String sshName, Class cls) {
        Checks.checkNotNull(sshName);
        Checks.checkNotNull(cls);

        compressions.put(sshName, cls);

        if ((preferredCompression == null)) {
            setPrefferedCompression(sshName);
        }
    }

    /**
     * Removes a compression algorithm with given name.
     *
     * @param sshName A name of the algorithm to remove.
     */
    public void removeCompression(String sshName) {
        Checks.checkNotNull(sshName);

        compressions.remove(sshName);

        if (sshName.equals(preferredCompression)) {
            preferredCompression = null;
        }
    }

    /**
     * Tests whether a compression algorithm with given name exits.
     *
     * @param sshName A name of the algorithm.
     * @return <code>true</code> if an algorithm with given name exists <code>false</code> otherwise.
     */
    public boolean containsCompression(String sshName) {
        Checks.checkNotNull(sshName);

        return compressions.containsKey(sshName);
    }

    /**
     * Creates a compression algorithm with given name for usage in the given direction.
     *
     * @param sshName A name of the algorithm.
     * @param level   The direction: 1 to compress, anything else to decompress (see {@link Compression#init}).
     * @return Compression algorithm with given name.
     * @throws TransportException As TransportExceprion wrapped error thrown by created {@link Compression} object.
     */
    public Compression getCompression(String sshName, int level) throws TransportException {
        Checks.checkArgument(containsCompression(sshName), stringTable[23]);

        Class cls = compressions.get(sshName);
        try {
            Compression c = (Compression) cls.newInstance();
            c.init(level);

            return c;
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    /**
     * @return name of the preferred compression algorithm (listed first)
     */
    public String getPrefferedCompression() {
        return preferredCompression;
    }

    /**
     * Sets preffered compression algorithm for given name.
     *
     * @param sshName Name of the preferred algorithm.
     */
    public void setPrefferedCompression(String sshName) {
        Checks.checkArgument(containsCompression(sshName), stringTable[21] + sshName);

        preferredCompression = sshName;
    }

    /**
     * @return list of supported compression algorithms
     */
    public SshNameList getAllCompressions() {
        Set h = compressions.keySet();
        String [] s = (String [])h.toArray(new String[h.size()]);
        moveToFront(preferredCompression, s);

        return new SshNameList(s);
    }

    /**
     * Adds a Java MAC with given name.
     * If this is the first MAC added to the list, it would be treated as a default one.
     *
     * @param sshName       A name of the MAC.
     * @param javaAlgorithm A name of Java MAC associated with the algorithm.
     * @param keyLength     A length of the key used by the algorithm.
     */
    public void addMac(String sshName, String javaAlgorithm, int keyLength) {
        Checks.checkNotNull(sshName);
        Checks.checkNotNull(javaAlgorithm);
        Checks.checkNotLessThan(keyLength, 0L, stringTable[3] + keyLength);

        macs.put(sshName, new MacEntry(this, javaAlgorithm, keyLength));

        if ((preferredMac == null)) {
            setPrefferedMac(sshName);
        }
    }

    /**
     * Removes a MAC algorithm with given name.
     *
     * @param sshName A name of the MAC algorithm to remove.
     */
    public void removeMac(String sshName) {
        Checks.checkNotNull(sshName);

        macs.remove(sshName);

        if (sshName.equals(preferredMac)) {
            preferredMac = null;
        }
    }

    /**
     * Checks if a MAC algorithm with given name exits.
     *
     * @param sshMac A name of the MAC algorithm.
     * @return <code>true</code> if MAC algorithm with given name exists <code>false</code> otherwise.
     */
    public boolean containsMac(String sshMac) {
        Checks.checkNotNull(sshMac);

        return macs.containsKey(sshMac);
    }

    /**
     * Creates a MAC with given name using specified key.
     *
     * @param sshMac A name of the algorithm.
     * @param key    A key to use in the algorithm.
     * @return Instance of MAC with given name.
     * @throws TransportException Wraps exception thrown by MAC implementation.
     */
    public Mac getMac(String sshMac, byte[] key) throws TransportException {
        Checks.checkArgument(containsMac(sshMac), stringTable[0] + sshMac);

        MacEntry me = macs.get(sshMac);

        return me.createMac(key);
    }

    /**
     * Gets the MAC key length for the specified algorithm.
     *
     * @param sshMac A name of the algorithm.
     * @return Byte length of MAC key.
     */
    public int getMacKeyLength(String sshMac) {
        Checks.checkArgument(containsMac(sshMac), stringTable[0] + sshMac);

        MacEntry me = macs.get(sshMac);

        return me.keyLength;
    }

    /**
     * Gets the preferred MAC (listed first)
     *
     * @return name of MAC (<code>null</code> if no MAC's are added)
     */
    public String getPrefferedMac() {
        return preferredMac;
    }

    /**
     * Sets MAC name which will be treated as preffered
     *
     * @param sshMac name of MAC
     */
    public void setPrefferedMac(String sshMac) {
        Checks.checkArgument(containsMac(sshMac), stringTable[0] + sshMac);

        preferredMac = sshMac;
    }

    /**
     * @return list of supported MAC's
     */
    public SshNameList getAllMacs() {
        Set h = macs.keySet();
        String [] s = (String [])h.toArray(new String[h.size()]);
        moveToFront(preferredMac, s);

        return new SshNameList(s);
    }

    /**
     * Removes a cipher with given name.
     *
     * @param sshName A name of the cipher algorithm to remove.
     */
    public void removeCipher(String sshName) {
        Checks.checkNotNull(sshName);

        ciphers.remove(sshName);

        if (sshName.equals(preferredCipher)) {
            resetPreferredCipher();
        }
    }

    /**
     * Checks if a cipher with given name exists.
     *
     * @param sshCipher A name of the cipher algorithm (SSH name).
     * @return <code>true</code> if cipher with given name exists <code>false</code> otherwise.
     */
    public boolean containsCipher(String sshCipher) {
        Checks.checkNotNull(sshCipher);

        return ciphers.containsKey(sshCipher);
    }

    /**
     * Creates algorithm with given name.
     *
     * @param sshCipher   A name of the algorithm (SSH name).
     * @param key         A key to use.
     * @param iv          An initialization vector for cipher algorithms in CBC mode.
     * @param mode        A mode of operation: encryption or decryption.
     * @return Cipher instance with given name with specified key & IV.
     * @throws TransportException Wraps exception thrown by cipher implementation.
     */
    public Cipher getCipher(String sshCipher,
                            byte[] key,
                            byte[] iv,
                            int mode) throws TransportException {
        Checks.checkArgument(containsCipher(sshCipher), stringTable[1] + sshCipher);

        CipherEntry ce = ciphers.get(sshCipher);

        return ce.createCipher(key, iv, mode);
    }

    /**
     * Gets the Key length for the specified algorithm.
     *
     * @param sshCipher A name of the algorithm (SSH name).
     * @return Byte length of key.
     */
    public int getCipherKeyLength(String sshCipher) {
        Checks.checkArgument(containsCipher(sshCipher), stringTable[1] + sshCipher);

        return ciphers.get(sshCipher).keyLength;
    }

    /**
     * Gets the Block length for the specified algorithm.
     *
     * @param sshCipher A name of the algorithm (SSH name).
     * @return Byte length of block.
     */
    public int getCipherBlockLength(String sshCipher) {
        Checks.checkArgument(containsCipher(sshCipher), stringTable[1] + sshCipher);

        return ciphers.get(sshCipher).blockLength;
    }

    /**
     * Get name of preffered cipher (listed first)
     *
     * @return name of preferred cipher; <code>null</code> if no cipheres were added
     */
    public String getPrefferedCipher() {
        return preferredCipher;
    }

    /**
     * Set name of the cipher that will be treated as preffered one
     *
     * @param sshCipher name of cipher
     */
    public void setPrefferedCipher(String sshCipher) {
        Checks.checkArgument(containsCipher(sshCipher), stringTable[1] + sshCipher);

        preferredCipher = sshCipher;
    }


    /**
     * @return list of supported ciphers
     */
    public SshNameList getAllCiphers() {
        Set h = ciphers.keySet();
        String [] s = (String [])h.toArray(new String[h.size()]);
        moveToFront(preferredCipher, s);

        return new SshNameList(s);
    }

    /**
     * Adds a key exchange algorithm with given name.
     * If this is the first algorithm added to the list, it would be treated as a default one.
     *
     * @param sshName A name of the key exchange algorithm.
     * @param cls     A key exchange algorithm class.
     */
    public void addKeyExchange(String sshName, Class cls) {
        Checks.checkNotNull(sshName);
        Checks.checkNotNull(cls);


        keyExchanges.put(sshName, cls);

        if ((preferredKeyExchange == null)) {
            setPrefferedKeyExchange(sshName);
        }
    }

    /**
     * Removes a key exchange algorithm with given name.
     *
     * @param sshName A name of the key exchange algorithm.
     */
    public void removeKeyExchange(String sshName) {
        Checks.checkNotNull(sshName);

        keyExchanges.remove(sshName);

        if (sshName.equals(preferredKeyExchange)) {
            preferredKeyExchange = null;
        }
    }

    /**
     * Tests whether a key exchange algorithm with given name exits in the list.
     *
     * @param sshName A name of the key exchange algorithm.
     * @return <code>true</code> if key exchange algorithm with given name exists <code>false</code> otherwise.
     */
    public boolean containsKeyExchange(String sshName) {
        Checks.checkNotNull(sshName);

        return keyExchanges.containsKey(sshName);
    }

    /**
     * Creates instance of key exchange algorithm with given name.
     *
     * @param sshName   A name of the key exchange algorithm.
     * @param transport A transport that uses this algorithm.
     * @return Key exchange algorithm with given name.
     * @throws TransportException Wraps exception thrown by key exchange algorithm implementation.
     */
    public KeyExchange getKeyExchange(String sshName, Transport transport) throws TransportException {
        Checks.checkArgument(containsKeyExchange(sshName), stringTable[2] + sshName);

        Class cls = keyExchanges.get(sshName);
        Class[] cc = {Transport.class};
        try {
            return (KeyExchange) cls.getConstructor(cc).newInstance(transport);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    /**
     * Gets the default key exchange algorithm in the list.
     *
     * @return the name of preffered key exchange algorithm if one is added, <code>null</code> otherwise.
     */
    public String getPrefferedKeyExchange() {
        return preferredKeyExchange;
    }

    /**
     * Sets key exchange algorithm with given name to be the default one.
     *
     * @param sshName A default key exchange algorithm name.
     */
    public void setPrefferedKeyExchange(String sshName) {
        Checks.checkArgument(containsKeyExchange(sshName), stringTable[2] + sshName);

        preferredKeyExchange = sshName;
    }

    /**
     * Gets list of key exchange algorithms.
     *
     * @return List of key exchange algorithms.
     */
    public SshNameList getAllKeyExchanges() {
        Set h = keyExchanges.keySet();
        String [] s = (String [])h.toArray(new String[h.size()]);
        moveToFront(preferredKeyExchange, s);

        return new SshNameList(s);
    }

    /**
     * Adds a key format with given name.
     * If this is the first format added to the list, it would be treated as a default one.
     *
     * @param sshName A name of the key format.
     * @param cls     A key format class.
     */
    public void addKeyFormat(String sshName, Class cls) {
        Checks.checkNotNull(sshName);
        Checks.checkNotNull(cls);

        keyFormats.put(sshName, cls);

        if ((preferredKeyFormat == null)) {
            preferredKeyFormat = sshName;
        }
    }

    /**
     * Removes a key format with given name
     */
    public void removeKeyFormat(String sshName) {
        Checks.checkNotNull(sshName);

        keyFormats.remove(sshName);

        if (sshName.equals(preferredKeyFormat)) {
            preferredKeyFormat = null;
        }
    }

    /**
     * @return <code>true</code> if key fromat is supported <code>false</code> otherwise
     */
    public boolean containsKeyFormat(String sshName) {
        Checks.checkNotNull(sshName);

        return keyFormats.containsKey(sshName);
    }

    /**
     * @return instance of key format with given name (SSH name)
     * @throws TransportException wraps exception thrown by key format implementation
     */
    public KeyFormat getKeyFormat(String sshName) throws TransportException {
        Checks.checkArgument(containsKeyFormat(sshName), stringTable[15] + sshName);

        Class cls = keyFormats.get(sshName);

        try {
            return (KeyFormat) cls.newInstance();
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    /**
     * Sets default key format
     * @param sshName format name (SSH name)
     */
    public void setPrefferedKeyFormat(String sshName) {
        Checks.checkArgument(containsKeyFormat(sshName), stringTable[15] + sshName);

        preferredKeyFormat = sshName;
    }

    /**
     * @return default key format
     */
    public String getPrefferedFormat()
    {
        return preferredKeyFormat;
    }


    /**
     * @return List of key formats names
     */
    public SshNameList getAllKeyFormats() {
        Set<String> h = keyFormats.keySet();
        String[] s = h.toArray(new String[h.size()]);
        moveToFront(preferredKeyFormat, s);

        return new SshNameList(s);
    }

    /**
     * Adds a language client supports.
     * If this is the first language added to the list, it would be treated as a default one.
     *
     * @param language A name of the language.
     */
    public void addLanguage(String language) {
        Checks.checkNotNull(language);

        languages.add(language);

        if ((preferredLanguage == null)) {
            setPrefferedLanguage(language);
        }
    }

    /**
     * Removes a language with given name.
     *
     * @param language A name of the language to remove.
     */
    public void removeLanguage(String language) {
        Checks.checkNotNull(language);

        languages.remove(language);

        if (language.equals(preferredLanguage)) {
            preferredLanguage = null;
        }
    }

    /**
     * Tests whether a language with given name exits in the list.
     *
     * @param language A name of the language.
     * @return <code>true</code> if the language with given name exists <code>false</code> otherwise.
     */
    public boolean containsLanguage(String language) {
        Checks.checkNotNull(language);

        return languages.contains(language);
    }

    /**
     * Gets the default language in the list.
     *
     * @return The name of preferred language if one is added, <code>null</code> otherwise.
     */
    public String getPrefferedLanguage() {
        return preferredLanguage;
    }

    /**
     * Sets language with given name to be the default one.
     *
     * @param language A name of the default language.
     */
    public void setPrefferedLanguage(String language) {
        Checks.checkArgument(containsLanguage(language), stringTable[22] + language);

        preferredLanguage = language;
    }

    /**
     * Gets list of languages.
     *
     * @return List of languages.
     */
    public SshNameList getAllLanguages() {
        String[] s = languages.toArray(new String[languages.size()]);
        moveToFront(preferredLanguage, s);

        return new SshNameList(s);
    }

    /**
     * Maps an SSH key format name to the name of a registered key format.
     */
    public void addSshKeyFormat(String sshName, String sshKeyFormat) {
        Checks.checkNotNull(sshName);
        Checks.checkNotNull(sshKeyFormat);

        sshKeyFormatAliases.put(sshName, sshKeyFormat);
    }

    public void removeSshKeyFormat(String sshName) {
        Checks.checkNotNull(sshName);

        sshKeyFormatAliases.remove(sshName);
    }

    /**
     * @return <code>true</code> if the name is mapped to a registered key format
     */
    public boolean containsSshKeyFormat(String sshName) {
        Checks.checkNotNull(sshName);

        String s = sshKeyFormatAliases.get(sshName);
        return ((s != null) && (containsKeyFormat(s)));
    }

    public KeyFormat getSshKeyFormat(String sshName) throws TransportException {
        Checks.checkArgument(containsSshKeyFormat(sshName), stringTable[20] + sshName);

        return getKeyFormat(sshKeyFormatAliases.get(sshName));
    }

    protected SshMsgKexInit createInitMessage() {
        SshMsgKexInit init = new SshMsgKexInit();

        init.setKexAlgorithms(getAllKeyExchanges());
        init.setServerHostKeyAlgorithms(getAllKeyFormats());
        init.setClientServerEncryptionAlgorithms(getAllCiphers());
        init.setServerClientEncryptionAlgorithms(getAllCiphers());
        init.setClientServerMacAlgorithms(getAllMacs());
        init.setServerClientMacAlgorithms(getAllMacs());
        init.setClientServerCompressionAlgorithms(getAllCompressions());
        init.setServerClientCompressionAlgorithms(getAllCompressions());
        init.setClientServerLanguages(getAllLanguages());
        init.setServerClientLanguages(getAllLanguages());

        return init;
    }

    // Picks any remaining cipher as preferred, or null if none is left.
    private void resetPreferredCipher() {
        Set s = ciphers.keySet();
        String[] ss = (String[]) s.toArray(new String[s.size()]);

        if (ss.length != 0) {
            preferredCipher = ss[0];
        } else {
            preferredCipher = null;
        }
    }


    // Swaps the preferred name, if listed, into the first position of the array.
    private void moveToFront(String v, String [] array) {
        if (array.length != 0 && v != null) {
            for (int i = 0; i < array.length; i++) {
                if (v.equals(array[i])) {
                    array[i] = array[0];
                    array[0] = v;

                    return;
                }
            }
        }
    }

   static List getNoIvCiphers() {
       return noIvCiphers;
   }

   private static char[] toChars(String s) {
       char[] chars = s.toCharArray();

       if (chars.length == 1) {
           chars[0] ^= 1;
       }

       return chars;
   }

   private static String decrypt(char[] chars) {
       for (int i = 0, len; i < (len = chars.length); ++i) {
           chars[i] ^= i % 5 == 0
               ? 116
               : i % 5 == 1
               ? 95
               : i % 5 == 2
               ? 9
               : i % 5 == 3
               ? 110
               : 1;
       }

       return new String(chars).intern();
   }
}

/*
 * Keeps the accepted host key strings for each InetAddress in a map from address to a set of keys.
 * A host gains an entry on its first addKey and loses it when removeKey takes its last key.
 * Through these methods, getHosts therefore lists only addresses that hold keys. The map
 * constructor uses the given map itself, so later outside changes show through. The copy
 * constructor gives each host its own new set.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.files.Checks;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SshHostKeys implements Serializable {

    /**
     * Map from host to the key strings accepted for it. Sets created here are HashSets, so
     * duplicate keys collapse.
     */
    private Map<InetAddress,Set<String>> keysByHost;
    private static final String decodedStrings;

    // XOR-decodes the string constant
    static {

        char[] chars = "".toCharArray();
        int length = chars.length;
        char c;
        int mask;

        char[] copy = chars;
        for(int index = 0; (length = length) > index; ++index) {
          c = copy[index];
          switch(index % 5) {
          case 0: mask = 'h'; break;
          case 1: mask = '\26'; break;
          case 2: mask = 'r'; break;
          case 3: mask = '\\'; break;
          default: mask = '|';
          }
          copy[index] = (char)(c ^ mask);
        }

        String result = new String(copy).intern();
        decodedStrings = result;
    }

    /**
     * The map is stored as given, not copied, and may already contain empty sets.
     */
    public SshHostKeys(Map<InetAddress,Set<String>> keysByHost) {
        Checks.checkNotNull(keysByHost);
        this.keysByHost = keysByHost;
    }

    public SshHostKeys() {
        this(new HashMap());
    }

    /**
     * Each value set is rebuilt as a new HashSet, so adding or removing keys in one object does
     * not change the other. The address and string objects themselves are shared.
     */
    public SshHostKeys(SshHostKeys knownKeys) {
        this(new HashMap());
        for (Map.Entry<InetAddress,Set<String>> entry : knownKeys.keysByHost.entrySet()) {
            keysByHost.put(entry.getKey(), new HashSet(entry.getValue()));
        }
    }

    /**
     * The first key for an address creates its set; adding the same key again leaves the set
     * unchanged.
     */
    public void addKey(InetAddress address, String key) {
        Set _keys = keysByHost.get(address);
        if (!ReadUtil.flag) {
            if (_keys == null) {
                _keys = new HashSet();
                keysByHost.put(address, _keys);
            }
        }
        _keys.add(key);
    }

    /**
     * An unknown address is a no-op. Removing a host's last key also removes the host, so it drops
     * out of getHosts.
     */
    public void removeKey(InetAddress address, String key) {
        boolean exceptionIfNull = ReadUtil.flag;
        Set _keys = keysByHost.get(address);
        if (!exceptionIfNull) {
            if (_keys == null) {
                return;
            }
            _keys.remove(key);
        }
        if (!exceptionIfNull) {
            if (_keys.isEmpty()) {
                keysByHost.remove(address);
            }
        }
    }

    public void clear() {
        keysByHost.clear();
    }

    
    /**
     * A live iterator over the map's key set; removing through it removes that host and all its
     * keys.
     */
    public Iterator getHosts() {
        return keysByHost.keySet().iterator();
    }

    /**
     * For an unknown address this returns an empty iterator rather than null.
     */
    public Iterator<String> getKeys(InetAddress address) {
        Set _keys = keysByHost.get(address);
        if (!ReadUtil.flag) {
            if (_keys != null) {
                return _keys.iterator();
            }
            _keys = Collections.emptySet();
        }
        return _keys.iterator();
    }

    /**
     * Matches by exact string equality within that address's set. An address with no set gives
     * false.
     */
    public boolean isKnownKey(InetAddress address, String key) {
        boolean exceptionIfNull = ReadUtil.flag;
        Set _keys = keysByHost.get(address);
        if (!exceptionIfNull) {
            if (_keys != null) {
                return _keys.contains(key);
            }
            return false;
        }
        return _keys.contains(key);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(decodedStrings);
        sb.append(keysByHost);
        sb.append('}');
        return sb.toString();
    }

}

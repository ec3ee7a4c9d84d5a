/*
 * A mutable holder of connection settings with a getter and setter per field. The main constructor
 * sets only host, port and connection timeout; the other fields keep Java's defaults, 0 for the
 * numbers and null for the strings and boxed values, until their setters run. The copy constructor
 * duplicates every field into a separate object, so later setter calls on one don't touch the
 * other; the field types are immutable, so sharing the values themselves changes nothing.
 */
package com.elrorio.inet.codec;

/**
 * Where and how to open a connection: host, port, timeouts, socket options and proxy.
 */
public class ConnectionParameters {
    private String hostname;
    private int port;
    private long connectionTimeout;
    private long readingTimeout;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserId;
    private String proxyPassword;
    private String proxyType;
    /**
     * Boxed, so null is a possible value and is the value until a setter is called.
     */
    private Integer trafficClass;
    private Boolean tcpNoDelay;
    /**
     * Plain ints, so a buffer size that was never set reads as 0.
     */
    private int sendBufferSize;
    private int receiveBufferSize;

    public ConnectionParameters(String hostname, int port, long connectionTimeout) {
        this.hostname = hostname;
        this.port = port;
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Chains to the three-argument constructor, then copies the ten remaining fields one by one; a
     * field added to the class must be added here as well or copies will lose it. A null argument
     * throws a NullPointerException.
     */
    public ConnectionParameters(ConnectionParameters p) {
        this(p.hostname, p.port, p.connectionTimeout);
        readingTimeout = p.readingTimeout;
        proxyHost = p.proxyHost;
        proxyPort = p.proxyPort;
        proxyUserId = p.proxyUserId;
        proxyPassword = p.proxyPassword;
        proxyType = p.proxyType;
        trafficClass = p.trafficClass;
        tcpNoDelay = p.tcpNoDelay;
        sendBufferSize = p.sendBufferSize;
        receiveBufferSize = p.receiveBufferSize;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public long getReadingTimeout() {
        return readingTimeout;
    }

    public void setReadingTimeout(long readingTimeout) {
        this.readingTimeout = readingTimeout;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUserId() {
        return proxyUserId;
    }

    public void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public Integer getTrafficClass() {
        return trafficClass;
    }

    public void setTrafficClass(Integer trafficClass) {
        this.trafficClass = trafficClass;
    }

    public Boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(Boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public int getSendBufferSize() {
        return sendBufferSize;
    }

    public void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    public int getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }
}

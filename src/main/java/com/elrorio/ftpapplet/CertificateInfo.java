/*
 * Holds a text snapshot of an X.509 certificate's key algorithm and encoding format, version,
 * serial number, issuer and subject names, and validity dates, so that two certificates can be
 * compared field by field. The certificate constructor fills all eight fields at once. The
 * no-argument constructor leaves them null for the setters to fill. matches compares two snapshots
 * on all eight fields.
 */
package com.elrorio.ftpapplet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import java.security.cert.X509Certificate;

public class CertificateInfo {

    /**
     * Pattern for both validity dates, shared by every instance so that dates from different
     * snapshots are formatted the same way, which matches depends on.
     */
    private static final String datePattern = decode(""); // NOI18N
    private String algorithm;
    private String format;
    private String version;
    private String serialNumber;
    private String issuer;
    private String subject;
    private String notBefore;
    private String notAfter;

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index modulo 5, cycling through five
        // values, so index 7 uses the key for case 2.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Leaves every field null; all eight must be set before matches is called on this instance,
     * since matches calls equals on its own fields.
     */
    public CertificateInfo() {
    }

    public CertificateInfo(X509Certificate certificate) {
        loadCertificate(certificate);
    }

    /**
     * The version becomes decimal text, so a v3 certificate yields "3", and the serial number
     * becomes the decimal text of its BigInteger.
     */
    private void loadCertificate(X509Certificate certificate) {
        this.algorithm = certificate.getPublicKey().getAlgorithm();
        this.format = certificate.getPublicKey().getFormat();
        this.version = Integer.toString(certificate.getVersion());
        this.serialNumber = certificate.getSerialNumber().toString();
        this.issuer = certificate.getIssuerDN().getName();
        this.subject = certificate.getSubjectDN().getName();

        // The formatter is local to this call because SimpleDateFormat instances are not safe to
        // share between threads. It uses the default locale and time zone, so the same certificate
        // can give different date strings on differently configured machines.
        DateFormat format = new SimpleDateFormat(datePattern, Locale.getDefault());
        this.notBefore = format.format(certificate.getNotBefore());
        this.notAfter = format.format(certificate.getNotAfter());
    }

    /**
     * @return the notAfter
     */
    public String getNotAfter() {
        return notAfter;
    }

    /**
     * @param notAfter the notAfter to set
     */
    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    /**
     * @return the notBefore
     */
    public String getNotBefore() {
        return notBefore;
    }

    /**
     * @param notBefore the notBefore to set
     */
    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    /**
     * @return the issuer
     */
    public String getIssuer() {
        return issuer;
    }

    /**
     * @param issuer the issuer to set
     */
    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    /**
     * @return the algorithm
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * @param algorithm the algorithm to set
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * @return the serialNumber
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @param serialNumber the serialNumber to set
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @return the format
     */
    public String getFormat() {
        return format;
    }

    /**
     * @param format the format to set
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Short-circuits at the first field that differs. Dates are compared as formatted text, not as
     * instants. A null argument, or a null field on this instance, throws NullPointerException,
     * while a null field on the argument just gives false.
     */
    public boolean matches(CertificateInfo certInfo) {
        return algorithm.equals(certInfo.algorithm) &&
               format.equals(certInfo.format) &&
               notAfter.equals(certInfo.notAfter) &&
               notBefore.equals(certInfo.notBefore) &&
               issuer.equals(certInfo.issuer) &&
               serialNumber.equals(certInfo.serialNumber) &&
               subject.equals(certInfo.subject) &&
               version.equals(certInfo.version);
    }
}

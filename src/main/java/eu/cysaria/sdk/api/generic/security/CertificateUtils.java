package eu.cysaria.sdk.api.generic.security;

import eu.cysaria.data.user.Pseudonym;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Provides methods for working with the certificate of a certificate chain
 * (leaf certificate).
 *
 */
public class CertificateUtils {
    /**
     * The input is parsed as X.509 before hashing, so it must hold a certificate that the
     * platform's X.509 factory can read.
     */
    private static final String CERTIFICATE_TYPE = "X.509";
    private static final String DIGEST_TYPE = "SHA-1";
    /**
     * Separates the two hex parts in convertCertificate. "g" is not a hex digit, so it cannot
     * occur inside an encoded part.
     */
    private static final String MAGIC_SPLIT_STRING = "g";

    /**
     * Creates the pseudonym of the certificate. The pseudonym is a digest on the
     * whole certificate.
     * 
     * @param certificate An input stream that contains the certificate.
     * @return The pseudonym of the certificate, or null if it cannot be created.
     */
    public static Pseudonym getPseudonym(InputStream certificate) throws CertificateException {
        // Stays null if either catch runs. A malformed certificate also raises
        // CertificateException here, so it gives null instead of a thrown exception.
        Pseudonym pseudonym = null;
        try {
            CertificateFactory factory = CertificateFactory.getInstance(CERTIFICATE_TYPE);
            Certificate cert = factory.generateCertificate(certificate);
            MessageDigest digest = MessageDigest.getInstance(DIGEST_TYPE);
            // Hashes the certificate's own encoding, not the stream bytes, so a PEM copy and a DER
            // copy of one certificate give the same pseudonym. SHA-1 gives 20 bytes, 40 hex
            // characters.
            byte[] fingerprint = digest.digest(cert.getEncoded());
            pseudonym = new Pseudonym(HexUtils.hexEncode(fingerprint));
        } catch (NoSuchAlgorithmException e) {
            System.err.println(CertificateUtils.class.getName() + ": Your device does not support the " + DIGEST_TYPE
                    + " digest! " + e.getLocalizedMessage());
        } catch (CertificateException e) {
            System.err.println(CertificateUtils.class.getName() + ": Your device does not support the " + CERTIFICATE_TYPE
                    + " certificate type! " + e.getLocalizedMessage());
        }
        return pseudonym;
    }

    /**
     * Converts the given certificate (chain) to a String. The certificate (chain)
     * is encoded using a hex encoding. If the certificate stored in raw format in a
     * stream is to be converted it will be copied byte per byte.
     * 
     * @param certificate An input stream that contains the certificate.
     * @return A string encoding of the certificate chain.
     * @throws IOException If working with the certificate goes wrong.
     */
    public static String convertToString(InputStream certificate) throws IOException {

        // read may return fewer bytes than the buffer holds, so only readBytes are copied. A
        // 250-byte stream takes reads of 100, 100 and 50. The stream is read to its end and is not
        // closed here.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[100];
        int readBytes = 0;
        while ((readBytes = certificate.read(buffer)) != -1) {
            bos.write(buffer, 0, readBytes);
        }
        return HexUtils.hexEncode(bos.toByteArray());
    }

    /**
     * Converts the given string to a certificate (chain).
     * 
     * @param hex A hex encoded certificate (chain).
     * @return An input stream which contains the certificate (chain).
     */
    public static InputStream convertToCertificate(String hex) {
        return new ByteArrayInputStream(HexUtils.hexDecode(hex));
    }

    /**
     * Converts the given certificate (chain) to a byte array.
     * 
     * @param certificate A hex encoded demo certificate.
     * @return A byte array which has the leaf certificate on index [0] and the
     *         trust store certificate (chain) on index [1].
     */
    public static byte[][] convertCertificate(String certificate) {
        // Only the first "g" splits. For example, "0a1bg2c" gives index 4, so "0a1b" is decoded
        // into [0] and "2c" into [1]. Without a "g" the whole string is the leaf and [1] is null.
        int splitIndex = certificate.indexOf(MAGIC_SPLIT_STRING);
        byte[][] result = new byte[2][];
        if (splitIndex == -1) {
            result[0] = HexUtils.hexDecode(certificate);
            result[1] = null;
        } else {
            result[0] = HexUtils.hexDecode(certificate.substring(0, splitIndex));
            result[1] = HexUtils.hexDecode(certificate.substring(splitIndex + 1, certificate.length()));
        }
        return result;
    }

    /**
     * Converts the given certificate (chain) to a string.
     * 
     * @param certificate A byte array which has the leaf certificate on index [0]
     *                    and the trust store certificate (chain) on index [1].
     * @return A hex encoded demo certificate.
     */
    public static String convertCertificate(byte[][] certificate) {
        // Inverse of convertCertificate(String). A null [1] leaves out the separator, so the
        // string decodes back to a null second entry.
        if (certificate[1] == null) {
            return HexUtils.hexEncode(certificate[0]);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(HexUtils.hexEncode(certificate[0]));
            sb.append(MAGIC_SPLIT_STRING);
            sb.append(HexUtils.hexEncode(certificate[1]));
            return sb.toString();
        }
    }
}

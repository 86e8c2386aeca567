/*
 * Tests certificate and pseudonym helpers: the pseudonym taken from a PEM resource equals a fixed
 * fingerprint, byte and hex-text conversions round-trip, pseudonym text is validated and ordered,
 * and a pseudonym survives writeObject and readObject through data streams.
 */
package eu.cysaria.sdk.api.generic.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.cysaria.data.user.Pseudonym;
import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class CertificateUtilsTest {

    /** SHA-1 fingerprint of certificate.pem, as openssl prints it. */
    private static final String FINGERPRINT = "{c45cc5ec48a998d36c556d574f3fe33e03b570ce}";

    private static InputStream certificate() {
        // A new stream is opened on each call because each conversion reads its stream to the end.
        return CertificateUtilsTest.class.getResourceAsStream("certificate.pem");
    }

    @Test
    public void pseudonymIsTheFingerprintOfTheCertificate() throws Exception {
        assertEquals(Pseudonym.fromString(FINGERPRINT), CertificateUtils.getPseudonym(certificate()));

        String hex = CertificateUtils.convertToString(certificate());
        // The text form consists only of lowercase hex digits, and converting it back gives a
        // certificate with the same pseudonym.
        assertTrue(hex.matches("[0-9a-f]+"));
        assertEquals(FINGERPRINT, CertificateUtils.getPseudonym(CertificateUtils.convertToCertificate(hex)).asString());
    }

    @Test
    public void convertsCertificateChainsWithAndWithoutTrustStore() {
        byte[] leaf = { 0, 1, (byte) 0xab, (byte) 0xff };
        byte[] store = { 127, -128 };

        String both = CertificateUtils.convertCertificate(new byte[][] { leaf, store });
        // Each leaf byte becomes two lowercase hex digits, "0001abff", a 'g' separates the trust
        // store, and 127 and -128 become "7f" and "80".
        assertEquals("0001abffg7f80", both);
        byte[][] back = CertificateUtils.convertCertificate(both);
        assertArrayEquals(leaf, back[0]);
        assertArrayEquals(store, back[1]);

        // A null trust store entry round-trips to null while the leaf bytes are kept.
        back = CertificateUtils.convertCertificate(CertificateUtils.convertCertificate(new byte[][] { leaf, null }));
        assertArrayEquals(leaf, back[0]);
        assertNull(back[1]);
    }

    @Test
    public void pseudonymsAreCheckedAndOrdered() {
        // Text that is too short, upper-case or lacks braces is refused; these samples accept only
        // lowercase 40-digit hex inside braces.
        String[] refused = { "{abc}", "{C45CC5EC48A998D36C556D574F3FE33E03B570CE}",
                "c45cc5ec48a998d36c556d574f3fe33e03b570ce" };
        for (String text : refused) {
            try {
                Pseudonym.fromString(text);
                fail(text);
            } catch (RuntimeException e) {
                // refused
            }
        }
        // The constructor takes the hex digits without braces; compareTo places the pseudonym
        // ending in 1 before the fingerprint, in both directions.
        Pseudonym low = new Pseudonym("0000000000000000000000000000000000000001");
        Pseudonym high = Pseudonym.fromString(FINGERPRINT);
        assertTrue(low.compareTo(high) < 0);
        assertTrue(high.compareTo(low) > 0);
    }

    @Test
    public void pseudonymIsSerialized() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        Pseudonym.fromString(FINGERPRINT).writeObject(new IObjectOutput() {
            public void writeBoolean(boolean b) throws IOException { out.writeBoolean(b); }
            public void writeChar(char c) throws IOException { out.writeChar(c); }
            public void writeInt(int i) throws IOException { out.writeInt(i); }
            public void writeLong(long l) throws IOException { out.writeLong(l); }
            public void writeShort(int s) throws IOException { out.writeShort(s); }
            public void writeUTF(String s) throws IOException { out.writeUTF(s); }
            public void writeByte(byte b) throws IOException { out.writeByte(b); }
            public void writeBytes(byte[] buffer) throws IOException { out.write(buffer); }
            public void writeBytes(byte[] buffer, int offset, int length) throws IOException { out.write(buffer, offset, length); }
            // Writing a nested object throws, so the test fails if the pseudonym writes anything
            // but plain values.
            public void writeObject(Object o) throws IOException { throw new IOException("not supported"); }
        });

        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Pseudonym read = new Pseudonym();
        // The reader only offers readUTF, so the pseudonym has to be read back from UTF strings
        // alone.
        read.readObject(new IObjectInput() {
            public String readUTF() throws IOException { return in.readUTF(); }
        });
        assertEquals(Pseudonym.fromString(FINGERPRINT), read);
    }
}

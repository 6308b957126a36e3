/*
 * Covers PEM text and files, PKCS#1 private key loading, and X.509 certificate issue, save and
 * load. Each test writes only under the JUnit temporary directory dir, which is new for each test,
 * so file names may repeat across tests. Certificates come from issue, which builds a one-day
 * certificate signed with the same pair whose public key it certifies. assertLoadsBack then saves
 * the certificate, reloads it and verifies it with that public key.
 */
package cn.galtatix.module.sign.bc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.galtatix.module.sign.bc.ca.OrganizationID;
import cn.galtatix.module.sign.bc.ca.Publisher;
import cn.galtatix.module.sign.bc.ca.Registrant;
import cn.galtatix.module.sign.bc.ca.SignAlgorithm;
import cn.galtatix.module.sign.bc.util.CertUtil;
import cn.galtatix.module.sign.bc.util.PKCS1Util;
import cn.galtatix.module.sign.bc.util.PemUtil;
import cn.galtatix.module.sign.bc.util.RSAKeyUtil;
import cn.galtatix.module.sign.bc.util.SM2KeyUtil;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.time.LocalDateTime;
import java.util.Base64;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PemCertTest {

    @TempDir
    Path dir;

    @Test
    void pemTextAndFiles() throws Exception {
        KeyPair pair = RSAKeyUtil.genKeyPair();
        String pub = RSAKeyUtil.encodeStrWithKey(pair.getPublic());
        String pri = RSAKeyUtil.encodeStrWithKey(pair.getPrivate());

        assertTrue(PemUtil.format(pair.getPublic()).startsWith("-----BEGIN PUBLIC KEY-----"));
        // The boolean picks the label: true gives the public key PEM and false the private key
        // PEM, so formatting Base64 text matches formatting the key object.
        assertEquals(PemUtil.format(pair.getPublic()), PemUtil.format(pub, true));
        assertEquals(PemUtil.format(pair.getPrivate()), PemUtil.format(pri, false));

        String pubFile = dir.resolve("pub.pem").toString();
        String priFile = dir.resolve("pri.pem").toString();
        String textFile = dir.resolve("text.pem").toString();
        PemUtil.save(pair.getPublic(), pubFile);
        PemUtil.save(pair.getPrivate(), priFile);
        PemUtil.save(pub, textFile, true);
        // readFromFile returns the Base64 body without the PEM lines, equal to encodeStrWithKey,
        // whether the file was written from a key or from text.
        assertEquals(pub, PemUtil.readFromFile(pubFile));
        assertEquals(pri, PemUtil.readFromFile(priFile));
        assertEquals(pub, PemUtil.readFromFile(textFile));
        // PKCS#8 bytes under the PKCS#8 label, so a PEM parser reads them
        try (PEMParser parser = new PEMParser(new FileReader(priFile))) {
            assertInstanceOf(PrivateKeyInfo.class, parser.readObject());
        }
    }

    @Test
    void pkcs1PrivateKeys() throws Exception {
        KeyPair pair = RSAKeyUtil.genKeyPair();
        RSAPrivateKey expected = (RSAPrivateKey) pair.getPrivate();
        // PrivateKeyInfo unwraps the PKCS#8 encoding to its inner RSA private key structure, the
        // PKCS#1 form the loaders below read.
        byte[] pkcs1 = PrivateKeyInfo.getInstance(expected.getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
        String base64 = Base64.getEncoder().encodeToString(pkcs1);
        String file = dir.resolve("pkcs1.pem").toString();
        // false puts the private key label on the PKCS#1 bytes.
        PemUtil.save(base64, file, false);

        // All four loaders (file, Base64, raw bytes and a PKCS#8 key object) must yield the same
        // modulus and private exponent.
        for (PrivateKey key : new PrivateKey[] {
            PKCS1Util.fromPem(file), PKCS1Util.fromBase64(base64),
            PKCS1Util.fromBytes(pkcs1), PKCS1Util.fromPKCS8(expected)
        }) {
            assertEquals(expected.getModulus(), ((RSAPrivateKey) key).getModulus());
            assertEquals(expected.getPrivateExponent(), ((RSAPrivateKey) key).getPrivateExponent());
        }
        // the private key is left in no shared file named temp
        assertFalse(Files.exists(Path.of("temp")));
    }

    @Test
    void issueSaveAndLoadCertificates() throws Exception {
        assertLoadsBack(SM2KeyUtil.genKeyPair(), SignAlgorithm.SM3WithSM2, dir.resolve("sm2.cer"));
        assertLoadsBack(RSAKeyUtil.genKeyPair(), SignAlgorithm.SHA1withRSA, dir.resolve("rsa.cer"));
        // Two certificates issued from the same pair with the same inputs must still get different
        // serial numbers.
        KeyPair pair = SM2KeyUtil.genKeyPair();
        assertNotEquals(issue(pair, SignAlgorithm.SM3WithSM2).getSerialNumber(),
            issue(pair, SignAlgorithm.SM3WithSM2).getSerialNumber());
    }

    private static void assertLoadsBack(KeyPair pair, SignAlgorithm algorithm, Path path) throws Exception {
        X509Certificate cert = issue(pair, algorithm);

        CertUtil.save(cert, path);
        Certificate loaded;
        try (InputStream in = Files.newInputStream(path)) {
            loaded = CertUtil.load(in, algorithm);
        }
        // The reloaded certificate equals the issued one. verify throws unless the signature
        // checks out with the pair's public key, which holds because issue signs with the same
        // pair.
        assertEquals(cert, loaded);
        loaded.verify(pair.getPublic());
        // issue sets only organization and locality, so ST=Fujian and C=CN come from the
        // OrganizationID builder's defaults.
        assertEquals("L=Xiamen,ST=Fujian,O=Subject,C=CN", cert.getSubjectX500Principal().getName());
    }

    private static X509Certificate issue(KeyPair pair, SignAlgorithm algorithm) throws Exception {
        OrganizationID issuer = OrganizationID.builder().organization("Issuer").build();
        OrganizationID subject = OrganizationID.builder().organization("Subject").locality("Xiamen").build();
        // The certificate is valid from now until one day later.
        return CertUtil.getX509Certificate(
            new Registrant(subject, pair.getPublic()), new Publisher(issuer, pair.getPrivate()),
            LocalDateTime.now(), LocalDateTime.now().plusDays(1), algorithm);
    }

    @Test
    void certificateFileErrors() throws Exception {
        X509Certificate cert = issue(SM2KeyUtil.genKeyPair(), SignAlgorithm.SM3WithSM2);
        Path path = dir.resolve("cert.cer");
        CertUtil.save(cert, path);

        // save refuses to overwrite an existing file, and load given a null stream reports
        // IOException.
        assertThrows(IOException.class, () -> CertUtil.save(cert, path));
        assertThrows(IOException.class, () -> CertUtil.load(null, SignAlgorithm.SM3WithSM2));
    }

}

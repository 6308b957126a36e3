/*
 * Issues X.509 v3 end-entity certificates in which a publisher's private key signs a registrant's
 * public key, and writes or reads certificates as DER bytes. getX509Certificate builds the issuer
 * and subject names through toX500Name and the extended key usage through extendedKeyUsage. It
 * signs with the provider in BCConstant.bcProvider and returns the converted certificate. save and
 * load do not depend on it and work on any certificate.
 */
package cn.galtatix.module.sign.bc.util;

import cn.galtatix.module.sign.bc.LocalSecureRandom;
import cn.galtatix.module.sign.bc.ca.OrganizationID;
import cn.galtatix.module.sign.bc.ca.Publisher;
import cn.galtatix.module.sign.bc.ca.Registrant;
import cn.galtatix.module.sign.bc.ca.SignAlgorithm;
import cn.galtatix.module.sign.bc.std.BCConstant;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.misc.MiscObjectIdentifiers;
import org.bouncycastle.asn1.misc.NetscapeCertType;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class CertUtil {

    /**
     * Every extension is non-critical. Key usage is digital signature plus non-repudiation, basic
     * constraints mark the subject as no CA, and the Netscape type is SSL client only. The serial
     * lies between 1 and 2^64, because the random part is 0 to 2^64−1 before one is added. The
     * validity bounds are read in the JVM's default time zone, so the same LocalDateTime gives a
     * different instant on a machine set to another zone.
     */
    public static X509Certificate getX509Certificate(
            Registrant reg,
            Publisher pub,
            LocalDateTime from,
            LocalDateTime to,
            SignAlgorithm algorithm
    ) throws OperatorCreationException, CertIOException, CertificateException {
        // algorithm.toString() must name a signature algorithm that the provider knows for the
        // publisher's key type; otherwise build throws OperatorCreationException.
        ContentSigner sigGen = new JcaContentSignerBuilder(algorithm.toString()).setProvider(BCConstant.bcProvider).build(pub.getPrivateKey());
        // The serial number is a random positive 64-bit number, so each certificate of one
        // publisher has its own.
        X509v3CertificateBuilder certGen = new JcaX509v3CertificateBuilder(
                toX500Name(pub.getOrganizationID()),
                new BigInteger(64, LocalSecureRandom.getSR()).add(BigInteger.ONE),
                Date.from(from.atZone(ZoneId.systemDefault()).toInstant()),
                Date.from(to.atZone(ZoneId.systemDefault()).toInstant()),
                toX500Name(reg.getOrganizationID()),
                reg.getPublicKey()
        ).addExtension(
                Extension.keyUsage,
                false,
                new X509KeyUsage(X509KeyUsage.digitalSignature | X509KeyUsage.nonRepudiation)
        ).addExtension(
                Extension.extendedKeyUsage,
                false,
                extendedKeyUsage()
        ).addExtension(
                Extension.basicConstraints,
                false,
                new BasicConstraints(false)
        ).addExtension(MiscObjectIdentifiers.netscapeCertType, false, new NetscapeCertType(NetscapeCertType.sslClient));
        // certGen.build signs the certificate body with sigGen, and the converter turns the
        // resulting holder into a JCA X509Certificate through the same provider.
        return new JcaX509CertificateConverter().setProvider(BCConstant.bcProvider).getCertificate(certGen.build(sigGen));
    }

    public static void save(Certificate certificate, Path path) throws CertificateEncodingException, IOException {
        // An existing file makes the call fail rather than be replaced. The bytes written are the
        // DER encoding, not PEM text.
        if (Files.exists(path)) {
            throw new IOException("file already exists!");
        }
        Files.write(path, certificate.getEncoded());
    }

    public static Certificate load(InputStream in, SignAlgorithm algorithm) throws IOException, CertificateException {
        if (null == in) {
            // A null stream is reported as an IOException rather than failing inside the
            // certificate factory.
            throw new IOException("null is not allow here!");
        }
        // Certificates of every SignAlgorithm are read by the BC provider's X.509 factory.
        return CertificateFactory.getInstance("X.509", BCConstant.bcProvider).generateCertificate(in);
    }

    /**
     * Builds the name from country, organisation, state and locality in that order, with no common
     * name, so issuer and subject names differ only in these four fields.
     */
    private static X500Name toX500Name(OrganizationID organization) {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        builder.addRDN(BCStyle.C, organization.getCountry());
        builder.addRDN(BCStyle.O, organization.getOrganization());
        builder.addRDN(BCStyle.ST, organization.getProvince());
        builder.addRDN(BCStyle.L, organization.getLocality());
        return builder.build();
    }

    /**
     * Value of the extended key usage extension: a DER sequence of the client-authentication and
     * e-mail-protection purpose identifiers.
     */
    private static DERSequence extendedKeyUsage() {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(KeyPurposeId.id_kp_clientAuth);
        vector.add(KeyPurposeId.id_kp_emailProtection);
        return new DERSequence(vector);
    }
}

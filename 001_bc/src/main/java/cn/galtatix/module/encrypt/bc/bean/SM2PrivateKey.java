/*
 * Parses by hand the EC private key structure carried inside PKCS#8, keeping the private value and
 * whichever optional tagged fields are present. The value is taken from element 1, so element 0,
 * the version, is never checked. Elements from index 2 on are matched by tag number, and tags
 * other than 0 and 1 are skipped.
 */
package cn.galtatix.module.encrypt.bc.bean;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * PKCS#8私钥内的EC私钥结构：
 * SEQUENCE { version, OCTET STRING key, [0] parameters OPTIONAL, [1] BIT STRING publicKey OPTIONAL }
 */
public class SM2PrivateKey {

    private final BigInteger key;

    private final ASN1BitString publicKey;

    private final ASN1Object parameters;

    private SM2PrivateKey(BigInteger key, ASN1BitString publicKey, ASN1Object parameters) {
        this.key = key;
        this.publicKey = publicKey;
        this.parameters = parameters;
    }

    public static SM2PrivateKey getInstance(byte[] encoded) {
        ASN1Sequence seq = ASN1Sequence.getInstance(encoded);
        // Sign argument 1 reads the octets as unsigned, so a key whose first byte is 0x80 still
        // gives a positive value.
        BigInteger key = new BigInteger(1, ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets());
        ASN1BitString publicKey = null;
        ASN1Object parameters = null;
        // Either optional field may be absent, or both; with only two elements the loop does not
        // run and both fields stay null.
        for (int i = 2; i < seq.size(); i++) {
            ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(seq.getObjectAt(i));
            if (tagged.getTagNo() == 0) {
                parameters = tagged.getExplicitBaseObject();
            } else if (tagged.getTagNo() == 1) {
                // true means explicit tagging: the BIT STRING sits inside the [1] wrapper.
                publicKey = ASN1BitString.getInstance(tagged, true);
            }
        }
        return new SM2PrivateKey(key, publicKey, parameters);
    }

    /**
     * 私钥值，按无符号数读取，不限字节长度
     */
    public BigInteger getKey() {
        return key;
    }

    /**
     * @return 公钥位串，缺省时为null
     */
    public ASN1BitString getPublicKey() {
        return publicKey;
    }

    /**
     * @return 曲线参数，缺省时为null
     */
    public ASN1Object getParametersObject() {
        return parameters;
    }

}

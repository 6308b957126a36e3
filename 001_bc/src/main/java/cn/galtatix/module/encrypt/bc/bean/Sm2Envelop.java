/*
 * Pairs two opaque byte strings, the encrypted key and the encrypted data, and converts them to
 * and from a two-element DER SEQUENCE of OCTET STRINGs. The constructor stores the given arrays
 * without copying, and getEnc returns the stored array itself. A caller that edits that array
 * therefore changes what getEncoded writes.
 */
package cn.galtatix.module.encrypt.bc.bean;

import cn.galtatix.module.encrypt.exception.EncryptException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * SM2数字信封：SEQUENCE { OCTET STRING 加密的密钥, OCTET STRING 加密的数据 }
 */
public class Sm2Envelop {

    private final Enc encKey;

    private final Enc encData;

    public Sm2Envelop(byte[] encKey, byte[] encData) {
        this.encKey = new Enc(encKey);
        this.encData = new Enc(encData);
    }

    public static Sm2Envelop from(byte[] der) {
        // Elements are read by position, the key at index 0 and the data at index 1; any further
        // elements are not read.
        ASN1Sequence seq = ASN1Sequence.getInstance(der);
        return new Sm2Envelop(
            ASN1OctetString.getInstance(seq.getObjectAt(0)).getOctets(),
            ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets()
        );
    }

    public byte[] getEncoded() {
        ASN1Encodable[] items = {new DEROctetString(encKey.getEnc()), new DEROctetString(encData.getEnc())};
        try {
            return new DERSequence(items).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new EncryptException(e);
        }
    }

    public Enc getEncKey() {
        return encKey;
    }

    public Enc getEncData() {
        return encData;
    }

    /**
     * 信封中的一段密文
     */
    public static class Enc {

        private final byte[] enc;

        /**
         * Private, so an Enc is created only by Sm2Envelop's constructor.
         */
        private Enc(byte[] enc) {
            this.enc = enc;
        }

        public byte[] getEnc() {
            return enc;
        }

    }

}

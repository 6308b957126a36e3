/*
 * Converts an SM2 signature between the DER SEQUENCE { r, s } and the raw 64-byte r‖s form,
 * holding r and s as unsigned BigIntegers in between. Leading zero bytes dropped by DER are
 * restored by the fixed 32-byte width of the raw form.
 */
package cn.galtatix.module.encrypt.bc.bean;

import cn.galtatix.module.encrypt.exception.EncryptException;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

/**
 * SM2签名值，DER形式为SEQUENCE { r, s }，裸形式为r‖s（各32字节）
 */
public class Sm2SignData {

    private final BigInteger r;

    private final BigInteger s;

    private Sm2SignData(BigInteger r, BigInteger s) {
        this.r = r;
        this.s = s;
    }

    public static Sm2SignData fromDer(byte[] der) {
        ASN1Sequence seq = ASN1Sequence.getInstance(der);
        return new Sm2SignData(
            ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(),
            ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()
        );
    }

    /**
     * Bytes 0–31 are r and bytes 32–63 are s, both read as unsigned; bytes past index 63 are not
     * read.
     */
    public static Sm2SignData fromCipher(byte[] cipher) {
        return new Sm2SignData(
            new BigInteger(1, Arrays.copyOfRange(cipher, 0, 32)),
            new BigInteger(1, Arrays.copyOfRange(cipher, 32, 64))
        );
    }

    public byte[] toCipher() {
        // Each value is left-padded to 32 bytes, so r = 1 comes out as 31 zero bytes followed by
        // 0x01.
        return Arrays.concatenate(BigIntegers.asUnsignedByteArray(32, r), BigIntegers.asUnsignedByteArray(32, s));
    }

    public byte[] toDer() {
        // ASN1Integer encodes minimally and adds a 0x00 byte when the top bit is set, so the DER
        // length varies with the values.
        ASN1Encodable[] items = {new ASN1Integer(r), new ASN1Integer(s)};
        try {
            return new DERSequence(items).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new EncryptException(e);
        }
    }

}

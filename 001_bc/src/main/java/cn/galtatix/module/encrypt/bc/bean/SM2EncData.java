/*
 * Holds one SM2 ciphertext as its four parts: the C1 point coordinates x and y, the 32-byte hash
 * C3 and the encrypted body C2. Instances come only from the two static readers and are written
 * out through the two writers. Any input can be written in any output form, so a raw text can be
 * reordered between the two CipherMode layouts or turned into DER, and back, without a key.
 */
package cn.galtatix.module.encrypt.bc.bean;

import cn.galtatix.module.encrypt.enums.CipherMode;
import cn.galtatix.module.encrypt.exception.EncryptException;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

/**
 * SM2密文，DER形式为GM/T 0009的SM2Cipher：SEQUENCE { x, y, hash, cipherText }
 */
public class SM2EncData {

    /**
     * The 0x04 marker byte plus a 32-byte X and a 32-byte Y of an uncompressed point.
     */
    private static final int C1_LENGTH = 65;

    /**
     * Length of the hash part C3.
     */
    private static final int C3_LENGTH = 32;

    private final BigInteger x;

    private final BigInteger y;

    private final byte[] hash;

    private final byte[] cipherText;

    private SM2EncData(BigInteger x, BigInteger y, byte[] hash, byte[] cipherText) {
        this.x = x;
        this.y = y;
        this.hash = hash;
        this.cipherText = cipherText;
    }

    /**
     * 读取裸密文：C1 = 0x04‖X‖Y，其后按mode排列C3与C2
     */
    public static SM2EncData fromCipher(byte[] cipher, CipherMode mode) {
        // C2 is whatever remains after the fixed C1 and C3. For 113 bytes it is 16 bytes: in
        // C1C3C2 the hash is bytes 65–96 and the body 97–112, and in C1C2C3 the body is 65–80 and
        // the hash 81–112.
        int textLength = cipher.length - C1_LENGTH - C3_LENGTH;
        int hashStart = mode == CipherMode.C1C3C2 ? C1_LENGTH : C1_LENGTH + textLength;
        int textStart = mode == CipherMode.C1C3C2 ? C1_LENGTH + C3_LENGTH : C1_LENGTH;
        // Byte 0, the marker, is skipped without a check; X is bytes 1–32 and Y bytes 33–64, both
        // read as unsigned.
        return new SM2EncData(
            new BigInteger(1, Arrays.copyOfRange(cipher, 1, 33)),
            new BigInteger(1, Arrays.copyOfRange(cipher, 33, C1_LENGTH)),
            Arrays.copyOfRange(cipher, hashStart, hashStart + C3_LENGTH),
            Arrays.copyOfRange(cipher, textStart, textStart + textLength)
        );
    }

    public static SM2EncData fromDer(byte[] der) {
        // Fields are read by position. DER INTEGERs drop leading zero bytes, so x or y may come
        // back shorter than 32 bytes; toCipher pads them again.
        ASN1Sequence seq = ASN1Sequence.getInstance(der);
        return new SM2EncData(
            ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(),
            ASN1Integer.getInstance(seq.getObjectAt(1)).getValue(),
            ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets(),
            ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets()
        );
    }

    public byte[] toDer() {
        ASN1Encodable[] items = {
            new ASN1Integer(x), new ASN1Integer(y), new DEROctetString(hash), new DEROctetString(cipherText)
        };
        try {
            return new DERSequence(items).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new EncryptException(e);
        }
    }

    /**
     * 写出裸密文，X、Y各32字节
     */
    public byte[] toCipher(CipherMode mode) {
        // asUnsignedByteArray(32, …) left-pads with zeros, so C1 stays 65 bytes even when a
        // coordinate has leading zero bytes.
        byte[] c1 = Arrays.concatenate(new byte[] {0x04},
            BigIntegers.asUnsignedByteArray(32, x), BigIntegers.asUnsignedByteArray(32, y));
        if (mode == CipherMode.C1C3C2) {
            return Arrays.concatenate(c1, hash, cipherText);
        }
        // The C1C2C3 layout puts the hash last.
        return Arrays.concatenate(c1, cipherText, hash);
    }

}

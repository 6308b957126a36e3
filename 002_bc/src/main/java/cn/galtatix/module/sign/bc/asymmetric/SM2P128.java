/*
 * SM2 variant whose ciphertext lacks the leading byte: encrypt drops the first byte of the
 * parent's output, and decrypt puts 0x04 back in front before calling the parent.
 */
package cn.galtatix.module.sign.bc.asymmetric;

import cn.galtatix.module.sign.bc.exception.BadCrypttextException;
import cn.galtatix.module.sign.bc.exception.BadKeyException;
import cn.galtatix.module.sign.bc.std.Asymmetric;

/**
 * SM2，加密结果去掉首字节，解密前补回前缀0x04
 * 
 */
public class SM2P128 extends SM2P129 {
    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public byte[] encrypt(String pubKey, byte[] content, int start, int length) throws BadKeyException,
            BadCrypttextException {

        byte[] src = super.encrypt(pubKey, content, start, length);

        // Example: a 10-byte parent ciphertext becomes 9 bytes, copied from index 1 onward.
        byte[] tar = new byte[src.length - 1];
        System.arraycopy(src, 1, tar, 0, tar.length);

        return tar;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public byte[] decrypt(String priKey, byte[] content, int start, int length) throws BadKeyException,
            BadCrypttextException {

        // Example: length 9 at start 3 gives a 10-byte array holding 0x04 and then content[3..11],
        // which is decrypted from offset 0.
        byte[] tar = new byte[length + 1];
        tar[0] = 0x04;
        System.arraycopy(content, start, tar, 1, length);

        return super.decrypt(priKey, tar, 0, tar.length);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public Asymmetric getMetric() {
        return Asymmetric.SM2_WITH_PADDING_128;
    }
}

/*
 * Envelope encryption. encrypt creates a symmetric key and IV, encrypts the payload with them,
 * asymmetrically encrypts key followed by IV, and returns that block followed by the symmetric
 * ciphertext. decrypt reverses this by splitting at FIX_PADDING. Signing and verification go
 * straight to the asymmetric implementation. Key, ciphertext and signature exceptions pass through
 * unchanged, and other failures are wrapped.
 */
package cn.galtatix.module.sign.bc.mix;

import cn.galtatix.module.sign.bc.IAsymmetric;
import cn.galtatix.module.sign.bc.ICryptoService;
import cn.galtatix.module.sign.bc.ISymmetric;
import cn.galtatix.module.sign.bc.exception.BadContentException;
import cn.galtatix.module.sign.bc.exception.BadCrypttextException;
import cn.galtatix.module.sign.bc.exception.BadKeyException;
import cn.galtatix.module.sign.bc.exception.BadSignatureException;
import cn.galtatix.module.sign.bc.util.SymmetricUtil;

import java.io.ByteArrayOutputStream;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * sym - asym
 */
public class MixCryptoService implements ICryptoService {
    /**
     * Layout of the decrypted key block: key bytes start at 0, and the IV follows directly. For a
     * 16-byte key size, the IV starts at byte 16.
     */
    private final int SYM_KEY_START;
    private final int SYM_KEY_SIZE;
    private final int IV_START;
    private final int IV_SIZE;

    private final IAsymmetric ASYM;
    private final ISymmetric SYM;
    // 非对称加密固定padding长度
    private final int FIX_PADDING;

    MixCryptoService(ISymmetric symService, IAsymmetric asymService) {
        SYM = symService;
        ASYM = asymService;
        // The envelope carries no length field, so decrypt depends on the asymmetric block always
        // being exactly this many bytes.
        FIX_PADDING = ASYM.getMetric().getPadding();
        SYM_KEY_START = 0;
        SYM_KEY_SIZE = SYM.getMetric().getKeySize();
        IV_START = SYM_KEY_START + SYM_KEY_SIZE;
        IV_SIZE = SymmetricUtil.IV_SIZE;
    }

    @Override
    public byte[] encrypt(String pubKey, byte[] plaintext) throws BadKeyException, BadContentException {
        SecretKey symKey = SymmetricUtil.genKey(SYM.getMetric());
        IvParameterSpec iv = SymmetricUtil.randomIv();
        byte[] enContent;
        try {
            enContent = SYM.encrypt(symKey, iv, plaintext);
        } catch (BadCrypttextException | BadKeyException e) {
            throw e;
        } catch (Exception e) {
            throw new BadKeyException("对称加密秘钥不可用", e);
        }

        try {
            // 构建加密的key
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // Key first and IV second, matching SYM_KEY_START and IV_START in decrypt.
            bout.write(symKey.getEncoded());
            bout.write(iv.getIV());

            // 生成加密秘钥信息
            byte[] enKeyIv = ASYM.encrypt(pubKey, bout.toByteArray());

            // 返回内容
            bout.reset();
            bout.write(enKeyIv);
            bout.write(enContent);
            return bout.toByteArray();
        } catch (BadCrypttextException | BadKeyException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("加密发生错误", e);
        }
    }

    @Override
    public byte[] decrypt(String priKey, byte[] ciphertext) throws BadCrypttextException, BadKeyException {
        SecretKey key;
        IvParameterSpec iv;
        try {
            // 前 FIX_PADDING 字节为非对称加密后的对称秘钥和IV
            byte[] keyIv = ASYM.decrypt(priKey, ciphertext, 0, FIX_PADDING);
            key = SymmetricUtil.parseKey(keyIv, SYM_KEY_START, SYM_KEY_SIZE, SYM.getMetric());
            iv = SymmetricUtil.parseIv(keyIv, IV_START, IV_SIZE);
        } catch (BadCrypttextException | BadKeyException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("解密发生错误", e);
        }

        try {
            return SYM.decrypt(key, iv, ciphertext, FIX_PADDING, ciphertext.length - FIX_PADDING);
        } catch (BadCrypttextException | BadKeyException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("解密发生错误", e);
        }
    }

    @Override
    public boolean verifySign(String pubKey, byte[] sign, byte[] content) throws BadKeyException, BadSignatureException {
        try {
            return ASYM.verifySign(pubKey, sign, content);
        }catch (BadSignatureException | BadKeyException e){
            throw e;
        }catch (Exception e){
            throw new RuntimeException("验签发生错误", e);
        }
    }

    @Override
    public byte[] sign(String priKey, byte[] content)throws BadKeyException, BadSignatureException {
        try {
            return ASYM.sign(priKey, content);
        }catch (BadSignatureException | BadKeyException e){
            throw e;
        }catch (Exception e){
            throw new RuntimeException("签名发生错误", e);
        }
    }
}

/*
 * Turns an asymmetric choice and a symmetric choice into a MixCryptoService by creating one
 * implementation for each and handing both to the service. Each enum value selects its class, and
 * both RSA variants share one class that receives the enum value itself.
 */
package cn.galtatix.module.sign.bc.mix;

import cn.galtatix.module.sign.bc.IAsymmetric;
import cn.galtatix.module.sign.bc.ISymmetric;
import cn.galtatix.module.sign.bc.asymmetric.RSA;
import cn.galtatix.module.sign.bc.asymmetric.SM2P128;
import cn.galtatix.module.sign.bc.asymmetric.SM2P129;
import cn.galtatix.module.sign.bc.std.Asymmetric;
import cn.galtatix.module.sign.bc.std.Symmetric;
import cn.galtatix.module.sign.bc.symmetric.AES;
import cn.galtatix.module.sign.bc.symmetric.SM4;

public class MixCryptoFactory {
    /**
     * A null asym or sym makes its switch throw NullPointerException before any object is built.
     */
    public static MixCryptoService getInstance(Asymmetric asym, Symmetric sym) {
        IAsymmetric asymInst;
        switch (asym) {
            case SM2:
                asymInst = new SM2P129();
                break;
            case SM2_WITH_PADDING_128:
                asymInst = new SM2P128();
                break;
            case RSA:
            case RSA_WITH_PADDING_256:
                asymInst = new RSA(asym);
                break;
            // Unreachable with the four current values. A value added to Asymmetric without a case
            // here fails at runtime with an unchecked exception.
            default:
                throw new RuntimeException("not support to " + asym.toString());
        }
        ISymmetric symInst;
        switch (sym) {
            case SM4:
                symInst = new SM4();
                break;
            case AES:
                symInst = new AES();
                break;
            // Reached only if Symmetric gains a value without a matching case here.
            default:
                throw new RuntimeException("not support to " + asym.toString());
        }
        return new MixCryptoService(symInst, asymInst);
    }
}

/*
 * One shared Bouncy Castle provider instance, created when the class first loads.
 */
package cn.galtatix.module.sign.bc.std;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BCConstant {
    public static final BouncyCastleProvider bcProvider = new BouncyCastleProvider();
}

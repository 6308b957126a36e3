/*
 * Holds a single public integer constant, 512, named as the default key space.
 */
package cn.galtatix.module.sign.bc.std;

public class  Constant {
    public static final int DEFAULT_KEY_SPACE = 512;
}

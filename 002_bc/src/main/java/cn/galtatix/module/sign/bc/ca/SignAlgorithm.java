/*
 * Two named signature algorithm choices that carry no data of their own.
 */
package cn.galtatix.module.sign.bc.ca;

public enum SignAlgorithm {
    SM3WithSM2,
    SHA1withRSA
}

/*
 * Empty final class with no members, declaring no raw values at all.
 */
package com.bf.mofeng.aabc_dglmywzn_cj;

public final class R$raw {
}

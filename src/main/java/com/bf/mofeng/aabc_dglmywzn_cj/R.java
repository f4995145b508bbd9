package com.bf.mofeng.aabc_dglmywzn_cj;

public final class R {
}

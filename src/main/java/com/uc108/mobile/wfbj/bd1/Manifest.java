/*
 * Declares a permission name as a string constant that other code can use.
 */
package com.uc108.mobile.wfbj.bd1;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String bd1 = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.uc108.mobile.wfbj.bd1";
    }
}

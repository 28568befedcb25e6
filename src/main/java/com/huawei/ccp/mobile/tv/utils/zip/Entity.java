/*
 * Runtime-retained annotation for types, with one boolean flag, method, that defaults to true.
 */
package com.huawei.ccp.mobile.tv.utils.zip;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE) public
@interface Entity {
    boolean method() default true;
}

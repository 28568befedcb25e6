/*
 * Captures the entity type named by a subclass's type argument, for use when parsing responses.
 */
package com.huawei.shop.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 区别不同网络请求信息，返回信息处理
 */
public abstract class ResponseListener<T> implements IResponseListener<T> {
    private Type entityClass;

    /**
     * new ResponseListener<Foo>(){} stores Foo. A non-parameterized superclass makes the cast
     * fail; the error is printed and the type stays null.
     */
    public ResponseListener() {
        try {
            Type genType = getClass().getGenericSuperclass();
            Type[] params = ((ParameterizedType) genType)
                    .getActualTypeArguments();
            entityClass = params[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public Type getEntityType(){
        return entityClass;
    }

}

/*
 * An immutable holder of a result and an error. Both fields are final and set only in the
 * constructor, and callers decide success by which one is non-null.
 */
package com.my.common.resource;

import com.my.common.exception.MyAppException;

/**
 * 请求结果: 成功时有 data, 失败时有 exception
 */
public class Resource<T> {

    private final T data;
    private final MyAppException exception;

    public Resource(T data, MyAppException exception) {
        this.data = data;
        this.exception = exception;
    }

    public T getData() {
        return data;
    }

    public MyAppException getException() {
        return exception;
    }
}

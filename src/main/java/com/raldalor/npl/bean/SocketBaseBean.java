package com.raldalor.npl.bean;

/**
 * A socket push: {"data": ...}.
 */
public class SocketBaseBean<T> {
    private T data;

    public T getData() {
        return data;
    }
}

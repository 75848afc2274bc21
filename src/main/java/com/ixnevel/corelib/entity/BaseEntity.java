package com.ixnevel.corelib.entity;

/**
 * The server's answer envelope: code 200 is success, data is the payload.
 */
public class BaseEntity<T> {
    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "BaseEntity{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}

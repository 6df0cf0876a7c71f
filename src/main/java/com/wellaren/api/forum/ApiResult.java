package com.wellaren.api.forum;

/** A forum server's answer. */
public class ApiResult<T> {
    public boolean success;
    public String message;
    public T data;
}

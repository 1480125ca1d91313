package com.garreza.peach.entity;

// Envelope of every backend reply: code 0 is success.
public class ResponseData<T>
{
    private int code;
    private String message;
    private T data;

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public T getData()
    {
        return data;
    }
}

/*
 * HTTP method for RestConnect; setSendMode maps each constant to its verb.
 */
package com.quarivik.lxbase.net.enums;

/**
 * REST的四种请求方式
 */
public enum RestTaskType {
    Get,Post,Put,Delete
}

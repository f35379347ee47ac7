/*
 * Names the network protocol mode, one constant per protocol.
 */
package com.quarivik.lxbase.net.enums;

/**
 * 该枚举类型表示网络协议的工作模式
 */
public enum NetWorkMode {
    Http, TCP, UDP, SOAP, REST
}

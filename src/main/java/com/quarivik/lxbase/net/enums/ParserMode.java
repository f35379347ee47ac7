/*
 * Names the parsing mode for data: a standard format or custom.
 */
package com.quarivik.lxbase.net.enums;

public enum ParserMode {
    JSON,XML,CUSTOM
}

package com.elrorio.inet.transfer.core;

/**
 * Why a request failed; an error packet carries the ordinal.
 */
public enum ErrorType {
    IO_ERROR, AUTHENTICATION, NOT_FOUND, REFUSED
}

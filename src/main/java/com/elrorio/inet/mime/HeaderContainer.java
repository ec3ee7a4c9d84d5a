package com.elrorio.inet.mime;

/**
 * Marks a type that holds MIME headers.
 */
public interface HeaderContainer {
}

package com.elrorio.ftpapplet;

/** Marker of the synthetic-accessor constructors; never made. */
final class AccessTag {
}

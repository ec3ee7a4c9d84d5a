/*
 * Empty package-private interface that declares no methods.
 */
package com.elrorio.ftpapplet.table;

interface TransferMarker
{
}

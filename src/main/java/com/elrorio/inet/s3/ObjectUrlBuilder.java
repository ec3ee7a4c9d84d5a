package com.elrorio.inet.s3;

import com.elrorio.filetransfer.FileTransferConstants;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds the URL path of an object from its key; a key naming a folder gets the file name appended.
 */
public final class ObjectUrlBuilder {

	private ObjectUrlBuilder() {
	}

	public static String build(String key, String fileName) {
		String path = key.endsWith(FileTransferConstants.PATH_SEPARATOR) ? key + fileName : key;
		return URLEncoder.encode(path, StandardCharsets.UTF_8).replace("%2F", FileTransferConstants.PATH_SEPARATOR).replace("+", "%20");
	}
}

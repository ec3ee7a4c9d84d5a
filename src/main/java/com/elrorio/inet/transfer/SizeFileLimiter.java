package com.elrorio.inet.transfer;

import java.util.regex.Pattern;

/**
 * Keeps back the files larger than a given size whose names match one of the wildcard masks (any name if there
 * are none).
 */
public class SizeFileLimiter implements FileLimiter {
    private final long size;
    private final Pattern[] masks;

    public SizeFileLimiter(Long size, String... masks) {
        this.size = size;
        this.masks = new Pattern[masks.length];
        for (int i = 0; i < masks.length; i++) {
            String regex = Pattern.quote(masks[i].trim()).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
            this.masks[i] = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        }
    }

    public boolean accepts(String name, long size) {
        if (size <= this.size) {
            return false;
        }
        for (Pattern mask : masks) {
            if (mask.matcher(name).matches()) {
                return true;
            }
        }
        return masks.length == 0;
    }
}

package com.elrorio.files.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Loggers {

    private Loggers() {
    }

    /** Sets the level of the logger and of its handlers. */
    public static void setLevel(Logger logger, Level level) {
        logger.setLevel(level);
        for (Handler h : logger.getHandlers()) {
            h.setLevel(level);
        }
    }
}

package com.belvomex.tools.jewel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the capture SDK's Jewel logging tool: sets the log level of named loggers (0 is
 * off, higher is more detailed) and takes the setting back on uninstall.
 */
public final class Jewel {
    private static final List<Logger> installed = new ArrayList<>();

    private Jewel() {
    }

    public static synchronized void install(Map<String, Integer> levels) {
        for (Map.Entry<String, Integer> entry : levels.entrySet()) {
            Logger logger = Logger.getLogger(entry.getKey());
            logger.setLevel(toLevel(entry.getValue()));
            installed.add(logger);
        }
    }

    public static synchronized void uninstall() {
        for (Logger logger : installed)
            logger.setLevel(null);
        installed.clear();
    }

    private static Level toLevel(Integer level) {
        if (level == null || level <= 0)
            return Level.OFF;
        if (level == 1)
            return Level.INFO;
        return level == 2 ? Level.FINE : Level.ALL;
    }
}

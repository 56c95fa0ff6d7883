/** Stand-in of the kd.bos platform: a logger, handed on to java.util.logging. */
package kd.bos.logging;

import java.util.logging.Logger;

public record Log(Logger logger) {
    public void info(String message) {
        logger.info(message);
    }
}

/** Stand-in of the kd.bos platform: a business error that ends the operation. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}

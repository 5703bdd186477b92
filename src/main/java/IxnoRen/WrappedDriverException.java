package IxnoRen;

/**
 * Carries another exception as a DriverException, keeping the code of a wrapped DriverException.
 */
public class WrappedDriverException extends DriverException {

    public WrappedDriverException(Exception cause) {
        super(cause instanceof DriverException ? ((DriverException) cause).getCode() : "500", cause.getMessage(), cause);
    }
}

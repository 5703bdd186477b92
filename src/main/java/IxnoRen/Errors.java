package IxnoRen;

final class Errors {

    /**
     * A DriverException with the code and the message built from the "{0}" style format.
     */
    public static DriverException create(String code, String format, Object... args) {
        return new DriverException(code, TextUtil.format(format, args));
    }
}

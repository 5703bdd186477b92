package IxnoRen;

/**
 * Takes the rows read from the API's answers.
 */
public interface ResultSink {

    void addRow(DataRow row) throws DriverException;
}

// Stand-in for the host platform: the rows of a query, read once by iteration.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    @Override
    void close();

    @Override
    default Iterator<Row> iterator() {
        return this;
    }
}

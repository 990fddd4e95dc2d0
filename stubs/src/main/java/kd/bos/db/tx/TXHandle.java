// Stand-in for the host platform: a transaction scope (the stand-in store is not transactional).
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
    }
}

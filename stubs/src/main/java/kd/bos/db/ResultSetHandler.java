/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {
    T handle(ResultSet p0) throws Exception;
}

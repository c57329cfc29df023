/* Stand-in for the gateway framework: a query condition. */
package kd.bos.orm.query;

public class QFilter {
    public static QFilter of(String expression, Object... params) {
        return new QFilter();
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }
}

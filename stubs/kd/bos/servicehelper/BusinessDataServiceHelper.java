/*
 * Stand-in for the gateway framework: the data service. It holds only version-0 key records,
 * which this stand-in never writes, so no row is found.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        return null;
    }
}

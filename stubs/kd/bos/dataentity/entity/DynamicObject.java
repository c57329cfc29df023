/* Stand-in for the gateway framework: one loaded data row. */
package kd.bos.dataentity.entity;

public abstract class DynamicObject {
    public abstract String getString(String name);
}

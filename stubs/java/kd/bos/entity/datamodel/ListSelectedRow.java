/** Stand-in of the kd.bos platform: a selected list row. */
package kd.bos.entity.datamodel;

public record ListSelectedRow(Object getPrimaryKeyValue) {
}

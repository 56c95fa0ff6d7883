/** Stand-in of the kd.bos platform: a bill under validation. */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public record ExtendedDataEntity(DynamicObject getDataEntity) {
}

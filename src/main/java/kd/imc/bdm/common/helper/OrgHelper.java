/*
 * Builds an ORM filter that matches records whose id is in the given set.
 */
package kd.imc.bdm.common.helper;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class OrgHelper {

    public static QFilter getIdFilter(Set<Object> ids) {
        return new QFilter("id", "in", ids);
    }
}

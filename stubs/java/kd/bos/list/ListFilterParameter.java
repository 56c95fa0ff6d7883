/** Stand-in of the kd.bos platform: the filter a list page opens with. */
package kd.bos.list;

import kd.bos.orm.query.QFilter;

public record ListFilterParameter(QFilter filter) {
}

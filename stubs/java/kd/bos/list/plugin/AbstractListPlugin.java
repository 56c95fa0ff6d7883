/** Stand-in of the kd.bos platform: base of a list page's plug-in. */
package kd.bos.list.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    /** The console list has no main-org filter, so no main org is selected. */
    public List<Long> getSelectedMainOrgIds() {
        return new ArrayList<>();
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }
}

/*
 * Collects the fetched rows that belong to one parent section of a FetchPlan. keyMap holds the
 * section's parent key values by parent column name and is null when the section lacks the plan's
 * table; FetchPlan.distribute only builds non-null maps, so such a group never receives rows.
 */
package t3.utils.ak.lookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.datamodel.JoinKey;

class ResultGroup {
    final JoinedRow source;
    final Map keyMap;
    final List results;
    final FetchPlan fetch;

    public ResultGroup(FetchPlan fetch, JoinedRow section) {
        this.fetch = fetch;
        this.results = new ArrayList();
        this.source = section;
        if (section.hasField(fetch.tableName)) {
            this.keyMap = new HashMap();

            for(JoinKey kf : (List<JoinKey>) fetch.keyFields) {
                this.keyMap.put(kf.getParentColumn(), section.getSection(fetch.tableName).getCell(kf.getParentColumn()).getValue());
            }
        } else {
            this.keyMap = null;
        }

    }
}

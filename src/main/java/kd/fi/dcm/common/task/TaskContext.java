/*
 * Holds the parameters a task reads: the AR bill entity name passed to load, the org ids each load
 * filters on, and a map from which DcmTaskFactory reads type. Getters return the stored objects
 * themselves.
 */
package kd.fi.dcm.common.task;

import java.util.Map;
import java.util.Set;

/**
 * @description 任务参数：源单实体、组织ID，及 map 中的任务类型 type
 */
public class TaskContext {

    private String srcBillEntity;

    private Set<Long> orgIds;

    private Map<String, Object> map;

    public String getSrcBillEntity() {
        return srcBillEntity;
    }

    public void setSrcBillEntity(String srcBillEntity) {
        this.srcBillEntity = srcBillEntity;
    }

    public Set<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(Set<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}

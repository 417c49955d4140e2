package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): a driving route request.
 */
public class DrivingRoutePlanOption {
    PlanNode from;
    PlanNode to;
    List<PlanNode> passBy = new ArrayList<PlanNode>();

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    public DrivingRoutePlanOption passBy(List<PlanNode> passBy) {
        this.passBy = passBy != null ? passBy : new ArrayList<PlanNode>();
        return this;
    }
}

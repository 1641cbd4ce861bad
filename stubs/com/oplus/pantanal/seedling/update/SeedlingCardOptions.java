// Stand-in for com.oplus.pantanal.seedling.update.SeedlingCardOptions, the vendor seedling SDK's
// display options of a capsule/card request. Callers: TalvaDexUtil, which calls the setters as
// methods (setRemindType / setRequestShowPanel / setMilestone). Written in Java so that Kotlin code
// can both call the setters as methods and read the values as properties (options.remindType ...).
// remindType is null until set, so "not set" stays distinguishable from 0.
package com.oplus.pantanal.seedling.update;

public class SeedlingCardOptions {
    private Integer remindType;
    private boolean requestShowPanel;
    private boolean milestone;

    public SeedlingCardOptions() {
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    /** The remind type set, or null if none was set. */
    public Integer getRemindType() {
        return remindType;
    }

    public void setRequestShowPanel(boolean requestShowPanel) {
        this.requestShowPanel = requestShowPanel;
    }

    public boolean isRequestShowPanel() {
        return requestShowPanel;
    }

    public void setMilestone(boolean milestone) {
        this.milestone = milestone;
    }

    public boolean isMilestone() {
        return milestone;
    }

    @Override
    public String toString() {
        return "SeedlingCardOptions(remindType=" + remindType + ", requestShowPanel=" + requestShowPanel
                + ", milestone=" + milestone + ")";
    }
}

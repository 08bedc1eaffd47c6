/*
 * Event describing a parameter by index and name; the constructor leaves the flags false and the
 * text fields null.
 */
package com.cyrotia.audioguide.ui.event;

public class ParamEvent implements UiEvent {
    public int paramIndex;
    public String paramName;
    public boolean active;
    public boolean resolved;
    public String title;
    public String label;

    public ParamEvent(int index, String param) {
        this.paramIndex = index;
        this.paramName = param;
    }

    /**
     * Only indexes 0 and 4 have names; any other, e.g. 2, falls through to "no param".
     */
    public static String describeParam(int index) {
        switch (index) {
            case 0:
                return "poiId";
            case 4:
                return "imgAccessCode";
        }
        return "no param";
    }
}

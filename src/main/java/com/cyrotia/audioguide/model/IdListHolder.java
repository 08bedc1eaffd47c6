/*
 * Mutable holder for a single list of long ids.
 */
package com.cyrotia.audioguide.model;

import java.util.List;

public final class IdListHolder {
    public List<Long> ids;
}

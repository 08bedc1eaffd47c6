package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;

import j$.$r8$wrapper$java$util$function$Function$_V_WRP;
import j$.$r8$wrapper$java$util$function$ToDoubleFunction$_V_WRP;
import j$.$r8$wrapper$java$util$function$ToIntFunction$_V_WRP;
import j$.$r8$wrapper$java$util$function$ToLongFunction$_V_WRP;
import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

/**
 * Stateless comparator for PartnerHistoryData that uses the ordering from
 * HotelInfoPartnersHistoryActivity. Both arguments are cast, so any other type throws
 * ClassCastException.
 */
public final class PartnerHistoryComparator implements Comparator {
    private PartnerHistoryComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return HotelInfoPartnersHistoryActivity._lambda$WNpilmU2E_zRUcUgji1FVRo_7wI((PartnerHistoryData) obj, (PartnerHistoryData) obj2);
    }

    /**
     * reversed and the thenComparing variants delegate to the j$ Comparator defaults, so this
     * compare always runs first.
     */
    @Override
    public Comparator reversed() {
        return Comparator$_CC.$default$reversed(this);
    }

    /**
     * Converts the java.util.function key extractor to the j$ type and reuses the j$ overload
     * below.
     */
    public Comparator thenComparing(java.util.function.Function function) {
        return thenComparing($r8$wrapper$java$util$function$Function$_V_WRP.convert(function));
    }

    public Comparator thenComparing(java.util.function.Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, $r8$wrapper$java$util$function$Function$_V_WRP.convert(function), comparator);
    }

    public Comparator thenComparing(Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    public Comparator thenComparing(Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    /**
     * These java.util.function overloads wrap their extractor and then delegate exactly like the
     * j$ overloads that follow.
     */
    public Comparator thenComparingDouble(java.util.function.ToDoubleFunction toDoubleFunction) {
        return Comparator$_CC.$default$thenComparingDouble(this, $r8$wrapper$java$util$function$ToDoubleFunction$_V_WRP.convert(toDoubleFunction));
    }

    public Comparator thenComparingInt(java.util.function.ToIntFunction toIntFunction) {
        return Comparator$_CC.$default$thenComparingInt(this, $r8$wrapper$java$util$function$ToIntFunction$_V_WRP.convert(toIntFunction));
    }

    public Comparator thenComparingLong(java.util.function.ToLongFunction toLongFunction) {
        return Comparator$_CC.$default$thenComparingLong(this, $r8$wrapper$java$util$function$ToLongFunction$_V_WRP.convert(toLongFunction));
    }

    public Comparator thenComparingDouble(ToDoubleFunction toDoubleFunction) {
        return Comparator$_CC.$default$thenComparingDouble(this, toDoubleFunction);
    }

    public Comparator thenComparingInt(ToIntFunction toIntFunction) {
        return Comparator$_CC.$default$thenComparingInt(this, toIntFunction);
    }

    public Comparator thenComparingLong(ToLongFunction toLongFunction) {
        return Comparator$_CC.$default$thenComparingLong(this, toLongFunction);
    }

    /**
     * Only instance; the private constructor prevents others, and sharing it works because the
     * comparator holds no state.
     */
    public static final PartnerHistoryComparator INSTANCE = new PartnerHistoryComparator();
}

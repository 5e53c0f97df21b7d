/*
 * Maps content type ids to the detail banner zones defined in BannerManager by matching id
 * prefixes. It returns NO_ZONE, which is null, for null input or an unmatched prefix. zoneForKey
 * tests the key's type id and zoneForId tests a raw id string, using identical rules.
 */
package app.ads;

import nl.mirofen.android.lib.models.content.VMCollectableKey;

public final class BannerZones {

    public static final String NO_ZONE = null;

    public static String zoneForKey(VMCollectableKey key) {
        if(key == null)
            return NO_ZONE;

        if (key.type.typeId.startsWith("nl.v-m.fdb.movie")) {
            return BannerManager.ZONE_DETAIL_MOVIE;
        }

        // Episode, series and season ids share one zone, e.g. nl.v-m.sdb.season.12 gives
        // ZONE_DETAIL_SERIES.
        if (key.type.typeId.startsWith("nl.v-m.sdb.episode") || key.type.typeId.startsWith("nl.v-m.sdb.series") || key.type.typeId.startsWith("nl.v-m.sdb.season")) {
            return BannerManager.ZONE_DETAIL_SERIES;
        }

        if (key.type.typeId.startsWith("nl.v-m.epg.bc") || key.type.typeId.startsWith("nl.v-m.epg.pg")) {
            return BannerManager.ZONE_DETAIL_PROGRAM;
        }

        // The trailing dot requires a further segment after editorial.
        if (key.type.typeId.startsWith("nl.v-m.editorial.")) {
            return BannerManager.ZONE_DETAIL_EDITORIAL;
        }

        return NO_ZONE;
    }

    public static String zoneForId(String id) {
        if(id == null)
            return NO_ZONE;

        if (id.startsWith("nl.v-m.fdb.movie")) {
            return BannerManager.ZONE_DETAIL_MOVIE;
        }

        if (id.startsWith("nl.v-m.sdb.episode") || id.startsWith("nl.v-m.sdb.series") || id.startsWith("nl.v-m.sdb.season")) {
            return BannerManager.ZONE_DETAIL_SERIES;
        }

        if (id.startsWith("nl.v-m.epg.bc") || id.startsWith("nl.v-m.epg.pg")) {
            return BannerManager.ZONE_DETAIL_PROGRAM;
        }

        if (id.startsWith("nl.v-m.editorial.")) {
            return BannerManager.ZONE_DETAIL_EDITORIAL;
        }

        return NO_ZONE;
    }

}

/*
 * Maps a section view to the shared content bundle with the type "frontpage" for the front page
 * and "category" otherwise; its event name is the primary category from ContentViewMapper.
 */
package com.drasalor.kit.analytics.krux;

import android.os.Bundle;

import com.drasalor.kit.analytics.base.events.SectionView;

class SectionViewMapper extends ContentViewMapper<SectionView> {

    SectionViewMapper(boolean strictMode) {
        super(strictMode);
    }

    @Override
    Bundle buildBundle(SectionView sectionEvent) {
        Bundle o2Bundle = super.buildContentBundle(sectionEvent);
        o2Bundle.putString("type", sectionEvent.isFrontPage() ? "frontpage" : "category");

        return o2Bundle;
    }

}

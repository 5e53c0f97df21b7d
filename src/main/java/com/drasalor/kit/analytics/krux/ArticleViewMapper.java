/*
 * Maps an article view to the shared content bundle plus its id and the type "article"; the event
 * name comes from ContentViewMapper, so it is the lowercased primary category, not "article".
 */
package com.drasalor.kit.analytics.krux;

import android.os.Bundle;

import com.drasalor.kit.analytics.base.events.ArticleView;

class ArticleViewMapper extends ContentViewMapper<ArticleView> {

    ArticleViewMapper(boolean strictMode) {
        super(strictMode);
    }

    @Override
    Bundle buildBundle(ArticleView articleEvent) {
        Bundle o2Bundle = super.buildContentBundle(articleEvent);
        o2Bundle.putString("cid", articleEvent.getId());
        o2Bundle.putString("type", "article");

        return o2Bundle;
    }

}

/*
 * Configures the shared editorial panel for news. It supplies fixed analytics names, a title, a
 * banner zone, display flags with filter tabs on, and an editorial search scope. The same help
 * content serves both first show and eye tap. On resume it marks the news context tag as selected.
 * A nested descriptor exposes the panel to navigation with its access level, icon, label and
 * target class.
 */
package nl.melveza.android.ellano.vertigo.news;

import android.content.Context;
import android.os.Bundle;

import app.config.AppConfig;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMSearchFilterType;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.vertigo.NavigationItemSet;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.editorial.EditorialPanelFragment;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.data.Help_NewsPanel;

public class EditorialNewsFragment extends EditorialPanelFragment {

  /**
   * One help instance is made per fragment and returned by both help getters, so they share it.
   */
  private final HelpInfo mHelpInfo = new Help_NewsPanel();

  @Override
  public String getAnalyticsContext() {
    return "nieuws";
  }

  @Override
  public String getAnalyticsScreenViewPath() {
    return "/nieuws";
  }


  @Override
  public String getEditorialTitle() {
    return "NIEUWS";
  }

  @Override
  public String getBannerZone() {
    return "editorial-news";
  }

  @Override
  public String getBannerZone(Util.ScreenConfig screenConfig) {
    // The screen configuration is ignored, so every screen gets the same zone.
    return getBannerZone();
  }

  @Override
  public boolean getFilterTabsEnabled() {
    return true;
  }

  @Override
  public boolean getShouldShowNumbers() {
    return false;
  }

  @Override
  public boolean getShouldShowOtherChannels() {
    return false;
  }

  @Override
  public boolean getShouldShowVOD() {
    return false;
  }

  @Override
  protected String getSearchType() {
    return VMSearchFilterType.VMSearchFilterScope.EDITORIALS.toString();
  }

  @Override
  protected HelpInfo getHelpInfoFirstShow() {
    return mHelpInfo;
  }

  @Override
  protected HelpInfo getHelpInfoForEyeTap() {
    return mHelpInfo;
  }


  @Override
  public void onResume() {
    super.onResume();

    // Set on every resume, not only on creation, so returning to this panel reselects its tag.
    VertigoUI.getInstance().setSelectedTag("/context/nieuws");
  }

  public static class NewsPanelDescriptor extends NavigationItemSet  {
    public NewsPanelDescriptor(Context newContext, Bundle newBundle) {
      super(newContext, newBundle);
    }

    @Override
    public VMAccessLevel getAccessLevel() {
      return AppConfig.accessLevels.newsPanel;
    }

    @Override
    public Class<?> getTargetClass() {
      // Navigation opens this fragment class for the item.
      return EditorialNewsFragment.class;
    }


    @Override
    public int getIconResource() {
      return R.drawable.icn_news;
    }

    @Override
    public String getLabel() {
      // Returns null when the descriptor has no context, instead of failing on the resource
      // lookup.
      return context != null ? context.getResources().getString(R.string.title_news) : null;
    }

    @Override
    public String getSubtitle2() {
      return "news";
    }

    @Override
    public String getDescription() {
      return "/panel/editorial/news";
    }


  }
}

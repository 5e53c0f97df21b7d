package nl.melveza.android.ellano.vertigo.glances.views;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.boarding.ResultInfo;
import app.step.StepSetting;
import nl.mirofen.android.lib.models.glances.VMGlanceType;

/** The glance's buttons, bound again when the step is rebound. */
@RunWith(RobolectricTestRunner.class)
public class GenericButtonGroupTest {

    private static StepSetting step(ResultInfo... buttons) {
        StepSetting step = new StepSetting();
        step.setGlance(VMGlanceType.GlanceType.ALERT_GENERIC, null);
        step.setButtons(buttons.length == 0 ? null : buttons);
        return step;
    }

    /** A second bind shows only its own buttons, each tap giving its own code; a bind without buttons leaves none to style. */
    @Test
    public void rebindReplacesTheButtons() {
        GenericButtonGroup group = new GenericButtonGroup(RuntimeEnvironment.getApplication());
        List<String> tapped = new ArrayList<>();
        group.setButtonTappedInterface(tapped::add);
        group.bindData(step(new ResultInfo("cancel", "Annuleren", false), new ResultInfo("ok", "OK", true)));
        group.bindData(step(new ResultInfo("later", "Later", true)));
        assertEquals(1, group.getChildCount());
        group.getChildAt(0).performClick();
        assertEquals("later", tapped.get(0));

        group.bindData(step());
        assertEquals(0, group.getChildCount());
        group.updateButtonStyles();
    }
}

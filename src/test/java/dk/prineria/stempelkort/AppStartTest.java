package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.ToggleButton;

import dk.prineria.stempelkort.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startsWithMenuAndCampaigns() throws Exception {
		MainMenuActivity activity = Robo.start();
		TextView topbar = (TextView) activity.findViewById(R.id.mmTopBarText);
		assertEquals("STEMPELKORT", topbar.getText().toString());
		assertTrue(((ToggleButton) activity.findViewById(R.id.mmBtnCampaign)).isChecked());
		assertTrue(activity.findViewById(R.id.viewFlipper1).isShown());
	}
}
